package zalnozo.primemobileerp;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the classes that read it in static initialisers.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
