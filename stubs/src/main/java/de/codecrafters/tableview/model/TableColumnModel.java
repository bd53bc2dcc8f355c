// Stand-in for the SortableTableView library (de.codecrafters.tableview): the number of columns of a table and
// how wide each column's cells are.
package de.codecrafters.tableview.model;

import android.widget.LinearLayout;

public abstract class TableColumnModel {

    private final int columnCount;

    protected TableColumnModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** Layout of one cell (header or data) of the given column inside its horizontal row. */
    public abstract LinearLayout.LayoutParams getCellLayoutParams(int columnIndex);
}
