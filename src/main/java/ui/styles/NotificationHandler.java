/*
 * When a push notification is opened, starts MainActivity from the application context. It copies
 * two optional fields of the notification's extra data into the Intent. Without extra data,
 * neither extra is added.
 */
package ui.styles;

import android.content.Context;
import android.content.Intent;

import com.lorletec.truthordare.noads.MainApplication;
import com.lorletec.truthordare.noads.activities.MainActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens MainActivity for an opened push notification, handing on the notification's
 * "activityToBeOpened" and "rediectto" values, which MainActivity reads.
 */
public class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(JSONObject additionalData) {
        Context context = MainApplication.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. CLEAR_TOP brings an existing MainActivity forward and clears the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (additionalData != null) {
            // optString with a null fallback gives null for a missing key, so that extra is null.
            intent.putExtra("activityToBeOpened", additionalData.optString("activityToBeOpened", null));
            intent.putExtra("rediectto", additionalData.optString("rediectto", null));
        }
        context.startActivity(intent);
    }
}
