/*
 * Content view for a DragLayout that, once linked by setDragLayout, steals every touch while the
 * menu is open. The gesture is consumed, and the menu closes when the finger lifts. When the menu
 * is closed or no DragLayout is linked, touches behave as in a normal RelativeLayout.
 */
package com.bradavan.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** The main content of a DragLayout: while the menu is open, a tap on it closes the menu. */
public class MyRelativeLayout extends RelativeLayout {
    private DragLayout dragLayout;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While open, children never receive touches.
        return dragLayout != null && dragLayout.isOpen() || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragLayout != null && dragLayout.isOpen()) {
            // Closes only on lift; the other events of the gesture are swallowed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragLayout.close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
