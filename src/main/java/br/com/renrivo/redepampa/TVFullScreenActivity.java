/*
 * Hosts a TVFragment declared in the layout and calls playClick on each resume, so playback starts
 * every time the screen returns. Screen views are reported through TrackedActivity.
 */
package br.com.renrivo.redepampa;

import android.os.Bundle;

import br.com.renrivo.redepampa.fragments.TVFragment;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;

public class TVFullScreenActivity extends TrackedActivity {
    private TVFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_fullscreen);

        // The fragment comes from the layout, so it exists once setContentView has returned.
        mFragment = (TVFragment) getSupportFragmentManager().findFragmentById(R.id.activity_tv_fullscreen_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start playback automatically
        mFragment.playClick();
    }

    @Override
    protected String getTrackScreenName() {
        return AnalyticsUtils.TVFullScreenActivity;
    }
}
