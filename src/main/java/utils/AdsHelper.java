package utils;

import android.app.Activity;
import android.content.Context;

import com.lorletec.truthordare.noads.MainApplication;

/**
 * The ad hooks of the game's screens. This is the no-ads edition: no ad is shown, and each hook
 * only logs its event.
 */
public class AdsHelper {

    public static void showAd(Activity activity) {
        AnalyticsHelper.trackClick(activity);
    }

    public static void onItemAdded(Activity activity) {
        AnalyticsHelper.trackClick(activity);
    }

    public static void trackSpin() {
        AnalyticsHelper.trackClick(MainApplication.getAppContext());
    }

    public static void trackDone(Context context) {
        AnalyticsHelper.trackClick(context);
    }

    public static void trackForfeit(Context context) {
        AnalyticsHelper.trackClick(context);
    }
}
