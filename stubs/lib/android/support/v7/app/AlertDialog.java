/* Stand-in for the Android support library's (appcompat-v7) AlertDialog: not served by any reachable registry.
   Hands on to the platform android.app.AlertDialog and its Builder. */
package android.support.v7.app;

import android.content.Context;

/**
 * Unlike appcompat, extends the platform dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
