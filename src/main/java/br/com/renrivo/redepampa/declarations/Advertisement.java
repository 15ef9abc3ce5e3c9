/*
 * Holds one advertisement's link, local image path and expiry value, and decides whether the ad is
 * still current by comparing today's date, converted by General.getIntDateFormat, with the stored
 * expiry.
 */
package br.com.renrivo.redepampa.declarations;

import android.net.Uri;

import br.com.renrivo.redepampa.utils.General;

import java.io.File;
import java.util.Calendar;

public class Advertisement
{

	private String mURL;
	private String mImagePath;
    private Integer mExpireDate;
	
	public void setExpirationDate(Integer date) {
		mExpireDate = date;
	}

    /**
     * The comparison is inclusive, so an ad whose expiry equals today's converted date still
     * counts as valid.
     */
    public boolean isValid() {
        Calendar c = Calendar.getInstance( );
        Integer actualDate = General.getIntDateFormat(c);
        return actualDate <= mExpireDate;
    }
	
	public void setURL(String url) {
		mURL = url;
	}

    public String getURL() {
        return mURL;
    }

	public void setImage(String path) { mImagePath = path; }

    public String getImageNostra() {
        return Uri.fromFile(new File(mImagePath)).toString();
    }

}
