// Stand-in for the SortableTableView library (de.codecrafters.tableview): header cells from plain texts.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleTableHeaderAdapter {

    private final Context context;
    private final String[] headers;
    private int textColor = Color.BLACK;
    private int textSize = 18;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        this.context = context;
        this.headers = headers;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSizeSp) {
        this.textSize = textSizeSp;
    }

    /** The header cell of a column; a column past the given texts gets an empty cell. */
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(context);
        textView.setText(columnIndex < headers.length ? headers[columnIndex] : "");
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(10, 15, 10, 15);
        return textView;
    }
}
