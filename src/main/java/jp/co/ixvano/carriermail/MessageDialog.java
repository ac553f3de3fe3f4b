package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.DialogInterface;

/** A message with one button: build() adds it; pressing it calls onClose and closes the dialog. */
public class MessageDialog extends BaseAlertDialog {
    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog build() {
        setButton(BUTTON_NEUTRAL, getContext().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClose();
            }
        });
        return this;
    }

    public void onClose() {
    }
}
