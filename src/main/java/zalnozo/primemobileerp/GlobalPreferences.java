/*
 * Holds app-wide settings in static fields read from the private "PRMSHAREDPREFS" preferences. The
 * values load when the class is first used, and refreshValues reloads them after they change.
 * Loading the class also permits network access on the thread that loads it.
 */
package zalnozo.primemobileerp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

public class GlobalPreferences
{
    public static boolean srActionsAvailable;
    private static Context context=App.get();
    /**
     * Field initializers run in textual order before the static block, so the preferences exist
     * when the block reads them.
     */
    private static SharedPreferences sharedPreferences=context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
    public static boolean _is2ndDiscountEnabled;
    public static String printername;
    static
    {
        // allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // StrictMode thread policy applies only to the calling thread, which here is the thread
        // that first touches this class.
        StrictMode.setThreadPolicy(policy);
        //load the primary values
        _is2ndDiscountEnabled=sharedPreferences.getBoolean("_is2ndDiscountEnabled",false);
        printername=sharedPreferences.getString("pjprintername","");
    }

    /**
     * srActionsAvailable is not reloaded here and keeps whatever value callers assigned.
     */
    public static void refreshValues()
    {
        sharedPreferences=context.getSharedPreferences("PRMSHAREDPREFS", Context.MODE_PRIVATE);
        //load the primary values
        _is2ndDiscountEnabled=sharedPreferences.getBoolean("_is2ndDiscountEnabled",false);
        printername=sharedPreferences.getString("pjprintername","");
    }

}
