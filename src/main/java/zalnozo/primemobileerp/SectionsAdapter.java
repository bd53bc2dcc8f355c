package zalnozo.primemobileerp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import zalnozo.primemobileerp.Client_Kinisi_Fragment_Files.FragmentClientKinisi;
import zalnozo.primemobileerp.Client_ParaggeliaAnalutika_Fragment_Files.FragmentParaggeliaAnalutika;
import zalnozo.primemobileerp.Client_Paraggelies_Fragment_Files.FragmentClientParaggelies;
import zalnozo.primemobileerp.Client_Statistiki_Fragment_Files.FragmentClientStatistika;

/**
 * The five tabs of ClientInfo, in the order of its tab bar: Γενικά, Κινήσεις, Παραγγελίες,
 * Στατιστικά, Αναλυτικά. The tabs load when setUserVisibleHint tells them they are shown.
 */
public class SectionsAdapter extends FragmentPagerAdapter {

    public SectionsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FragmentClientGenika.newInstance();
            case 1:
                return FragmentClientKinisi.newInstance();
            case 2:
                return FragmentClientParaggelies.newInstance();
            case 3:
                return FragmentClientStatistika.newInstance();
            default:
                return FragmentParaggeliaAnalutika.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
