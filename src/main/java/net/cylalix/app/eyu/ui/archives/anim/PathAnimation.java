package net.cylalix.app.eyu.ui.archives.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Fan-out menu animations: children fly from the group's top-right corner to their places and
 * back, one after another.
 */
public class PathAnimation {

    private PathAnimation() {
    }

    public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View child = viewgroup.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.setClickable(true);
            child.setFocusable(true);
            // The start offset moves the child's left edge to the group's right edge and its
            // bottom to the group's top.
            Animation animation = new TranslateAnimation(viewgroup.getWidth() - child.getLeft(), 0, -child.getBottom(), 0);
            // Fill-after keeps the end position on screen; the view's real bounds never move.
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // Delays spread over 0 to 100ms; with 5 children they are 0, 25, 50, 75 and 100ms.
            // Math.max avoids dividing by zero with one child.
            animation.setStartOffset(i * 100L / Math.max(viewgroup.getChildCount() - 1, 1));
            animation.setInterpolator(new OvershootInterpolator(2f));
            child.startAnimation(animation);
        }
    }

    public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            final View child = viewgroup.getChildAt(i);
            Animation animation = new TranslateAnimation(0, viewgroup.getWidth() - child.getLeft(), 0, -child.getBottom());
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // Reverse order, so the last child leaves first; with 5 children the delays are 125,
            // 100, 75, 50 and 25ms.
            animation.setStartOffset((viewgroup.getChildCount() - i) * 100L / Math.max(viewgroup.getChildCount() - 1, 1));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Children stay visible but moved away, so they are made unclickable where
                    // their real bounds still are.
                    child.setClickable(false);
                    child.setFocusable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(animation);
        }
    }

    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);
        return rotate;
    }

    public static Animation getMaxAnimation(int durationMillis) {
        // True makes the scale and fade share one interpolator.
        AnimationSet set = new AnimationSet(true);
        // Grows to four times its size about its center while fading out.
        set.addAnimation(new ScaleAnimation(1f, 4f, 1f, 4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(durationMillis);
        set.setFillAfter(true);
        return set;
    }

    public static Animation getMiniAnimation(int durationMillis) {
        AnimationSet set = new AnimationSet(true);
        // Shrinks to nothing about its center while fading out.
        set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(durationMillis);
        set.setFillAfter(true);
        return set;
    }
}
