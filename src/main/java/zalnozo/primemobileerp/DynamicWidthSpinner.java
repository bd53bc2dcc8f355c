/*
 * Measures the spinner to the width of its selected item plus padding whenever the parent does not
 * fix its width.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner as wide as its selected item, not as its widest item (unless the layout fixes the
 * width).
 */
public class DynamicWidthSpinner extends AppCompatSpinner {

    public DynamicWidthSpinner(Context context) {
        super(context);
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measurement runs first so the height is set; only the width is replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        SpinnerAdapter adapter = getAdapter();
        int position = getSelectedItemPosition();
        // The default measurement stays when the width is EXACTLY, when there is no adapter, or
        // when no item is selected (position -1) or the position is out of range.
        if (widthMode == MeasureSpec.EXACTLY || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // A fresh view is built for the selected item, without a recycled view, only to measure
        // it.
        View selected = adapter.getView(position, null, this);
        // A view made without a parent may have no layout params, so it gets WRAP_CONTENT before
        // being measured.
        if (selected.getLayoutParams() == null) {
            selected.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // UNSPECIFIED in both directions lets the item report its natural size.
        selected.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = selected.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        // Under AT_MOST the width is capped: an item 300 wide with 8 padding on each side gives
        // 316, and if 250 is offered the spinner is 250 wide.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, getMeasuredHeight());
    }
}
