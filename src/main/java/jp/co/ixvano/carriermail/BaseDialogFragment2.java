package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

/**
 * A dialog fragment whose builder keeps its settings in the fragment's arguments, and which fills an
 * {@link AlertDialog.Builder} from them (title, message, buttons, list items).
 */
public abstract class BaseDialogFragment2 extends BaseDialogFragment3 {

    public DialogInterface.OnClickListener createClickListener() {
        return createPositiveListener();
    }

    /** Fills the alert dialog builder from the arguments that {@link DialogFragmentBuilder#populate} wrote. */
    protected void populate(Bundle args, AlertDialog.Builder builder) {
        if (args.getInt(ARG_ICON) != 0) {
            builder.setIcon(args.getInt(ARG_ICON));
        }
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        String[] items = args.getStringArray(ARG_ITEMS);
        if (items != null) {
            builder.setItems(items, createListener(false));
        } else if (args.getString(ARG_MESSAGE) != null) {
            builder.setMessage(args.getString(ARG_MESSAGE));
        }
        DialogInterface.OnClickListener listener = createClickListener();
        if (args.getString(ARG_POSITIVE_TEXT) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT), listener);
        }
        if (args.getString(ARG_NEGATIVE_TEXT) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE_TEXT), listener);
        }
        if (args.getString(ARG_DEFAULT_CHECK_CAPTION_ID) != null) {
            CheckBox alwaysUse = new CheckBox(getActivity());
            alwaysUse.setId(R.id.alwaysUse);
            alwaysUse.setText(args.getString(ARG_DEFAULT_CHECK_CAPTION_ID));
            builder.setView(alwaysUse);
        }
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);
        builder.setCancelable(cancelable);
        setCancelable(cancelable);
    }

    /** A builder that writes its settings into the dialog's arguments. */
    public abstract static class DialogFragmentBuilder extends DialogBuilder {

        public String positiveText;
        public String negativeText;

        public DialogFragmentBuilder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public DialogFragmentBuilder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        protected void populate(BaseDialogFragment3 dialog, Bundle args) {
            if (targetFragment instanceof Fragment) {
                dialog.setTargetFragment((Fragment) targetFragment, requestCode);
            }
            args.putInt(ARG_DIALOG_ID, dialogId);
            args.putInt(ARG_ICON, icon);
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_POSITIVE_TEXT, positiveText);
            args.putString(ARG_NEGATIVE_TEXT, negativeText);
            args.putBoolean(ARG_CANCELABLE, cancelable);
            args.putString(ARG_DEFAULT_CHECK_CAPTION_ID, defaultCheckCaption);
            args.putStringArray(ARG_ITEMS, items);
            args.putStringArrayList(ARG_IDS, ids);
            args.putString(ARG_CANCEL_TRANSFER_TYPE, transferType.getCode());
            Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
            if (ids != null) {
                bundle.putStringArrayList(DialogCallback.KEY_IDS, ids);
            }
            args.putBundle(ARG_RESULT, bundle);
            dialog.setArguments(args);
        }
    }
}
