/*
 * Rebuilds MailTextComposer.ComposeType values from a Parcel by reading the constant's name as a
 * string and passing it to valueOf; a ParcelException2 gives null instead. newArray returns an
 * array of the requested size with all slots null.
 */
package jp.co.ixvano.carriermail.activity;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.ixvano.carriermail.ParcelException2;

public class MailTextComposer$ComposeType$1
    implements Parcelable.Creator<MailTextComposer.ComposeType> {
  @Override
  public MailTextComposer.ComposeType createFromParcel(Parcel source) {
      MailTextComposer.ComposeType r = null;
    try {
        r= MailTextComposer.ComposeType.valueOf(source.readString());
    } catch (ParcelException2 e) {
        r= null;
    }
    return r;
  }

  @Override
  public MailTextComposer.ComposeType[] newArray(int size) {
      MailTextComposer.ComposeType[] r = null;
      try {
          r= new MailTextComposer.ComposeType[size];
      } catch (ParcelException2 e) {
          r= null;
      }
      return r;
  }
}
