/*
 * Opens and closes its vertical children by animating scaleY between 0 and 1, or by switching
 * visibility at once when no animation is asked for. It starts closed (GONE), and each public
 * method ends in setExpanded.
 */
package com.vallerix.uc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

// A vertical layout that opens and closes its children, animated or at once
public class ExpandableLayout extends LinearLayout {

    /**
     * Optional easing for the animation; while it is null the animator keeps its default.
     */
    private Interpolator interpolator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(final boolean expand, boolean animate) {
        if (!animate) {
            // Scale goes back to 1 so that a view left mid-animation, or shrunk to 0, shows at
            // full height once visible.
            setScaleY(1);
            setVisibility(expand ? VISIBLE : GONE);
            return;
        }
        // Made visible first, so a collapse can be seen shrinking and an expand can be seen
        // growing.
        setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(expand ? 0 : 1, expand ? 1 : 0);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleY(value);
                // The view leaves the layout only at the end of a collapse; an expand stays
                // VISIBLE.
                if (!expand && value == 0) setVisibility(GONE);
            }
        });
        animator.start();
    }
}
