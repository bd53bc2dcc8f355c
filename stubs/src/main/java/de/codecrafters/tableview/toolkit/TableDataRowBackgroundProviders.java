// Stand-in for the SortableTableView library (de.codecrafters.tableview): colours of the data rows.
package de.codecrafters.tableview.toolkit;

public final class TableDataRowBackgroundProviders {

    /** Gives the background colour of a data row. */
    public interface RowColorProvider {
        int getRowColor(int rowIndex);
    }

    private TableDataRowBackgroundProviders() {
    }

    public static RowColorProvider alternatingRowColors(final int colorEvenRows, final int colorOddRows) {
        return new RowColorProvider() {
            @Override
            public int getRowColor(int rowIndex) {
                return rowIndex % 2 == 0 ? colorEvenRows : colorOddRows;
            }
        };
    }
}
