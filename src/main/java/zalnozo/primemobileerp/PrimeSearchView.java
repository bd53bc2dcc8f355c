package zalnozo.primemobileerp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

/**
 * A SearchView that handles the back key before the keyboard sees it: back collapses the expanded
 * view, or hides the keyboard when the view is already collapsed. It also swallows the menu key.
 * The context stored by each constructor is used to get the input method service.
 */
public class PrimeSearchView extends SearchView {
    private Context ctx;

    public PrimeSearchView(Context context) {
        super(context);
        ctx = context;

    }

    public PrimeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;

    }

    public PrimeSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;

    }

    public PrimeSearchView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        ctx = context;

    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning false after handling back lets the event continue through normal dispatch. Any
        // exception during collapse or keyboard hiding is swallowed, so the key press never
        // crashes the view.
        if (keyCode == KeyEvent.KEYCODE_BACK  ) {
            try {
                if (!isIconified()) {
                    setIconified(true);
                    onActionViewCollapsed();
                } else {
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken() , 0);
                }
            } catch (Exception e) {

            }

        }
        else if (keyCode == KeyEvent.KEYCODE_MENU    ) {
           // Returning true consumes the menu key, so neither the keyboard nor the view receives
           // it.
           return true;
        }
        return false;
    }
}
