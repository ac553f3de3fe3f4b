package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.content.Context;

/** The app's alert dialog: an AlertDialog that the screens keep in their dialog list. */
public class BaseAlertDialog extends AlertDialog {
    public BaseAlertDialog(Context context) {
        super(context);
    }

    public void setMessageResource(int resId) {
        setMessage(getContext().getText(resId));
    }
}
