// Stand-in for the SortableTableView library (de.codecrafters.tableview): a table whose header tap sorts the
// rows by that column's comparator (a second tap on the same column reverses the order); the header of a
// sortable column shows its sort state through the sort state provider.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;

import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

public class SortableTableView<T> extends TableView<T> {

    private final SparseArray<Comparator<T>> columnComparators = new SparseArray<>();
    private SortStateViewProvider sortStateViewProvider;
    private int sortedColumn = -1;
    private boolean sortedAscending;

    public SortableTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
    }

    public void setColumnComparator(int columnIndex, Comparator<T> comparator) {
        columnComparators.put(columnIndex, comparator);
        refresh();
    }

    public void setHeaderSortStateViewProvider(SortStateViewProvider provider) {
        this.sortStateViewProvider = provider;
        refresh();
    }

    /** New data is shown in the order it comes in, so no column is marked as sorted any more. */
    @Override
    public void setDataAdapter(LongPressAwareTableDataAdapter<T> dataAdapter) {
        sortedColumn = -1;
        super.setDataAdapter(dataAdapter);
    }

    @Override
    protected View getHeaderCellView(int columnIndex, ViewGroup parent) {
        View cell = super.getHeaderCellView(columnIndex, parent);
        if (sortStateViewProvider != null && columnComparators.get(columnIndex) != null && cell instanceof TextView) {
            int state = columnIndex != sortedColumn ? SortStateViewProvider.NOT_SORTED
                    : sortedAscending ? SortStateViewProvider.SORTED_ASC : SortStateViewProvider.SORTED_DESC;
            TextView textView = (TextView) cell;
            textView.setText(textView.getText() + sortStateViewProvider.getSortStateMark(state));
        }
        return cell;
    }

    @Override
    protected void onHeaderClicked(int columnIndex) {
        Comparator<T> comparator = columnComparators.get(columnIndex);
        if (comparator == null) {
            return;
        }
        sortedAscending = columnIndex != sortedColumn || !sortedAscending;
        sortedColumn = columnIndex;
        if (dataAdapter != null) {
            Collections.sort(dataAdapter.getData(), sortedAscending ? comparator : Collections.reverseOrder(comparator));
        }
        refresh();
    }
}
