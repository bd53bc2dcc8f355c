// Stand-in for the SortableTableView library (de.codecrafters.tableview): ready-made sort state marks.
package de.codecrafters.tableview.toolkit;

import de.codecrafters.tableview.SortStateViewProvider;

public final class SortStateViewProviders {

    private SortStateViewProviders() {
    }

    /** Arrows drawn in the header's own (bright) text colour, meant for a dark header. */
    public static SortStateViewProvider brightArrows() {
        return new SortStateViewProvider() {
            @Override
            public String getSortStateMark(int sortState) {
                return sortState == SORTED_ASC ? " ▲" : sortState == SORTED_DESC ? " ▼" : " ↕";
            }
        };
    }
}
