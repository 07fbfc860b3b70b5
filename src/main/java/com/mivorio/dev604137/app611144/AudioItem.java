/*
 * A Parcelable type that carries no data. writeToParcel writes nothing, and CREATOR builds a new
 * empty instance for each read. Because the constructor is private, CREATOR is the only way for
 * outside code to get an instance.
 */
package com.mivorio.dev604137.app611144;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    private AudioItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Used to regenerate object after passing via Parcelable.
     * @see Parcelable
     * @see Parcel
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            // Nothing is read back from the parcel, which matches the empty writeToParcel.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
