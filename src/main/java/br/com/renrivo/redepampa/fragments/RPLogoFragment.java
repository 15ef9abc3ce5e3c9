/*
 * Inflates the logo layout as the fragment's view; newInstance returns a new fragment with no
 * arguments.
 */
package br.com.renrivo.redepampa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renrivo.redepampa.R;

/**
 * The broadcaster's logo, shown before any section is picked.
 */
public class RPLogoFragment extends Fragment {

    public static RPLogoFragment newInstance() {
        return new RPLogoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_rp_logo, container, false);
    }
}
