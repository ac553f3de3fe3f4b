/*
 * Holds the read-only metadata of one attachment, either taken from a file on disk or rebuilt from
 * a Parcel. The File constructor records length and modification time once, so later changes to
 * the file do not show here. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and subclasses append their own fields after these five.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

public abstract class AbstractAttachment implements Attachment {
    private final DeliveryKind type;
    private final String name;
    private final Uri uri;
    private final long size;
    private final long lastModified;

    @Override
    public DeliveryKind getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    /**
     * Rejects directories up front, so size and lastModified always describe a regular file or a
     * missing path.
     */
    public AbstractAttachment(DeliveryKind kindA, String nameA, File targetA) {
        if (targetA.isDirectory()) {
            throw new IllegalArgumentException(StringTable.valueOf("", 5));
        }

        type = kindA;
        name = nameA;
        uri = Uri.fromFile(targetA);
        size = targetA.length();
        lastModified = targetA.lastModified();
    }

    /**
     * Field order must match writeToParcel: type name, name, uri, size, then lastModified.
     */
    public AbstractAttachment(Parcel paramA) {
        // Enum valueOf throws if the stored name matches no DeliveryKind constant.
        type = DeliveryKind.valueOf(paramA.readString());
        name = paramA.readString();
        uri = paramA.readParcelable(null);
        size = paramA.readLong();
        lastModified = paramA.readLong();
    }

    @Override
    public void writeToParcel(Parcel outA, int flagsA) {
        try {
            outA.writeString(type.name());
            outA.writeString(name);
            outA.writeParcelable(uri, flagsA);
            outA.writeLong(size);
            outA.writeLong(lastModified);
        } catch (ParcelWriteException exA) {}
    }

}
