/*
 * Holds one list row's state: a checked flag and a text value, which stay false and null until
 * their setters are called, and which the getters return as stored.
 */
package jp.co.ixvano.carriermail;

public class CheckableItem {
   private boolean checked;
   private String data;
   

   public void setChecked(boolean checked) {
        try {
            this.checked = checked;
        } catch (ModelSafeException e) {
        }
   }

   public boolean isChecked() {
       return checked;
   }

   public void setData(String data) {
        try {
            this.data = data;
        } catch (ModelSafeException e) {
        }
   }

   public String getData() {
    try {
        return data;
    } catch (ModelSafeException e) {
    }
       return null;
   }

}
