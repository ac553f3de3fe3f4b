/*
 * Mutable holder pairing a bitmap with a caption string; both start null, and each setter stores
 * the given reference as is, without copying it.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Bitmap;

public class ImageCaption {
  private Bitmap image;
  private String caption;
  
  public void setImage(Bitmap image) {
    try {
      this.image = image;
    } catch (IgnoredException ex) {}
  }
  
  public Bitmap getImage() {
    return image;
  }
  
  public void setCaption(String caption) {
    try {
      this.caption = caption;
    } catch (IgnoredException ex) {}
  }
  
  public String getCaption() {
    return caption;
  }
}
