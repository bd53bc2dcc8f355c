package zalnozo.primemobileerp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four tabs of ItemInfo, in the order of its tab bar: Γενικά, Κινήσεις, Αποθήκες, E-shop.
 * The tabs load when setUserVisibleHint tells them they are shown.
 */
public class ItemSectionsAdapter extends FragmentPagerAdapter {

    public ItemSectionsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return Fragment_item_genika.newInstance();
            case 1:
                return FragmentItemKinisi.newInstance();
            case 2:
                return fragment_item_apothikes.newInstance();
            default:
                return fragment_item_eshop.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
