package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Shows the app's dialogs: a dialog code becomes a {@link DialogInfo} through
 * {@link CarrierMailCodes#createDialogInfo}, which becomes a dialog fragment shown over the host (an activity, or a
 * fragment that then gets the button callbacks as target). The fragment's tag is the dialog id that the host gave the
 * info, else the dialog code; the hosts' {@link BaseDialogFragment3.DialogCallback} methods compare it.
 */
public class DialogLauncher {

    /** The dialog type of a progress dialog that runs a task. */
    private static final int TYPE_PROGRESS = 5;
    /** The dialog types of a dialog with an input field (text, password). */
    private static final int TYPE_INPUT = 6;
    private static final int TYPE_PASSWORD = 7;
    /** The keys of DialogParams.param, DialogParams.argument and DialogInfo.payload in the dialog's extras. */
    public static final String KEY_PARAM = "param";
    public static final String KEY_ARGUMENT = "argument";
    public static final String KEY_PAYLOAD = "payload";

    protected DialogLauncher() {
    }

    public static BaseDialogFragment3 show(Object host, int code) {
        return show(host, CarrierMailCodes.createDialogInfo(code, resources(host)));
    }

    public static BaseDialogFragment3 show(Object host, DialogParams info) {
        return show(host, info, (BaseTask) null);
    }

    /** Shows the dialog of the code and runs the task under it (a progress dialog). */
    public static BaseDialogFragment3 show(Object host, int code, BaseTask task) {
        return show(host, CarrierMailCodes.createDialogInfo(code, resources(host)), task);
    }

    public static BaseDialogFragment3 show(Object host, DialogParams info, AccountCheckAction action) {
        return show(host, info);
    }

    /** Shows the dialog of the code with the texts given in place of the code's own where not null. */
    public static BaseDialogFragment3 show(Object host, int code, String title, String message, String positiveText,
            String negativeText, String checkBoxText, String argument) {
        DialogInfo info = CarrierMailCodes.createDialogInfo(code, resources(host));
        if (title != null) info.title = title;
        if (message != null) info.message = message;
        if (positiveText != null) info.positiveText = positiveText;
        if (negativeText != null) info.negativeText = negativeText;
        if (checkBoxText != null) info.checkBoxText = checkBoxText;
        if (argument != null) info.argument = argument;
        return show(host, info);
    }

    public static BaseDialogFragment3 showWithArgs(Object host, int code, String title, String message,
            String positiveText, String negativeText, String checkBoxText, String argument) {
        return show(host, code, title, message, positiveText, negativeText, checkBoxText, argument);
    }

    public static BaseDialogFragment3 show(Object host, DialogParams info, BaseTask task) {
        if (info == null) {
            return null;
        }
        // what CarrierMailCodes' DialogInfo adds to the params (null for plain DialogParams)
        DialogInfo more = info instanceof DialogInfo ? (DialogInfo) info : null;
        BaseDialogFragment3.DialogBuilder builder;
        if (info.type == TYPE_PROGRESS || task != null) {
            builder = new ProgressDialogFragment.ProgressDialogBuilder();
        } else if (info.type == TYPE_INPUT || info.type == TYPE_PASSWORD) {
            builder = new InputDialogFragment.Builder();
        } else {
            BaseDialogFragment2.DialogFragmentBuilder alert = new AlertDialogFragment.AlertDialogFragmentBuilder();
            // CarrierMailCodes.buildDialog (10123, 10125, 10141) gives its button text as positiveButtonText
            alert.setPositiveText(info.positiveText == null && more != null ? more.positiveButtonText : info.positiveText);
            alert.setNegativeText(info.buttonStyle == DialogParams.ButtonStyle.SINGLE ? null : info.negativeText);
            builder = alert;
        }
        // a dialog that runs a screen's action (the settings' account and profile checks) answers under the action's id
        int dialogId = more != null && more.actionId != 0 ? more.actionId : info.dialogId;
        builder.setDialogId(dialogId);
        String tag = String.valueOf(dialogId != -1 ? dialogId : info.code);
        builder.setTag(tag);
        builder.setTitle2(info.title);
        builder.setMessage(info.message);
        builder.setCancelable(info.cancelable);
        builder.setItems(info.items);
        builder.setDefaultCheckCaption(info.checkBoxText);
        // the values of the list items: DialogInfo's ids, or DialogParams' itemValues (the settings' storage choice)
        ArrayList<String> ids = more != null ? more.ids : null;
        builder.setIds(ids != null ? ids : info.itemValues);
        // what the dialog acts on (a path, a file's URI) goes back with its answer, in the builder's extras
        Bundle extras = new Bundle();
        extras.putString(KEY_PARAM, info.param);
        extras.putString(KEY_ARGUMENT, info.argument);
        extras.putString(KEY_PAYLOAD, more != null ? more.payload : null);
        builder.setExtras(extras);
        if (host instanceof Fragment) {
            builder.setTargetFragment(host, info.code);
        }
        BaseDialogFragment3 dialog = builder.build();
        if (dialog instanceof ProgressDialogFragment && task != null) {
            ((ProgressDialogFragment) dialog).setProgressState(task);
        }
        FragmentManager manager = fragmentManager(host);
        if (dialog == null || manager == null) {
            return dialog;
        }
        dialog.show(manager, tag);
        return dialog;
    }

    public static BaseDialogFragment3 showById(Object host, int code) {
        return show(host, code);
    }

    public static BaseDialogFragment3 showDialog(Object host, int code) {
        return show(host, code);
    }

    public static BaseDialogFragment3 showDialog(Object host, DialogParams info) {
        return show(host, info);
    }

    public static BaseDialogFragment3 showErrorDialog(Object host, int code) {
        return show(host, code);
    }

    public static BaseDialogFragment3 showWithTask(Object host, int code, BaseTask task) {
        return show(host, code, task);
    }

    public static BaseDialogFragment3 launch(Object host, int code) {
        return show(host, code);
    }

    public static BaseDialogFragment3 launchInfo(Object host, DialogParams info) {
        return show(host, info);
    }

    public static BaseDialogFragment3 launchWithTask(Object host, int code, BaseTask task) {
        return show(host, code, task);
    }

    /** A progress dialog over the export of the mails the params name. */
    public static BaseDialogFragment3 showExportProgress(Object host, DialogParams params, BaseTask task) {
        return show(host, params, task);
    }

    /** A progress dialog over the saving of the attachments the params name. */
    public static BaseDialogFragment3 showSaveProgress(Object host, DialogParams params, BaseTask task) {
        return show(host, params, task);
    }

    /** The string id of the list item chosen in a dialog whose ids are string ids; -1 when there is none. */
    public static int getDialogMessageId(Bundle data) {
        ArrayList<String> ids = data == null ? null : data.getStringArrayList(BaseDialogFragment3.DialogCallback.KEY_IDS);
        int which = data == null ? -1 : data.getInt(BaseDialogFragment3.DialogCallback.KEY_WITCH, -1);
        if (ids == null || which < 0 || which >= ids.size()) {
            return -1;
        }
        try {
            return Integer.parseInt(ids.get(which));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Resources resources(Object host) {
        if (host instanceof Activity) {
            return ((Activity) host).getResources();
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getResources();
        }
        return AppContext.getContext().getResources();
    }

    private static FragmentManager fragmentManager(Object host) {
        if (host instanceof Activity) {
            return ((Activity) host).getFragmentManager();
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getFragmentManager();
        }
        return null;
    }
}
