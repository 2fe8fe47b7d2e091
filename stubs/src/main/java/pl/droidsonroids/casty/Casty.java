// Stand-in for the Casty Chromecast library (not available here): only adds a "Transmitir" menu item.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.view.Menu;

public class Casty {
    public static Casty create(Activity activity) {
        return new Casty();
    }

    public Casty withMiniController() {
        return this;
    }

    public void addMediaRouteMenuItem(Menu menu) {
        menu.add("Transmitir");
    }
}
