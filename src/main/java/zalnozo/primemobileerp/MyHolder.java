/*
 * Builds the view for each tree node of the atv TreeNode view. It inflates R.layout.parent or a
 * caller-given layout, pads it, and fills its image and text from an IconTreeItem. Text is black,
 * or white when requested, and uses the open_sans font when it loads. The img and tvValue fields
 * are set only in createNodeView, and toggle uses img, so toggle works only after the node view
 * has been created. When enabled, toggle swaps the icon between up and down arrows.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import zalnozo.primemobileerp.atv.model.TreeNode;

public class MyHolder extends TreeNode.BaseNodeViewHolder<MyHolder.IconTreeItem> {

    /**
     * Only the six-argument constructor sets this; the five-argument one leaves text black.
     */
    private boolean iswhitetext=false;
    TextView tvValue;
    ImageView img;
    /**
     * When false, toggle never changes the icon.
     */
    boolean toggle;
    int id;
    /**
     * A layout resource id to inflate per node; DEFAULT (0) selects R.layout.parent.
     */
    int child;
    /**
     * Left padding in pixels; DEFAULT (0) is replaced by treeview_left_padding, so an explicit
     * zero cannot be kept.
     */
    int leftMargin;
    int topmargin;


    public static class IconTreeItem {
        public int icon;
        public String text;
        public int id;

        public IconTreeItem(int icon, String text, int id) {
            this.icon = icon;
            this.text = text;
            this.id = id;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

    }
    public MyHolder(Context context, boolean toggle, int child, int leftMargin, int topmargin) {
        super(context);
        this.toggle = toggle;
        this.child = child;
        this.leftMargin = leftMargin;
        this.topmargin = topmargin;


    }

    public MyHolder(Context context, boolean toggle, int child, int leftMargin, int topmargin,boolean iswhitetext) {
        super(context);
        this.toggle = toggle;
        this.child = child;
        this.leftMargin = leftMargin;
        this.topmargin = topmargin;
        this.iswhitetext = iswhitetext;


    }
    /**
     * Sentinel shared by child and leftMargin meaning "use the default resource".
     */
    public static final int DEFAULT = 0;

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view;
        if (child == DEFAULT)
            view = inflater.inflate(R.layout.parent, null, false);
        else
            view = inflater.inflate(child, null, false);
        // The replacement is written back into the field, so later views made by this holder reuse
        // the computed value.
        if (leftMargin == DEFAULT) {
            leftMargin = getDimens(R.dimen.treeview_left_padding);
        }
        // The getDimens values are the dimension in pixels. Example: 16dp at density 2
        // gives 32 from getDimension and 32 here, and setPadding takes that 32 as pixels.
        view.setPadding(leftMargin, topmargin, getDimens(R.dimen.treeview_right_padding), getDimens(R.dimen.treeview_bottom_padding));


        img = (ImageView) view.findViewById(R.id.image);

        tvValue = (TextView) view.findViewById(R.id.text);
        // Black is applied first and then overwritten by white when iswhitetext is set.
        tvValue.setTextColor(context.getResources().getColor(R.color.black));

        if (iswhitetext){
            tvValue.setTextColor(context.getResources().getColor(R.color.white));
        }
        // getFont can fail, for example when the font resource is unavailable; the text then keeps
        // its current typeface.
        try {
            Typeface myfonttf = ResourcesCompat.getFont(context, R.font.open_sans);
            tvValue.setTypeface(myfonttf);
        }catch (Exception e){
            // keep the default typeface if the font cannot be loaded
        }

        // The icon set here is what toggle later replaces with an arrow.
        img.setImageResource(value.icon);
        tvValue.setText(value.text);

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Active shows the up arrow and inactive the down arrow.
        if (toggle)
            img.setImageResource(active ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }

    private int getDimens(int id) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getDimension returns a float pixel value; the cast truncates, so 10.5 px becomes 10.
        return (int) context.getResources().getDimension(id);
    }
}
