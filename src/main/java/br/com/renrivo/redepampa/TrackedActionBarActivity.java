/*
 * Base for AppCompat activities that sends the screen name from getTrackScreenName to analytics on
 * every resume.
 */
package br.com.renrivo.redepampa;

import android.support.v7.app.AppCompatActivity;

import br.com.renrivo.redepampa.utils.AnalyticsUtils;

public abstract class TrackedActionBarActivity extends AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendView(getTrackScreenName());
    }

    protected abstract String getTrackScreenName();

}
