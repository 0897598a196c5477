/* Stand-in for the Android support library's (appcompat-v7) ActionBar: not served by any reachable registry.
   A thin wrapper over the platform android.app.ActionBar. */
package android.support.v7.app;

import android.view.View;

/**
 * Concrete here; appcompat's ActionBar is abstract.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setDisplayOptions(int options) {
        mActionBar.setDisplayOptions(options);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(int resId) {
        mActionBar.setCustomView(resId);
    }

    public View getCustomView() {
        return mActionBar.getCustomView();
    }
}
