/*
 * Renders each cell of the client-orders table as a new TextView built from one ClientKinisi row.
 * getDefaultCellView picks a renderer by column index, and the long-press path reuses it. Every
 * cell shares one text colour and a text size that the constructor reads once from shared
 * preferences. Numbers go through two DecimalFormat patterns: whole numbers for the document
 * number and two decimals plus a euro sign for the total.
 */
package zalnozo.primemobileerp.Client_Paraggelies_Fragment_Files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import zalnozo.primemobileerp.ClientKinisi;
import zalnozo.primemobileerp.R;

public class ClientParaggeliesTableDataAdapter extends LongPressAwareTableDataAdapter<ClientKinisi> {
    private SharedPreferences sharedPreferences;
    /**
     * Colour resource id used for the text of every cell, resolved through getResources on each
     * render.
     */
    private static final int row_text_color = R.color.rowBlue;
    /**
     * Starts at 18, and the constructor replaces it with the "editfont" preference, which also
     * defaults to 18. It is read only once, so a later change to the preference affects only
     * adapters created after it.
     */
    private int TEXT_SIZE = 18;
    private int padding_left_list = 10;
    /**
     * Pattern with no fraction digits and no grouping separators, so a document number of 1234
     * prints as "1234".
     */
    NumberFormat formatter = new DecimalFormat("#0");
    /**
     * Always prints two decimals and at least one integer digit: 12.5 becomes "12.50" and 0.5
     * becomes "0.50".
     */
    NumberFormat formatter2 = new DecimalFormat("#0.00");

    public ClientParaggeliesTableDataAdapter(final Context context, final List<ClientKinisi> data, final TableView<ClientKinisi> tableView) {
        super(context, data, tableView);
        // Uses the same preferences file and "editfont" key that the fragment uses for the header
        // size, so headers and cells match in size.
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Activity.MODE_PRIVATE);
        TEXT_SIZE = sharedPreferences.getInt("editfont", 18);
    }

    @Override
    public View getDefaultCellView(final int rowIndex, final int columnIndex, final ViewGroup parentView) {
        // rowIndex indexes the list the adapter currently holds, which the fragment clears and
        // refills on each load.
        final ClientKinisi kinisi = getRowData(rowIndex);
        View renderedView = null;

        // Column indexes 0 to 6 must stay in the same order as the fragment's header titles. Any
        // other index falls through the switch, and null is returned.
        switch (columnIndex) {
            case 0:
                renderedView = renderClientKinisiimerominia(kinisi);
                break;
            case 1:
                renderedView = renderClienKinisiPerigrafi(kinisi);
                break;
            case 2:
                renderedView = renderClientKinisiArithmos(kinisi);
                break;
            case 3:
                renderedView = renderClientKinisiSunolo(kinisi);
                break;
            case 4:
                renderedView = renderClientKinisiSeira(kinisi);
                break;
            case 5:
                renderedView = renderClientKinisiStatus(kinisi);
                break;
            case 6:
                renderedView = renderClientKinisiSxolia(kinisi);
                break;
        }
        return renderedView;
    }

    private View renderClientKinisiimerominia(final ClientKinisi kinisi) {
        final Timestamp kmimerominia = kinisi.getKmimerominia();
         // A new formatter is built for every cell. The date prints day first with a two-digit
         // year in the default time zone.
         @SuppressLint("SimpleDateFormat") final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
         final String dateformated = format.format(kmimerominia);

         TextView rowitem = new TextView(getContext());
         rowitem.setText(dateformated);
         rowitem.setGravity(Gravity.LEFT);

        rowitem.setPadding(padding_left_list, 0, 0, 0);
         rowitem.setTextSize(TEXT_SIZE);
         rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
     }

    private View renderClienKinisiPerigrafi(final ClientKinisi kinisi) {
        final TextView rowitem = new TextView(getContext());
        rowitem.setPadding(padding_left_list,0,0,0);
        // String.valueOf turns a null description into the text "null" instead of leaving the cell
        // blank.
        rowitem.setText(String.valueOf(kinisi.getPerigrafi()));
        rowitem.setGravity(Gravity.LEFT);
        rowitem.setTextSize(TEXT_SIZE);
        // Long descriptions wrap to at most two lines, and the rest is replaced by an ellipsis at
        // the end.
        rowitem.setMaxLines(2);
        rowitem.setEllipsize(TextUtils.TruncateAt.END);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }

    private View renderClientKinisiArithmos(final ClientKinisi kinisi) {
        TextView rowitem = new TextView(getContext());
        // The text is right-aligned even though only left padding is set, so numbers line up on
        // the right edge of the column.
        rowitem.setGravity(Gravity.RIGHT);
        rowitem.setPadding(padding_left_list,0,0,0);
        rowitem.setText(String.valueOf(formatter.format(kinisi.getKmno())));
        rowitem.setTextSize(TEXT_SIZE);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }

    private View renderClientKinisiSeira(final ClientKinisi kinisi) {
        TextView rowitem = new TextView(getContext());
        rowitem.setGravity(Gravity.LEFT);
        rowitem.setPadding(padding_left_list,0,0,0);
        rowitem.setText(String.valueOf(kinisi.getKmlog()));
        rowitem.setTextSize(TEXT_SIZE);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }


    private View renderClientKinisiSunolo(final ClientKinisi kinisi) {
        final TextView rowitem = new TextView(getContext());
        rowitem.setPadding(padding_left_list,0,0,0);
        rowitem.setGravity(Gravity.CENTER);
        // Formats the amount to two decimals and appends the euro sign, so 12.5 shows as "12.50€".
        rowitem.setText(formatter2.format(kinisi.getKmplirwteo()) + "€");
        rowitem.setTextSize(TEXT_SIZE);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }

    private View renderClientKinisiStatus(final ClientKinisi kinisi) {
        final TextView rowitem = new TextView(getContext());
        rowitem.setPadding(padding_left_list,0,0,0);
        // Each status code from 1 to 8 maps to its own fixed label. Any other value, 0 included,
        // shows the default label.
        switch (kinisi.getKinstatus()) {
            case 1:
                rowitem.setText("Προσφορά");
                break;
            case 2:
                rowitem.setText("Παραγγελία");
                break;
            case 3:
                rowitem.setText("Αναμονή");
                break;
            case 4:
                rowitem.setText("Επεξεργασία");
                break;
            case 5:
                rowitem.setText("Αποστολή");
                break;
            case 6:
                rowitem.setText("Ολοκληρωμένη");
                break;
            case 7:
                rowitem.setText("Προς Διαγραφή");
                break;
            case 8:
                rowitem.setText("Ακυρωμένη");
                break;
            default:
                rowitem.setText("Όλες");
                break;
        }
        rowitem.setTextSize(TEXT_SIZE);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }

    private View renderClientKinisiSxolia(final ClientKinisi kinisi) {
        TextView rowitem = new TextView(getContext());
        // Uses a fixed 30 px left padding instead of the shared field. With at most one line and
        // no ellipsis, only the first line of the comment shows.
        rowitem.setPadding(30,0,0,0);
        rowitem.setText(String.valueOf(kinisi.getKmplsxolia()));
        rowitem.setMaxLines(1);
        rowitem.setTextSize(TEXT_SIZE);
        rowitem.setTextColor(getResources().getColor(row_text_color));
        return rowitem;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // The pressed cell is drawn exactly like the normal one, so a long press does not change
        // how the row looks.
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }
}
