/*
 * Tracks the touch's starting x itself: onInterceptTouchEvent takes over a gesture once it moves
 * more than 20 px sideways, and onTouchEvent then opens or closes the row on release. Opening
 * shifts the main view left by the secondary view's width and calls the OnOpenListener; closing
 * shifts it back to 0. opened records the last call made, not whether an animation has finished.
 */
package com.vallerix.uc.SwipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/*
 * A row whose main view (the last child) slides left to reveal the view behind it (the first
 * child, such as a delete button). A swipe of the row opens it, a swipe back or a tap closes it.
 */
public class SwipeRevealLayout extends FrameLayout {

    interface OnOpenListener {
        void onOpened(SwipeRevealLayout layout);
    }

    /**
     * Set on each down, in either touch method, and compared against on move and up.
     */
    private float downX;
    private boolean opened;
    private OnOpenListener onOpenListener;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    /**
     * With a single child, the main and secondary views are the same view.
     */
    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private View secondaryView() {
        return getChildAt(0);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        opened = true;
        // Negative, so the main view moves left just far enough to uncover the secondary view; a
        // 120 px wide button gives -120.
        float distance = -secondaryView().getWidth();
        if (animation) mainView().animate().translationX(distance).start();
        else mainView().setTranslationX(distance);
        // The listener is called on every open, even when the row is already open.
        if (onOpenListener != null) onOpenListener.onOpened(this);
    }

    public void close(boolean animation) {
        opened = false;
        if (animation) mainView().animate().translationX(0).start();
        else mainView().setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
        // Intercepts only a sideways move of more than 20 px, so taps and small moves still reach
        // the children.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A release more than 20 px left of the down point opens the row; anything else,
                // such as a tap or a swipe right, closes it.
                if (dx < -20) open(true);
                else close(true);
                return true;
        }
        // Every event is consumed, so once the layout handles a gesture no other view receives it.
        return true;
    }
}
