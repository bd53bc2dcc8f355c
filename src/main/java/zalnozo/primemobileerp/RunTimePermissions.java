/*
 * Keeps App.get() in a static field when the class loads; the constructor is empty.
 */
package zalnozo.primemobileerp;

import android.content.Context;

public class RunTimePermissions {

    private static Context context = App.get();


    public RunTimePermissions() {

    }
}
