// Stand-in for the Android support library's AppCompatActivity, which the package registries here
// do not serve: the app calls only what android.app.Activity already does, so it hands on to it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the support class.
 */
public class AppCompatActivity extends Activity {
}
