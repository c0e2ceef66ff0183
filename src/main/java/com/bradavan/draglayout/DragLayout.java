/*
 * Lets the user slide the last child right, between 0 and range, to uncover the views beneath it;
 * ViewDragHelper tracks drags and animates settling, while open() and close() jump the child at
 * once. Every position change, whether from dragging or from moveTo, goes through moved(), which
 * records mainLeft, updates the open flag and notifies the listener. onLayout reapplies mainLeft,
 * so a relayout does not snap the child back to 0. range is 60% of the layout width and is only
 * known after onSizeChanged, so open() falls back to 60% of the screen width before then.
 */
package com.bradavan.draglayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Side menu: the first child is the menu, the last the main content; the content slides right
 * (dragged or by open()/close()) to uncover the menu.
 */
public class DragLayout extends FrameLayout {

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    /**
     * Built in the constructor with callbacks bound to this layout; touch handling and
     * computeScroll all pass through it.
     */
    private final ViewDragHelper dragHelper;
    private DragListener dragListener;
    private int range;
    private int mainLeft;
    private boolean open;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the last child, the content, can be captured; the menu and any other child
                // never move.
                return child == main();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range tells the helper the child moves horizontally, which it needs
                // before it will intercept sideways drags.
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child within [0, range]: with range 600, a proposed left of 650
                // becomes 600 and -20 becomes 0.
                return Math.max(0, Math.min(left, range));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                moved(left);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes; with no velocity the midpoint
                // decides, so with range 600, mainLeft 301 opens and 300 closes.
                boolean toOpen = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
                // Returns true while an animation is still needed; computeScroll then advances it
                // frame by frame.
                if (dragHelper.settleCapturedViewAt(toOpen ? range : 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(DragLayout.this);
                }
            }
        });
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        // With a 1080-pixel-wide screen and no size pass yet, the content moves to 648.
        moveTo(range > 0 ? range : (int) (getResources().getDisplayMetrics().widthPixels * 0.6f));
    }

    public void close() {
        moveTo(0);
    }

    private View main() {
        return getChildAt(getChildCount() - 1);
    }

    private void moveTo(int left) {
        View main = main();
        if (main != null) {
            // Shifts by the difference, so the child ends at left wherever it started, without a
            // new layout pass.
            main.offsetLeftAndRight(left - main.getLeft());
        }
        // Runs even with no child, so the state and the listener stay in step.
        moved(left);
    }

    private void moved(int left) {
        mainLeft = left;
        boolean wasOpen = open;
        // Any position right of 0 counts as open, even one pixel into a drag; onOpen fires on
        // leaving 0 and onClose only on returning to it.
        open = left > 0;
        if (dragListener != null) {
            // The fraction of range uncovered, e.g. left 300 and range 600 give 0.5; a zero range
            // reports 0 instead of dividing by zero.
            dragListener.onDrag(range > 0 ? (float) left / range : 0);
            if (open && !wasOpen) {
                dragListener.onOpen();
            } else if (!open && wasOpen) {
                dragListener.onClose();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width of 1000 gives a range of 600; mainLeft is not rescaled here.
        range = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = main();
        // The FrameLayout pass puts the content back at its laid-out position, so it is shifted to
        // mainLeft again; a lone child is left in place.
        if (main != null && getChildCount() > 1) {
            main.offsetLeftAndRight(mainLeft - main.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Carries on the settle started in onViewReleased; true means another frame is needed.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dragHelper.processTouchEvent(e);
        // Consumes every event, so the helper sees the whole gesture once it has intercepted.
        return true;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Passes the top system inset to FitSystemWindowsHelper before the default handling runs.
        FitSystemWindowsHelper.getInstance().onUpdateTitleBarEmptyView(insets.getSystemWindowInsetTop());
        return super.onApplyWindowInsets(insets);
    }
}
