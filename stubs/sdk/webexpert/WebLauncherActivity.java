// Stand-in for the trusted-web-activity launcher library (android-browser-helper's LauncherActivity; it is served
// from Google's repository only, not Maven Central). It opens the launching URI in the browser and finishes;
// no TWA verification, splash screen or site-settings shortcut.
package webexpert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class WebLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchWebExpert();
    }

    /** Opens buildUri() in a browser and finishes this launcher. */
    public void launchWebExpert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, buildUri()));
        } catch (ActivityNotFoundException ignored) {
            // No browser: nothing to hand the URI to.
        }
        finish();
    }

    /** The URI the launcher opens. */
    public abstract Uri buildUri();
}
