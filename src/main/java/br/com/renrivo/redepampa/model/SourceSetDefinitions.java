package br.com.renrivo.redepampa.model;

import android.content.Context;

import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.RPApplication;

/**
 * This utility file stores part of the definitions of the application about its source set.
 */
public class SourceSetDefinitions {
    public final static String mAppIdentifier = "REDE";
    public static String[] NAVIGATION_LIST_ITEMS;

    static {
        // This runs on first use of the class and needs the application context to be available by
        // then. The item order is news, radios, TV.
        Context context = RPApplication.getAppContext();
        NAVIGATION_LIST_ITEMS = new String[]{context.getString(R.string.title_section_news), context.getString(R.string.title_section_radios), context.getString(R.string.title_section_tv)};
    }
}
