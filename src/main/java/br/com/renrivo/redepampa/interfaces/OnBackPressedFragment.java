package br.com.renrivo.redepampa.interfaces;

/**
 * This interface must be implemented by Fragments which uses the onBackPressed event of the Activity
 */
public interface OnBackPressedFragment {

    /**
     * Method for input
     * @return true if this Fragment already took care of it
     */
    boolean onBackPressed();
}
