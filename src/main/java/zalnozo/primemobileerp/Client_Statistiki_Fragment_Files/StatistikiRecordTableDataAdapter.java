/*
 * Renders StatistikiRecord rows as text cells for the statistics table. getDefaultCellView picks a
 * renderer by column index. Each renderer builds a new TextView with the text size from the
 * "editfont" preference and the rowBlue colour. Numeric columns are right-aligned with two
 * decimals, and money columns end in a euro sign. Long-press cells reuse the default rendering.
 */
package zalnozo.primemobileerp.Client_Statistiki_Fragment_Files;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import zalnozo.primemobileerp.GlobalFunctions;
import zalnozo.primemobileerp.R;
import zalnozo.primemobileerp.StatistikiRecord;

public class StatistikiRecordTableDataAdapter extends LongPressAwareTableDataAdapter<StatistikiRecord> {
    private static final int row_text_color= R.color.rowBlue;
    /**
     * TEXT_SIZE is replaced in both constructors by the stored preference, defaulting to 18.
     */
    private int TEXT_SIZE = 18,padding_left_list=10;
    private View ext_view;

    private SharedPreferences sharedPreferences;
    private SimpleTableHeaderAdapter headerAdapter;
    TableView<StatistikiRecord> tableView;
    NumberFormat formatter = new DecimalFormat("#0");
    /**
     * Always two decimals and no grouping: 1234.5 becomes "1234.50". Separator symbols follow the
     * default locale at construction.
     */
    NumberFormat formatter2 = new DecimalFormat("#0.00");



    /**
     * Reads the same preference key as the fragment's header adapter, so cells and header match in
     * size.
     */
    public StatistikiRecordTableDataAdapter(final Context context, final List<StatistikiRecord> data, final TableView<StatistikiRecord> tableView) {
        super(context, data, tableView);
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        TEXT_SIZE = sharedPreferences.getInt("editfont", 18);
        this.tableView = tableView;
    }
    /**
     * Besides the first constructor's work, it stores the given header adapter.
     */
    public StatistikiRecordTableDataAdapter(final Context context, final List<StatistikiRecord> data, final TableView<StatistikiRecord> tableView, SimpleTableHeaderAdapter headerAdapter) {
        super(context, data, tableView);
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        TEXT_SIZE = sharedPreferences.getInt("editfont", 18);
        this.tableView = tableView;
        this.headerAdapter = headerAdapter;

    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final StatistikiRecord record = getRowData(rowIndex);
        View renderedView = null;

        // Column indexes follow the fragment's header order: code, description, quantity, cost,
        // turnover, profit, unit price.
        switch (columnIndex) {
            case 0:
                renderedView = renderStatistikiRecordKwdikos(record);
                break;
            case 1:
                renderedView = renderStatistikiRecordPerigrafi(record);
                break;
            case 2:
                renderedView = renderStatistikiRecordPosotita(record);
                break;
            case 3:
                renderedView = renderStatistikiRecordSunolikoKostos(record);
                break;
            case 4:
                // Ο τζίρος εμφανίζεται μόνο για ομάδες χρηστών έως 3
                if (GlobalFunctions.Usergroup <= 3) {
                    renderedView = renderStatistikiRecordSunolikosTziros(record);
                }
                break;
            case 5:
                renderedView = renderStatistikiRecordSunolikoKerdos(record);
                break;
            case  6:
                renderedView = renderStatistikiRecordTmonados(record);
                break;
        }

        return renderedView;
    }

    private View renderStatistikiRecordKwdikos(final StatistikiRecord statistikiRecord) {

        final TextView text = new TextView(getContext());
        // The code column uses a fixed left padding of 10, equal to padding_left_list.
        text.setPadding(10, 0, 0, 0);
        text.setGravity(Gravity.LEFT);
        text.setText(String.valueOf(statistikiRecord.getKwdikos()));
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));
        return text;
    }

    private View renderStatistikiRecordPerigrafi(final StatistikiRecord statistikiRecord) {
        final TextView text = new TextView(getContext());
        text.setPadding(padding_left_list, 0, 0, 0);
        text.setText(String.valueOf(statistikiRecord.getApperigrafi()));
        text.setGravity(Gravity.LEFT);
        text.setTextSize(TEXT_SIZE);
        // Long descriptions stop at two lines with an ellipsis, so rows keep a bounded height.
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }
    private View renderStatistikiRecordPosotita(final StatistikiRecord statistikiRecord) {
        final TextView text = new TextView(getContext());
        text.setPadding(padding_left_list, 0, 0, 0);

        // Quantity also gets two decimals: 3 becomes "3.00".
        text.setText(String.valueOf(formatter2.format(statistikiRecord.getPosotita())));
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }

    private View renderStatistikiRecordSunolikoKostos(final StatistikiRecord statistikiRecord) {
        final TextView text = new TextView(getContext());
        text.setPadding(padding_left_list, 0, 0, 0);
        // The euro sign is added after formatting: a cost of 12.5 becomes "12.50€".
        text.setText(String.valueOf(formatter2.format(statistikiRecord.getSunoliko_kostos())+"€"));
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }


    private View renderStatistikiRecordSunolikosTziros(final StatistikiRecord statistikiRecord) {
        final TextView text = new TextView(getContext());
        text.setPadding(padding_left_list, 0, 0, 0);
        text.setText(String.valueOf(formatter2.format(statistikiRecord.getSunolikos_tziros())+"€"));
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }

    private View renderStatistikiRecordSunolikoKerdos(final StatistikiRecord statistikiRecord) {
        final TextView text = new TextView(getContext());
        text.setPadding(padding_left_list, 0, 0, 0);
        text.setText(String.valueOf(formatter2.format(statistikiRecord.getSunoliko_kerdos())+"€"));
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }

    private View renderStatistikiRecordTmonados(final StatistikiRecord statistikiRecord) {

        final TextView text = new TextView(getContext());
        // The last column alone gets 20 of right padding, keeping its figures off the table edge.
        text.setPadding(padding_left_list, 0, 20, 0);
        text.setGravity(Gravity.RIGHT);
        text.setText(String.valueOf(formatter2.format(statistikiRecord.getTmonados())+"€"));
        text.setTextSize(TEXT_SIZE);
        text.setTextColor(getResources().getColor(row_text_color));

        return text;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {

        // A long-pressed cell looks the same as its normal cell.
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }
}
