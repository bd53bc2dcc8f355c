package zalnozo.primemobileerp;

import android.content.Context;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnDpWidthModel;

/**
 * A sortable table whose columns have fixed widths of 300 dp each. It sorts Product rows by code
 * in column 0 and by description in column 1. Other columns have no comparator, so they do not
 * sort.
 */
public class PrimeProductTable extends SortableTableView{

    public PrimeProductTable(Context context) {
        this(context, null);
    }

    /**
     * Without an explicit style, it falls back to the platform listViewStyle attribute, the same
     * default that PrimeTable uses.
     */
    public PrimeProductTable(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.listViewStyle);
    }

    public PrimeProductTable(Context context, AttributeSet attributeSet, int styleAttributes) {
        super(context, attributeSet, styleAttributes);

        final TableColumnDpWidthModel columnModel = new TableColumnDpWidthModel(context, 6);
        columnModel.setColumnWidth(0, 300);
        columnModel.setColumnWidth(1, 300);
        columnModel.setColumnWidth(2, 300);
        columnModel.setColumnWidth(3, 300);
        columnModel.setColumnWidth(4, 300);
        columnModel.setColumnWidth(5, 300);
        columnModel.setColumnWidth(6, 300);

        setColumnModel(columnModel);

        // These comparators read Product fields, so the table's rows must be Product objects, and
        // sorting these columns fails on a null code or description.
        setColumnComparator(0, ProductComparators.getKwdikos());
        setColumnComparator(1, ProductComparators.getPerigrafi());


    }
}
