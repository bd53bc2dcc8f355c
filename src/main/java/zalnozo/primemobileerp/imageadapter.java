/*
 * A ViewPager adapter that shows each bitmap in the list as a page, scaled to fit inside the
 * pager. Taps on any page are forwarded to the tabclickerInterface set through
 * settabclickerinterfaceresponse. The page count follows the list's size, so the list must not be
 * null.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class imageadapter extends PagerAdapter {
    private Context mcontext;
    private List<Bitmap> bitmaps;
    public tabclickerInterface tabresponse = null;

    public imageadapter(Context context, List<Bitmap> bitmapList) {
        mcontext = context;
        bitmaps=bitmapList;
    }

    public void settabclickerinterfaceresponse(tabclickerInterface tabclicker) {
        this.tabresponse = tabclicker;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Each page's key object is the ImageView itself, so a page matches only its own view.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageview = new ImageView(mcontext);
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageview.setImageBitmap(bitmaps.get(position));
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tabresponse starts as null, so settabclickerinterfaceresponse must be called
                // before a page is tapped.
                tabresponse.processClick();
            }
        });
        container.addView(imageview);
        return imageview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem added and returned as this page's object.
        container.removeView((ImageView) object);
    }
}
