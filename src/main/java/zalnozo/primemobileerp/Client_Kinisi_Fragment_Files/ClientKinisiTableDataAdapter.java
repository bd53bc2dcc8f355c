/*
 * Renders each ClientKinisi row of a table as one single-line TextView per column, picking the
 * renderer by column index. Text size comes from the "editfont" preference, which is read once
 * when the adapter is built, and every cell uses the same colour resource. Long-press cells reuse
 * the default renderer, so pressing a row does not change how it looks.
 */
package zalnozo.primemobileerp.Client_Kinisi_Fragment_Files;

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

public class ClientKinisiTableDataAdapter extends LongPressAwareTableDataAdapter<ClientKinisi> {
    /**
     * The constructor replaces this with the saved "editfont" value, so 18 only matters when no
     * preference exists. A size changed later takes effect only in an adapter built afterwards.
     */
    private int TEXT_SIZE = 18;
    private int padding_left_list = 10;
    private static final int row_text_color = R.color.rowBlue;

    /**
     * Whole-number pattern for the document number: "#0" prints at least one digit and no
     * decimals, so 0 shows as "0".
     */
    NumberFormat formatter = new DecimalFormat("#0");
    /**
     * Two decimals with no grouping separator, so a total of 1234.5 becomes "1234.50".
     */
    NumberFormat formatter2 = new DecimalFormat("#0.00");

    private SharedPreferences sharedPreferences;


    public ClientKinisiTableDataAdapter(final Context context, final List<ClientKinisi> data, final TableView<ClientKinisi> tableView) {
        super(context, data, tableView);
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);

        TEXT_SIZE=sharedPreferences.getInt("editfont", 18);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        final ClientKinisi kinisi = getRowData(rowIndex);
        View renderedView = null;
        switch (columnIndex) {
            case 0:
                renderedView = renderClientKinisiimerominia(kinisi);
                break;
            case 1:
                renderedView = renderClienKinisiSyntoma(kinisi);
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
                renderedView = renderClientKinisiSxolia(kinisi);
                break;

        }
        return renderedView;
    }

    private View renderClientKinisiimerominia(ClientKinisi kinisi) {
        final Timestamp timestamp = kinisi.getKmimerominia();
        // A new formatter is built for each cell, and the pattern gives a two-digit day, month and
        // year.
        String dateformatted = new SimpleDateFormat("dd/MM/yy").format(timestamp);

        final TextView textView = new TextView(getContext());
        textView.setText(dateformatted);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);

        return textView;
    }

    private View renderClienKinisiSyntoma(ClientKinisi kinisi) {
        final TextView textView = new TextView(getContext());
        // Fixed pixel padding here and in the series column, instead of padding_left_list, pushes
        // these cells further right.
        textView.setPadding(30, 0, 0, 0);
        textView.setText(String.valueOf(kinisi.getSyntoma()));
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(TEXT_SIZE);
        // Long type codes are cut at the end with an ellipsis, while other cells are only limited
        // to one line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);

        return textView;
    }

    private View renderClientKinisiArithmos(ClientKinisi kinisi) {
        final TextView textView = new TextView(getContext());
        // Number and total are right-aligned so their digits line up down the column.
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setText(String.valueOf(formatter.format(kinisi.getKmno())));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);

        return textView;
    }

    private View renderClientKinisiSeira(ClientKinisi kinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(50, 0, 0, 0);
        textView.setText(String.valueOf(kinisi.getKmlog()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);

        return textView;
    }

    private View renderClientKinisiSunolo(ClientKinisi kinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setGravity(Gravity.RIGHT);
        // The euro sign is appended directly with no space, so 12.5 shows as "12.50€".
        textView.setText(formatter2.format(kinisi.getKmplirwteo()) + "€");
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);

        return textView;
    }


    private View renderClientKinisiSxolia(ClientKinisi kinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setText(String.valueOf(kinisi.getKmplsxolia()));
        textView.setGravity(Gravity.LEFT);
     textView.setTextSize(TEXT_SIZE);
        // Width is capped at 30 ems on top of the single-line limit.
        textView.setMaxEms(30);
        textView.setTextColor(getResources().getColor(row_text_color));
        textView.setMaxLines(1);
        return textView;
    }

    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        return getDefaultCellView(rowIndex, columnIndex, parentView);
    }

}
