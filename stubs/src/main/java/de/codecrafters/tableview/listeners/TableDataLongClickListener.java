// Stand-in for the SortableTableView library (de.codecrafters.tableview): told of a long click on a data row;
// returns true when it consumed the long click.
package de.codecrafters.tableview.listeners;

public interface TableDataLongClickListener<T> {
    boolean onDataLongClicked(int rowIndex, T clickedData);
}
