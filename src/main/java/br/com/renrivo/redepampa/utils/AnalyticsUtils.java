/*
 * Sends screen views and events to the shared Google Analytics tracker that RPApplication returns,
 * with the constants below as categories, actions and screen names. Each method fetches the
 * tracker, sets its screen name and only then sends its hit, so the name stays set on the tracker
 * for later hits.
 */
package br.com.renrivo.redepampa.utils;

import br.com.renrivo.redepampa.RPApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtils {

    /**
     * Each category constant goes in sendEvent's category argument, and the action constants
     * grouped under it go in the action argument.
     */
    public static final String event_category_media = "Media";
    public static final String event_action_play_request = "play_request";
    public static final String event_action_play_started = "play_started";
    public static final String event_action_stop = "stop";
    public static final String event_action_sleep_timer_set = "sleep_set";
    public static final String event_action_sleep_timer_reached = "sleep_reached";

    public static final String event_category_news = "News";
    public static final String event_action_news_download_completed = "news_download_completed";
    public static final String event_action_news_opened_previous = "news_opened_previous";

    public static final String event_category_share = "Share";
    public static final String event_action_share_intention = "share_intention";
    public static final String event_action_share_facebook = "share_facebook";
    public static final String event_action_share_twitter = "share_twitter";

    /**
     * No action constants are grouped under this category in this class.
     */
    public static final String event_category_ux = "UX";

    /**
     * Screen names for the screenName parameter of sendView and sendEvent.
     */
    public static final String LoaderActivity = "Loader Screen";
    public static final String AudioPlayerFragment = "Radio Screen";
    public static final String NewsWebFragment = "News Screen";
    public static final String VideoViewDemo = "TV Screen";
    public static final String AudioStationListFragment = "Radios Table Screen";
    public static final String NewsLiveFeedFragment = "News Portal Screen";
    public static final String NewsOfflineFragment = "News Download Screen";
    public static final String NewsOfflineViewActivity = "News Offline View Screen";
    public static final String TVFullScreenActivity = "TV Full Screen";

    public static void sendView (String screenName) {
        Tracker mTracker = RPApplication.getTracker();
        // The name must be set before send, because the hit takes the screen name from the tracker
        // rather than from the builder.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEvent (String category, String action, String label,
                                  long value, String screenName) {
        Tracker mTracker = RPApplication.getTracker();
        // An event is also reported under a screen, so the tracker's current screen name is
        // overwritten here as well.
        mTracker.setScreenName(screenName);
        // Category, action, label and value all go into one event hit, built anew on each call.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }
}
