/*
 * Builds a full-screen tutorial overlay from a Builder, attaches it to the activity's decor view,
 * and keeps the highlighted hole on the target as that target moves. The pre-draw listener
 * refreshes the shared targetRect on each frame and asks for a new layout when the rect changes.
 * onLayout then puts the text block above or below the target, and onDraw paints the mask, the
 * border, the circle and the connecting lines from that rect and from the text's laid-out edges. A
 * touch or the back key ends in dismiss, which detaches the view and reports to the response at
 * most once.
 */
package zalnozo.primemobileerp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tutorial overlay: darkens the screen except the target view, draws a line from the target to a
 * heading and a sub-heading, and closes on a touch or the back key. The response gets Boolean
 * true when the user touched it (go on to the next tip) and false when it was closed with back or
 * dismiss(false) (stop).
 */
public class PrimeSpotLight extends FrameLayout {

    /**
     * Read at each layout and pre-draw. When it is null, hidden or not yet measured, the whole
     * screen is dimmed, no hole is cut and the text is centred.
     */
    private View target;
    /**
     * ARGB fill of the dimmed area. The default is black at alpha 0x70, so the screen below stays
     * partly visible.
     */
    private int maskColor = 0x70000000;
    private int lineAndArcColor = Color.WHITE;
    /**
     * Stroke width in pixels. It is dp(1) from the constructor, or Builder.lineStroke converted
     * from dp.
     */
    private int lineStroke;
    private int borderStroke = 0;
    /**
     * Raw pixels, not passed through dp as the strokes are. It is subtracted from the text width
     * in onMeasure.
     */
    private int distanceFromEnd = 0;
    private boolean showTargetArc = true;
    private boolean dismissOnTouch = true;
    private boolean dismissOnBackPress = true;
    private boolean dismissAfterShown = false;
    private boolean revealAnimation = true;
    private long introAnimationDuration = 400;
    private long fadeinTextDuration = 400;
    private long lineAnimDuration = 300;
    private AsyncResponse response;

    private final LinearLayout textLayout;
    private final TextView headingTv, subHeadingTv;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF targetRect = new RectF();
    private final int margin, gap, padding;
    /**
     * Becomes true only when the text fade-in ends. With dismissAfterShown set, touches cannot
     * close the overlay before that.
     */
    private boolean textShown = false;
    /**
     * Makes dismiss run once, so the response is never told twice.
     */
    private boolean isDismissed = false;

    /**
     * Added to this view's observer in show and removed in dismiss.
     */
    private final ViewTreeObserver.OnPreDrawListener followTarget = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // the target may still be scrolling into place: follow it
            RectF old = new RectF(targetRect);
            updateTargetRect();
            if (!old.equals(targetRect)) {
                // requestLayout re-runs onLayout so the text can move to the other side or a new
                // offset. invalidate repaints the hole and the lines.
                requestLayout();
                invalidate();
            }
            // Returning true lets the pending frame draw.
            return true;
        }
    };

    private PrimeSpotLight(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default. Without this call the mask and lines would not be
        // painted.
        setWillNotDraw(false);
        // Clickable keeps touches on the overlay. Focusability lets requestFocus in show succeed,
        // so dispatchKeyEvent receives the back key.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Converted from dp once here, so these pixel values follow the screen density.
        margin = dp(24);
        gap = dp(24);
        padding = dp(4);
        lineStroke = dp(1);
        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        headingTv = new TextView(context);
        subHeadingTv = new TextView(context);
        textLayout.addView(headingTv);
        textLayout.addView(subHeadingTv);
        addView(textLayout);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updateTargetRect() {
        // A width of 0 means the target has not been laid out yet. An empty rect makes onLayout
        // centre the text and makes onDraw draw only the mask.
        if (target == null || target.getWidth() == 0 || !target.isShown()) {
            targetRect.setEmpty();
            return;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        // Both locations are window coordinates, so the difference is the target's offset inside
        // this overlay. For example, a target at (100,400) and an overlay at (0,75) give left 100
        // and top 325.
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        // padding widens every side, so the hole, the border and the circle leave room around the
        // target.
        targetRect.set(left - padding, top - padding, left + target.getWidth() + padding, top + target.getHeight() + padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The overlay takes the full size offered, which is the decor view's size because of
        // MATCH_PARENT in show.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // distanceFromEnd narrows (or, when negative, widens) the text towards the end edge
        int textWidth = Math.max(0, width - 2 * margin - distanceFromEnd);
        // The text width is exact and its height at most the overlay's height. onLayout reads the
        // measured height.
        textLayout.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refreshed here as well, because the first layout can run before the first pre-draw.
        updateTargetRect();
        int height = bottom - top;
        int textHeight = textLayout.getMeasuredHeight();
        int textTop;
        // No target means the text is centred. Example: height 1000 and text 200 give textTop 400.
        if (targetRect.isEmpty()) {
            textTop = (height - textHeight) / 2;
        } else if (targetRect.centerY() < height / 2f) {
            textTop = (int) targetRect.bottom + gap;
        } else {
            textTop = (int) targetRect.top - gap - textHeight;
        }
        // Keeps the text on screen. Example: height 1000, text 200 and textTop 900 give 800. If
        // the text is taller than the overlay, min gives a negative value and max sets it to 0.
        textTop = Math.max(0, Math.min(textTop, height - textHeight));
        // The text always starts margin pixels from the left edge, at its measured width.
        textLayout.layout(margin, textTop, margin + textLayout.getMeasuredWidth(), textTop + textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        // With EVEN_ODD, the area inside both rectangles counts twice and stays unfilled, which
        // leaves the target uncovered.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!targetRect.isEmpty()) {
            maskPath.addRect(targetRect, Path.Direction.CW);
        }
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);
        canvas.drawPath(maskPath, maskPaint);
        // Without a target there is nothing to point at, so only the full mask is drawn.
        if (targetRect.isEmpty()) {
            return;
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineAndArcColor);
        // The border around the padded rect is drawn only when a stroke above 0 was set.
        if (borderStroke > 0) {
            linePaint.setStrokeWidth(borderStroke);
            canvas.drawRect(targetRect, linePaint);
        }
        linePaint.setStrokeWidth(lineStroke);
        if (showTargetArc) {
            // Example: a padded rect of 200 by 80 with padding 12 gives radius 100 + 12 = 112, so
            // the circle reaches past the rect's longer side.
            float radius = Math.max(targetRect.width(), targetRect.height()) / 2f + padding;
            canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), radius, linePaint);
        }
        // a line from the target's edge to the text, then along the text's edge
        boolean textBelow = textLayout.getTop() >= targetRect.bottom;
        float fromY = textBelow ? targetRect.bottom : targetRect.top;
        float toY = textBelow ? textLayout.getTop() - padding : textLayout.getBottom() + padding;
        // Clamped into the text's horizontal span. Example: text from 72 to 1008 and target centre
        // 40 give x = 72, so the vertical line still meets the underline.
        float x = Math.max(textLayout.getLeft(), Math.min(targetRect.centerX(), textLayout.getRight()));
        canvas.drawLine(x, fromY, x, toY, linePaint);
        // The underline is drawn at toY, across the full width of the text block.
        canvas.drawLine(textLayout.getLeft(), toY, textLayout.getRight(), toY, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // every touch stays on the overlay, so nothing under it is pressed
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch && (!dismissAfterShown || textShown)) {
            dismiss(true);
        }
        // Returning true for every action keeps the whole gesture on the overlay.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both DOWN and UP but dismisses only on UP. Other keys, or back when
        // dismissOnBackPress is off, go to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void show(Activity activity) {
        // Adding the view to the decor view at MATCH_PARENT puts it above the activity's content,
        // including any action bar drawn inside the decor.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered after attaching, so the listener sits on the window's observer, which dismiss
        // removes it from.
        getViewTreeObserver().addOnPreDrawListener(followTarget);
        // Without focus the back key would not reach dispatchKeyEvent.
        requestFocus();
        // The text waits for the line delay, plus the intro when revealAnimation is on. Example:
        // 300 + 400 = 700 ms delay, then a 400 ms fade, so textShown becomes true after about 1100
        // ms.
        long textDelay = lineAnimDuration;
        if (revealAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(introAnimationDuration);
            textDelay += introAnimationDuration;
        }
        textLayout.setAlpha(0f);
        textLayout.animate().alpha(1f).setStartDelay(textDelay).setDuration(fadeinTextDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The only place that sets textShown, which dismissAfterShown waits for.
                textShown = true;
            }
        });
    }

    /**
     * Removes the overlay and hands result to the response, once.
     */
    public void dismiss(boolean result) {
        // A second call, such as an UP after a dismissal already began, returns before anything is
        // reported.
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        // Removed before removeView, while getViewTreeObserver still returns the window's observer
        // that show added it to.
        getViewTreeObserver().removeOnPreDrawListener(followTarget);
        textLayout.animate().cancel();
        animate().cancel();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // With no response set, closing reports nothing. Otherwise the callback runs after the
        // view has left the window.
        if (response != null) {
            response.processFinish(result);
        }
    }

    /**
     * Builds the overlay at once with the activity as context. Each setter writes straight into
     * its fields. revealAnimation and the three durations are read only in show, so they must be
     * set before show() is called.
     */
    public static class Builder {

        private final Activity activity;
        private final PrimeSpotLight spotLight;

        public Builder(Activity activity) {
            this.activity = activity;
            spotLight = new PrimeSpotLight(activity);
        }

        public Builder setTypeface(Typeface typeface) {
            spotLight.headingTv.setTypeface(typeface);
            spotLight.subHeadingTv.setTypeface(typeface);
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            spotLight.revealAnimation = enable;
            return this;
        }

        public Builder introAnimationDuration(long duration) {
            spotLight.introAnimationDuration = duration;
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            spotLight.fadeinTextDuration = duration;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            spotLight.lineAnimDuration = duration;
            return this;
        }

        public Builder setBorderStroke(int stroke) {
            // Converted from dp, like lineStroke. distanceFromEnd is not converted.
            spotLight.borderStroke = spotLight.dp(stroke);
            return this;
        }

        /**
         * Taken as pixels, unlike setBorderStroke and lineStroke, which take dp.
         */
        public Builder setdistanceFromEnd(int distance) {
            spotLight.distanceFromEnd = distance;
            return this;
        }

        public Builder headingTvColor(int color) {
            spotLight.headingTv.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            // The size is in sp, so it follows the user's font scale.
            spotLight.headingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder headingTvText(CharSequence text) {
            spotLight.headingTv.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            spotLight.subHeadingTv.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            spotLight.subHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            return this;
        }

        public Builder subHeadingTvText(CharSequence text) {
            spotLight.subHeadingTv.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            spotLight.maskColor = color;
            return this;
        }

        public Builder target(View view) {
            spotLight.target = view;
            return this;
        }

        public Builder setResponse(AsyncResponse response) {
            spotLight.response = response;
            return this;
        }

        public Builder showTargetArc(boolean show) {
            spotLight.showTargetArc = show;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            spotLight.lineAndArcColor = color;
            return this;
        }

        public Builder lineStroke(int stroke) {
            spotLight.lineStroke = spotLight.dp(stroke);
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            spotLight.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            spotLight.dismissOnBackPress = dismiss;
            return this;
        }

        /**
         * When true, touches are ignored until the texts have faded in.
         */
        public Builder enableDismissAfterShown(boolean enable) {
            spotLight.dismissAfterShown = enable;
            return this;
        }

        /**
         * Returns the attached overlay so the caller can close it with dismiss(false).
         */
        public PrimeSpotLight show() {
            spotLight.show(activity);
            return spotLight;
        }
    }
}
