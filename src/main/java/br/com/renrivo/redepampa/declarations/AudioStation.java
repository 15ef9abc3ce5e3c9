/*
 * Describes one radio station (id, name, frequency, stream URL, large and small image paths) and
 * can pass between Android components as a Parcelable. Image paths are turned either into file URI
 * strings for image views or into Drawables through AssetsHelper. The reads in the Parcel
 * constructor and the writes in writeToParcel must keep the same field order, or values land in
 * the wrong fields.
 */
package br.com.renrivo.redepampa.declarations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.renrivo.redepampa.utils.AssetsHelper;

import java.io.File;

public class AudioStation implements Parcelable  {

	private int mID;
	private String mName;
	private String mFrequency;
	private String mURL;
	private String mLargeImagePath;
    private String mSmallImagePath;
	/**
	 * getLargeImage and getSmallImage check these first; they are not written to a parcel, so a
	 * station rebuilt from one starts with both null.
	 */
	private Drawable mLargeImageCached;
    private Drawable mSmallImageCached;


    public AudioStation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, URL, frequency, large path, small
     * path.
     */
    public AudioStation(Parcel in) {
        mID = in.readInt();
        mName = in.readString();
        mURL = in.readString();
        mFrequency = in.readString();
        mLargeImagePath = in.readString();
        mSmallImagePath = in.readString();
    }



	public void setID(int id) {
		mID = id;
	}
	public int getID() {
		return mID;
	}



	public void setName(String name) {
		mName = name;
	}


	public void setFrequency(String f) {
		mFrequency = f;
	}
	public String getFrequency() {
		return mFrequency;
	}



	public void setURL(String url) {
		mURL = url;
	}
	
	
	
	public void setLargeImage(String path) {
        mLargeImagePath = path;
    }

    public void setSmallImage(String path) {
        mSmallImagePath = path;
    }



    /**
     * Wraps the path in a file URI string; the path must be non-null, because File rejects a null
     * path.
     */
    public String getLargeImageNostra() {
        return Uri.fromFile(new File(mLargeImagePath)).toString();
    }


    public String getSmallImageNostra() {
        return Uri.fromFile(new File(mSmallImagePath)).toString();
    }


    public String getSmallImagePath() {
        return mSmallImagePath;
    }


    public String getLargeImagePath() {
        return mLargeImagePath;
    }



	public String getName() {
		
		return mName;
	}
	
	public String getURL() {
		return mURL;
	}
	
	

	/**
	 * Returns the cached Drawable when present; otherwise AssetsHelper loads one from the path on
	 * every call, since the result is not stored.
	 */
	public Drawable getLargeImage(Context context) {
        return mLargeImageCached != null ? mLargeImageCached : AssetsHelper.getDrawable(context, mLargeImagePath);
	}


    public Drawable getSmallImage(Context context) {
        return mSmallImageCached != null ? mSmallImageCached : AssetsHelper.getDrawable(context, mSmallImagePath);
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mID);
        out.writeString(mName);
        out.writeString(mURL);
        out.writeString(mFrequency);
        out.writeString(mLargeImagePath);
        out.writeString(mSmallImagePath);
    }

    //Parcelling part
    public static final Parcelable.Creator<AudioStation> CREATOR = new Parcelable.Creator < AudioStation >() {

        @Override
        public AudioStation createFromParcel(Parcel in) {
            // Used when a Bundle or Parcel rebuilds a station, for example getParcelable in
            // AudioPlayerFragment.
            return new AudioStation(in);
        }

        @Override
        public AudioStation[] newArray(int size) {
            return new AudioStation[size];
        }
    };
}
