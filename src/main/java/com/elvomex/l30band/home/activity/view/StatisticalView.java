/*
 * Draws a bar chart with one bar per slot (hours, weekdays or days of a month) and a movable
 * marker that labels the slot under it and shows a value text. initView takes the values and
 * scales them to pixel heights against the larger of the data maximum and the daily target; it
 * also sets the text from the first value and builds the hour labels. onDraw paints the bars, the
 * axis labels chosen by DATE_TYEP, the axes, the text with its unit chosen by TYPE, and the marker
 * line. TYPE affects both scaling and text in initView, so it must be set before that call; setX
 * and setStartSite move the marker.
 */
package com.elvomex.l30band.home.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.teltetra.common.utils.WindowUtils;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l30band.utils.MathUtils;

import java.util.ArrayList;

/**
 * Horizontal bar chart view.
 */
@SuppressLint("DrawAllocation")
public class StatisticalView extends View {

	private static final String TAG = StatisticalView.class.getSimpleName();
	/**
	 * Width of each bar
	 */
	private int rect_width;
	/**
	 * Gap between two bars
	 */
	private int space = 0;

	/**
	 * Source data
	 */
	private ArrayList<Integer> data;

	/**
	 * Bar heights and bar colors
	 */
	private ArrayList<Integer> rect_height, rect_color;

	private int bgColor = 0;
	private boolean isOneColor = true;
	/**
	 * No code here changes it, so heights are always scaled rather than taken raw.
	 */
	private boolean isReduce = true;

	/**
	 * Horizontal start coordinate
	 */
	private int startSite = 0;
	/**
	 * Hint text shown beside the marker
	 */
	private String text = null;
	/**
	 * Color of the hint text
	 */
	private int textColor = Color.BLACK;
	/**
	 * Maximum bar height
	 */
	private int max_height;
	private int view_width;
	private int view_height;
	private Paint mPaint, mPaint2;
	/**
	 * Weekday labels from the weeklist resource, used for axis labels and marker text when
	 * DATE_TYEP is 1.
	 */
	private String[] weekList;
	/**
	 * Hour labels; initView appends to this list, which the constructor creates once.
	 */
	private ArrayList<String> timeList;
	private Context mContext;
	// Marker position
	private float X, Y;
	/**
	 * Chooses the axis labels and marker slot text: 0 hours, 1 weekdays, 2 days of the month.
	 */
	private int DATE_TYEP = 0;

	public StatisticalView(Context context, int view_width, int view_height) {
		super(context);
		this.mContext = context;
		this.view_width = view_width;
		this.view_height = view_height;
		this.setLayoutParams(new LinearLayout.LayoutParams(view_width,
				view_height));

		mPaint = new Paint();
		mPaint2 = new Paint();
		timeList = new ArrayList<String>();
		weekList = context.getResources().getStringArray(R.array.weeklist);
	}

	public void initView(ArrayList<Integer> data,
			ArrayList<Integer> rect_color, int rect_width, int maxHeight,
			int day_target) {
		this.data = data;
		this.rect_color = rect_color;
		this.rect_width = rect_width;
		this.max_height = maxHeight;
		this.rect_height = new ArrayList<Integer>();
		int max = 0;
		int counts = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) > max) {
				max = data.get(i);
			}
			Logger.msg(TAG, "   " + i + "  " + data.get(i));
			if (data.get(i) > 0) {
				counts++;
			}
		}
		Logger.msg(TAG, "TYPE :\u3000" + TYPE + " isReduce : " + isReduce
				+ "   data.size : " + data.size() + "  target :  "
				+ day_target + "\u3000\u3000\u3000\u3000maxHeight : "
				+ maxHeight);
		if (isReduce) {
			if (TYPE != 0 && TYPE != 1 && TYPE != 2) {
				// For TYPE values other than 0, 1 and 2, the target is multiplied by 60 before it
				// is compared with the data.
				day_target *= 60;
			}
			// The target raises the scale, so bars below it never reach full height. Example:
			// values peaking at 8000, target 10000 and maxHeight 200 give the 8000 bar 160 px.
			if (max < day_target) {
				max = day_target;
			}
			ArrayList<Double> data_temp = new ArrayList<Double>();
			for (int i = 0; i < data.size(); i++) {

				// If both the maximum and the target are 0, each ratio is NaN and the int cast
				// below gives a height of 0.
				data_temp.add((data.get(i) * 1.0) / (max * 1.0));
			}
			for (int i = 0; i < data_temp.size(); i++) {
				rect_height.add((int) (max_height * data_temp.get(i)));
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				rect_height.add((int) data.get(i));
			}
		}

		if (TYPE == 0) {
			// The hint text starts with the first slot's value; data must not be empty here.
			text = "" + data.get(0);
		} else if (TYPE == 1) {
			// The first value as a kilometre string with two decimals, as a tap on a bar gives it;
			// onDraw converts it for mile users. Example: 12345 becomes 12.34.
			text = "" + (MathUtils.keepDecimal(data.get(0) * 1.0 / 1000, 2));
		} else if (TYPE == 2) {
			// Integer division, so 12345 becomes "12".
			text = data.get(0) / 1000 + "";
		} else {
			text = data.get(0) + "";
		}

		// Places the marker in the middle of the first bar.
		X = rect_width / 2 + startSite;
		// Hour labels on every second slot
		for (int i = 0; i <= 24; i++) {
			// This yields 25 entries: even hours 0 to 22 get a number and the odd hours and 24 get
			// an empty string, so entry i lines up under bar i.
			if (i % 2 != 0 || i == 24) {
				timeList.add("");
				continue;
			}
			String time = "" + i;
			timeList.add(time);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(bgColor);
		mPaint.setAntiAlias(true);
		canvas.clipRect(0, 0, view_width + 0, view_height + 0);
		canvas.save();
		// Height of the band kept free below the X axis for labels.
		int textHeight = WindowUtils.dip2px(mContext, 25);
		/*
		 * Bars
		 */
		for (int i = 0; i < rect_height.size(); i++) {
			// With no colours every bar is transparent; in one-colour mode each bar uses the first
			// colour, otherwise bar i needs colour i.
			if (rect_color == null) {
				mPaint.setColor(Color.TRANSPARENT);
			} else if (isOneColor) {
				mPaint.setColor(rect_color.get(0));
			} else {
				mPaint.setColor(rect_color.get(i));
			}

			// Bars step by rect_width plus space: startSite 40, width 20 and space 4 put bar 2 at
			// x 88 to 108.
			int left = startSite + i * (rect_width + space);
			int top = view_height - textHeight - rect_height.get(i);
			int right = startSite + i * (rect_width + space) + rect_width;
			int bottom = view_height - textHeight;
			Rect rect = new Rect(left, top, right, bottom);
			canvas.drawRect(rect, mPaint);
		}
		/*
		 * Axis labels
		 */
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(WindowUtils.dip2px(mContext, 1));
		mPaint.setTextSize(WindowUtils.dip2px(mContext, 10));
		// Each label is centred under its bar; the hour labels sit 30 raw pixels below the axis
		// band top, not a dp value.
		if (this.DATE_TYEP == 0) {
			for (int i = 0; i < timeList.size(); i++) {
				float textwidth = mPaint.measureText(timeList.get(i), 0,
						timeList.get(i).length());
				canvas.drawText(timeList.get(i), startSite + rect_width / 2
						- textwidth / 2 + (rect_width + space) * i, view_height
						- textHeight + 30, mPaint);
			}
		} else if (this.DATE_TYEP == 1) {
			for (int i = 0; i < weekList.length; i++) {
				float textwidth = mPaint.measureText(weekList[i], 0,
						weekList[i].length());
				canvas.drawText(weekList[i], startSite + rect_width / 2
						- textwidth / 2 + (rect_width + space) * i, view_height
						- textHeight + WindowUtils.dip2px(mContext, 12), mPaint);
			}
		} else if (this.DATE_TYEP == 2) {
			for (int i = 0; i < 31; i++) {
				// Only days 1, 7, 13, 19, 25 and 31 are labelled, at a raw 20 px text size.
				if (i + 1 == 1 || i + 1 == 7 || i + 1 == 13 || i + 1 == 19
						|| i + 1 == 25 || i + 1 == 31) {
					String arr = "" + (i + 1);
					mPaint.setTextSize(20);
					float textwidth = mPaint.measureText(arr, 0, arr.length());
					canvas.drawText(
							(i + 1) + "",
							startSite + rect_width / 2 - textwidth / 2
									+ (rect_width + space) * i,
							view_height - textHeight + 30, mPaint);
				}
			}
		}
		// Restores the 10dp size, since the month labels changed it to 20 px.
		mPaint.setTextSize(WindowUtils.dip2px(mContext, 10));
		// Y axis
		canvas.drawLine(startSite - 10, 0, startSite - 10, view_height
				- textHeight, mPaint);
		// X axis
		canvas.drawLine(0, view_height - textHeight, view_width, view_height
				- textHeight, mPaint);
		mPaint.setColor(textColor);
		float textwidth2 = 0;
		/*
		 * Hint text
		 */
		if (!text.equals("")) {
			String temp = "";
			if (TYPE == 0) {
				temp = text + " " + mContext.getResources().getString(R.string.steps);
			} else if (TYPE == 1) {
				Log.e("", "L30BandApplication.getInstance().user.getHeight_unit()====" + L30BandApplication.getInstance().user.getHeight_unit());
				// Height unit "1" shows miles, "0" kilometres; any other value, or a parse
				// failure, leaves temp empty.
				if (L30BandApplication.getInstance().user.getHeight_unit().equals("1")) {
					try {
						// Turns the kilometre string back into metres for the mile conversion,
						// e.g. "12.34" becomes 12340.0.
						double mmm = Double.parseDouble(text) * 1000;
						String wwww = mmm + "";

						temp = MathUtils.mToMi(Double.parseDouble(wwww)) + " mi";

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (L30BandApplication.getInstance().user.getHeight_unit().equals("0")) {
					temp = text + " " + mContext.getResources().getString(R.string.km);
				}
			} else if (TYPE == 2) {
				temp = text + " " + mContext.getResources().getString(R.string.kcal);
			} else {
				temp = text;
			}

			textwidth2 = mPaint.measureText(temp, 0, temp.length());
			int textTxtH = WindowUtils.dip2px(mContext, 15);
			int textHeight2 = WindowUtils.dip2px(mContext, 30);
			
			// Text is drawn left of the marker when it would run past the right edge
			if ((X + textwidth2) > view_width) {
				// Slot under the marker, truncated: X 100, startSite 40 and a 24 px step give 60 /
				// 24 = 2.5, so slot 2.
				int PlotNumber = (int) ((X - this.getStartSite()) / (this
						.getRect_width() + this.getSpace()));
				if (this.DATE_TYEP == 0) {
					canvas.drawText(PlotNumber + mContext.getResources().getString(R.string.h),
							X - textwidth2 - 10, textTxtH, mPaint);
				} else if (this.DATE_TYEP == 1) {
					// The slot indexes weekList directly, with no bounds check.
					canvas.drawText(weekList[PlotNumber], X - textwidth2 - 10,
							textTxtH, mPaint);
				} else if (this.DATE_TYEP == 2) {
					if (this.monthList != null
							&& PlotNumber < this.monthList.size()) {
						float monthWidth = mPaint.measureText(
								this.monthList.get(PlotNumber), 0,
								this.monthList.get(PlotNumber).length());
						canvas.drawText(this.monthList.get(PlotNumber), X
								- monthWidth - 15, textTxtH, mPaint);
					}
				}
				// The value goes on a second line at 30dp, below the slot label at 15dp.
				canvas.drawText(temp, X - textwidth2 - 10, textHeight2, mPaint);
			} else {
				int PlotNumber = (int) ((X - this.getStartSite()) / (this
						.getRect_width() + this.getSpace()));
				if (this.DATE_TYEP == 0) {
					canvas.drawText(PlotNumber + mContext.getResources().getString(R.string.h), X + 10,
							textTxtH, mPaint);
				} else if (this.DATE_TYEP == 1) {
					canvas.drawText(weekList[PlotNumber], X + 10, textTxtH,
							mPaint);
				} else if (this.DATE_TYEP == 2) {
					if (this.monthList != null
							&& PlotNumber < this.monthList.size()) {
						canvas.drawText(this.monthList.get(PlotNumber), X + 15,
								textTxtH, mPaint);
					}
				}
				canvas.drawText(temp, X + 10, textHeight2, mPaint);
			}

		}
		// Marker line
		mPaint2.setStrokeWidth(WindowUtils.dip2px(mContext, 1));
		// In multi-colour mode the marker takes the colour of the bar it lies strictly inside; in
		// a gap or on an edge it keeps its last colour, which for a new Paint is black.
		if (!isOneColor) {
			float a = X - startSite;
			Integer PlotNumber = (int) (a / (rect_width + space));
			// Example: a 60 with a 24 px step and space 4 is slot 2, covering 48 to 68, so it
			// matches; a 70 falls in the gap 68 to 72 and does not.
			if (a > (rect_width + space) * PlotNumber
					&& a < (rect_width + space) * (PlotNumber + 1) - space) {
				if (rect_color != null && PlotNumber < rect_color.size()) {
					mPaint2.setColor(rect_color.get(PlotNumber));
				}
			}
		} else {
			mPaint2.setColor(Color.BLACK);
		}
		canvas.drawLine(X, 0, X, view_height - textHeight, mPaint2);
	}

	public int getRect_width() {
		return rect_width;
	}

	public void setRect_width(int rect_width) {
		this.rect_width = rect_width;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public ArrayList<Integer> getData() {
		return data;
	}

	public void setData(ArrayList<Integer> data) {
		this.data = data;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public boolean isOneColor() {
		return isOneColor;
	}

	public void setOneColor(boolean isOneColor) {
		this.isOneColor = isOneColor;
	}

	public ArrayList<Integer> getRect_color() {
		return rect_color;
	}

	public void setRect_color(ArrayList<Integer> rect_color) {
		this.rect_color = rect_color;
	}

	public int getMax_height() {
		return max_height;
	}

	/**
	 * Rescales against the data maximum alone, ignoring the target used by initView, e.g. 10, 20,
	 * 40 with 80 gives 20, 40, 80; data must be set.
	 */
	public void setMax_height(int max_height) {
		this.max_height = max_height;
		rect_height = new ArrayList<Integer>();
		int max = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) > max) {
				max = data.get(i);
			}
		}
		if (isReduce) {
			ArrayList<Double> data_temp = new ArrayList<Double>();
			for (int i = 0; i < data.size(); i++) {
				data_temp.add((data.get(i) * 1.0) / (max * 1.0));
			}
			for (int i = 0; i < data_temp.size(); i++) {
				rect_height.add((int) (max_height * data_temp.get(i)));
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				rect_height.add((int) data.get(i));
			}
		}

		// postInvalidate queues a redraw and can be called from a non-UI thread.
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setX(float x) {
		// Only moves the marker, clamped to startSite; super is not called, so the view itself is
		// not moved and nothing is redrawn here.
		if (x < startSite) {
			this.X = startSite;
		} else {
			this.X = x;
		}
	}

	public int getStartSite() {
		return startSite;
	}

	public void setStartSite(int startSite) {
		this.startSite = startSite;
		// Resets the marker to the middle of the first bar; rect_width should be set first, since
		// it is read here.
		X = rect_width / 2 + startSite;
	}

	public int getDATE_TYEP() {
		return DATE_TYEP;
	}

	public void setDATE_TYEP(int DATE_TYEP) {
		this.DATE_TYEP = DATE_TYEP;
	}

	/**
	 * Chooses the unit of the hint text and how initView scales and formats values: 0 steps, 1
	 * distance, 2 calories, others raw.
	 */
	private int TYPE = 0;

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int TYPE) {
		this.TYPE = TYPE;
	}

	/**
	 * Labels for the marker's slot when DATE_TYEP is 2; slots past its end get no label.
	 */
	private ArrayList<String> monthList;

	public ArrayList<String> getMonthList() {
		return monthList;
	}

	public void setMonthList(ArrayList<String> monthList) {
		this.monthList = monthList;
	}

}
