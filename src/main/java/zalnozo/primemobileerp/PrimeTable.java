package zalnozo.primemobileerp;

import android.content.Context;
import android.util.AttributeSet;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SortStateViewProviders;

/**
 * A sortable table with four weighted columns. Each column sorts with its own comparator from
 * ClientComparators, and the header shows sort-state arrows.
 */
public class PrimeTable extends SortableTableView {


    public PrimeTable(Context context) {
        this(context, null);
    }

    public PrimeTable(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.listViewStyle);
    }

    public PrimeTable(Context context, AttributeSet attributeSet, int styleAttributes) {
        super(context, attributeSet, styleAttributes);

        setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());

        // With weights 2:1:1:1 the first column takes 2 of 5 shares, or 40 percent of the width,
        // and each other column takes 20 percent.
        final TableColumnWeightModel columnModel = new TableColumnWeightModel(4);
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 1);
        columnModel.setColumnWeight(2, 1);
        columnModel.setColumnWeight(3, 1);
        setColumnModel(columnModel);

        setColumnComparator(0, ClientComparators.getEpwn());
        setColumnComparator(1, ClientComparators.getYpol());
        setColumnComparator(2, ClientComparators.getTziros());
        setColumnComparator(3, ClientComparators.getTelimeromnia());
    }
}
