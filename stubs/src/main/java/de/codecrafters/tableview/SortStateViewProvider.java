// Stand-in for the SortableTableView library (de.codecrafters.tableview): gives the mark a sortable column's
// header shows for its sort state.
package de.codecrafters.tableview;

public interface SortStateViewProvider {
    int NOT_SORTED = 0;
    int SORTED_ASC = 1;
    int SORTED_DESC = 2;

    String getSortStateMark(int sortState);
}
