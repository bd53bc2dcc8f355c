// Stand-in for the SortableTableView library (de.codecrafters.tableview): columns share the table's width by
// weight (1 unless set).
package de.codecrafters.tableview.model;

import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Cells share the row's width by weight; a column with no weight set weighs 1.
 */
public class TableColumnWeightModel extends TableColumnModel {

    private final SparseIntArray columnWeights = new SparseIntArray();

    public TableColumnWeightModel(int columnCount) {
        super(columnCount);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        columnWeights.put(columnIndex, weight);
    }

    @Override
    public LinearLayout.LayoutParams getCellLayoutParams(int columnIndex) {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columnWeights.get(columnIndex, 1));
    }
}
