/*
 * Base for FragmentActivity subclasses that sends the screen name from getTrackScreenName to
 * analytics on every resume.
 */
package br.com.renrivo.redepampa;

import android.support.v4.app.FragmentActivity;

import br.com.renrivo.redepampa.utils.AnalyticsUtils;

public abstract class TrackedActivity extends FragmentActivity {

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendView(getTrackScreenName());
    }

    protected abstract String getTrackScreenName();

}
