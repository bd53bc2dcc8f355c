/*
 * Callback contract for a click and a long click at a list position.
 */
package zalnozo.primemobileerp;

import android.view.View;

public interface RecyclerViewActionsInterface {

    public void onItemClicked(int position, View v);

    public boolean onItemLongClicked(int position,View v);
}
