/*
 * Turns each ParaggeliaAnalutika row into six table cells: item code, description and four
 * quantities. getDefaultCellView picks a renderer by column index, and each renderer builds a
 * fresh TextView in the row colour, with its text size taken from the "editfont" preference.
 * Quantities are printed with two decimals and right-aligned. Long-press cells are rendered
 * exactly like normal cells.
 */
package zalnozo.primemobileerp.Client_ParaggeliaAnalutika_Fragment_Files;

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

import zalnozo.primemobileerp.ParaggeliaAnalutika;
import zalnozo.primemobileerp.R;

public class FragmentParaggeliaAnalutikaDataAdapter extends LongPressAwareTableDataAdapter<ParaggeliaAnalutika> {
    private static final int row_text_color = R.color.rowBlue;
    /**
     * The value 18 only applies until the constructor reads the "editfont" preference, which also
     * defaults to 18.
     */
    private int TEXT_SIZE = 18;
    private int padding_left_list = 10;
    /**
     * Prints whole numbers only, with at least one digit.
     */
    NumberFormat formatter = new DecimalFormat("#0");
    /**
     * Always prints two decimals, for example 3 as "3.00" and 2.456 as "2.46". The decimal
     * separator follows the default locale at the time the adapter is created.
     */
    NumberFormat formatter2 = new DecimalFormat("#0.00");
    private SharedPreferences sharedPreferences;

    public FragmentParaggeliaAnalutikaDataAdapter(final Context context, final List<ParaggeliaAnalutika> data, TableView<ParaggeliaAnalutika> tableView) {
        super(context, data, tableView);
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        TEXT_SIZE = sharedPreferences.getInt("editfont", 18);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final ParaggeliaAnalutika paraggelia = getRowData(rowIndex);
        View renderedView = null;

        // Indexes follow the header order in the fragment's columns array; any index outside 0 to
        // 5 returns null.
        switch (columnIndex) {
            case 0:
                renderedView = renderClientParageliaKwd(paraggelia);
                break;
            case 1:
                renderedView = rednerClientParageliaPerigrafi(paraggelia);
                break;
            case 2:
                renderedView = renderClientParagelia(paraggelia);
                break;
            case 3:
                renderedView = renderClientParageliaEktelesmena(paraggelia);
                break;
            case 4:
                renderedView = renderClientParageliaAkurwmena(paraggelia);
                break;
            case 5:
                renderedView = renderClientParageliaYpoloipa(paraggelia);
                break;
        }
        return renderedView;
    }

    private View renderClientParageliaKwd(final ParaggeliaAnalutika paraggelia) {
        final TextView textView = new TextView(getContext());
        // setPadding works in pixels, not dp.
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setText(String.valueOf(paraggelia.getKwdikos_eidous()));
        // The code is centred, while quantity cells are right-aligned with 30 px of right padding
        // so their digits line up.
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View rednerClientParageliaPerigrafi(final ParaggeliaAnalutika paraggelia) {
        TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        // Long descriptions are cut to two lines to keep the row height bounded.
        textView.setMaxLines(2);
        textView.setText(String.valueOf(paraggelia.getPerigrafi()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }
    private View renderClientParagelia(final ParaggeliaAnalutika paraggelia) {
        TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 30, 0);
        textView.setText(String.valueOf(formatter2.format(paraggelia.getParaggelia())));
        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }
    private View renderClientParageliaEktelesmena(final ParaggeliaAnalutika paraggelia) {
        TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 30, 0);
        textView.setText(String.valueOf(formatter2.format(paraggelia.getEktelesmena())));
        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }
    private View renderClientParageliaAkurwmena(final ParaggeliaAnalutika paraggelia) {
        TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 30, 0);
        textView.setText(String.valueOf(formatter2.format(paraggelia.getAkurwmena())));
        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }
    private View renderClientParageliaYpoloipa(final ParaggeliaAnalutika paraggelia) {
        TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 30, 0);
        textView.setText(String.valueOf(formatter2.format(paraggelia.getYpoloipa())));
        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    /**
     * Long-press cells reuse the default rendering, so pressing a row does not change how it
     * looks.
     */
    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }
}
