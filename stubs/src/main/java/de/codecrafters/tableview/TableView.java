// Stand-in for the SortableTableView library (de.codecrafters.tableview): a table drawn as a header row over a
// vertically scrolling list of rows; each cell comes from the header and data adapters, each column's width from
// the column model; clicks and long clicks on a row reach the listeners with the row's index and data.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.model.TableColumnModel;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

public class TableView<T> extends LinearLayout {

    private final LinearLayout headerView;
    private final LinearLayout rowsView;
    private final List<TableDataClickListener<T>> clickListeners = new ArrayList<>();
    private final List<TableDataLongClickListener<T>> longClickListeners = new ArrayList<>();
    private SimpleTableHeaderAdapter headerAdapter;
    private TableColumnModel columnModel;
    private TableDataRowBackgroundProviders.RowColorProvider rowColorProvider;
    private View emptyDataIndicatorView;
    private int longPressedRow = -1;
    protected LongPressAwareTableDataAdapter<T> dataAdapter;

    public TableView(Context context) {
        this(context, null, 0);
    }

    /**
     * styleAttributes is ignored and no table settings are read from the XML attributes, while the
     * library's TableView reads settings such as the column count from them.
     */
    public TableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerView = new LinearLayout(context);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowsView = new LinearLayout(context);
        rowsView.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rowsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Accepts only the SimpleTableHeaderAdapter class, where the library's TableView accepts any
     * TableHeaderAdapter.
     */
    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        refresh();
    }

    public void setHeaderBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setColumnModel(TableColumnModel columnModel) {
        this.columnModel = columnModel;
        refresh();
    }

    /**
     * Accepts only a LongPressAwareTableDataAdapter, where the library's TableView accepts any
     * TableDataAdapter.
     */
    public void setDataAdapter(LongPressAwareTableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        longPressedRow = -1;
        refresh();
    }

    public void setDataRowBackgroundProvider(TableDataRowBackgroundProviders.RowColorProvider rowColorProvider) {
        this.rowColorProvider = rowColorProvider;
        refresh();
    }

    /** The view is shown while the table has no data rows and hidden while it has some. */
    public void setEmptyDataIndicatorView(View emptyDataIndicatorView) {
        this.emptyDataIndicatorView = emptyDataIndicatorView;
        refresh();
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.add(listener);
    }

    public void addDataLongClickListener(TableDataLongClickListener<T> listener) {
        longClickListeners.add(listener);
    }

    /** Header cell of a column; a sortable table adds its sort mark. */
    protected View getHeaderCellView(int columnIndex, ViewGroup parent) {
        return headerAdapter.getHeaderView(columnIndex, parent);
    }

    /** A tap on a column's header; a sortable table sorts by that column. */
    protected void onHeaderClicked(int columnIndex) {
    }

    /** Draws the header and all rows again from the adapters' current state. */
    public void refresh() {
        headerView.removeAllViews();
        rowsView.removeAllViews();
        int rowCount = dataAdapter == null ? 0 : dataAdapter.getData().size();
        if (emptyDataIndicatorView != null) {
            emptyDataIndicatorView.setVisibility(rowCount == 0 ? VISIBLE : GONE);
        }
        if (columnModel == null) {
            return;
        }
        if (headerAdapter != null) {
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                final int columnIndex = column;
                View cell = getHeaderCellView(column, headerView);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHeaderClicked(columnIndex);
                    }
                });
                headerView.addView(cell, columnModel.getCellLayoutParams(column));
            }
        }
        // Every row view is built at once inside a ScrollView and built again on each refresh,
        // whereas the library shows its rows in a recycling ListView.
        for (int row = 0; row < rowCount; row++) {
            rowsView.addView(createRow(row), rowLayoutParams());
        }
    }

    private LayoutParams rowLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View createRow(final int rowIndex) {
        LinearLayout row = new LinearLayout(getContext());
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = rowIndex == longPressedRow ? dataAdapter.getLongPressCellView(rowIndex, column, row) : null;
            if (cell == null) {
                cell = dataAdapter.getDefaultCellView(rowIndex, column, row);
            }
            if (cell == null) {
                cell = new View(getContext());
            }
            row.addView(cell, columnModel.getCellLayoutParams(column));
        }
        if (rowColorProvider != null) {
            row.setBackgroundColor(rowColorProvider.getRowColor(rowIndex));
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                markLongPressedRow(-1);
                T rowData = dataAdapter.getRowData(rowIndex);
                for (TableDataClickListener<T> listener : new ArrayList<>(clickListeners)) {
                    listener.onDataClicked(rowIndex, rowData);
                }
            }
        });
        row.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                T rowData = dataAdapter.getRowData(rowIndex);
                boolean consumed = false;
                for (TableDataLongClickListener<T> listener : new ArrayList<>(longClickListeners)) {
                    consumed |= listener.onDataLongClicked(rowIndex, rowData);
                }
                markLongPressedRow(rowIndex);
                return consumed;
            }
        });
        return row;
    }

    /** Draws the old long-pressed row with its default cells again and the new one with its long-press cells. */
    private void markLongPressedRow(int rowIndex) {
        int previous = longPressedRow;
        longPressedRow = rowIndex;
        redrawRow(previous);
        redrawRow(rowIndex);
    }

    private void redrawRow(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < rowsView.getChildCount()) {
            rowsView.removeViewAt(rowIndex);
            rowsView.addView(createRow(rowIndex), rowIndex, rowLayoutParams());
        }
    }
}
