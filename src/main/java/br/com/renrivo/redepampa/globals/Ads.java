/*
 * Reads advertisements from configuration once, in a static initializer that runs when the class
 * is first used, and hands them out in round-robin order, skipping any ad that is not valid.
 * NextAdIndex is a static cursor shared by every caller.
 */
package br.com.renrivo.redepampa.globals;

import br.com.renrivo.redepampa.declarations.Advertisement;
import br.com.renrivo.redepampa.utils.AssetsHelper;

import java.util.ArrayList;

public class Ads {
    public static int NextAdIndex = 0;
    public static Advertisement[] MyAds = null;

    static {
        initAds();
    }

    /**
     * With three ads and NextAdIndex at 1, haltIndx is 2. It checks ad 1, then ad 2, then ad 0.
     * When the cursor reaches 2 a second time it returns null, so each ad is checked only once.
     * The cursor is left just past the ad that was returned. With no ads the result is null.
     */
    public static Advertisement getNextAdvertisement() {
        Advertisement advertisement;
        boolean haltOnStart = true;

        if (MyAds.length == 0)
            advertisement = null;
        else {
            int startIndx = NextAdIndex;
            int haltIndx = (startIndx + 1 == MyAds.length ? 0 : startIndx + 1);
            do {
                advertisement = MyAds[NextAdIndex];
                NextAdIndex++;
                if (NextAdIndex >= MyAds.length)
                    NextAdIndex = 0;

                if (NextAdIndex == haltIndx) {
                    //--- prevent to check everything twice for end of array list
                    if (haltOnStart == false)
                        return (null);
                    haltOnStart = false;
                }

                if (advertisement.isValid())
                    break;
            } while (true);
        }
        return (advertisement);
    }

    /**
     * The configuration is read in groups of three values (image, URL, expiration date), so the
     * number of values must be a multiple of three. The date must parse as an integer, or
     * Integer.valueOf throws.
     */
    public static void initAds() {
        ArrayList<Advertisement> myAds = new ArrayList<Advertisement>();
        String[] data = AssetsHelper.getConfigurationValues("/resources/ads");
        if (data != null) {
            // each ad takes three values: image, URL, expiration date
            for (int indx = 0; indx < data.length; ) {
                Advertisement advertisement = new Advertisement();

                advertisement.setImage(data[indx++]);
                advertisement.setURL(data[indx++]);

                advertisement.setExpirationDate(Integer.valueOf(data[indx++]));
                myAds.add(advertisement);
            }
        }

        // toArray fills the presized array, so MyAds has exactly one entry for each parsed ad.
        MyAds = new Advertisement[myAds.size()];
        MyAds = myAds.toArray(MyAds);
    }
}
