/*
 * A ScrollView whose touch scrolling can be switched off with setScrolling(false) and back on with
 * true; it starts enabled. When disabled, both touch hooks return false: child views get touches
 * uncaptured, and events the view would handle itself go back up unconsumed. Programmatic
 * scrolling is not affected, because only the touch handlers are overridden.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean enableScrolling = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false means the ScrollView never takes over a gesture from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * False reports the event as unhandled, so it is not used for scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (scrollingEnabled()) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    private boolean scrollingEnabled() {
        return enableScrolling;
    }

    public void setScrolling(boolean b) {
        this.enableScrolling = b;
    }
}
