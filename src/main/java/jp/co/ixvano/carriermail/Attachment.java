/*
 * Read-only view of an attachment's kind, name, location, size and timestamp, passable through a
 * Parcel.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;
import android.os.Parcelable;

public interface Attachment extends Parcelable {
    public abstract DeliveryKind getType();
    public abstract String getName();
    public abstract Uri getUri();
    public abstract long getSize();
    public abstract long getLastModified();
}
