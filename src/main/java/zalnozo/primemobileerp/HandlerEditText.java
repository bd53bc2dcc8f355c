/*
 * An EditText that hides the soft keyboard and drops its own focus when Back arrives before the
 * input method handles it. It returns false, so the key still goes on to the input method and
 * normal key handling.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HandlerEditText extends EditText {

    /**
     * Kept from the constructor so onKeyPreIme can look up the input method service.
     */
    private Context context;

    public HandlerEditText(Context c) {
        super(c);
        context = c;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
        }
        return false;
    }
}
