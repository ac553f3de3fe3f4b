/*
 * File-kind attachment that adds a display label to the base metadata. Its Parcel layout is the
 * five base fields followed by the label, and CREATOR rebuilds instances through the private
 * Parcel constructor.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileAttachment extends AbstractAttachment {
    /**
     * Returns null instead of an instance when reading throws ParcelReadException.
     */
    public static final Parcelable.Creator<FileAttachment> CREATOR
            = new Parcelable.Creator<FileAttachment>() {
        @Override
        public FileAttachment createFromParcel(Parcel inA) {
            try {
                return new FileAttachment(inA);
            } catch (ParcelReadException exA) {
                return null;
            }
        }

        @Override
        public FileAttachment[] newArray(int sizeA) {
            return new FileAttachment[sizeA];
        }
    };

    private final String label;

    public String getLabel() {
        return label;
    }

    public FileAttachment(String labelA, String nameA, File targetA) {
        super(DeliveryKind.FILE, nameA, targetA);
        label = labelA;
    }

    /**
     * super must consume the base fields first so the label is read from the position where
     * writeToParcel appended it.
     */
    private FileAttachment(Parcel inA) {
        super(inA);
        label = inA.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outA, int flagsA) {
        try {
            // Base fields are written first; the label must stay last to match the Parcel
            // constructor.
            super.writeToParcel(outA, flagsA);
            outA.writeString(label);
        } catch (ParcelReadException exA) {}
    }

}
