// Stand-in for the SortableTableView library (de.codecrafters.tableview): gives a table the cell views of its
// rows. The long-pressed row is drawn with getLongPressCellView (a null view falls back to the default cell).
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import de.codecrafters.tableview.TableView;

public abstract class LongPressAwareTableDataAdapter<T> {

    private final Context context;
    private final List<T> data;
    private final TableView<T> tableView;

    /** The list is kept, not copied: the table shows (and sorts) the caller's list as it is when drawn. */
    public LongPressAwareTableDataAdapter(Context context, List<T> data, TableView<T> tableView) {
        this.context = context;
        this.data = data;
        this.tableView = tableView;
    }

    /** Draws the table again from the list as it is now. */
    public void notifyDataSetChanged() {
        tableView.refresh();
    }

    public abstract View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public abstract View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public T getRowData(int rowIndex) {
        return data.get(rowIndex);
    }

    public List<T> getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }
}
