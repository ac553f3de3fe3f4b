/*
 * Shows one dialog chosen by an integer mode extra and acts on the user's answer. onCreate and
 * onNewIntent first check for a conflict: a view-URI request while AttachmentDownloader is busy
 * only shows a toast. Each onResume reads the mode from the current intent and dispatches it: the
 * view and install modes show a dialog carrying the URI string, and the inbox mode shows one of
 * two dialogs depending on AppPrefs. The button callbacks parse the dialog tag as a numeric id,
 * then enqueue the URI, open a link or another activity, and usually finish.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DownloadConflictActivity extends Activity implements BaseDialogFragment3.DialogCallback {

    public static final int MODE_VIEW_URI = 1;
    public static final int MODE_INSTALL_URI = 2;
    public static final int MODE_OPEN_INBOX = 3;

    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_TEXT = "";

    private static final boolean DEBUG = false;

    private final DcmPrettyLog log = LogFactory.getLogger(StringTable.valueOf("", 459));
    /**
     * Mode read from the intent in onResume; -1 when the extra is absent, which dispatches
     * nothing.
     */
    private int mode;
    /**
     * Dialog currently shown, kept so dismissDialog can close it before a new one appears.
     */
    public BaseDialogFragment3 dialog = null;

    /**
     * Message taken from an inbox-mode intent, saved across recreation and later forwarded to
     * DecomeCompleteActivity.
     */
    private String pendingMessage = DEFAULT_TEXT;

    @Override
    public void onNewIntent(Intent itin) {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(4, ""));
            log.printMethodLifeCycle(StringTable.valueOf("", 3));
            super.onNewIntent(itin);
            // On a conflict the old intent is kept, so the next onResume repeats the previous
            // dialog rather than the new request.
            if (hasConflict(itin)) {
                ToastUtil.showResource(R.string.alert_download_conflict_message, 1);
            } else {
                dismissDialog();
                // Replacing the intent makes the following onResume dispatch the new request
                // instead of the old one.
                setIntent(itin);
                log.printMethodExit(StringTable.valueOf("", -8));
            }
        } catch (ActivityException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(75, ""));
            log.printMethodLifeCycle(StringTable.valueOf("", 6));
            super.onCreate(savedInstanceState);
            // A conflicting launch shows only the toast and closes without any dialog.
            if (hasConflict(getIntent())) {
                ToastUtil.showResource(R.string.alert_download_conflict_message, 1);
                finish();
            } else {
                log.printMethodExit(StringDecoder.lastIndexOf(3, ""));
            }
        } catch (ActivityException e) {
        }
    }

    @Override
    public void onResume() {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(149, ""));
            log.printMethodLifeCycle(StringDecoder.lastIndexOf(2385, ""));
            super.onResume();
            Intent itin = getIntent();
            // Read on every resume, so a restored mode is overwritten by whatever the current
            // intent holds.
            mode = itin.getIntExtra(StringDecoder.lastIndexOf(6, ""), -1);
            dispatchIntent(itin);
            log.printMethodExit(StringTable.valueOf("", 735));
        } catch (ActivityException e) {
        }    
    }

    @Override
    public void onPause() {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(6, ""));
            log.printMethodLifeCycle(StringDecoder.lastIndexOf(-51, ""));
            super.onPause();
            log.printMethodExit(StringDecoder.lastIndexOf(72, ""));
        } catch (ActivityException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundleA) {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(12, ""));
            super.onSaveInstanceState(bundleA);
            bundleA.putInt(StringDecoder.lastIndexOf(3, ""), mode);
            bundleA.putString(StringTable.valueOf("", 987), pendingMessage);
            log.printMethodExit(StringTable.valueOf("", 31));
        } catch (ActivityException e) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundleA) {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(32, ""));
            super.onRestoreInstanceState(bundleA);
            mode = bundleA.getInt(StringTable.valueOf("", -17));
            pendingMessage = bundleA.getString(StringTable.valueOf("", 137));
            log.printMethodExit(StringTable.valueOf("", 1891));
        } catch (ActivityException e) {
        }
    }

    private final void dismissDialog() {
        log.printMethodEnter(StringTable.valueOf("", 79));
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        log.printMethodExit(StringTable.valueOf("", 2025));
    }

    private final void dispatchIntent(Intent itin) {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(112, ""));
            // Each case removes one extra from the activity's own intent object, so later onResume
            // calls see the intent without it; unknown modes, including -1, do nothing.
            switch (mode) {
            case MODE_VIEW_URI:
                dismissDialog();
                itin.removeExtra(StringTable.valueOf("", 180));
                showUriDialog(itin);
                break;
            case MODE_INSTALL_URI:
                dismissDialog();
                itin.removeExtra(StringTable.valueOf("", -69));
                showInstallDialog(itin);
                break;
            case MODE_OPEN_INBOX:
                dismissDialog();
                itin.removeExtra(StringTable.valueOf("", 3));
                openInboxFromIntent(itin);
                break;
            default:
                break;
            }
            log.printMethodExit(StringTable.valueOf("", 81));
        } catch (ActivityException e) {
        }
    }

    /**
     * With no URI extra no dialog appears and the activity stays open with nothing shown.
     */
    private final void showUriDialog(Intent itin) {
        log.printMethodEnter(StringDecoder.lastIndexOf(48, ""));
        Uri uri = itin.getParcelableExtra(StringTable.valueOf("", -110));
        if (uri != null) {
            DialogInfo in = CarrierMailCodes.createDialogInfo(10666, getResources());
            // The URI travels as a string payload; onPositiveClick parses a string from the button
            // args back into a Uri.
            in.payload = uri.toString();
            dialog = DialogManager.show(DownloadConflictActivity.this, in);
        }
        log.printMethodExit(StringTable.valueOf("", 132));
    }

    private final void showInstallDialog(Intent itin) {
        log.printMethodEnter(StringTable.valueOf("", 5));
        Uri uri = itin.getParcelableExtra(StringTable.valueOf("", 96));
        if (uri != null) {
            DialogInfo in = CarrierMailCodes.createDialogInfo(10217, getResources());
            in.payload = uri.toString();
            dialog = DialogManager.show(DownloadConflictActivity.this, in);
        }
        log.printMethodExit(StringDecoder.lastIndexOf(76, ""));
    }

    /**
     * Unlike the other modes this replaces no dialog reference: showById's result is not stored in
     * dialog.
     */
    private final void openInboxFromIntent(Intent itin) {
        pendingMessage = itin.getStringExtra(StringDecoder.lastIndexOf(1, ""));
        // Enabled: dialog 10628 plus the pending flag; otherwise dialog 10627. Positive clicks on
        // both keep the activity open.
        if (AppPrefs.getInstance().isEnabled()) {
            DialogManager.showById(DownloadConflictActivity.this, 10628);
            AppPrefs.getInstance().setPendingFlag(true);
        } else {
            DialogManager.showById(DownloadConflictActivity.this, 10627);
        }
    }

    /**
     * Only MODE_VIEW_URI can conflict; install and inbox requests are never blocked, and a caught
     * exception yields false.
     */
    private final boolean hasConflict(Intent itin) {
        boolean result = false;
        try {
            if (itin.getIntExtra(StringTable.valueOf("", 725), -1) == MODE_VIEW_URI) {
                result = AttachmentDownloader.getInstance().isBusy();
            }
        } catch (ActivityException e) {
        }
        return result;
    }

    private final void handleUri(Uri uri) {        
        // A refused enqueue gives the same toast as a conflict detected at launch.
        boolean success = AttachmentDownloader.getInstance().enqueue(uri);
        if (!success) {
            ToastUtil.showResource(R.string.alert_download_conflict_message, 1);
        }
    }

    @Override
    public void onPositiveClick(String tag, Bundle args) {
        log.printMethodEnter(StringDecoder.lastIndexOf(-4, ""));
        // Stays 0 when the tag does not parse, which falls through to finishing the activity
        // below.
        int id = 0;
        try {
            id = Integer.parseInt(tag);
            switch (id) {
            case 10666: {
                boolean checked = args.getBoolean(StringDecoder.lastIndexOf(-44, ""));
                // The stored setting is the inverse of the checkbox state.
                SettingsStore.getInstance().setEnabled(!checked);
                // continues with the URI handling below
            }
            case 10217:
                if (args != null) {
                    String uriString = args.getString(StringTable.valueOf("", 73));
                    if (uriString != null) {
                        handleUri(Uri.parse(uriString));
                    }
                }
                break;
            case 10627:
            case 10628:
                openVersionLink();
                break;
            default:
                break;
            } 

        } catch (NumberFormatException exA) {
            log.warn(StringDecoder.lastIndexOf(226, "") + tag + "", exA);
        }

        // Example: tag "10628" opens the version link and leaves the activity up, while tag
        // "10217" or an unparsable tag clears the dialog and finishes.
        if (id != 10628 && id != 10627) {
            dialog = null;
            finish();
        }
        log.printMethodExit(StringDecoder.lastIndexOf(-18, ""));
    }

    @Override
    public void onNeutralClick(String tag, Bundle args) {
        // do nothing
    }

    /**
     * Clears the dialog and finishes after every tag, including ones that fail to parse.
     */
    @Override
    public void onNegativeClick(String tag, Bundle args) {
        log.printMethodEnter(StringDecoder.lastIndexOf(5, ""));
        try {
            switch (Integer.parseInt(tag)) {
            case 10628:
                openEula();
                break;
            case 10627:
                // Disables the preference before opening the message list, which receives
                // pendingMessage.
                AppPrefs.getInstance().setEnabled(false);
                openMessageList();
                break;
            case 10666:
                boolean checked = args.getBoolean(StringDecoder.lastIndexOf(-28, ""));
                // Saves only the inverted checkbox state; unlike the positive button, no URI is
                // enqueued.
                SettingsStore.getInstance().setEnabled(!checked);
                break;
            default:
                break;
            }
        } catch (NumberFormatException exA) {
            log.warn(StringTable.valueOf("", 5) + tag + "", exA);
        }
        dialog = null;
        finish();
        log.printMethodExit(StringDecoder.lastIndexOf(135, ""));
    }

    @Override
    public void onItemSelected2(String tag, Bundle args) {
        // do nothing
    }

    /**
     * Only dismissal of dialog 10627 has an effect; tags are compared as decimal strings.
     */
    @Override
    public void onDismissed(String tag, Bundle args) {
        if (tag.equals(Integer.toString(10627))) {
            AppPrefs.getInstance().setEnabled(false);
            openEula();
        }
    }

    @Override
    public void onCustomAction(String tag, Bundle args) {
        // do nothing
    }

    /**
     * CLEAR_TOP reuses an existing EulaViewer in the task, and the extra tells it the launch came
     * from a dialog.
     */
    private final void openEula() {
        try {
            Intent intent = new Intent(this, EulaViewer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(AbstractWelcomeActivity.EXTRA_FROM_DIALOG, true);
            startActivity(intent);
            // Runs after startActivity, so the reset happens only when the launch did not throw.
            ActivityLifecycleCallbacksFactory.getInstance().reset();
        } catch (ActivityException e) {
        }
    }

    private final void openVersionLink() {
        final Uri uri = Uri.parse(getString(R.string.application_information_confirm_version_link));
        final Intent intent = new Intent(StringTable.valueOf("", 2109), uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exA) {
            dialog = DialogManager.showById(DownloadConflictActivity.this, 10491);
        }
    }

    private final void openMessageList() {
        try {
            // NEW_TASK starts the list in its own task and EXCLUDE_FROM_RECENTS keeps that task
            // out of the recent-apps list.
            final int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
            Intent intent = new Intent(AppContext.getContext(), DecomeCompleteActivity.class);
            intent.addFlags(flags);
            intent.putExtra(StringDecoder.lastIndexOf(-11, ""), pendingMessage);
            intent.putExtra(StringDecoder.lastIndexOf(43, ""), 0);
            startActivity(intent);
        } catch (ActivityException e) {
        }
    }

}
