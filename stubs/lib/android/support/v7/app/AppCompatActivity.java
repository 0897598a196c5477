/* Stand-in for the Android support library's (appcompat-v7) AppCompatActivity: not served by any reachable registry.
   The support toolbar is handed on to the platform action bar (Activity.setActionBar), so the theme must have no window action bar. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mActionBar != actionBar) {
            mSupportActionBar = new ActionBar(actionBar);
        }
        return mSupportActionBar;
    }
}
