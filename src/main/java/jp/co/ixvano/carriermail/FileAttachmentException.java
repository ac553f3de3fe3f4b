/*
 * Parcelable attachment built from a DeliveryKind, a name and a File, whose state is held and
 * parcelled entirely by AbstractAttachment.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileAttachmentException extends AbstractAttachment
{
    /**
     * Android uses this field to rebuild instances from a Parcel. It goes through the private
     * Parcel constructor, so AbstractAttachment's read order must match what its writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<FileAttachmentException> CREATOR;

    public FileAttachmentException(DeliveryKind kind, String name, File file)
    {
        super(kind, name, file);
    }

    private FileAttachmentException(Parcel p)
    {
        super(p);
    }

    /**
     * Returns 0, which marks the parcelled content as holding no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    static
    {
        CREATOR = new Parcelable.Creator<FileAttachmentException>()
        {
            public FileAttachmentException createFromParcel(Parcel source)
            {
                return new FileAttachmentException(source);
            }

            public FileAttachmentException[] newArray(int size)
            {
                return new FileAttachmentException[size];
            }
        };
    }
}
