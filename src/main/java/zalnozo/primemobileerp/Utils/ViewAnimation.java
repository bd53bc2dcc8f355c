package zalnozo.primemobileerp.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Small view animations: open and close a section by its height, turn the action button, and
 * slide the action button's items in and out.
 */
public class ViewAnimation {

    public interface AnimListener {
        void onFinish();
    }

    /**
     * Shows the view and grows it from 0 to its full height; the listener runs at the end.
     */
    public static void expand(final View v, final AnimListener animListener) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animListener != null) animListener.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        a.setDuration(duration(targetHeight, v));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view to 0 height and hides it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration(initialHeight, v));
        v.startAnimation(a);
    }

    private static long duration(int height, View v) {
        // about one millisecond per dp, so tall sections do not snap open
        return Math.max(150, (long) (height / v.getContext().getResources().getDisplayMetrics().density));
    }

    /**
     * Turns the button 135 degrees when rotate is true and back to 0 when false; returns rotate.
     */
    public static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200).rotation(rotate ? 135f : 0f);
        return rotate;
    }

    /**
     * Makes the view visible and slides it up into place while it fades in.
     */
    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate().setDuration(200).translationY(0).alpha(1f);
    }

    /**
     * Slides the view down while it fades out, then hides it.
     */
    public static void showOut(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate().setDuration(200).translationY(v.getHeight()).alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        });
    }
}
