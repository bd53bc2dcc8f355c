/*
 * A ProgressDialog that sets a fixed Greek title and connecting message in its constructor. Its
 * overridden setters, show and dismiss only forward to ProgressDialog, so callers can replace the
 * text before or after showing it.
 */
package zalnozo.primemobileerp;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog extends ProgressDialog
{
    private Context mContext;
    public WaitDialog(Context context)
    {
        super(context);
       mContext=context;
        super.setTitle("Παρακαλώ Περιμένετε");
        super.setMessage("Γίνεται σύνδεση..");
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
