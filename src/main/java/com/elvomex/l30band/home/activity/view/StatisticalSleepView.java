/*
 * Draws a sleep chart in which each segment of a sleep record becomes a block whose width is
 * proportional to its length and whose height marks its phase, with a vertical marker that reports
 * the phase and clock time under it. The list-based initView turns segment lengths into pixel
 * widths in widthList and keeps their total in dataWidth. onDraw calls drawView, which paints the
 * blocks left to right and the marker labels, and then draws the axes and the marker line at X on
 * top. setStartSite, setX and setStarttime position the marker and offset the time label, and take
 * effect on the next draw.
 */
package com.elvomex.l30band.home.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.teltetra.common.utils.WindowUtils;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.R;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.utils.Logger;

import java.util.ArrayList;

/**
 * Horizontal chart of sleep phases.
 */
@SuppressLint("DrawAllocation")
public class StatisticalSleepView extends View {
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

	/**
	 * Filled over the whole canvas at the start of each drawView; the default 0 is fully
	 * transparent in ARGB.
	 */
	private int bgColor = 0;
	private boolean isOneColor = true;
	private boolean isReduce = true;

	/**
	 * Horizontal start coordinate
	 */
	private int startSite = 0;
	private String text = null;
	private int textColor = Color.BLACK;
	/**
	 * Maximum bar height
	 */
	private int max_height;
	private int view_width;
	private int view_height;
	private Paint mPaint, mPaint2;
	private Context mContext;
	// Marker position
	private float X, Y;
	private int DATE_TYEP = 0;
	/**
	 * Minutes added to the marker's offset into the record to give the clock time shown beside the
	 * marker.
	 */
	private int starttime = 0;

	/**
	 * Index-aligned with widthList: entry i of each describes the same segment; drawView paints
	 * blocks only when ssList has been set.
	 */
	private ArrayList<SleepStatus.Status> ssList;
	private ArrayList<Integer> widthList;
	private ArrayList<String> timeList;
	/**
	 * Sum of all segment lengths, used both to scale segments to pixels and to map the marker's
	 * pixel position back to time.
	 */
	private int dataWidth = 0;

	public StatisticalSleepView(Context context, int view_width, int view_height) {
		super(context);
		this.mContext = context;
		this.view_width = view_width;
		this.view_height = view_height;
		setLayoutParams(new LinearLayout.LayoutParams(view_width, view_height));

		mPaint = new Paint();
		mPaint2 = new Paint();
	}

	/**
	 * Scales each sleep segment's length to a pixel width so the segments together span view_width
	 * minus startSite. dataWidth is recomputed from the given list on each call. An empty list or
	 * all-zero lengths makes tick infinite or NaN.
	 */
	public void initView(ArrayList<SleepStatus.Status> list, int rect_width, int maxHeight) {
		this.ssList = list;
		this.rect_width = rect_width;
		this.max_height = maxHeight;
		widthList = new ArrayList<Integer>();

		// Width left for blocks once the axis offset startSite is taken off the view width.
		int mListViewWidth = this.view_width - startSite;

		dataWidth = 0;
		for (int i = 0; i < list.size(); i++) {
			dataWidth += list.get(i).length;
		}
		// Pixels per unit of sleep length
		double tick = mListViewWidth * 1.0 / dataWidth;

		// Example: 560 px and lengths 30, 50 and 60 give dataWidth 140 and tick 4.0, so widths
		// 120, 200 and 240; truncating to int can leave a few pixels unused at the right.
		for (int j = 0; j < list.size(); j++) {
			Logger.msg(3, "", "list.get(i).length===" + list.get(j).length);
			widthList.add(Math.abs((int) (list.get(j).length * tick)));
		}
	}

	/**
	 * Sets up plain bar data instead of sleep segments; ssList is left as it was, so drawView
	 * paints blocks only if the other initView ran earlier.
	 */
	public void initView(ArrayList<Integer> data, ArrayList<Integer> rect_color, int rect_width, int maxHeight) {
		this.data = data;
		this.rect_color = rect_color;
		this.rect_width = rect_width;
		this.max_height = maxHeight;
		// rect_height is the same list object as data, so heights equal the raw values until
		// setMax_height builds a rescaled list.
		rect_height = data;
	}

	private void drawView(Canvas canvas) {
		canvas.drawColor(bgColor);
		mPaint.setAntiAlias(true);
		// Keeps all drawing inside the view's own width and height.
		canvas.clipRect(0, 0, view_width + 0, view_height + 0);
		canvas.save();
		// Despite their names, textStatusWidth and textTimeWidth serve as text baselines (y): the
		// phase label sits 70dp from the top and the time 60dp; textHeight is the strip left under
		// the X axis.
		int textStatusWidth = WindowUtils.dip2px(mContext, 70);
		int textTimeWidth = WindowUtils.dip2px(mContext, 60);
		int textHeight = WindowUtils.dip2px(mContext, 10);
		float text1Width = 0;

		if (ssList != null) {
			String statusString = getString(R.string.Awake);
			for (int i = 0; i < widthList.size(); i++) {
				int ytop = 0;
				// Block height is a fifth of the view per level, e.g. 200 px gives 120 px for deep
				// sleep, 80 for light and 40 for awake.
				int tick = view_height / 5;
				int color = 0xFFFFFF;
				// Statuses "3" and "16" set no label, so they show whatever label the previous
				// segment set; "17" uses a colour with zero alpha and zero height, and unknown
				// codes get zero height with the awake label.
				if (ssList.get(i).status.equals("0")) {
					color = 0xFF326EA0;
					ytop = tick * 3;
					statusString = getString(R.string.DeepSleep);
				} else if (ssList.get(i).status.equals("1")) {
					color = 0xFF5697D1;
					ytop = tick * 2;
					statusString = getString(R.string.LightSleep);
				} else if (ssList.get(i).status.equals("2")) {
					color = 0xFFA93E38;
					ytop = tick * 1;
					statusString = getString(R.string.Awake);
				} else if (ssList.get(i).status.equals("3")) {
					color = 0xFFA93E38;
					ytop = tick * 1;
				} else if (ssList.get(i).status.equals("16")) {
					color = 0xFFA93E38;
					ytop = tick * 1;
				} else if (ssList.get(i).status.equals("17")) {
					color = 0xFFFFFF;
					statusString = getString(R.string.Awake);
				} else {
					statusString = getString(R.string.Awake);
				}

				mPaint.setColor(color);

				// A block's left edge is the sum of the widths of all earlier blocks.
				int widthSJ = 0;
				for (int j = 0; j < i; j++) {
					widthSJ += widthList.get(j);
				}

				int left = startSite + widthSJ;
				int top = view_height - textHeight - ytop;
				int right = startSite + widthSJ + widthList.get(i);
				int bottom = view_height - textHeight;
				Rect rect = new Rect(left, top, right, bottom);
				canvas.drawRect(rect, mPaint);

				// Both edges count as inside, so at a boundary two adjacent segments can each draw
				// a label; text1Width keeps the width of the last match, or 0 if none matched.
				if (X >= startSite + widthSJ && X <= startSite + widthSJ + widthList.get(i)) {
					mPaint.setColor(Color.BLACK);

					text1Width = mPaint.measureText(statusString, 0, statusString.length());
					// Near the right edge the label flips to the left of the marker so it stays
					// visible.
					if ((X + text1Width) > view_width) {
						canvas.drawText(statusString, X - text1Width - 10, textStatusWidth, mPaint);
					} else {
						canvas.drawText(statusString, X + 10, textStatusWidth, mPaint);
					}
				}
			}

			int tickSpace = view_width - startSite;
			// Inverse of the scale used in initView: units of length per pixel.
			double tick = dataWidth * 1.0 / tickSpace;
			// Example: dataWidth 140 over 560 px gives 0.25; X 180 with startSite 40 gives 35, and
			// starttime 1380 makes 1415, shown as 23:35.
			int time = (int) ((X - startSite) * tick) + starttime;
			mPaint.setColor(Color.BLACK);
			int h = time / 60;
			int m = time % 60;
			String ms = "" + m;
			if (m < 10) {
				ms = "0" + m;
			}
			// Only one day is wrapped: 1455 minutes gives 24, shown as 0:15.
			if (h > 23) {
				h = h - 24;
			}
			// Uses the phase label's width for the flip test, so the time lines up with the phase
			// label above it.
			if ((X + text1Width) > view_width) {
				canvas.drawText(h + ":" + ms, X - text1Width - 10, textTimeWidth, mPaint);
			} else {
				canvas.drawText(h + ":" + ms, X + 10, textTimeWidth, mPaint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Axes and marker are drawn after the blocks so they sit on top of them.
		drawView(canvas);
		int textHeight = WindowUtils.dip2px(mContext, 10);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(WindowUtils.dip2px(mContext, 1));
		mPaint.setTextSize(WindowUtils.dip2px(mContext, 10));
		// Y axis
		canvas.drawLine(startSite - 10, 0, startSite - 10, view_height - textHeight, mPaint);
		// X axis
		canvas.drawLine(0, view_height - textHeight, view_width, view_height - textHeight, mPaint);

		// Marker line
		mPaint2.setStrokeWidth(WindowUtils.dip2px(mContext, 1));
		mPaint2.setColor(Color.BLACK);
		// The marker spans from the top down to the X axis at the current X.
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
	 * Rescales data so its largest value is max_height tall, e.g. data 10, 20, 40 with 80 gives
	 * 20, 40, 80; data must already be set.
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
				// If every value is 0 each ratio is NaN, and the int cast turns it into a height
				// of 0.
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
		// Only moves the marker, clamped so it never goes left of startSite; super is not called,
		// so the view itself is not moved.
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
		// Moves the marker to the middle of the first bar; integer division, so rect_width 25
		// gives an offset of 12.
		X = rect_width / 2 + startSite;
	}

	public int getDATE_TYEP() {
		return DATE_TYEP;
	}

	public void setDATE_TYEP(int DATE_TYEP) {
		this.DATE_TYEP = DATE_TYEP;
	}

	private int TYPE = 0;

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int TYPE) {
		this.TYPE = TYPE;
	}

	public ArrayList<String> getTimeList() {
		return timeList;
	}

	public void setTimeList(ArrayList<String> timeList) {
		this.timeList = timeList;
	}

	/**
	 * Loads a string resource, swapping the product name when the isl30b flag is set.
	 */
	private String getString(int id) {
		String language = mContext.getResources().getString(id);

		// The flag is taken as true when absent, so the text swap happens unless it was stored as
		// false.
		boolean isl30b = L30BandApplication.sp.getBoolean("isl30b", true);

		if (isl30b) {
			language = language.replace("ZeWatch\u00b3", "ZeWatch\u00b2");
		}
		return language;
	}

	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}
}
