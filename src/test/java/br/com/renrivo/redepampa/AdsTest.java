/*
 * Writes ad lists to the ads configuration file in threes (image path, link, yyyymmdd date) and
 * checks the links that Ads hands out in turn.
 */
package br.com.renrivo.redepampa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.renrivo.redepampa.globals.Ads;
import br.com.renrivo.redepampa.utils.AssetsHelper;
import br.com.renrivo.redepampa.utils.General;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

/**
 * Ads rotate through the valid ads of /resources/ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static void storeAds(String... values) {
        // Without the folder, the write fails and setConfigurationValues returns false.
        new File(RPApplication.getAppContext().getFilesDir(), "resources").mkdirs();
        AssetsHelper.setConfigurationValues("/resources/ads", values, true);
        Ads.initAds();
        // Resets the rotation so that each check starts from the first ad.
        Ads.NextAdIndex = 0;
    }

    @Test
    public void rotationSkipsExpiredAdsAndGivesNullWhenNoneIsValid() {
        // Today as yyyymmdd, so the first ad is on its last valid day.
        String today = Integer.toString(General.getIntDateFormat(Calendar.getInstance()));
        storeAds("/a.png", "http://a.example/", today, "/b.png", "http://b.example/", "20150302", "/c.png", "http://c.example/", "20991231");
        assertEquals("http://a.example/", Ads.getNextAdvertisement().getURL());
        // The ad dated 20150302 has expired, so the rotation goes from a to c and then wraps back
        // to a.
        assertEquals("http://c.example/", Ads.getNextAdvertisement().getURL());
        assertEquals("http://a.example/", Ads.getNextAdvertisement().getURL());

        storeAds("/b.png", "http://b.example/", "20150302", "/d.png", "http://d.example/", "20150303");
        // Both dates have passed, so no ad is valid.
        assertNull(Ads.getNextAdvertisement());
        new File(RPApplication.getAppContext().getFilesDir(), "resources/ads").delete();
        Ads.initAds();
        // Without the file there are no ads at all, and the result is again null.
        assertNull(Ads.getNextAdvertisement());
    }
}
