/*
 * Draws ItemKinisi rows in a TableView. getDefaultCellView takes the row, sets a shared text
 * colour from its KTTIPOS, then dispatches on the column index 0–11 to a renderer. Each renderer
 * builds a new TextView with that colour and the font size read once from preferences.
 * Long-pressed cells are built by the same path, so they look identical.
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

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ItemKinisiTableDataAdapter extends LongPressAwareTableDataAdapter<ItemKinisi> {

    /**
     * Static, so it is shared by every adapter instance; getDefaultCellView rewrites it before
     * each cell, and the renderers read it.
     */
    private static int row_text_color = R.color.rowBlue;
    private SharedPreferences sharedPreferences;
    /**
     * Overwritten in the constructor by the "editfont" preference; setTextSize reads the value as
     * sp.
     */
    private int TEXT_SIZE = 18;
    /**
     * Left padding shared by columns 8 to 11.
     */
    private int padding_left_list = 20;


    /**
     * Rounds to two decimals: 3.456 becomes "3.46" and 2 becomes "2.00". The decimal separator
     * follows the default locale, so it may print as "3,46".
     */
    NumberFormat double_floating_formatter = new DecimalFormat("0.00");

    public ItemKinisiTableDataAdapter(Context context, List<ItemKinisi> data, TableView<ItemKinisi> tableView) {
        super(context, data, tableView);
        // Read only here; a later change to "editfont" affects only adapters created afterwards.
        sharedPreferences = context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        TEXT_SIZE = sharedPreferences.getInt("editfont", 18);
    }

    @Override
    public View getDefaultCellView(int rowIndex, int columnIndex, ViewGroup parentView) {


        ItemKinisi iKinisi = getRowData(rowIndex);
        View renderedView = null;
        // rows with KTTIPOS 0 are drawn in red, all others in black
        if (iKinisi.getKTTIPOS() == 0) {
            row_text_color = R.color.red;
        } else {
            row_text_color = R.color.black;
        }
        // Column map: 0 date, 1 KTSYNTOMA, 2 KTNO, 3 EEPWNYMIA, 4 quantity, 5 unit price, 6 value,
        // 7 comments, 8 KMAPOTIKIIN, 9 KMAPOTIKIOUT, 10 KTLOG, 11 KTLOG1.
        switch (columnIndex) {


            case 0:
                renderedView = renderItemKinisiimerominia(iKinisi);
                break;

            case 1:
                renderedView = renderItemKinisiEidos(iKinisi);
                break;

            case 2:
                renderedView = renderItemKinisiNo(iKinisi);
                break;

            case 3:
                renderedView = renderItemKinisiEpwnymia(iKinisi);
                break;

            case 4:
                renderedView = renderItemKinisiPosotita(iKinisi);
                break;

            case 5:
                renderedView = renderItemKinisiTimiMonadas(iKinisi);
                break;

            case 6:
                renderedView = renderItemKinisiAksia(iKinisi);
                break;

            case 7:
                renderedView = renderItemKinisiSxolia(iKinisi);
                break;

            case 8:
                renderedView = renderItemKinisiApo(iKinisi);
                break;

            case 9:
                renderedView = renderItemKinisiPros(iKinisi);
                break;


            case 10:
                renderedView = renderItemKinisiSyntoma(iKinisi);
                break;

            case 11:
                renderedView = renderItemKinisiLog(iKinisi);
                break;

            // Any other column index returns null.
            default:
                break;
        }
        return renderedView;
    }


    private View renderItemKinisiimerominia(ItemKinisi iKinisi) {

        Timestamp imerominiaKinisis = iKinisi.getKTHMEROMINIA();
        // Uses a two-digit year; the format is built anew for every cell.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        String strDateEN = sdf.format(imerominiaKinisis);

        final TextView textView = new TextView(getContext());
        textView.setText(strDateEN);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(20, 0, 0, 0);
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiEidos(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(50, 0, 0, 0);
        // String.valueOf on a null String yields the text "null". Columns 8 and 9 instead check
        // for null and show a blank.
        textView.setText(String.valueOf(iKinisi.getKTSYNTOMA()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiNo(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(50, 0, 10, 0);
        textView.setText(String.valueOf(iKinisi.getKTNO()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiEpwnymia(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(30, 0, 0, 0);
        textView.setText(String.valueOf(iKinisi.getEEPWNYMIA()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiPosotita(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 0, 0, 0);
        textView.setText(String.valueOf(double_floating_formatter.format(iKinisi.getKTPOSOTHT())));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiTimiMonadas(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, 0);
        // Appends the euro sign after formatting, so 12.5 is shown as "12.50€".
        textView.setText(String.valueOf(double_floating_formatter.format(iKinisi.getKTKMONAD()) + "€"));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiAksia(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 0, 0, 0);
        textView.setText(String.valueOf(double_floating_formatter.format(iKinisi.getKTPOSO()) + "€"));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiSxolia(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        // Long comments are cut off after two lines.
        textView.setMaxLines(2);
        textView.setPadding(35, 0, 0, 0);
        textView.setText(String.valueOf(iKinisi.getKTPLSXOLIA()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiApo(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        // A null value is shown as an empty cell.
        if (iKinisi.getKMAPOTIKIIN() == null) {
            textView.setText("");
        } else {
            textView.setText(String.valueOf(iKinisi.getKMAPOTIKIIN()));
        }
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiPros(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        if (iKinisi.getKMAPOTIKIOUT() == null) {
            textView.setText("");
        } else {
            textView.setText(String.valueOf(iKinisi.getKMAPOTIKIOUT()));
        }
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiSyntoma(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        // Column 10 shows KTLOG, while KTSYNTOMA is shown in column 1.
        textView.setText(String.valueOf(iKinisi.getKTLOG()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }

    private View renderItemKinisiLog(ItemKinisi iKinisi) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(padding_left_list, 0, 0, 0);
        textView.setText(String.valueOf(iKinisi.getKTLOG1()));
        textView.setTextSize(TEXT_SIZE);
        textView.setTextColor(getResources().getColor(row_text_color));
        return textView;
    }


    @Override
    public View getLongPressCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // Reuses the default cell, so a pressed cell looks the same as an unpressed one.
        View longPressCellView = getDefaultCellView(rowIndex, columnIndex, parentView);

        return longPressCellView;
    }
}
