// Stand-in for the SortableTableView library (de.codecrafters.tableview): fixed column widths in dp.
package de.codecrafters.tableview.model;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Cell width is the column's set dp, else the default, times screen density, rounded: 100 dp at
 * density 2 gives 200 px.
 */
public class TableColumnDpWidthModel extends TableColumnModel {

    private static final int DEFAULT_COLUMN_WIDTH_DP = 100;

    private final float density;
    private final int defaultColumnWidthDp;
    private final SparseIntArray columnWidthsDp = new SparseIntArray();

    public TableColumnDpWidthModel(Context context, int columnCount) {
        this(context, columnCount, DEFAULT_COLUMN_WIDTH_DP);
    }

    public TableColumnDpWidthModel(Context context, int columnCount, int defaultColumnWidthDp) {
        super(columnCount);
        this.density = context.getResources().getDisplayMetrics().density;
        this.defaultColumnWidthDp = defaultColumnWidthDp;
    }

    public void setColumnWidth(int columnIndex, int widthDp) {
        columnWidthsDp.put(columnIndex, widthDp);
    }

    @Override
    public LinearLayout.LayoutParams getCellLayoutParams(int columnIndex) {
        int widthPx = Math.round(columnWidthsDp.get(columnIndex, defaultColumnWidthDp) * density);
        return new LinearLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
