// Stand-in for the devlight NavigationTabBar library: a row of tabs (icon over title) bound to a ViewPager;
// a tap on a tab shows its page, and the tab of the page shown is highlighted in its model's colour.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * setModels rebuilds one equal-width tab per model, with the icon over a single-line title. A tab
 * click, or a page change reported by the pager given to setViewPager, recolours the tabs through
 * showSelected. showSelected takes each child to be a tab whose second view is the title. Each
 * setViewPager call adds another page listener.
 */
public class NavigationTabBar extends LinearLayout {

    private final List<Model> models = new ArrayList<>();
    private ViewPager viewPager;

    public NavigationTabBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 8, 0, 8);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    showSelected(index);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        showSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, 0);
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
        viewPager.setCurrentItem(index);
        showSelected(index);
    }

    private void showSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == index;
            View tab = getChildAt(i);
            tab.setBackgroundColor(selected ? models.get(i).color : Color.TRANSPARENT);
            ((TextView) ((ViewGroup) tab).getChildAt(1)).setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        }
    }

    /** One tab: its icon, its highlight colour and its title. */
    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;

        private Model(Builder builder) {
            this.icon = builder.icon;
            this.color = builder.color;
            this.title = builder.title;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title = "";

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
