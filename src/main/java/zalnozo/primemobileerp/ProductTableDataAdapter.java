/*
 * Renders each Product row of a sortable table as six TextViews, one per column index, with
 * getDefaultCellView choosing the renderer. The text size comes from the "editfont" preference,
 * which the constructor reads once with a default of 18, so only adapters built after the
 * preference changes pick up the new size. Numeric columns use a two-decimal format and are
 * right-aligned. Long-press cells reuse the same rendering.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ProductTableDataAdapter extends LongPressAwareTableDataAdapter<Product> {

    /**
     * Starts at 18 and is replaced in the constructor by the stored preference, so every renderer
     * uses the preference value.
     */
    private int TEXT_SIZE = 18;
    private int padding_left_list = 10;
    private static final  int row_text_color = R.color.rowBlue;
    private SharedPreferences sharedPreferences;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 0.5 becomes "0.50"
     * and 3.456 becomes "3.46". DecimalFormat built from a pattern uses the default locale's
     * symbols, so the decimal separator may be a comma.
     */
    NumberFormat formatter = new DecimalFormat("#0.00");
    public ProductTableDataAdapter(Context context, List<Product> data, TableView<Product> tableView) {

        super(context, data, tableView);
        
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        // Uses the same key and default as the header text size in Quickviewproducts, so the
        // header and the cells stay the same size.
        TEXT_SIZE = sharedPreferences.getInt("editfont",18);

    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final Product product = getRowData(rowIndex);
        View renderedView = null;
        // Any column index outside 0 to 5 matches no case, so the method returns null.
        switch (columnIndex) {

            case 0:
                renderedView = renderProductKwdikos(product);
                break;
            case 1:
                renderedView = renderProductPerigrafi(product);
                break;
            case 2:
                renderedView = renderProductPosotita(product);
                break;
            case 3:
                renderedView = renderProductMonada(product);
                break;
            case 4:
                renderedView = renderProductEkptwsi(product);
                break;
            case 5:
                renderedView = renderProductPoso(product);
                break;

        }
        return renderedView;
    }

    private View renderProductKwdikos(Product product) {
        final TextView textView = new TextView(getContext());
        textView.setText(String.valueOf(product.getApkodikos()));
        textView.setTextSize(TEXT_SIZE);
        // Pads on the left only; the description column uses a fixed 30 instead of
        // padding_left_list.
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setTextColor(getResources().getColor(row_text_color));

        return textView;
    }

    private View renderProductPerigrafi(Product product) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(30, 0, 0, 0);
        textView.setText(String.valueOf(product.getApperigrafi()));
        // Caps a long description at two lines so one row cannot grow much taller than the others.
        textView.setMaxLines(2);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderProductPosotita(Product product) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 10, 0);

        // A quantity of 2 is shown as "2.00".
        textView.setText(String.valueOf(formatter.format(product.getKtposotit())));

        textView.setTextSize(TEXT_SIZE);
        // Right alignment, together with the 10 right padding, lines up the decimal figures at the
        // column edge.
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderProductMonada(Product product) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 10, 0);

        // The unit figure is formatted first and the euro sign is appended after it, so 12.5
        // becomes "12.50€".
        textView.setText(String.valueOf(formatter.format(product.getKttmonada())+"€"));

        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderProductEkptwsi(Product product) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 10, 0);

        // A discount of 10 is shown as "10.00%".
        textView.setText(String.valueOf(formatter.format(product.getKtekptwsi())+"%"));
        textView.setGravity(Gravity.RIGHT);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderProductPoso(Product product) {
        final TextView textView = new TextView(getContext());
        // Has no left padding and a wider right padding of 20, which keeps the figures off the
        // table edge in this last column.
        textView.setPadding(0, 0, 20, 0);

        textView.setText(String.valueOf(formatter.format(product.getKtposo())+"€"));
        textView.setGravity(Gravity.RIGHT);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // Long-pressed cells look exactly like normal cells because this returns the default view.
        return getDefaultCellView(rowIndex, columnIndex, parentView);

    }
}
