package br.com.renrivo.redepampa.fragments;

import android.support.v4.app.Fragment;

import br.com.renrivo.redepampa.utils.AnalyticsUtils;

/**
 * Subclasses report a screen view on every resume, not just the first.
 */
public abstract class TrackedFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.sendView(getTrackScreenName());
    }

    /**
     * This is the screen name that is reported to analytics
     * whenever the fragment resumes.
     */
    abstract protected String getTrackScreenName();
}
