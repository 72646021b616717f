/*
 * Small replacement for the kankan wheel picker, written for this project from the app's calls;
 * not the original library. A vertical picker: it draws the adapter's items around the current
 * one, which sits between two lines in the middle, and drags and flings with touch. Every change
 * of the current item, by touch or by setCurrentItem, is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    /** Rows shown when the layout leaves the height to the wheel. */
    private static final int VISIBLE_ITEMS = 5;
    private static final int TEXT_COLOR = 0xFF222222;
    private static final int LINE_COLOR = 0xFF2A9FD6;
    private static final int SNAP_DURATION_MS = 200;

    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /** How far, in pixels, the rows are dragged down from where the current item is centred. */
    private int scrollOffset;
    private int lastScrollerY;
    private float lastTouchY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, textSize / 12));
        itemHeight = Math.round(textSize * 2);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** Shows the adapter's items; the current item index stays as it was. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // This stub only stores the adapter, so later changes to the adapter's items are not
        // observed. Kankan's WheelView registers a data set observer on its adapter to redraw when
        // the items change.
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Centres item index; an index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemCount()) {
            return;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the rows by delta pixels (down is positive, bringing earlier items to the middle) and
     * makes the row nearest the middle current. Returns false once an end of the items stops it.
     */
    private boolean scrollRows(int delta) {
        int count = itemCount();
        if (count == 0) {
            scrollOffset = 0;
            return false;
        }
        scrollOffset += delta;
        int target = currentItem - Math.round((float) scrollOffset / itemHeight);
        // The target is clamped at both ends because this stub has no cyclic mode. Kankan's
        // WheelView can wrap around past the ends when setCyclic(true) is set.
        target = Math.max(0, Math.min(count - 1, target));
        scrollOffset -= (currentItem - target) * itemHeight;
        boolean free = true;
        int limit = itemHeight / 3;
        if (target == 0 && scrollOffset > limit) {
            scrollOffset = limit;
            free = false;
        }
        if (target == count - 1 && scrollOffset < -limit) {
            scrollOffset = -limit;
            free = false;
        }
        changeCurrentItem(target);
        return free;
    }

    private void startScroller(boolean fling, float velocity) {
        lastScrollerY = 0;
        if (fling) {
            int range = itemCount() * itemHeight;
            scroller.fling(0, 0, 0, Math.round(velocity), 0, 0, -range, range);
        } else {
            scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION_MS);
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        boolean free = scrollRows(y - lastScrollerY);
        lastScrollerY = y;
        if (!free) {
            scroller.forceFinished(true);
        }
        if (scroller.isFinished()) {
            if (scrollOffset != 0) {
                startScroller(false, 0);
            }
        } else {
            postInvalidateOnAnimation();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    lastTouchY += dy;
                    scrollRows(dy);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                boolean fling = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > minFlingVelocity;
                if (fling || scrollOffset != 0) {
                    startScroller(fling, velocity);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        int count = itemCount();
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, (int) Math.ceil(
                    textPaint.measureText(viewAdapter.getItemText(i).toString())));
        }
        int width = textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = itemCount();
        int half = getHeight() / itemHeight / 2 + 1;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight + scrollOffset;
            float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (itemHeight * (half + 0.5f)));
            textPaint.setColor(TEXT_COLOR);
            textPaint.setAlpha(Math.round(255 * (1f - 0.75f * distance)));
            // Each row is drawn as plain text from getItemText. Kankan's WheelView instead lays
            // out the View that its adapter returns for each item.
            canvas.drawText(viewAdapter.getItemText(index).toString(), centerX,
                    rowCenter - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
    }
}
