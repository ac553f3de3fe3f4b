/*
 * Gates the app's launch. onResume checks the service status, works out whether setup or login is
 * needed, connects the mail account, checks the subscription and migration state, and finally
 * turns the incoming intent into an intent for the right mail screen and starts it. The chain runs
 * checkEulaState, proceedWithLaunch, checkAccountState or startSetupFlow, launchMain,
 * initializeSession, finishSetup and routeIntent. Many steps stop at a dialog whose result comes
 * back through the dialog callbacks, keyed by the dialog's numeric tag. Callbacks that arrive
 * while paused are held and replayed on the next resume. Static flags carry state between
 * instances, and subclasses supply the screens.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.AccountManager2;
import jp.co.ixvano.carriermail.AccountManager3;
import jp.co.ixvano.carriermail.AccountStore;
import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.ActivityLifecycleCallbacksFactory;
import jp.co.ixvano.carriermail.ActivityTask;
import jp.co.ixvano.carriermail.AgreementFragment;
import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.ApiException;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.AppPrefs;
import jp.co.ixvano.carriermail.AssentDialogFragment;
import jp.co.ixvano.carriermail.AssentWelcomeActivity;
import jp.co.ixvano.carriermail.AssetTextReader;
import jp.co.ixvano.carriermail.AttachmentHelper;
import jp.co.ixvano.carriermail.AuthException3;
import jp.co.ixvano.carriermail.BaseAssentDialogFragment;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.CarrierAccount;
import jp.co.ixvano.carriermail.CarrierMailApplication;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.CarrierMailManager;
import jp.co.ixvano.carriermail.CarrierMailStore;
import jp.co.ixvano.carriermail.CarrierNameResolver;
import jp.co.ixvano.carriermail.CarrierStatus;
import jp.co.ixvano.carriermail.ChannelManager;
import jp.co.ixvano.carriermail.ClickThrottle;
import jp.co.ixvano.carriermail.CloudsetRequestService;
import jp.co.ixvano.carriermail.CommBusyState;
import jp.co.ixvano.carriermail.ConnectionState;
import jp.co.ixvano.carriermail.ConnectivityChecker;
import jp.co.ixvano.carriermail.ContentStore;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.DialogInfo;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.DirectCheckRunner;
import jp.co.ixvano.carriermail.DisplayUtils;
import jp.co.ixvano.carriermail.ErrorCode;
import jp.co.ixvano.carriermail.ErrorCodes;
import jp.co.ixvano.carriermail.FolderLoader;
import jp.co.ixvano.carriermail.HandlerRegistry;
import jp.co.ixvano.carriermail.LaunchRestriction;
import jp.co.ixvano.carriermail.LauncherActivity;
import jp.co.ixvano.carriermail.LicenseServerController;
import jp.co.ixvano.carriermail.LicenseStateTask;
import jp.co.ixvano.carriermail.LoggerFactory;
import jp.co.ixvano.carriermail.MailDetailActivity;
import jp.co.ixvano.carriermail.MailEditActivity;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MailFolderType;
import jp.co.ixvano.carriermail.MailNotificationManager;
import jp.co.ixvano.carriermail.MailServiceClient;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.MailboxType2;
import jp.co.ixvano.carriermail.MessageEntry;
import jp.co.ixvano.carriermail.MessageFormatException;
import jp.co.ixvano.carriermail.MessageIdChecker;
import jp.co.ixvano.carriermail.DbStatus;
import jp.co.ixvano.carriermail.ModeSelector;
import jp.co.ixvano.carriermail.NetworkState;
import jp.co.ixvano.carriermail.ProfileActivity;
import jp.co.ixvano.carriermail.ProfileMPActivity;
import jp.co.ixvano.carriermail.ProtectionException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.RecentStringCache;
import jp.co.ixvano.carriermail.ServiceSettingsActivity;
import jp.co.ixvano.carriermail.ServiceShortcutActivity;
import jp.co.ixvano.carriermail.StringLookup;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.StringUtil;
import jp.co.ixvano.carriermail.ToastUtil;
import jp.co.ixvano.carriermail.TransferListener2;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Subclasses provide the four screens that applyTypeOverride shows, plus handlePendingMigration.
 * launchState is 1 until an intent has been routed. routeIntent and the 10405 dialog set it to 4,
 * after which onResume finishes the activity unless a migration dialog is open. A value of 3,
 * which this class never sets itself, makes onResume route again; it can come from a restored
 * bundle or a subclass.
 */
public abstract class AbstractWelcomeActivity extends Activity implements BaseDialogFragment3.DialogCallback, BaseAssentDialogFragment.Listener, UpdateInformationFragment.UpdateListener {
    /**
     * Shared by all instances. launchMain sets it when the subclass takes over a pending
     * migration, and routeIntent clears it only when the migration prefs are not pending. While it
     * is set, routeIntent skips the migration prompts 10627 and 10628 and starts the target at
     * once.
     */
    private static boolean skipRouting;
    public static final String EMPTY_TEXT = "";
    public static final String STATE_RESTORED_FLAG;
    public static final String STATE_SPARE_KEY;
    public static final String STATE_RESTORED_SKIP;
    public static final String STATE_LAUNCH_STATE;
    public static final String EXTRA_FINISH_ONLY;
    public static final String EXTRA_ROUTE;
    public static final String ROUTE_MAIL;
    public static final String ROUTE_MAIL_PRIMARY;
    public static final String ROUTE_MAIL_SECONDARY;
    public static final String ROUTE_TASK_SWITCH;
    public static final String ROUTE_EULA_RESERVED;
    public static final String ROUTE_EULA_CLEAR;
    public static final String ROUTE_EULA_EXEMPT;
    public static final String ROUTE_EULA_CLEAR_OTHER;
    public static final String ROUTE_SETTINGS;
    public static final String ROUTE_SERVICE_SHORTCUT;
    public static final String ROUTE_RECIPIENTS;
    public static final String ROUTE_EULA_RELOAD;
    public static final String ROUTE_EULA_FOLDER_LIST;
    public static final String ROUTE_SCREEN_RESERVED;
    public static final String ROUTE_SCREEN_NOTIFY;
    public static final String ROUTE_SCREEN_NOTIFY_SECOND;
    public static final String ROUTE_SCREEN_NOTIFY_THIRD;
    public static final String ROUTE_NOTIFY_KIND;
    public static final String ROUTE_DIALOG_8;
    public static final String ROUTE_DIALOG_9;
    public static final String ROUTE_DIALOG_11;
    public static final String ROUTE_DIALOG_12;
    public static final String ROUTE_DIALOG_13;
    public static final String ROUTE_DIALOG_14;
    public static final String ROUTE_DIALOG_15;
    public static final String ROUTE_DIALOG_16;
    public static final String EXTRA_CHECK_FOLDER;
    public static final String EXTRA_ACTION;
    public static final String ACTION_OPEN_FOLDER;
    public static final String ACTION_LIST_REFRESH;
    public static final String ACTION_LIST_RELOAD;
    public static final String ACTION_FOLDER_LIST;
    public static final String ACTION_SHOW_ACCOUNT;
    public static final String ACTION_SHOW_ACCOUNT_OTHER;
    public static final String EXTRA_NOTIFY_KIND;
    public static final String NOTIFY_KIND_FIRST;
    public static final String NOTIFY_KIND_SECOND;
    public static final String NOTIFY_KIND_THIRD;
    public static final String NOTIFY_KIND_FOURTH;
    public static final String NOTIFY_KIND_FIFTH;
    public static final String EXTRA_FOLDER;
    public static final String EXTRA_ACCOUNT;
    public static final String EXTRA_RECIPIENTS;
    public static final String EXTRA_RECIPIENTS_OTHER;
    public static final String EXTRA_RECIPIENT_TEXT;
    public static final String EXTRA_FROM_WELCOME;
    public static final String EXTRA_RESERVED;
    public static final String EXTRA_RESERVED_OTHER;
    public static final String EXTRA_FROM_EULA;
    public static final String EXTRA_EULA_REQUIRED;
    public static final String EXTRA_ORIGINAL_ACTION;
    public static final String ROUTE_EULA_PLAIN;
    public static final String ROUTE_EULA_IF_ALONE;
    // The intent extras and push keys that the other screens name on this class (plain keys; nothing of this
    // version reads most of them), and the values of the alert types and launch modes they pass.
    public static final String EXTRA_EULA_SKIPPED = "extra_eula_skipped";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_RESTART = "extra_restart";
    public static final String EXTRA_FROM_WRAPPER = "extra_from_wrapper";
    public static final String EXTRA_FROM_DIALOG = "extra_from_dialog";
    public static final String EXTRA_FROM_LAUNCH = "extra_from_launch";
    public static final String EXTRA_RESHOW_EULA = "extra_reshow_eula";
    public static final String EXTRA_SKIP_LAUNCH = "extra_skip_launch";
    public static final String EXTRA_RESTRICTED = "extra_restricted";
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_CARRIER_MAIL = "extra_carrier_mail";
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_NOTICE = "extra_notice";
    public static final String EXTRA_MIGRATION_COMPLETED = "extra_migration_completed";
    public static final String EXTRA_ALERT_TYPE = "extra_alert_type";
    public static final String EXTRA_ALERT_TITLE = "extra_alert_title";
    public static final String EXTRA_ALERT_MESSAGE = "extra_alert_message";
    public static final String EXTRA_SUPPLEMENT_MESSAGE = "extra_supplement_message";
    public static final String EXTRA_RECEIVE_BOX_ITEMS = "extra_receive_box_items";
    public static final String EXTRA_SEND_BOX_ITEMS = "extra_send_box_items";
    public static final String EXTRA_LAUNCHED_FROM_NOTIFICATION = "extra_launched_from_notification";
    public static final String EXTRA_LAUNCH_MODE = "extra_launch_mode";
    public static final String EXTRA_TRANSFER_AGREEMENT = "extra_transfer_agreement";
    public static final String EXTRA_TRANSFER_USER_ID = "extra_transfer_user_id";
    public static final String PUSH_KEY_CLOUD = "push_key_cloud";
    public static final String PUSH_KEY_POP3_PRIMARY = "push_key_pop3_primary";
    public static final String PUSH_KEY_POP3_HOST = "push_key_pop3_host";
    public static final String PUSH_KEY_POP3_HOST_LIST = "push_key_pop3_host_list";
    public static final String PUSH_KEY_POP3_DEFAULT = "push_key_pop3_default";
    public static final int ALERT_TYPE_RETRY_CHOICE = 1;
    public static final int ALERT_TYPE_CONFIRM_DELETE = 2;
    public static final int ALERT_TYPE_RETRY_ERROR = 3;
    public static final int LAUNCH_MODE_TRANSFER = 1;
    public static final int LAUNCH_MODE_BACKUP_STOPPED = 2;
    public static final int MODE_EULA = 1;
    public static final String ROUTE_EULA_FORCED;
    public static final String ROUTE_FINAL_RESERVED;
    public static final boolean FLAG_DISABLED = false;
    public DcmPrettyLog logger;
    /**
     * Set after the user confirms the agreement shown in the content fragment through dialog
     * 10702; read through isResultPending.
     */
    private boolean resultPending;
    /**
     * Saved and restored with the instance state; onCreate defaults it to true when a restored
     * bundle lacks the key. onFragmentAction uses it once to choose between applying the license
     * setting and stopping the service, then clears it.
     */
    public boolean restoredFlag;
    public boolean restoredSkip;
    /**
     * Same numbers as the screen cases in applyTypeOverride: 1 main, 2 setup, 3 folder, 4 license.
     * The switch there uses the literals rather than these names.
     */
    private static final int SCREEN_MAIN = 1;
    private static final int SCREEN_SETUP = 2;
    private static final int SCREEN_FOLDER = 3;
    private static final int SCREEN_LICENSE = 4;
    public final int STEP_ONE;
    public final int STEP_TWO;
    public final int STEP_THREE;
    public final int STEP_FOUR;
    /**
     * Same values that checkEulaState returns and onResume tests. 2 stops the launch; any other
     * value goes on to proceedWithLaunch, with dialogShown set when the value is nonzero.
     */
    private static final int EULA_CHECK_OK = 0;
    private static final int EULA_CHECK_DIALOG = 1;
    private static final int EULA_CHECK_FAILED = 2;
    private final int TYPE_ONE;
    private final int TYPE_TWO;
    private final int TYPE_THREE;
    private final int TYPE_FOUR;
    /**
     * Saved in the instance state, so a recreated activity keeps whether it has already routed.
     */
    public int launchState;
    /**
     * Set on the first onResume that gets past the early checks. Later resumes replay a queued
     * dialog result instead of starting the checks again. Callbacks arriving before it is set are
     * logged and dropped rather than queued.
     */
    public boolean started;
    /**
     * Bit mask handed back by the neutral result of the 10004 dialog. isFeatureEnabled maps option
     * 1 to bit 0x1, 2 to 0x2 and 3 to 0x4. The value 16 has none of those bits and shows the
     * database error dialog instead.
     */
    private int selectedFlags;
    /**
     * The last error dialog launched. onPause dismisses it, and every dialog callback that acts
     * clears it.
     */
    private BaseDialogFragment3 progressDialog;
    /**
     * Created in onCreate and released in onDestroy. Most methods use it without a null check, so
     * they rely on onCreate having run and onDestroy not having run yet.
     */
    public CarrierMailManager welcomeController;
    /**
     * Shared by all instances; routeIntent finishes and clears it once the target activity has
     * been started.
     */
    public static AssentWelcomeActivity previousActivity;
    /**
     * Filled by the loadAttachments callback. routeIntent loads it before building the attachment
     * intent, because buildAttachmentIntent iterates over it.
     */
    private MessageEntry[] attachments;
    /**
     * Loads folders on the handler. buildActionIntent also asks it whether a folder exists, and
     * dialog 10026 clears its transfer listener.
     */
    private FolderLoader syncController;
    /**
     * Set when the route just built replaces this screen. routeIntent then finishes this activity
     * right after building the target and before starting it.
     */
    private boolean relaunchPending;
    /**
     * Decided in onCreate from the first registered activity's intent and this intent's action.
     * When set, each route in buildRouteIntent goes through buildEulaRedirect instead of to its
     * own target, and updateOtherAppOnTop leaves otherAppOnTop unchanged.
     */
    private boolean eulaSkipped;
    /**
     * True from onResume until onPause. Dialog callbacks act only while it is true; otherwise they
     * are queued in pendingAction.
     */
    private boolean resumed;
    /**
     * Holds a single callback, so a second one arriving before the next resume replaces the first.
     */
    private PendingAction pendingAction;
    /**
     * Non-null while the subscription check dialog 10004 runs, so initializeSession does not
     * launch a second one; onNeutralClick clears it when that dialog reports back.
     */
    private DirectCheckRunner retryTask;
    /**
     * Created when the activity is constructed on the main thread, and given to the FolderLoader
     * so its callbacks arrive on that thread.
     */
    private final Handler handler;
    /**
     * The routed target held back while a migration dialog (10627 or 10628) is shown. The 10627
     * result starts it, or calls initializeSession when it is null. launchMain clears it before
     * handling a pending migration.
     */
    private Intent pendingIntent;
    /**
     * Passed to the target of the task switch route as a boolean extra.
     */
    private boolean otherAppOnTop;
    /**
     * The destination or error dialog currently open. onUserLeaveHint parses its tag as an int and
     * stores it as the pending id, so the tag must be a decimal number.
     */
    private BaseDialogFragment3 dialogTask;
    /**
     * Set to true before a login attempt and back to false when the attempt fails.
     */
    private static boolean accountReady;
    /**
     * Shared by all instances. True while a migration prompt is open or the subclass is handling a
     * pending migration. While it is true, onResume after routing and onUserLeaveHint do not
     * finish the activity.
     */
    private static boolean migrationDone;
    /**
     * Set through setUpdateShown; while it is true, onUserLeaveHint does not finish the activity.
     */
    private static boolean updateShown;
    /**
     * Computed by updateNetworkState from the account and service status and read by
     * proceedWithLaunch. When either flag is set, proceedWithLaunch skips checkAccountState and,
     * after the carrier checks, shows the main screen instead of routing.
     */
    public static boolean needsSetup;
    public static boolean needsLogin;

    /**
     * Only sets defaults. launchState starts at 1, meaning not routed yet, and the Handler binds
     * to the thread that constructs the activity.
     */
    public AbstractWelcomeActivity() {
        super();
        this.logger = (DcmPrettyLog) LoggerFactory.getLogger(StringLookup.lastIndexOf(59, ""));
        this.resultPending = false;
        this.restoredFlag = false;
        this.restoredSkip = false;
        this.welcomeController = null;
        this.STEP_ONE = 1;
        this.STEP_TWO = 2;
        this.STEP_THREE = 3;
        this.STEP_FOUR = 4;
        this.TYPE_ONE = 1;
        this.TYPE_TWO = 2;
        this.TYPE_THREE = 3;
        this.TYPE_FOUR = 4;
        this.launchState = 1;
        this.started = false;
        this.selectedFlags = 0;
        this.progressDialog = null;
        this.attachments = null;
        this.syncController = null;
        this.relaunchPending = false;
        this.eulaSkipped = false;
        this.resumed = false;
        this.pendingAction = null;
        this.retryTask = null;
        this.handler = new Handler();
        this.pendingIntent = null;
        this.otherAppOnTop = false;
        this.dialogTask = null;
    }

    /**
     * Static bridge so that the background task in onResume can call the private checkEulaState.
     */
    public static int runEulaCheck(final AbstractWelcomeActivity activity) {
        return activity.checkEulaState();
    }

    /**
     * Bridge for that task's result step. It swallows ProtectionException, so the post-execute
     * step ends quietly.
     */
    public static void runProceedWithLaunch(final AbstractWelcomeActivity activity, final boolean dialogShown) {
        try {
            activity.proceedWithLaunch(dialogShown);
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Stores the loaded messages and hands the same array back, or returns null if
     * ProtectionException is raised.
     */
    public static MessageEntry[] setAttachments(final AbstractWelcomeActivity activity, MessageEntry[] attachments) {
        try {
            activity.attachments = attachments;
        }
        catch (ProtectionException ex) {
            attachments = null;
        }
        return attachments;
    }

    /**
     * Connects the account and returns true only when connectAccount succeeds. A stored mail
     * address that is null or empty counts as missing. With no carrier app and no carrier name,
     * dialog 2337 is shown. With the app installed but no stored address and no carrier name,
     * dialog 11707 is shown. Otherwise it connects with the carrier name when one exists, else
     * with the stored address. Example: app installed, stored address present, carrier name null,
     * so it connects with the stored address.
     */
    private final boolean loginAccount() {
        boolean b = false;
        this.logger.info(StringTable.valueOf("", 3));
        String mailAddress = AccountStore2.getInstance().getMailAddress();
        int n;
        if (mailAddress == null || mailAddress.isEmpty()) {
            n = 1;
        } else {
            n = 0;
        }
        if (!MailServiceClient.getInstance().isCarrierAppInstalled() && CarrierNameResolver.getCarrierName() == null) {
            this.logger.error(StringLookup.lastIndexOf(4, ""));
            DialogLauncher.launch(this, 2337);
        }
        else if (MailServiceClient.getInstance().isCarrierAppInstalled() && n != 0 && CarrierNameResolver.getCarrierName() == null) {
            this.logger.error(StringTable.valueOf("", -64));
            DialogLauncher.launch(this, 11707);
        }
        else {
            // A known carrier name replaces the stored address as the account to connect.
            if (CarrierNameResolver.getCarrierName() != null) {
                mailAddress = CarrierNameResolver.getCarrierNameOrNull();
            }
            final AccountManager3 requireInstance = AccountManager3.requireInstance();
            final Context applicationContext = CarrierMailApplication.getAppInstance().getApplicationContext();
            try {
                // The connection comes first. setAccountName and onSessionChanged only run after a
                // session exists, and an exception skips both.
                requireInstance.connectAccount(applicationContext, mailAddress, AccountStore.AccountState.DEFAULT, false);
                AccountStore2.getInstance().setAccountName(mailAddress);
                MailNotificationManager.getInstance().onSessionChanged(requireInstance.currentSession());
                b = true;
            }
            catch (MessageFormatException ex) {
                this.logger.error(StringLookup.lastIndexOf(315, ""), ex);
                // Kept in progressDialog so onPause dismisses it. Its result reaches
                // handleDialogResult, which calls openEulaViewer.
                this.progressDialog = DialogLauncher.launch(this, 11001);
            }
            catch (AuthException3 ex2) {
                this.logger.error(StringTable.valueOf("", 1683), ex2);
                this.progressDialog = DialogLauncher.launch(this, 11001);
            }
        }
        return b;
    }

    /**
     * Maps a screen number to a subclass screen. While a cloudset folder sync runs and the carrier
     * app is installed, 1 becomes 4 and 2 becomes 3. Values 3 and 4 pass unchanged, so
     * finishSetup's 3 always shows the folder screen. Example: startSetupFlow passes 2 during such
     * a sync, and showFolderScreen runs instead of showSetupScreen. Numbers outside 1 to 4 show
     * nothing.
     */
    private final void applyTypeOverride(int type) {
        if (AccountManager2.getInstance().getFolderKind() == MailFolderType.MailFolderKind.CLOUDSET.getValue()
                && CloudsetRequestService.SyncState.getInstance().isRunning()
                && MailServiceClient.getInstance().isCarrierAppInstalled()) {
            switch (type) {
                case 1: {
                    type = 4;
                    break;
                }
                case 2: {
                    type = 3;
                    break;
                }
                default:
                    break;
            }
        }
        switch (type) {
            case 1: {
                this.showMainScreen();
                break;
            }
            case 2: {
                this.showSetupScreen();
                break;
            }
            case 3: {
                this.showFolderScreen();
                break;
            }
            case 4: {
                this.showLicenseScreen();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing when the window has no action bar.
     */
    public void setActionBarTitle(final int titleRes) {
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }

    /**
     * Looks through at most 10 running tasks and moves the first one whose base activity is the
     * EulaViewer to the front. Flag 2 is ActivityManager.MOVE_TASK_NO_USER_ACTION. On recent
     * platform versions, getRunningTasks lists only the caller's own tasks.
     */
    private final void bringEulaToFront() {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(StringTable.valueOf("", 5));
        if (activityManager != null) {
            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
            if (runningTasks != null) {
                final String name = EulaViewer.class.getName();
                for (final ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                    if (name.equals(runningTaskInfo.baseActivity.getClassName())) {
                        activityManager.moveTaskToFront(runningTaskInfo.id, 2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when mail editing is idle and the intent carries an attachment path; that
     * path is then marked with state 5. When editing is busy, a toast is shown and any path has
     * its saved state applied. With no path, a toast says editing was interrupted. routeIntent
     * finishes when this returns false.
     */
    private final boolean checkEditingState(final Intent intent) {
        boolean b = false;
        final String pathFromIntent = AttachmentHelper.getPathFromIntent(intent);
        if (CommBusyState.getInstance().get(CommBusyState.MailSettingsKey.MAIL_EDIT) != CommBusyState.SettingResult.IDLE) {
            ToastUtil.showResource(R.string.operation_denied_commbusy_message_text, 1);
            if (pathFromIntent != null) {
                AttachmentHelper.applyState(pathFromIntent);
            }
        }
        else if (pathFromIntent == null) {
            ToastUtil.showResource(R.string.toast_mail_editing_interrupted, 1);
        }
        else {
            AttachmentHelper.putState(pathFromIntent, 5);
            b = true;
        }
        return b;
    }

    /**
     * Decides the next step when push state is 1. Without a carrier name, a missing carrier app
     * shows dialog 1337, an installed app with no stored address shows 10707, and otherwise
     * startSetupFlow runs. With a carrier name, dialog 10009 runs a LicenseStateTask, and its
     * neutral result calls startSetupFlow. Any other push state goes straight to startSetupFlow.
     */
    private final void checkAccountState() {
        if (this.welcomeController.getPushConnectionState() == 1) {
            if (CarrierNameResolver.getCarrierName() == null) {
                if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
                    final String mailAddress = AccountStore2.getInstance().getMailAddress();
                    if (mailAddress == null || mailAddress.isEmpty()) {
                        DialogLauncher.launch(this, 10707);
                    }
                    else {
                        this.startSetupFlow();
                    }
                }
                else {
                    DialogLauncher.launch(this, 1337);
                }
            }
            else {
                DialogLauncher.launchWithTask(this, 10009, new LicenseStateTask());
            }
        }
        else {
            this.startSetupFlow();
        }
    }

    // 0: no dialog shown, 1: a status dialog was shown, 2: the status query failed
    private final int checkEulaState() {
        int result = 0;
        // Exact class comparison. Only a runtime class of EulaViewer itself queries the status; a
        // subclass of it, or any other subclass, returns 0 without a query.
        if (this.getClass().getName().equals(EulaViewer.class.getName())) {
            try {
                // Only the SUSPENDED and UNAVAILABLE codes show a dialog (10645 and 10541). Their
                // positive result runs an ActivityTask, and their other results open the status
                // activity.
                final NetworkState.Status status = NetworkState.queryStatus();
                final ErrorCode errorCode = status.getErrorCode();
                int shown;
                if (errorCode == ErrorCode.SUSPENDED) {
                    DialogLauncher.launchInfo(this, CarrierMailCodes.createDialogInfo(10645, this.getResources()));
                    shown = 1;
                }
                else if (errorCode == ErrorCode.UNAVAILABLE) {
                    DialogLauncher.launchInfo(this, CarrierMailCodes.createDialogInfo(10541, this.getResources()));
                    shown = 1;
                }
                else {
                    shown = 0;
                }
                // Runs whether or not a dialog was shown, so needsSetup and needsLogin are fresh
                // before proceedWithLaunch reads them.
                this.updateNetworkState(status);
                result = (shown == 0) ? 0 : 1;
            }
            catch (ApiException ex) {
                // On failure the status activity opens, and the result 2 makes onResume stop the
                // launch.
                CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.SERVICE_ERROR);
                result = 2;
            }
        }
        return result;
    }

    /**
     * Replays a callback held while paused. onResume sets resumed before calling this, so the
     * replayed call acts instead of being queued again, and the slot is cleared afterwards. Type
     * codes: 1 positive, 2 negative, 3 dismissed, 4 item selected. Any other code does nothing but
     * still clears the slot.
     */
    private final void dispatchPending() {
        try {
            if (this.pendingAction != null) {
                final String key = this.pendingAction.getKey();
                final Bundle extras = this.pendingAction.getExtras();
                switch (this.pendingAction.getType()) {
                    case 1: {
                        this.onPositiveClick(key, extras);
                        break;
                    }
                    case 2: {
                        this.onNegativeClick(key, extras);
                        break;
                    }
                    case 3: {
                        this.onDismissed(key, extras);
                        break;
                    }
                    case 4: {
                        this.onItemSelected2(key, extras);
                        break;
                    }
                    default:
                        break;
                }
                this.pendingAction = null;
            }
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Option 1 tests bit 0x1, 2 tests 0x2 and 3 tests 0x4; any other option counts as enabled.
     * Example: with flags 5 (0x1 | 0x4), options 1 and 3 are enabled and 2 is not, so
     * showErrorDialog shows dialog 10202 for option 2.
     */
    private final boolean isFeatureEnabled(final int n) {
        switch (n) {
            case 1: {
                if ((this.selectedFlags & 1) == 0x0) {
                    return false;
                }
                break;
            }
            case 2: {
                if ((this.selectedFlags & 2) == 0x0) {
                    return false;
                }
                break;
            }
            case 3: {
                if ((this.selectedFlags & 4) == 0x0) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Finds the first running task, among at most 10, whose top activity belongs to this package.
     * It returns true when that task has more than one running activity and more than one activity
     * in all. Any exception is logged and gives false.
     */
    private final boolean isOtherAppOnTop() {
        boolean b = false;
        try {
            final ActivityManager activityManager = (ActivityManager) this.getSystemService(StringTable.valueOf("", -60));
            if (activityManager != null) {
                final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
                if (runningTasks != null) {
                    for (final ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                        if (runningTaskInfo.topActivity != null && this.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                            b = runningTaskInfo.numRunning > 1 && runningTaskInfo.numActivities > 1;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            this.logger.debug(StringLookup.lastIndexOf(-107, ""), ex);
        }
        return b;
    }

    public boolean isResultPending() {
        return this.resultPending;
    }

    /**
     * Mode setting 2 checks the PRIMARY target and 3 checks the SECONDARY; any other setting is
     * allowed. onResume shows dialog 11001 when this returns false.
     */
    private final boolean isModeAllowed() {
        final int modeSetting = new DeviceInfo2().getModeSetting();
        ModeSelector.Result result = ModeSelector.Result.ALLOWED;
        if (modeSetting == 2) {
            result = ModeSelector.getInstance().check(ModeSelector.Target.PRIMARY);
        }
        else if (modeSetting == 3) {
            result = ModeSelector.getInstance().check(ModeSelector.Target.SECONDARY);
        }
        return result == ModeSelector.Result.ALLOWED;
    }

    /**
     * Syncs account 0 of the current session and clears the stored account id, but only when the
     * recent string cache is empty and an id is stored. If the account manager cannot be obtained,
     * this is logged, the sync is skipped and the id stays for a later call. Runs before each
     * start of a routed target.
     */
    private final void syncPendingAccount() {
        if (RecentStringCache.getInstance().getSnapshot().size() == 0 && AccountStore2.getInstance().getAccountId() != null) {
            AccountManager3 accountManager = null;
            try {
                accountManager = AccountManager3.requireInstance();
            }
            catch (Throwable t) {
                this.logger.warn(StringTable.valueOf("", -6));
            }
            if (accountManager != null && accountManager.currentSession() != null) {
                accountManager.currentSession().getAccount(0).sync();
                AccountStore2.getInstance().clearAccountId();
            }
        }
    }

    /**
     * Loads folder 6 asynchronously. A result of 10000 with at least one entry stores the entries
     * and calls routeIntent again, which now finds attachments set and builds the attachment
     * intent. Any other result finishes the activity. Progress updates are ignored.
     */
    private final void loadAttachments() {
        try {
            this.syncController.loadFolder(6, new MessageEntry.MessageListener() {
                @Override
                public void onMessagesLoaded(final int n, final MessageEntry[] array) {
                    if (n == 10000 && array != null && array.length > 0) {
                        AbstractWelcomeActivity.setAttachments(AbstractWelcomeActivity.this, array);
                        AbstractWelcomeActivity.this.routeIntent();
                    }
                    else {
                        AbstractWelcomeActivity.this.finish();
                    }
                }

                @Override
                public void onStatusChanged(final int value, final int max) {
                }
            });
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Finishes this screen and starts the EulaViewer with CLEAR_TOP and EXTRA_FINISH_ONLY.
     * onCreate and onResume in this class finish any instance started with that extra, so the
     * launched screen closes again right away rather than staying open.
     */
    private final void openEulaViewer() {
        try {
            this.finish();
            final Intent intent = new Intent(this, EulaViewer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_FINISH_ONLY, true);
            this.startActivity(intent);
            ActivityLifecycleCallbacksFactory.getInstance().dispatch();
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Starts the LauncherActivity with the given code as an int extra; applyStorageDestination
     * passes 1387.
     */
    private final void openErrorActivity(final int n) {
        try {
            final Intent intent = new Intent(this, LauncherActivity.class);
            intent.putExtra(StringTable.valueOf("", -12), n);
            this.startActivity(intent);
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Opens the version link from resources. When no activity can handle it, dialog 10491 is shown
     * instead.
     */
    private final void openVersionLink() {
        final Uri parse = Uri.parse(this.getString(R.string.application_information_confirm_version_link));
        final Intent intent = new Intent(StringTable.valueOf("", 6), parse);
        try {
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            DialogLauncher.launch(this, 10491);
        }
    }

    /**
     * Continues after the status check and does nothing once the controller is gone. When a status
     * dialog was shown, it only logs and waits for that dialog's result. Otherwise, when voice
     * state is not 1 and neither needsSetup nor needsLogin is set, checkAccountState decides. In
     * every other case, without a carrier name the carrier app and a stored address are required
     * (dialogs 1337 and 10707). It then routes when no flag is set, or shows the main screen when
     * one is. Example: voice state 1, no flags, carrier name known, so routeIntent runs at once.
     */
    private final void proceedWithLaunch(final boolean dialogShown) {
        if (this.welcomeController != null) {
            if (dialogShown) {
                this.logger.debug(StringLookup.lastIndexOf(60, ""));
            }
            else if (this.welcomeController.getVoiceConnectionState() != 1 && !needsSetup && !needsLogin) {
                this.checkAccountState();
            }
            else {
                if (CarrierNameResolver.getCarrierName() == null) {
                    if (!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                        DialogLauncher.launch(this, 1337);
                        return;
                    }
                    final String mailAddress = AccountStore2.getInstance().getMailAddress();
                    if (mailAddress == null || mailAddress.isEmpty()) {
                        DialogLauncher.launch(this, 10707);
                        return;
                    }
                }
                if (!needsSetup && !needsLogin) {
                    this.routeIntent();
                }
                else {
                    this.applyTypeOverride(1);
                }
            }
        }
    }

    // Notes whether this app's own task already runs more than one activity.
    private final void updateOtherAppOnTop() {
        try {
            // When eulaSkipped is set, the previous value is kept. Otherwise the value is reset
            // and measured only for the task switch route, so every other route leaves it false.
            if (!this.eulaSkipped) {
                this.otherAppOnTop = false;
                if (ROUTE_TASK_SWITCH.equals(this.getIntent().getStringExtra(EXTRA_ROUTE))) {
                    final ActivityManager activityManager = (ActivityManager) this.getSystemService(StringTable.valueOf("", 117));
                    if (activityManager != null) {
                        final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
                        if (runningTasks != null) {
                            for (final ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                                if (runningTaskInfo.topActivity != null && this.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                                    if (runningTaskInfo.numRunning > 1 && runningTaskInfo.numActivities > 1) {
                                        this.otherAppOnTop = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            this.logger.debug(StringTable.valueOf("", 385), ex);
        }
    }

    /**
     * Shows dialog 10182 with a single storage choice. The title carries the controller's
     * getExpireTime value formatted by formatSize, and the item shows the free space of location
     * 0. ids holds the item's string resource id as text, parallel to items, so onItemSelected2
     * can map the chosen position back to a resource.
     */
    private final void showDestinationSelect() {
        try {
            final long n = this.welcomeController.getExpireTime();
            final long freeSpace = ConnectionState.getFreeSpace(0);
            final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10182, this.getResources());
            final ArrayList<String> list = new ArrayList<String>();
            dialogInfo.title = this.getString(R.string.alert_dialog_select_destination, StringUtil.formatSize(n));
            dialogInfo.ids = new ArrayList<String>();
            list.add(this.getString(R.string.alert_dialog_select_destination_ms, StringUtil.formatSize(freeSpace)));
            dialogInfo.ids.add(Integer.toString(R.string.alert_dialog_select_destination_ms));
            dialogInfo.items = list.toArray(new String[0]);
            this.dialogTask = DialogLauncher.launchInfo(this, dialogInfo);
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Lists whichever cards exist, with path and free space: the internal card as id 2 and the
     * external card as id 3. The chosen id travels on: dialog 10201 calls showErrorDialog(id,
     * true), the positive result of its 10227 dialog calls showErrorDialog(id, false), and the
     * positive result of the 10066 dialog calls applyStorageDestination(id). There, 2 means
     * INTERNAL_SD and 3 means EXTERNAL_SD. With neither card present, it logs and finishes.
     */
    private final void showDestinationChoices() {
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<String> list2 = new ArrayList<String>();
        if (ConnectionState.hasInternalStorage()) {
            final long freeSpace = ConnectionState.getFreeSpace(3);
            list.add(this.getString(R.string.alert_dialog_select_destination_internal_sd, ConnectionState.getInternalSdPath(), StringUtil.formatSize(freeSpace)));
            list2.add(Integer.toString(2));
        }
        if (ConnectionState.hasExternalStorage()) {
            final long freeSpace2 = ConnectionState.getFreeSpace(4);
            list.add(this.getString(R.string.alert_dialog_select_destination_external_sd, ConnectionState.getExternalSdPath(), StringUtil.formatSize(freeSpace2)));
            list2.add(Integer.toString(3));
        }
        if (list.size() != 0 && list2.size() != 0) {
            final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10201, this.getResources());
            dialogInfo.ids = list2;
            dialogInfo.items = list.toArray(new String[0]);
            DialogLauncher.launchInfo(this, dialogInfo);
        }
        else {
            this.logger.error(StringTable.valueOf("", 6));
            this.finish();
        }
    }

    /**
     * When push state is 1 and the channel is READY, it enables the service and logs in. A failed
     * login disables the service again; a success marks setup complete and calls launchMain. A
     * channel not yet READY shows the setup screen, or the folder screen during a cloudset sync.
     * Any other push state calls launchMain without logging in.
     */
    private final void startSetupFlow() {
        try {
            if (this.welcomeController.getPushConnectionState() == 1) {
                accountReady = false;
                if (ChannelManager.getInstance().getConnectionState() == MailFolderType.ConnectionStatus.READY) {
                    accountReady = true;
                    this.welcomeController.setServiceEnabled(true);
                    if (!this.loginAccount()) {
                        accountReady = false;
                        this.welcomeController.setServiceEnabled(false);
                    }
                    else {
                        this.markSetupComplete();
                        this.launchMain();
                    }
                }
                else {
                    this.applyTypeOverride(2);
                }
            }
            else {
                this.launchMain();
            }
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Sets needsSetup and needsLogin from the first rule that matches. A carrier account address
     * with a logged-in session sets setup, and sets login unless the carrier account is verified.
     * A logged-in session alone sets both. A stored account name that differs from AppContext's
     * sets setup only. Carrier mode other than 1 takes the status query's answer when the carrier
     * app is installed, else sets both or neither by requiresReset. Carrier mode 1 sets setup when
     * the account is not ready and login when the mailbox type is DEFAULT.
     */
    private final void updateNetworkState(final NetworkState.Status status) {
        final boolean b = AccountStore2.getInstance().getCarrierMode() == 1;
        final String accountName = AccountManager2.getInstance().getAccountName();
        final boolean b2 = !AppContext.getAccountName().equals(accountName);
        if (new CarrierAccount(AppContext.getContext()).getAddress() != null && AccountManager2.getInstance().isLoggedIn()) {
            this.logger.debug(StringTable.valueOf("", 4));
            needsSetup = true;
            if (!new CarrierAccount(AppContext.getContext()).isVerified()) {
                needsLogin = true;
            }
            else {
                needsLogin = false;
            }
        }
        else if (AccountManager2.getInstance().isLoggedIn()) {
            this.logger.debug(StringTable.valueOf("", 3));
            needsSetup = true;
            needsLogin = true;
        }
        else if (b2) {
            this.logger.debug(StringLookup.lastIndexOf(69, ""));
            needsSetup = true;
            needsLogin = false;
        }
        else if (!b) {
            this.logger.debug(StringTable.valueOf("", -41));
            if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
                needsSetup = NetworkState.requiresSetup(status);
                needsLogin = NetworkState.requiresLogin(status);
            }
            else if (NetworkState.requiresReset()) {
                needsSetup = true;
                needsLogin = true;
            }
            else {
                needsSetup = false;
                needsLogin = false;
            }
        }
        else {
            this.logger.debug(StringLookup.lastIndexOf(8, ""));
            // Example: carrier mode 1, account ready, mailbox type DEFAULT gives setup false and
            // login true, so proceedWithLaunch ends at the main screen.
            needsSetup = !AccountManager2.getInstance().isReady();
            needsLogin = AccountManager2.getInstance().getMailboxType() == MailboxType2.DEFAULT.getValue();
        }
        this.logger.debug(StringTable.valueOf("", 2709) + needsSetup);
        this.logger.debug(StringLookup.lastIndexOf(72, "") + needsLogin);
    }

    /**
     * When the migration prefs are pending, it drops any held target and lets the subclass handle
     * the migration. A true return sets migrationDone and skipRouting and stops here, so the
     * subclass owns the flow. Otherwise, or when the subclass returns false, the session is
     * initialized.
     */
    private final void launchMain() {
        try {
            if (AppPrefs.getInstance().isPending()) {
                this.pendingIntent = null;
                if (this.handlePendingMigration()) {
                    migrationDone = true;
                    skipRouting = true;
                    return;
                }
            }
            this.initializeSession();
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Connects a session when there is none, using the stored session name or a fixed fallback
     * name; a failure shows dialog 11001 and stops. An existing session is only reported to the
     * notification manager.
     */
    private final void initializeSession() {
        final AccountManager3 requireInstance = AccountManager3.requireInstance();
        if (requireInstance.currentSession() == null) {
            final Context applicationContext = CarrierMailApplication.getAppInstance().getApplicationContext();
            final String sessionName = AccountStore2.getInstance().getSessionName();
            final String s = sessionName == null ? StringLookup.lastIndexOf(62, "") : sessionName;
            try {
                requireInstance.connectAccount(applicationContext, s, AccountStore.AccountState.DEFAULT, false);
                MailNotificationManager.getInstance().onSessionChanged(requireInstance.currentSession());
            }
            catch (MessageFormatException ex) {
                this.logger.error(StringLookup.lastIndexOf(3, ""));
                this.progressDialog = DialogLauncher.launch(this, 11001);
                return;
            }
            catch (AuthException3 ex2) {
                this.logger.error(StringTable.valueOf("", 5));
                this.progressDialog = DialogLauncher.launch(this, 11001);
                return;
            }
        }
        else {
            MailNotificationManager.getInstance().onSessionChanged(requireInstance.currentSession());
        }
        // An inactive subscription starts the 10004 check dialog once, guarded by retryTask, and
        // its neutral result picks the next dialog. An active subscription fetches the license
        // state and finishes setup.
        if (!this.welcomeController.isSubscriptionActive()) {
            if (this.retryTask == null) {
                this.retryTask = new DirectCheckRunner(this.welcomeController);
                DialogLauncher.launchWithTask(this, 10004, this.retryTask);
            }
        }
        else {
            LicenseServerController.fetchLicenseState(null);
            this.finishSetup();
        }
    }

    /**
     * Shows the folder screen when AssetTextReader reports the session inactive, otherwise routes
     * the intent. init and the analytics event run after either choice.
     */
    private final void finishSetup() {
        try {
            final AssetTextReader assetTextReader = new AssetTextReader();
            if (assetTextReader.isSessionInactive(this)) {
                this.applyTypeOverride(3);
            }
            else {
                this.routeIntent();
            }
            assetTextReader.init();
            Analytics.getInstance().recordEvent(Analytics.Event.SETUP_COMPLETED, true);
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Looks the key up in store 0's handler registry, then in store 1's when the first gave null
     * or failed. Each failure is logged and the lookup goes on. Returns null for an empty or null
     * key, or when neither store resolves it.
     */
    private final String resolveAddress(final String s) {
        String resolved = null;
        if (!TextUtils.isEmpty(s)) {
            final MailStore4 provider = CarrierMailHelper.getStore(0);
            if (provider != null) {
                final HandlerRegistry registry = provider.getHandlerRegistry();
                try {
                    resolved = registry.getValue(s);
                }
                catch (MailException10 ex) {
                    this.logger.error(StringLookup.lastIndexOf(119, "") + ex.toString());
                }
                catch (MessageFormatException ex) {
                    this.logger.error(StringLookup.lastIndexOf(2107, "") + ex.toString());
                }
            }
            if (resolved == null) {
                final MailStore4 provider2 = CarrierMailHelper.getStore(1);
                if (provider2 != null) {
                    final HandlerRegistry registry2 = provider2.getHandlerRegistry();
                    try {
                        resolved = registry2.getValue(s);
                    }
                    catch (MailException10 ex2) {
                        this.logger.error(StringTable.valueOf("", 3) + ex2.toString());
                    }
                    catch (MessageFormatException ex2) {
                        this.logger.error(StringTable.valueOf("", -13) + ex2.toString());
                    }
                }
            }
        }
        return resolved;
    }

    /**
     * Builds the intent for the screen the launch asked for and starts it. The incoming action
     * picks a builder, and a null result falls back to the list screen. Some paths stop early: a
     * restricted launch, a failed deep link or a failed editing check finishes; an invalid launch
     * request waits on dialog 10405; missing attachments are loaded first and call back in; an
     * open migration prompt holds the target in pendingIntent.
     */
    public void routeIntent() {
        AccountStore2.getInstance().setLaunchStep(0);
        // Pending migration prefs are marked shown and skipRouting keeps its value. Otherwise
        // skipRouting is cleared, so the migration prompts further down can run.
        if (AppPrefs.getInstance().isPending()) {
            AppPrefs.getInstance().markShown();
        }
        else {
            skipRouting = false;
        }
        Intent intent = this.getIntent();
        Intent intent2;
        // A missing intent is replaced by an empty one and ends at the list screen.
        if (intent == null) {
            intent = new Intent();
            intent2 = null;
        }
        else {
            String action = intent.getAction();
            if (action == null) {
                intent2 = null;
            }
            else {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    // EXTRA_ORIGINAL_ACTION is the action saved by the EULA relaunch below. If the
                    // app is no longer suspended, the default list intent is used. If it is still
                    // suspended, the saved action is restored, the extra and flags are cleared and
                    // the suspended flag is reset, so dispatch continues on the original action.
                    final String originalAction = extras.getString(EXTRA_ORIGINAL_ACTION, null);
                    final boolean eulaRequired = extras.getBoolean(EXTRA_EULA_REQUIRED, false);
                    if (originalAction != null) {
                        if (!((CarrierMailApplication) this.getApplication()).isSuspended()) {
                            intent = this.buildDefaultIntent(intent);
                            intent2 = null;
                        }
                        else {
                            intent.setAction(originalAction);
                            intent.removeExtra(EXTRA_ORIGINAL_ACTION);
                            intent.setFlags(0);
                            ((CarrierMailApplication) this.getApplication()).setSuspended(false);
                            action = originalAction;
                            intent2 = null;
                        }
                    }
                    else if (eulaRequired || extras.getString(EXTRA_ROUTE) != null || extras.getString(EXTRA_ACTION) != null) {
                        final String route = extras.getString(EXTRA_ROUTE);
                        // While launches are restricted, only the exempt route goes on, and the
                        // three mail routes only when the restriction allows mail routes. Anything
                        // else finishes and brings the EulaViewer task forward.
                        if (LaunchRestriction.isRestricted() && !ROUTE_EULA_EXEMPT.equals(route)) {
                            if (!ROUTE_MAIL.equals(route) && !ROUTE_MAIL_PRIMARY.equals(route) && !ROUTE_MAIL_SECONDARY.equals(route) || !LaunchRestriction.allowsMailRoutes()) {
                                this.finish();
                                this.bringEulaToFront();
                                return;
                            }
                            intent2 = null;
                        }
                        else if (eulaRequired) {
                            // Relaunches through the EulaViewer in a fresh task; 268468224 is
                            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. The original
                            // action rides along as EXTRA_ORIGINAL_ACTION and the app is marked
                            // suspended; the branch above uses both to restore that action on the
                            // next pass. relaunchPending makes this screen finish.
                            intent2 = new Intent(intent);
                            intent2.setClassName(this, EulaViewer.class.getName());
                            intent2.setFlags(268468224);
                            intent2.putExtra(EXTRA_ORIGINAL_ACTION, action);
                            action = StringLookup.lastIndexOf(-2, "");
                            intent2.setAction(action);
                            intent2.addCategory(StringTable.valueOf("", 5));
                            intent2.removeExtra(EXTRA_EULA_REQUIRED);
                            this.relaunchPending = true;
                            ((CarrierMailApplication) this.getApplication()).setSuspended(true);
                        }
                        else {
                            intent2 = null;
                        }
                    }
                    else {
                        intent2 = null;
                    }
                }
                else {
                    intent2 = null;
                }
                // Fixed actions choose the builder. A failed deep link finishes. A null launch
                // intent returns without finishing, because buildLaunchIntent has already shown
                // dialog 10405, whose positive result opens the mail editor.
                if (StringLookup.lastIndexOf(2583, "").equals(action)) {
                    intent2 = this.buildDeepLinkIntent(intent);
                    if (intent2 == null) {
                        this.finish();
                        return;
                    }
                }
                else if (StringLookup.lastIndexOf(112, "").equals(action)) {
                    intent2 = this.buildLaunchIntent(intent);
                    if (intent2 == null) {
                        return;
                    }
                }
                else if (StringLookup.lastIndexOf(549, "").equals(action)) {
                    intent2 = this.buildWelcomeIntent(intent);
                }
                else if (!StringLookup.lastIndexOf(182, "").equals(action) && !StringLookup.lastIndexOf(-14, "").equals(action)) {
                    if (StringLookup.lastIndexOf(1375, "").equals(action)) {
                        // On the first pass it loads the attachments and returns; the load
                        // callback calls this method again with them set.
                        if (this.attachments == null) {
                            this.loadAttachments();
                            return;
                        }
                        intent2 = this.buildAttachmentIntent(intent);
                    }
                    else if (AttachmentHelper.isExpectedValue(action)) {
                        // For actions that AttachmentHelper expects, mail editing must be idle and
                        // a path present; otherwise this screen finishes.
                        if (!this.checkEditingState(intent)) {
                            this.finish();
                            return;
                        }
                        intent2 = this.buildMimeIntent(intent);
                    }
                }
                else {
                    intent2 = this.buildNotifyIntent(intent);
                }
            }
        }
        // Any path that built nothing, including an unknown action, ends at the list screen.
        if (intent2 == null) {
            intent2 = this.buildListIntent(intent);
        }
        // Carries FLAG_ACTIVITY_NO_USER_ACTION over to the target, which keeps onUserLeaveHint
        // from firing for that launch; without the flag, a click throttle check is scheduled
        // instead.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0x0) {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        else {
            ClickThrottle.scheduleCheck();
        }
        // From here on the screen counts as routed, and a later onResume finishes it unless
        // migrationDone is set.
        this.launchState = 4;
        // When the route replaces this screen, it is finished before the target is started.
        if (this.relaunchPending) {
            this.relaunchPending = false;
            this.finish();
        }
        AccountStore2.getInstance().clearPending();
        // Unless the tail of the target's class name equals one of two fixed names, or skipRouting
        // is set, the migration prefs are checked before the target starts.
        final String className = intent2.getComponent().getClassName();
        final String substring = className.substring(className.lastIndexOf("") + 1);
        final String valueOf = StringTable.valueOf("", 25);
        final String lastIndexOf = StringLookup.lastIndexOf(4, "");
        if (!substring.equals(valueOf) && !substring.equals(lastIndexOf) && !skipRouting) {
            // The target is kept in pendingIntent. Enabled and synced prefs show dialog 10628 and
            // set the pending flag; synced but not enabled prefs show 10627. Both set
            // migrationDone so the open dialog survives onResume and onUserLeaveHint. Their
            // positive results open the version link, a negative 10627 starts pendingIntent, and a
            // negative 10628 or a dismissed 10627 calls openEulaViewer.
            this.pendingIntent = intent2;
            final boolean enabled = AppPrefs.getInstance().isEnabled();
            final boolean synced = AppPrefs.getInstance().isSynced();
            if (enabled && synced) {
                DialogLauncher.launch(this, 10628);
                AppPrefs.getInstance().setPendingFlag(true);
                migrationDone = true;
                return;
            }
            if (!enabled && synced) {
                DialogLauncher.launch(this, 10627);
                migrationDone = true;
                return;
            }
        }
        // Syncs a pending account, starts the target, then finishes the previous welcome activity
        // if there is one.
        this.syncPendingAccount();
        this.startActivity(intent2);
        if (previousActivity != null) {
            previousActivity.finish();
            previousActivity = null;
        }
    }

    /**
     * Stores the migration step. Step 6 requests a reset and starts the stats run. Step 5 shows
     * the database error dialog 10229 with the current error's title and message. The dialog
     * results loop: a positive 10229 asks to confirm deletion (10231), a negative one asks to
     * retry (10230). A positive 10231 goes to step 6, a negative one to step 5 and back to 10229.
     */
    private final void setMigrationStep(final int n) {
        CarrierMailStore.getInstance().setPrefIntC(n);
        if (n == 6) {
            CarrierMailStore.getInstance().requestReset();
            CarrierMailStore.getInstance().startStats(this);
        }
        if (n == 5) {
            final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10229, this.getResources());
            final DbStatus.DbError error = CarrierMailStore.getInstance().getStateDetail();
            dialogInfo.title = this.getString(error.getTitleRes());
            dialogInfo.message = error.getMessage(this);
            DialogLauncher.launchInfo(this, dialogInfo);
        }
    }

    /**
     * Shows dialog 10202 when the option's bit is not set in selectedFlags. Otherwise it records
     * the option as the error code and shows 10227 (first pass, b true) or 10066 (final
     * confirmation). Each carries the option as its single id, so the result handlers know which
     * option was chosen.
     */
    private final void showErrorDialog(final int n, final boolean b) {
        if (!this.isFeatureEnabled(n)) {
            this.dialogTask = DialogLauncher.launch(this, 10202);
        }
        else {
            AccountStore2.getInstance().setErrorCode(n);
            DialogInfo dialogInfo;
            if (b) {
                dialogInfo = CarrierMailCodes.createDialogInfo(10227, this.getResources());
            }
            else {
                dialogInfo = CarrierMailCodes.createDialogInfo(10066, this.getResources());
            }
            dialogInfo.ids = new ArrayList<String>();
            dialogInfo.ids.add(Integer.toString(n));
            this.dialogTask = DialogLauncher.launchInfo(this, dialogInfo);
        }
    }

    /**
     * Switches the session's storage to the internal card (2) or the external card (3). A failed
     * switch opens the error screen with code 1387 and stops. Any other value, such as 1 from the
     * main storage choice, skips the switch. The controller then gets the mode, the license state
     * is fetched and setup finishes.
     */
    private final void applyStorageDestination(final int destination) {
        if (destination == 2 || destination == 3) {
            try {
                final AccountManager3 requireInstance = AccountManager3.requireInstance();
                final Context applicationContext = CarrierMailApplication.getAppInstance().getApplicationContext();
                final AccountStore.AccountState mode = destination == 2 ? AccountStore.AccountState.INTERNAL_SD : AccountStore.AccountState.EXTERNAL_SD;
                requireInstance.switchAccount(applicationContext, requireInstance.currentSession(), mode);
            }
            catch (IOException ex) {
                this.logger.error(StringLookup.lastIndexOf(5, "") + ex.toString());
                this.openErrorActivity(1387);
                return;
            }
            catch (AuthException3 ex) {
                this.logger.error(StringTable.valueOf("", 12) + ex.toString());
                this.openErrorActivity(1387);
                return;
            }
            catch (RuntimeException ex) {
                this.logger.error(StringLookup.lastIndexOf(106, "") + ex.toString());
                this.openErrorActivity(1387);
                return;
            }
        }
        this.welcomeController.applyAccountMode(destination);
        LicenseServerController.fetchLicenseState(null);
        this.finishSetup();
    }

    /**
     * Stores the step, then shows the retry question for 2 (dialog 10230) or the delete
     * confirmation for 1 (10231); other values are only stored. A positive 10230 sets step 3 and
     * calls launchMain; a negative one sets step 4.
     */
    private final void showMigrationRetryPrompt(final int prefIntC) {
        try {
            CarrierMailStore.getInstance().setPrefIntC(prefIntC);
            if (prefIntC == 2) {
                final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10230, this.getResources());
                dialogInfo.title = this.getString(R.string.alert_title_datamigrate_retry_choice);
                dialogInfo.message = this.getString(R.string.alert_dialog_abort_migration_retry_choice_message);
                DialogLauncher.launchInfo(this, dialogInfo);
            }
            else if (prefIntC == 1) {
                final DialogInfo dialogInfo2 = CarrierMailCodes.createDialogInfo(10231, this.getResources());
                dialogInfo2.title = this.getString(R.string.alert_title_datamigrate_confirm_delete);
                dialogInfo2.message = this.getString(R.string.alert_dialog_abort_migration_confirm_delete_message);
                DialogLauncher.launchInfo(this, dialogInfo2);
            }
        }
        catch (ProtectionException ex) {}
    }

    /**
     * Shared handler for dialog results that no callback handled itself. Tags 10183, 10182, 10202,
     * 10066, 11001 and 10628 call openEulaViewer. Tags 10485, 10201 and 10227 go back to the
     * storage choice. Tags 10541 and 10645 open the status activity, and 10657 reruns
     * checkAccountState. Any other tag except 10702 finishes the screen while it is not yet
     * routed. progressDialog is cleared whatever the tag.
     */
    private final void handleDialogResult(final String s, final Bundle bundle) {
        try {
            if (s.equals(Integer.toString(10657))) {
                this.checkAccountState();
            }
            else if (s.equals(Integer.toString(10183))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(10182))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(10485))) {
                this.showDestinationSelect();
            }
            else if (s.equals(Integer.toString(10202))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(10201))) {
                this.showDestinationSelect();
            }
            else if (s.equals(Integer.toString(10227))) {
                this.showDestinationSelect();
            }
            else if (s.equals(Integer.toString(10541))) {
                CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.SERVICE_ERROR);
            }
            else if (s.equals(Integer.toString(10645))) {
                CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.SERVICE_ERROR);
            }
            else if (s.equals(Integer.toString(10066))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(11001))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(10627))) {
                // The user kept the migration off. It stays disabled, and the held target is
                // started, or the session is initialized when nothing was held.
                migrationDone = false;
                AppPrefs.getInstance().setEnabled(false);
                if (this.pendingIntent == null) {
                    this.initializeSession();
                }
                else {
                    this.syncPendingAccount();
                    this.startActivity(this.pendingIntent);
                }
            }
            else if (s.equals(Integer.toString(10628))) {
                migrationDone = false;
                this.openEulaViewer();
            }
            else if (!s.equals(Integer.toString(10702)) && this.launchState == 1) {
                this.finish();
            }
            this.progressDialog = null;
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onCreate(final Bundle bundle) {
        try {
            this.logger.printMethodLifeCycle(StringTable.valueOf("", 1755));
            super.onCreate(bundle);
            // The default result 10001 is set first; onUserLeaveHint changes it to 10003.
            this.setResult(10001);
            final CarrierMailApplication carrierMailApplication = (CarrierMailApplication) this.getApplication();
            // With other activities registered, eulaSkipped depends on the first one's intent
            // action and on this intent's action; with none registered, on this intent's action
            // alone. The cast requires the first registered activity to be an
            // AbstractWelcomeActivity.
            if (carrierMailApplication.getActivities().size() > 0) {
                final Intent intent = ((AbstractWelcomeActivity) carrierMailApplication.getActivities().get(0)).getIntent();
                if (intent != null && !StringTable.valueOf("", 6).equals(intent.getAction())
                        && !StringLookup.lastIndexOf(214, "").equals(this.getIntent().getAction())) {
                    this.eulaSkipped = true;
                }
            }
            else if (!StringLookup.lastIndexOf(555, "").equals(this.getIntent().getAction())) {
                this.eulaSkipped = true;
            }
            // Registered before updateOtherAppOnTop runs, and unregistered in onDestroy.
            carrierMailApplication.registerActivity(this);
            this.updateOtherAppOnTop();
            // This action marks the app suspended, which makes the route builders use their own
            // target screens instead of the default list.
            if (StringLookup.lastIndexOf(1007, "").equals(this.getIntent().getAction())) {
                ((CarrierMailApplication) this.getApplication()).setSuspended(true);
            }
            // A launch with EXTRA_FINISH_ONLY, such as the one from openEulaViewer, finishes at
            // once without building controllers.
            if (this.getIntent().getBooleanExtra(EXTRA_FINISH_ONLY, false)) {
                this.finish();
            }
            else {
                // Existing controllers are kept.
                if (this.welcomeController == null) {
                    this.welcomeController = new CarrierMailManager(this);
                }
                if (this.syncController == null) {
                    this.syncController = new FolderLoader(this.handler, 0);
                }
                // Restores what onSaveInstanceState stored; restoredFlag defaults to true and
                // launchState to 1 when their keys are absent.
                if (bundle != null) {
                    this.restoredFlag = bundle.getBoolean(STATE_RESTORED_FLAG, true);
                    this.restoredSkip = bundle.getBoolean(STATE_RESTORED_SKIP, false);
                    this.launchState = bundle.getInt(STATE_LAUNCH_STATE, 1);
                }
            }
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onDestroy() {
        // Releases both controllers and nulls them, so a late call sees null and getPendingStatus
        // then reports 1.
        this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(133, ""));
        super.onDestroy();
        if (this.welcomeController != null) {
            this.welcomeController.release();
            this.welcomeController = null;
        }
        if (this.syncController != null) {
            this.syncController.release();
            this.syncController = null;
        }
        ((CarrierMailApplication) this.getApplication()).unregisterActivity(this);
    }

    @Override
    public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
        boolean onKeyUp = true;
        try {
            // Key code 4 is KEYCODE_BACK. It turns the service off when data state is 2 and push
            // state is 1, finishes and consumes the key. Code 82, KEYCODE_MENU, shows an
            // unsupported toast and then goes to the platform handler like any other key.
            switch (n) {
                case 4: {
                    if (this.welcomeController != null && this.welcomeController.getDataConnectionState() == 2 && this.welcomeController.getPushConnectionState() == 1) {
                        this.welcomeController.setServiceEnabled(false);
                    }
                    this.finish();
                    return onKeyUp;
                }
                case 82: {
                    ToastUtil.showResource(R.string.menukey_notsupported, 0);
                    break;
                }
                default:
                    break;
            }
            onKeyUp = super.onKeyUp(n, keyEvent);
        }
        catch (ProtectionException ex) {
            onKeyUp = false;
        }
        return onKeyUp;
    }

    @Override
    public void onPause() {
        this.logger.printMethodLifeCycle(StringTable.valueOf("", 3));
        super.onPause();
        // From here on, dialog callbacks are queued, and an open error dialog is dismissed.
        this.resumed = false;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onRestart() {
        try {
            this.logger.printMethodLifeCycle(StringTable.valueOf("", 31));
            super.onRestart();
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onRestoreInstanceState(final Bundle bundle) {
        try {
            super.onRestoreInstanceState(bundle);
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onResume() {
        this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(1711, ""));
        super.onResume();
        // Order matters. A finish-only launch ends; an already routed screen finishes unless a
        // migration prompt is open; a disallowed mode shows dialog 11001; state 3 routes again;
        // the first remaining resume starts the checks; later resumes replay a held dialog result.
        this.resumed = true;
        if (this.getIntent().getBooleanExtra(EXTRA_FINISH_ONLY, false)) {
            this.finish();
        }
        else if (this.launchState == 4) {
            if (!migrationDone) {
                this.finish();
            }
        }
        else if (!this.isModeAllowed()) {
            this.progressDialog = DialogLauncher.launch(this, 11001);
        }
        else if (this.launchState == 3) {
            this.routeIntent();
        }
        else if (!this.started) {
            this.started = true;
            // With the carrier app installed, the status check runs in an AsyncTask and its result
            // is handled on the main thread; without the app, the check runs here directly.
            if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
                new AsyncTask() {
                    @Override
                    public Object doInBackground(final Object[] params) {
                        Integer value = null;
                        try {
                            value = this.doCheck((Void[]) params);
                        }
                        catch (ProtectionException ex) {}
                        return value;
                    }

                    @Override
                    public void onPostExecute(final Object result) {
                        try {
                            this.handleResult((Integer) result);
                        }
                        catch (ProtectionException ex) {}
                    }

                    public Integer doCheck(final Void... array) {
                        Integer value = null;
                        try {
                            AbstractWelcomeActivity.this.logger.debug(StringTable.valueOf("", 135));
                            value = AbstractWelcomeActivity.runEulaCheck(AbstractWelcomeActivity.this);
                        }
                        catch (ProtectionException ex) {}
                        return value;
                    }

                    public void handleResult(final Integer n) {
                        // Result 2 stops the launch; 1 means a dialog was shown and 0 means none
                        // was.
                        if (n.intValue() != 2) {
                            final boolean dialogShown = n.intValue() != 0;
                            AbstractWelcomeActivity.runProceedWithLaunch(AbstractWelcomeActivity.this, dialogShown);
                        }
                    }
                }.execute(new Void[0]);
            }
            else {
                final int checkEulaState = this.checkEulaState();
                // Same rule as the task's result step: 2 stops, and any other value goes on with
                // dialogShown set when it is nonzero.
                if (checkEulaState != 2) {
                    this.proceedWithLaunch(checkEulaState != 0);
                }
            }
        }
        else {
            this.dispatchPending();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
            // Saves the three values that onCreate restores.
            bundle.putBoolean(STATE_RESTORED_FLAG, this.restoredFlag);
            bundle.putBoolean(STATE_RESTORED_SKIP, this.restoredSkip);
            bundle.putInt(STATE_LAUNCH_STATE, this.launchState);
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onStart() {
        try {
            this.logger.printMethodLifeCycle(StringTable.valueOf("", 4));
            super.onStart();
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onStop() {
        try {
            this.logger.printMethodLifeCycle(StringLookup.lastIndexOf(100, ""));
            super.onStop();
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onUserLeaveHint() {
        this.logger.printMethodExit(StringLookup.lastIndexOf(-95, ""));
        // Acts only before routing. It clears the pending id and turns the service off under the
        // same condition as the back key. Unless a migration prompt or update notice is shown, it
        // also stores the open dialog's tag as the pending id, sets result 10003 and finishes.
        if (this.launchState == 1) {
            final AccountStore2 accountStore = AccountStore2.getInstance();
            accountStore.setPendingId(-1);
            if (this.welcomeController != null && this.welcomeController.getDataConnectionState() == 2 && this.welcomeController.getPushConnectionState() == 1) {
                this.welcomeController.setServiceEnabled(false);
            }
            if (!migrationDone && !updateShown) {
                if (this.dialogTask != null) {
                    accountStore.setPendingId(Integer.parseInt(this.dialogTask.getTag()));
                    this.dialogTask = null;
                }
                this.setResult(10003);
                this.finish();
            }
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onPositiveClick(final String s, final Bundle bundle) {
        // While paused, the click is queued, or logged and dropped if the checks have not started.
        // When resumed, each known tag has its own step and the rest go to handleDialogResult.
        // Afterwards the pending id, dialogTask and progressDialog are cleared.
        if (!this.resumed) {
            if (this.started) {
                this.pendingAction = new PendingAction(1, s, bundle);
            }
            else {
                this.logger.warn(StringTable.valueOf("", 1485) + s);
            }
        }
        else {
            if (s.equals(Integer.toString(10026))) {
                // The transfer listener is removed before handleDialogResult, which may finish the
                // screen.
                this.syncController.setTransferListener((TransferListener2) null);
                this.handleDialogResult(s, bundle);
                Analytics.getInstance().sendEvent(Analytics.Event.TRANSFER_STOPPED);
            }
            else if (s.equals(Integer.toString(10066))) {
                // The single id carried by dialog 10066 is the storage option chosen earlier. A
                // non-numeric id is logged and nothing else happens.
                final ArrayList<String> stringArrayList = bundle.getStringArrayList(StringLookup.lastIndexOf(4, ""));
                if (stringArrayList != null) {
                    try {
                        this.applyStorageDestination(Integer.parseInt(stringArrayList.get(0)));
                    }
                    catch (NumberFormatException ex) {
                        this.logger.warn(StringTable.valueOf("", 6) + stringArrayList.get(0) + "", ex);
                    }
                }
            }
            else if (s.equals(Integer.toString(10227))) {
                // Second confirmation step: the same id goes on to the final 10066 dialog.
                final ArrayList<String> stringArrayList2 = bundle.getStringArrayList(StringTable.valueOf("", 1));
                if (stringArrayList2 != null) {
                    try {
                        this.showErrorDialog(Integer.parseInt(stringArrayList2.get(0)), false);
                    }
                    catch (NumberFormatException ex2) {
                        this.logger.warn(StringTable.valueOf("", 3) + stringArrayList2.get(0) + "", ex2);
                    }
                }
            }
            else if (s.equals(Integer.toString(10405))) {
                // Opens the mail editor in place of the rejected launch request and marks the
                // screen as routed.
                final Intent intent = new Intent(StringTable.valueOf("", 24));
                intent.setClassName(this, MailEditActivity.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(StringLookup.lastIndexOf(1435, ""), StringTable.valueOf("", 63));
                intent.putExtra(EXTRA_FROM_WELCOME, true);
                this.syncPendingAccount();
                this.launchState = 4;
                this.startActivity(intent);
            }
            else if (s.equals(Integer.toString(10229))) {
                this.showMigrationRetryPrompt(1);
            }
            else if (s.equals(Integer.toString(10230))) {
                CarrierMailStore.getInstance().setPrefIntC(3);
                this.launchMain();
            }
            else if (s.equals(Integer.toString(10231))) {
                this.setMigrationStep(6);
                this.handleDialogResult(s, bundle);
            }
            else if (s.equals(Integer.toString(10645))) {
                // Status dialogs 10645 and 10541 start dialog 2003, which runs an ActivityTask for
                // that code.
                DialogLauncher.launchWithTask(this, 2003, new ActivityTask(10645, this));
            }
            else if (s.equals(Integer.toString(10541))) {
                DialogLauncher.launchWithTask(this, 2003, new ActivityTask(10541, this));
            }
            else if (s.equals(Integer.toString(10627)) || s.equals(Integer.toString(10628))) {
                this.openVersionLink();
            }
            else if (s.equals(Integer.toString(10702))) {
                // Confirms the agreement on the fragment in the content view. The cast requires
                // both fragment types to be BaseAssentDialogFragment.
                final Fragment fragmentById = this.getFragmentManager().findFragmentById(android.R.id.content);
                if (fragmentById instanceof AssentDialogFragment || fragmentById instanceof AgreementFragment) {
                    ((BaseAssentDialogFragment) fragmentById).confirmAgreement();
                    this.resultPending = true;
                }
            }
            else if (s.equals(Integer.toString(2337))) {
                this.openEulaViewer();
            }
            else if (s.equals(Integer.toString(11707))) {
                this.openEulaViewer();
            }
            else {
                this.handleDialogResult(s, bundle);
            }
            AccountStore2.getInstance().setPendingId(-1);
            this.dialogTask = null;
            this.progressDialog = null;
        }
    }

    @Override
    public void onNegativeClick(final String s, final Bundle bundle) {
        try {
            // Queued while paused, like the positive click. The migration tags step the migration,
            // and other tags go to handleDialogResult. A negative 10182 also clears the pending
            // id.
            if (!this.resumed) {
                if (this.started) {
                    this.pendingAction = new PendingAction(2, s, bundle);
                }
                else {
                    this.logger.warn(StringLookup.lastIndexOf(-31, "") + s);
                }
            }
            else {
                if (s.equals(Integer.toString(10229))) {
                    this.showMigrationRetryPrompt(2);
                }
                else if (s.equals(Integer.toString(10230))) {
                    CarrierMailStore.getInstance().setPrefIntC(4);
                    this.handleDialogResult(s, bundle);
                }
                else if (s.equals(Integer.toString(10231))) {
                    this.setMigrationStep(5);
                }
                else {
                    this.handleDialogResult(s, bundle);
                }
                if (s.equals(Integer.toString(10182))) {
                    AccountStore2.getInstance().setPendingId(-1);
                }
            }
        }
        catch (ProtectionException ex) {}
    }

    @Override
    public void onDismissed(final String s, final Bundle bundle) {
        // Queued while paused. Dismissing 10627 disables the migration and calls openEulaViewer,
        // unlike a negative 10627, which starts the held target.
        if (!this.resumed) {
            if (this.started) {
                this.pendingAction = new PendingAction(3, s, bundle);
            }
            else {
                this.logger.warn(StringTable.valueOf("", 2035) + s);
            }
        }
        else {
            if (s.equals(Integer.toString(10627))) {
                migrationDone = false;
                AppPrefs.getInstance().setEnabled(false);
                this.openEulaViewer();
            }
            else {
                this.handleDialogResult(s, bundle);
            }
            if (s.equals(Integer.toString(10182))) {
                AccountStore2.getInstance().setPendingId(-1);
            }
        }
    }

    @Override
    public void onItemSelected2(final String s, final Bundle bundle) {
        // Queued while paused. For 10182, the chosen position indexes ids to get a string resource
        // id; for 10201, it indexes ids to get the storage id 2 or 3.
        if (!this.resumed) {
            if (this.started) {
                this.pendingAction = new PendingAction(4, s, bundle);
            }
            else {
                this.logger.warn(StringLookup.lastIndexOf(127, "") + s);
            }
        }
        else {
            if (s.equals(Integer.toString(10182))) {
                final int position = bundle.getInt(StringLookup.lastIndexOf(1519, ""));
                final ArrayList<String> stringArrayList = bundle.getStringArrayList(StringTable.valueOf("", 4));
                if (stringArrayList != null) {
                    try {
                        final int selected = Integer.parseInt(stringArrayList.get(position));
                        // Main storage goes to showErrorDialog with option 1. The SD choice needs
                        // a ready card; otherwise dialog 10485 is shown, and its result returns to
                        // the storage choice.
                        if (selected == R.string.alert_dialog_select_destination_ms) {
                            this.showErrorDialog(1, false);
                        }
                        else if (selected == R.string.alert_dialog_select_destination_sd) {
                            if (ConnectionState.isSdcardReady()) {
                                this.showDestinationChoices();
                            }
                            else {
                                DialogLauncher.launch(this, 10485);
                            }
                        }
                    }
                    catch (NumberFormatException ex) {
                        this.logger.warn(StringTable.valueOf("", 329) + s + "", ex);
                    }
                }
            }
            else if (s.equals(Integer.toString(10201))) {
                final int position2 = bundle.getInt(StringLookup.lastIndexOf(3, ""));
                final ArrayList<String> stringArrayList2 = bundle.getStringArrayList(StringLookup.lastIndexOf(4, ""));
                if (stringArrayList2 != null) {
                    try {
                        this.showErrorDialog(Integer.parseInt(stringArrayList2.get(position2)), true);
                    }
                    catch (NumberFormatException ex2) {
                        this.logger.warn(StringLookup.lastIndexOf(5, "") + s + "", ex2);
                    }
                }
            }
            this.progressDialog = null;
        }
    }

    /**
     * Custom actions need nothing here.
     */
    @Override
    public void onCustomAction(final String s, final Bundle bundle) {
    }

    @Override
    public void onNeutralClick(final String s, final Bundle bundle) {
        try {
            // Tags are parsed as numbers, and a non-numeric tag is logged and ignored. Only the
            // subscription check 10004 and the license state check 10009 act.
            final int code = Integer.parseInt(s);
            final int flags = bundle.getInt(StringTable.valueOf("", 78));
            switch (code) {
                case 10004: {
                    // The check is over, so initializeSession may start another one. A flags value
                    // of 16 shows the database error dialog. Otherwise the stored request code
                    // reshows 10066 with its pending option, or reshows 10202, and any other code
                    // starts again with showErrorDialog for option 1.
                    this.retryTask = null;
                    this.selectedFlags = flags;
                    if (this.selectedFlags == 16) {
                        final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10229, this.getResources());
                        final DbStatus.DbError error = CarrierMailStore.getInstance().getStateDetail();
                        dialogInfo.title = this.getString(error.getTitleRes());
                        dialogInfo.message = error.getMessage(this);
                        DialogLauncher.launchInfo(this, dialogInfo);
                        break;
                    }
                    final AccountStore2 instance = AccountStore2.getInstance();
                    final int requestCode = instance.getRequestCode();
                    if (requestCode == 10066) {
                        final int pendingExtra = instance.getPendingExtra();
                        final DialogInfo dialogInfo2 = CarrierMailCodes.createDialogInfo(10066, this.getResources());
                        dialogInfo2.ids = new ArrayList<String>();
                        dialogInfo2.ids.add(Integer.toString(pendingExtra));
                        this.dialogTask = DialogLauncher.launchInfo(this, dialogInfo2);
                        break;
                    }
                    if (requestCode == 10202) {
                        this.dialogTask = DialogLauncher.launch(this, 10202);
                        break;
                    }
                    this.showErrorDialog(1, false);
                    break;
                }
                case 10009: {
                    try {
                        // Pending fragment transactions are flushed, ignoring any runtime error,
                        // before the setup flow continues.
                        this.getFragmentManager().executePendingTransactions();
                    }
                    catch (RuntimeException ex) {}
                    this.startSetupFlow();
                    break;
                }
                default:
                    break;
            }
        }
        catch (NumberFormatException ex) {
            this.logger.warn(StringLookup.lastIndexOf(-54, "") + s + "", ex);
        }
    }

    /**
     * A launch that came from the EulaViewer (EXTRA_FROM_EULA) first tries the deep link and uses
     * it when it is non-null. Otherwise it targets MailListMPActivity with tab 2 when rotation is
     * supported, else FolderListActivity with tab 1 for layout type 1 and tab 2 for other types.
     * It works on a copy, so the given intent keeps its own action and class.
     */
    public Intent buildListIntent(final Intent intent) {
        Intent result;
        try {
            final Intent intent2 = new Intent(intent);
            if (this.getIntent().getBooleanExtra(EXTRA_FROM_EULA, false)) {
                result = this.buildDeepLinkIntent(intent);
                if (result != null) {
                    return result;
                }
            }
            int n = 2;
            String s;
            if (DisplayUtils.supportsRotation(this)) {
                s = MailListMPActivity.class.getName();
            }
            else {
                if (1 == new DeviceInfo2().getLayoutType()) {
                    n = 1;
                }
                s = FolderListActivity.class.getName();
            }
            intent2.setAction(StringTable.valueOf("", 6));
            intent2.putExtra(StringLookup.lastIndexOf(33, ""), n);
            intent2.setClassName(this, s);
            result = intent2;
        }
        catch (ProtectionException ex) {
            result = null;
        }
        return result;
    }

    /**
     * Priority order: a route extra goes to buildRouteIntent and an action extra to
     * buildActionIntent, either of which may return null. A message key opens MailDetailActivity
     * with the resolved address, which may be null. Anything else opens MailEditActivity with the
     * recipient and text extras copied. 335544320 is FLAG_ACTIVITY_NEW_TASK |
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public Intent buildDeepLinkIntent(final Intent intent) {
        try {
            final Intent intent2 = new Intent(intent);
            final Bundle extras = intent.getExtras();
            String s = null;
            String route = null;
            String action = null;
            if (extras != null) {
                s = extras.getString(StringTable.valueOf("", 4));
                route = extras.getString(EXTRA_ROUTE);
                action = extras.getString(EXTRA_ACTION);
            }
            if (route != null) {
                return this.buildRouteIntent(intent, extras, route);
            }
            if (action != null) {
                return this.buildActionIntent(intent, extras, action);
            }
            if (s != null) {
                final String resolveAddress = this.resolveAddress(s);
                intent2.putExtra(StringLookup.lastIndexOf(47, ""), resolveAddress);
                intent2.setClassName(this, MailDetailActivity.class.getName());
                intent2.putExtra(EXTRA_FROM_WELCOME, true);
            }
            else {
                intent2.setData(intent.getData());
                if (extras != null) {
                    intent2.putExtra(StringTable.valueOf("", 12), extras.getStringArray(StringTable.valueOf("", 2337)));
                    intent2.putExtra(StringTable.valueOf("", -111), extras.getStringArray(StringLookup.lastIndexOf(48, "")));
                    intent2.putExtra(StringTable.valueOf("", 299), extras.getStringArray(StringLookup.lastIndexOf(80, "")));
                    intent2.putExtra(StringTable.valueOf("", 184), extras.getString(StringLookup.lastIndexOf(81, "")));
                    intent2.putExtra(StringTable.valueOf("", 3), extras.getString(StringTable.valueOf("", 153)));
                }
                intent2.putExtra(StringTable.valueOf("", 5), StringLookup.lastIndexOf(901, ""));
                intent2.setClassName(this, MailEditActivity.class.getName());
                intent2.setFlags(335544320);
                intent2.putExtra(EXTRA_FROM_WELCOME, true);
            }
            return intent2;
        }
        catch (ProtectionException ex) {
            return null;
        }
    }

    /**
     * Validates and resolves the message id. Missing extras, an invalid id or an unresolvable id
     * show dialog 10405 and return null. A mode extra (-1 when absent) is copied in place of the
     * recipient extras when present. Mode 2 gets one extra and every other mode, -1 included, gets
     * another.
     */
    public Intent buildLaunchIntent(final Intent intent) {
        Intent intent2;
        try {
            intent2 = new Intent(intent);
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String messageId = extras.getString(StringLookup.lastIndexOf(38, ""));
                final String resolved = this.resolveAddress(messageId);
                if (!MessageIdChecker.isValid(messageId)) {
                    this.progressDialog = DialogLauncher.launch(this, 10405);
                    intent2 = null;
                }
                else if (resolved == null) {
                    this.progressDialog = DialogLauncher.launch(this, 10405);
                    intent2 = null;
                }
                else {
                    intent2.putExtra(StringTable.valueOf("", 4), resolved);
                    final int mode = extras.getInt(StringTable.valueOf("", 2385), -1);
                    if (mode != -1) {
                        intent2.putExtra(StringTable.valueOf("", 184), mode);
                    }
                    else {
                        intent2.putExtra(StringTable.valueOf("", 5), extras.getStringArray(StringLookup.lastIndexOf(5, "")));
                        intent2.putExtra(StringLookup.lastIndexOf(180, ""), extras.getStringArray(StringTable.valueOf("", 1221)));
                        intent2.putExtra(StringTable.valueOf("", 134), extras.getStringArray(StringLookup.lastIndexOf(66, "")));
                        intent2.putExtra(StringTable.valueOf("", 6), extras.getString(StringTable.valueOf("", 79)));
                        intent2.putExtra(StringLookup.lastIndexOf(6, ""), extras.getString(StringLookup.lastIndexOf(5, "")));
                    }
                    if (mode == 2) {
                        intent2.putExtra(StringTable.valueOf("", 53), StringLookup.lastIndexOf(-89, ""));
                    }
                    else {
                        intent2.putExtra(StringTable.valueOf("", 111), StringLookup.lastIndexOf(-76, ""));
                    }
                    intent2.setClassName(this, MailEditActivity.class.getName());
                    intent2.setFlags(335544320);
                    intent2.putExtra(EXTRA_FROM_WELCOME, true);
                }
            }
            else {
                this.progressDialog = DialogLauncher.launch(this, 10405);
                intent2 = null;
            }
        }
        catch (ProtectionException ex) {
            intent2 = null;
        }
        return intent2;
    }

    /**
     * Opens the mail editor on CLEAR_TOP, with the recipient arrays, strings and data copied from
     * the incoming intent.
     */
    public Intent buildWelcomeIntent(final Intent intent) {
        final Intent intent2 = new Intent(intent);
        final Bundle extras = intent.getExtras();
        intent2.setData(intent.getData());
        if (extras != null) {
            intent2.putExtra(StringTable.valueOf("", 200), extras.getStringArray(StringLookup.lastIndexOf(667, "")));
            intent2.putExtra(StringTable.valueOf("", 110), extras.getStringArray(StringTable.valueOf("", 189)));
            intent2.putExtra(StringLookup.lastIndexOf(21, ""), extras.getStringArray(StringTable.valueOf("", 49)));
            intent2.putExtra(StringTable.valueOf("", 18), extras.getString(StringTable.valueOf("", 22)));
            intent2.putExtra(StringTable.valueOf("", 91), extras.getString(StringTable.valueOf("", 93)));
        }
        intent2.putExtra(StringLookup.lastIndexOf(671, ""), StringTable.valueOf("", 299));
        intent2.setClassName(this, MailEditActivity.class.getName());
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra(EXTRA_FROM_WELCOME, true);
        return intent2;
    }

    public Intent buildNotifyIntent(final Intent intent) {
        // Copies recipient arrays and strings from the incoming intent into an editor intent on
        // CLEAR_TOP.
        final Intent intent2 = new Intent(intent);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            intent2.putExtra(StringTable.valueOf("", 4), extras.getStringArray(StringLookup.lastIndexOf(76, "")));
            intent2.putExtra(StringLookup.lastIndexOf(22, ""), extras.getStringArray(StringTable.valueOf("", 3)));
            intent2.putExtra(StringLookup.lastIndexOf(765, ""), extras.getStringArray(StringTable.valueOf("", 4)));
            intent2.putExtra(StringLookup.lastIndexOf(57, ""), extras.getString(StringLookup.lastIndexOf(59, "")));
            intent2.putExtra(StringLookup.lastIndexOf(6, ""), extras.getString(StringTable.valueOf("", 4)));
            final String action = intent.getAction();
            final Bundle extras2 = intent2.getExtras();
            if (extras2 != null) {
                if (StringTable.valueOf("", 4).equals(action)) {
                    extras2.putParcelable(StringTable.valueOf("", 68), extras.getParcelable(StringLookup.lastIndexOf(99, "")));
                }
                else {
                    extras2.putParcelableArrayList(StringLookup.lastIndexOf(-9, ""), extras.getParcelableArrayList(StringTable.valueOf("", 43)));
                }
            }
        }
        intent2.putExtra(StringTable.valueOf("", 6), StringLookup.lastIndexOf(4, ""));
        intent2.setClassName(this, MailEditActivity.class.getName());
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra(EXTRA_FROM_WELCOME, true);
        return intent2;
    }

    /**
     * Requires attachments to be loaded, which routeIntent does first. It collects each entry's
     * title into a list extra and opens the profile screen that fits the display.
     */
    public Intent buildAttachmentIntent(final Intent intent) {
        final ArrayList list = new ArrayList<>();
        final MessageEntry[] entries = this.attachments;
        for (final MessageEntry messageEntry : entries) {
            list.add(messageEntry.getMessageTitle());
        }
        final Intent intent2 = new Intent(intent);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            intent2.putExtra(StringTable.valueOf("", 1023), extras.getString(StringTable.valueOf("", -9)));
        }
        intent2.putExtra(StringLookup.lastIndexOf(5, ""), list);
        intent2.setClassName(this, DisplayUtils.supportsRotation(this) ? ProfileMPActivity.class.getName() : ProfileActivity.class.getName());
        intent2.putExtra(EXTRA_FROM_WELCOME, true);
        return intent2;
    }

    public Intent buildMimeIntent(final Intent intent) {
        try {
            final Intent intent2 = new Intent(intent);
            // Sets data and MIME type together, because setting only one of them on an Intent
            // clears the other. An int extra is copied, defaulting to 0.
            intent2.setDataAndType(intent.getData(), intent.getType());
            intent2.addCategory(StringTable.valueOf("", 6));
            intent2.putExtra(StringTable.valueOf("", 59), StringTable.valueOf("", 987));
            intent2.setClassName(this, MailEditActivity.class.getName());
            intent2.setFlags(335544320);
            intent2.putExtra(EXTRA_FROM_WELCOME, true);
            intent2.putExtra(StringTable.valueOf("", -14), intent.getIntExtra(StringLookup.lastIndexOf(56, ""), 0));
            return intent2;
        }
        catch (ProtectionException ex) {
            return null;
        }
    }

    /**
     * Sends the route to the EulaViewer in a fresh task (NEW_TASK | CLEAR_TASK) with
     * EXTRA_FROM_EULA and the route. When that screen routes, buildListIntent sees EXTRA_FROM_EULA
     * and calls buildDeepLinkIntent, which passes the same route back to buildRouteIntent.
     */
    private final Intent buildEulaRedirect(final Intent intent, final String s) {
        try {
            final Intent intent2 = new Intent(intent);
            intent2.setAction(StringLookup.lastIndexOf(3477, ""));
            intent2.addCategory(StringTable.valueOf("", 513));
            intent2.setFlags(268468224);
            intent2.setClassName(this, EulaViewer.class.getName());
            intent2.putExtra(EXTRA_FROM_EULA, true);
            intent2.putExtra(EXTRA_ROUTE, s);
            return intent2;
        }
        catch (ProtectionException ex) {
            return null;
        }
    }

    /**
     * App-wide flag, set by the EULA relaunch and by one launch action. The route builders use it
     * to choose a target screen over the default list.
     */
    private final boolean isAppSuspended() {
        return ((CarrierMailApplication) this.getApplication()).isSuspended();
    }

    private final void clearSuspended() {
        ((CarrierMailApplication) this.getApplication()).setSuspended(false);
    }

    /**
     * Most routes follow one pattern. With eulaSkipped, the route goes through buildEulaRedirect.
     * When the app is not suspended, the default list is used. When it is, a route-specific target
     * is built and the suspended flag cleared; unless the incoming action matches a fixed one, the
     * orientation is also set to 4 (SCREEN_ORIENTATION_SENSOR) and relaunchPending set. Null means
     * nothing should open: routeIntent then finishes, or buildListIntent falls back to the list.
     */
    private final Intent buildRouteIntent(final Intent intent, final Bundle bundle, final String s) {
        Intent intent2 = new Intent(intent);
        // Clears bit 0x8000 (FLAG_ACTIVITY_CLEAR_TASK) and keeps the rest. Flags 0x10008000 xor
        // 0x8000 give 0x10000000, and ANDed with the original stay 0x10000000. With the bit
        // already unset, the xor sets it and the AND removes it again, leaving the flags
        // unchanged.
        intent2.setFlags((intent2.getFlags() ^ 0x8000) & intent2.getFlags());
        if (ROUTE_MAIL.equals(s) || ROUTE_MAIL_PRIMARY.equals(s) || ROUTE_MAIL_SECONDARY.equals(s)) {
            // Folder and account are copied under new keys before the three-way choice, so every
            // mail target gets them.
            final String string = bundle.getString(EXTRA_FOLDER);
            final String string2 = bundle.getString(EXTRA_ACCOUNT);
            intent2.putExtra(StringTable.valueOf("", 7), string);
            intent2.putExtra(StringLookup.lastIndexOf(399, ""), string2);
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                // When suspended, the EulaViewer gets ACTION_OPEN_FOLDER with the folder and
                // account and drops the route, so its own routing later takes the action path of
                // buildDeepLinkIntent. The route is recorded as default, primary or secondary,
                // with the notification as trigger.
                intent2.setAction(StringTable.valueOf("", 3591));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_OPEN_FOLDER);
                intent2.putExtra(EXTRA_FOLDER, string);
                intent2.putExtra(EXTRA_ACCOUNT, string2);
                intent2.removeExtra(EXTRA_ROUTE);
                final Analytics instance = Analytics.getInstance();
                if (instance != null) {
                    Analytics.MailRoute route = Analytics.MailRoute.DEFAULT;
                    if (ROUTE_MAIL_PRIMARY.equals(s)) {
                        route = Analytics.MailRoute.PRIMARY;
                    }
                    else if (ROUTE_MAIL_SECONDARY.equals(s)) {
                        route = Analytics.MailRoute.SECONDARY;
                    }
                    instance.recordRoute(route, Analytics.Trigger.NOTIFICATION, true);
                }
                if (!StringLookup.lastIndexOf(118, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_TASK_SWITCH.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringLookup.lastIndexOf(87, ""));
                intent2.setClassName(this, StringTable.valueOf("", 3));
                intent2.putExtra(StringLookup.lastIndexOf(65, ""), 1006);
                // otherAppOnTop was measured in onCreate, and only for this route.
                intent2.putExtra(StringLookup.lastIndexOf(12, ""), this.otherAppOnTop);
                if (!StringTable.valueOf("", 60).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_EULA_CLEAR.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 989));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_SHOW_ACCOUNT);
                intent2.removeExtra(EXTRA_ROUTE);
                final Analytics instance2 = Analytics.getInstance();
                if (instance2 != null) {
                    instance2.clear();
                }
                if (!StringLookup.lastIndexOf(4, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_EULA_EXEMPT.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 3135));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_SHOW_ACCOUNT_OTHER);
                intent2.removeExtra(EXTRA_ROUTE);
                if (!StringLookup.lastIndexOf(4, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_EULA_CLEAR_OTHER.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 130));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_SHOW_ACCOUNT);
                intent2.removeExtra(EXTRA_ROUTE);
                final Analytics instance3 = Analytics.getInstance();
                if (instance3 != null) {
                    instance3.clear();
                }
                if (!StringTable.valueOf("", 2397).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_EULA_RELOAD.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 2));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_LIST_RELOAD);
                intent2.removeExtra(EXTRA_ROUTE);
                if (!StringTable.valueOf("", 194).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_RECIPIENTS.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else {
                // Needs at least one non-empty recipient array or a non-empty text. With none, the
                // plain EulaViewer opens and an empty-recipients notice is recorded.
                final String[] stringArray = bundle.getStringArray(EXTRA_RECIPIENTS);
                final String[] stringArray2 = bundle.getStringArray(EXTRA_RECIPIENTS_OTHER);
                final String string3 = bundle.getString(EXTRA_RECIPIENT_TEXT);
                if (stringArray != null && stringArray.length != 0
                        || stringArray2 != null && stringArray2.length != 0
                        || string3 != null && string3.length() != 0) {
                    if (!this.isAppSuspended()) {
                        intent2 = this.buildDefaultIntent(intent2);
                    }
                    else {
                        intent2.setAction(StringTable.valueOf("", 90));
                        intent2.setClassName(this, NotifyDialogActivity.class.getName());
                        intent2.putExtra(StringTable.valueOf("", 253), 10);
                        if (!StringLookup.lastIndexOf(8, "").equals(intent.getAction())) {
                            this.setRequestedOrientation(4);
                            this.relaunchPending = true;
                        }
                        this.clearSuspended();
                    }
                }
                else {
                    intent2.setAction(StringTable.valueOf("", 3));
                    intent2.setClassName(this, EulaViewer.class.getName());
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.removeExtra(EXTRA_FROM_EULA);
                    Analytics.getInstance().recordNotice(Analytics.Notice.EMPTY_RECIPIENTS);
                }
            }
        }
        else if (ROUTE_DIALOG_8.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 5));
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.putExtra(StringLookup.lastIndexOf(2583, ""), 8);
                if (!StringLookup.lastIndexOf(81, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_DIALOG_9.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringLookup.lastIndexOf(1, ""));
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.putExtra(StringLookup.lastIndexOf(6, ""), 9);
                if (!StringTable.valueOf("", 19).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_DIALOG_11.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringLookup.lastIndexOf(38, ""));
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.putExtra(StringTable.valueOf("", 25), 11);
                if (!StringLookup.lastIndexOf(-102, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_DIALOG_12.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 160));
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.putExtra(StringLookup.lastIndexOf(106, ""), 12);
                if (!StringTable.valueOf("", 23).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_DIALOG_13.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringLookup.lastIndexOf(28, ""));
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.putExtra(StringTable.valueOf("", 156), 13);
                if (!StringTable.valueOf("", 94).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_SETTINGS.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringLookup.lastIndexOf(221, ""));
                intent2.setClassName(this, ServiceSettingsActivity.class.getName());
                if (!StringLookup.lastIndexOf(94, "").equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (ROUTE_SERVICE_SHORTCUT.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else {
                // This route ignores the suspended flag and targets the service shortcut screen
                // whenever it is not redirected.
                intent2.setAction(StringLookup.lastIndexOf(2331, ""));
                intent2.setClassName(this, ServiceShortcutActivity.class.getName());
                intent.putExtra(StringTable.valueOf("", 40), 0);
                if (!StringTable.valueOf("", 4).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
            }
        }
        else if (ROUTE_EULA_FOLDER_LIST.equals(s)) {
            if (this.eulaSkipped) {
                intent2 = this.buildEulaRedirect(intent2, s);
                this.relaunchPending = true;
            }
            else if (!this.isAppSuspended()) {
                intent2 = this.buildDefaultIntent(intent2);
            }
            else {
                intent2.setAction(StringTable.valueOf("", 28));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra(EXTRA_FROM_EULA, true);
                intent2.putExtra(EXTRA_ACTION, ACTION_FOLDER_LIST);
                intent2.removeExtra(EXTRA_ROUTE);
                if (!StringTable.valueOf("", 173).equals(intent.getAction())) {
                    this.setRequestedOrientation(4);
                    this.relaunchPending = true;
                }
                this.clearSuspended();
            }
        }
        else if (!ROUTE_SCREEN_NOTIFY.equals(s) && !ROUTE_SCREEN_NOTIFY_SECOND.equals(s) && !ROUTE_SCREEN_NOTIFY_THIRD.equals(s)) {
            if (ROUTE_NOTIFY_KIND.equals(s)) {
                // The notify kind must be one of the five known kinds. With a carrier available,
                // the carrier notify mode must be 3; otherwise the notify mode must be 2. Any
                // mismatch returns null.
                final String string4 = bundle.getString(EXTRA_NOTIFY_KIND);
                if (string4 == null) {
                    intent2 = null;
                }
                else if (!string4.equals(NOTIFY_KIND_FIRST) && !string4.equals(NOTIFY_KIND_SECOND) && !string4.equals(NOTIFY_KIND_THIRD)
                        && !string4.equals(NOTIFY_KIND_FOURTH) && !string4.equals(NOTIFY_KIND_FIFTH)) {
                    intent2 = null;
                }
                else {
                    final DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                    final boolean carrierAvailable = ConnectivityChecker.getInstance().isCarrierAvailable();
                    if (carrierAvailable) {
                        if (deviceInfo2.getCarrierNotifyMode() != 3) {
                            return null;
                        }
                    }
                    else if (deviceInfo2.getNotifyMode() != 2) {
                        return null;
                    }
                    intent2.putExtra(StringLookup.lastIndexOf(1, ""), string4);
                    if (this.eulaSkipped) {
                        intent2 = this.buildEulaRedirect(intent2, s);
                        this.relaunchPending = true;
                    }
                    else if (!this.isAppSuspended()) {
                        intent2 = this.buildDefaultIntent(intent2);
                    }
                    else {
                        intent2.setAction(StringTable.valueOf("", -87));
                        intent2.putExtra(StringLookup.lastIndexOf(21, ""), 5);
                        intent2.putExtra(StringLookup.lastIndexOf(-16, ""), carrierAvailable);
                        intent2.setClassName(this, NotifyDialogActivity.class.getName());
                        if (!StringTable.valueOf("", -45).equals(intent.getAction())) {
                            this.setRequestedOrientation(4);
                            this.relaunchPending = true;
                        }
                        this.clearSuspended();
                    }
                }
            }
            else if (ROUTE_DIALOG_14.equals(s)) {
                // Opens notice dialog 14 with no EULA or suspended check.
                intent2.setClassName(this, NotifyDialogActivity.class.getName());
                intent2.setAction(StringLookup.lastIndexOf(40, ""));
                intent2.putExtra(StringLookup.lastIndexOf(1125, ""), 14);
            }
            else if (ROUTE_DIALOG_15.equals(s)) {
                // Opens only in start mode 1; other modes open nothing.
                if (AccountStore2.getInstance().getStartMode() == 1) {
                    intent2.setClassName(this, NotifyDialogActivity.class.getName());
                    intent2.setAction(StringLookup.lastIndexOf(-22, ""));
                    intent2.putExtra(StringLookup.lastIndexOf(17, ""), 15);
                }
                else {
                    intent2 = null;
                }
            }
            else if (ROUTE_DIALOG_16.equals(s)) {
                if (this.eulaSkipped) {
                    intent2 = this.buildEulaRedirect(intent2, s);
                    this.relaunchPending = true;
                }
                else if (!this.isAppSuspended()) {
                    intent2 = this.buildDefaultIntent(intent2);
                }
                else {
                    intent2.setAction(StringLookup.lastIndexOf(93, ""));
                    intent2.setClassName(this, NotifyDialogActivity.class.getName());
                    intent2.putExtra(StringTable.valueOf("", 11), 16);
                    if (!StringTable.valueOf("", 4).equals(intent.getAction())) {
                        this.setRequestedOrientation(4);
                        this.relaunchPending = true;
                    }
                    this.clearSuspended();
                }
            }
            else if (StringLookup.lastIndexOf(3213, "").equals(s)) {
                if (this.eulaSkipped) {
                    intent2 = this.buildEulaRedirect(intent2, s);
                    this.relaunchPending = true;
                }
                else if (!this.isAppSuspended()) {
                    intent2 = this.buildDefaultIntent(intent2);
                }
                else {
                    intent2.setAction(StringTable.valueOf("", 595));
                    intent2.setClassName(this, NotifyDialogActivity.class.getName());
                    intent2.putExtra(StringTable.valueOf("", 825), 17);
                    if (!StringTable.valueOf("", 6).equals(intent.getAction())) {
                        this.setRequestedOrientation(4);
                        this.relaunchPending = true;
                    }
                    this.clearSuspended();
                }
            }
            else if (ROUTE_EULA_PLAIN.equals(s)) {
                if (this.eulaSkipped) {
                    intent2 = this.buildEulaRedirect(intent2, s);
                    this.relaunchPending = true;
                }
                else {
                    // Shows the EulaViewer directly and removes EXTRA_FROM_EULA, so
                    // buildListIntent on that screen does not take the deep link path again.
                    intent2.setAction(StringLookup.lastIndexOf(27, ""));
                    intent2.setClassName(this, EulaViewer.class.getName());
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.removeExtra(EXTRA_FROM_EULA);
                    Analytics.getInstance().recordEvent(Analytics.Event.EULA_SHOWN, true);
                }
            }
            else if (ROUTE_EULA_IF_ALONE.equals(s)) {
                // When this app's task already runs more than one activity, nothing opens, though
                // the event is still recorded.
                if (this.isOtherAppOnTop()) {
                    Analytics.getInstance().recordEvent(Analytics.Event.EULA_SHOWN, true);
                    intent2 = null;
                }
                else {
                    intent2.setAction(StringTable.valueOf("", 72));
                    intent2.setClassName(this, EulaViewer.class.getName());
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.removeExtra(EXTRA_FROM_EULA);
                    Analytics.getInstance().recordEvent(Analytics.Event.EULA_SHOWN, true);
                }
            }
            else if (ROUTE_EULA_FORCED.equals(s)) {
                intent2.setAction(StringTable.valueOf("", 5));
                intent2.setClassName(this, EulaViewer.class.getName());
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.removeExtra(EXTRA_FROM_EULA);
                Analytics.getInstance().recordEvent(Analytics.Event.EULA_SHOWN, true);
            }
            else {
                // An unknown route is logged and opens nothing.
                this.logger.warn(StringLookup.lastIndexOf(4, "") + s);
                intent2 = null;
            }
        }
        else {
            // The screen notify routes need the screen on and notify mode 1 (the carrier notify
            // mode when a carrier is available); otherwise nothing opens.
            final PowerManager powerManager = (PowerManager) this.getSystemService(StringTable.valueOf("", 1767));
            if (powerManager != null && powerManager.isScreenOn()) {
                final DeviceInfo2 deviceInfo3 = new DeviceInfo2();
                if (ConnectivityChecker.getInstance().isCarrierAvailable()) {
                    if (deviceInfo3.getCarrierNotifyMode() != 1) {
                        return null;
                    }
                }
                else if (deviceInfo3.getNotifyMode() != 1) {
                    return null;
                }
                final String string5 = bundle.getString(EXTRA_FOLDER);
                final String string6 = bundle.getString(EXTRA_ACCOUNT);
                intent2.putExtra(StringLookup.lastIndexOf(775, ""), string5);
                intent2.putExtra(StringTable.valueOf("", 43), string6);
                if (this.eulaSkipped) {
                    intent2 = this.buildEulaRedirect(intent2, s);
                    this.relaunchPending = true;
                }
                else if (!this.isAppSuspended()) {
                    intent2 = this.buildDefaultIntent(intent2);
                }
                else {
                    intent2.setAction(StringTable.valueOf("", 969));
                    intent2.setClassName(this, NotifyDialogActivity.class.getName());
                    intent2.putExtra(StringTable.valueOf("", 715), 4);
                    if (!StringTable.valueOf("", 125).equals(intent.getAction())) {
                        this.setRequestedOrientation(4);
                        this.relaunchPending = true;
                    }
                    this.clearSuspended();
                }
            }
            else {
                intent2 = null;
            }
        }
        return intent2;
    }

    /**
     * Turns an action extra into a list screen intent, with tab defaulting to 2. An unknown action
     * is logged and gives null.
     */
    private final Intent buildActionIntent(final Intent intent, final Bundle bundle, final String s) {
        Intent intent1 = null;
        int tab = 2;
        final Intent intent2 = new Intent(intent);
        if (ACTION_OPEN_FOLDER.equals(s)) {
            String folder = bundle.getString(EXTRA_FOLDER);
            String account = bundle.getString(EXTRA_ACCOUNT);
            // With EXTRA_CHECK_FOLDER, a folder the loader does not know drops both folder and
            // account and, for layout type 1, selects tab 1. The check extra is removed either
            // way. Example: unknown folder and layout type 1 give tab 1 with folder and account
            // null.
            if (bundle.getBoolean(EXTRA_CHECK_FOLDER, false)) {
                if (!this.syncController.containsFolder(account, folder)) {
                    if (1 == new DeviceInfo2().getLayoutType()) {
                        tab = 1;
                    }
                    account = null;
                    folder = null;
                }
                intent2.removeExtra(EXTRA_CHECK_FOLDER);
            }
            String name;
            String key;
            if (DisplayUtils.supportsRotation(this)) {
                name = MailListMPActivity.class.getName();
                key = StringTable.valueOf("", 5);
            }
            else {
                name = FolderListActivity.class.getName();
                key = StringLookup.lastIndexOf(2115, "");
            }
            intent2.setAction(StringTable.valueOf("", 134));
            intent2.putExtra(StringTable.valueOf("", 6), tab);
            intent2.putExtra(key, folder);
            intent2.putExtra(StringTable.valueOf("", 181), account);
            intent2.setClassName(this, name);
        }
        else if (ACTION_LIST_REFRESH.equals(s)) {
            String name;
            if (DisplayUtils.supportsRotation(this)) {
                name = MailListMPActivity.class.getName();
            }
            else {
                if (1 == new DeviceInfo2().getLayoutType()) {
                    tab = 1;
                }
                name = FolderListActivity.class.getName();
            }
            intent2.setAction(StringLookup.lastIndexOf(223, ""));
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra(StringLookup.lastIndexOf(155, ""), true);
            intent2.putExtra(StringLookup.lastIndexOf(273, ""), tab);
            intent2.setClassName(this, name);
        }
        else if (ACTION_FOLDER_LIST.equals(s)) {
            // The folder list opens with a boolean flag and a value of 1, and without CLEAR_TOP.
            intent2.setAction(StringTable.valueOf("", 6));
            intent2.setClassName(this, FolderListActivity.class.getName());
            intent2.putExtra(StringTable.valueOf("", -20), true);
            intent2.putExtra(StringLookup.lastIndexOf(4, ""), 1);
        }
        else if (!ACTION_SHOW_ACCOUNT.equals(s) && !ACTION_SHOW_ACCOUNT_OTHER.equals(s)) {
            if (!ACTION_LIST_RELOAD.equals(s)) {
                this.logger.warn(StringLookup.lastIndexOf(50, "") + s);
                return intent1;
            }
            String name;
            if (DisplayUtils.supportsRotation(this)) {
                name = MailListMPActivity.class.getName();
            }
            else {
                if (1 == new DeviceInfo2().getLayoutType()) {
                    tab = 1;
                }
                name = FolderListActivity.class.getName();
            }
            intent2.setAction(StringLookup.lastIndexOf(43, ""));
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra(StringTable.valueOf("", 5), true);
            intent2.putExtra(StringLookup.lastIndexOf(3213, ""), tab);
            intent2.setClassName(this, name);
        }
        else {
            // Both account actions open the list on tab 2, passing only the folder.
            String name;
            String key;
            if (DisplayUtils.supportsRotation(this)) {
                name = MailListMPActivity.class.getName();
                key = StringTable.valueOf("", 1935);
            }
            else {
                name = FolderListActivity.class.getName();
                key = StringLookup.lastIndexOf(-61, "");
            }
            intent2.setAction(StringLookup.lastIndexOf(5, ""));
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra(StringLookup.lastIndexOf(45, ""), 2);
            intent2.putExtra(key, bundle.getString(EXTRA_FOLDER));
            intent2.setClassName(this, name);
        }
        intent1 = intent2;
        return intent1;
    }

    /**
     * Default target: MailListMPActivity with tab 2 when rotation is supported, else
     * FolderListActivity with tab 1 for layout type 1 and tab 2 otherwise.
     */
    private final Intent buildDefaultIntent(final Intent intent) {
        final Intent intent2 = new Intent(intent);
        int n = 2;
        String s;
        if (DisplayUtils.supportsRotation(this)) {
            s = MailListMPActivity.class.getName();
        }
        else {
            if (1 == new DeviceInfo2().getLayoutType()) {
                n = 1;
            }
            s = FolderListActivity.class.getName();
        }
        intent2.setAction(StringTable.valueOf("", 3));
        intent2.putExtra(StringLookup.lastIndexOf(243, ""), n);
        intent2.setClassName(this, s);
        return intent2;
    }

    @Override
    public void onFragmentAction(final boolean b, final boolean applyLicenseSetting) {
        // For the assent fragment, accepting while resumed starts the service. It then applies the
        // license setting when restoredFlag is set and clears the flag, or else stops the service,
        // and rechecks the account. Declining finishes, and accepting while paused does nothing.
        // For the agreement fragment while resumed, the service follows the answer: accepting logs
        // in as startSetupFlow does, and declining finishes.
        final Fragment fragmentById = this.getFragmentManager().findFragmentById(android.R.id.content);
        if (fragmentById instanceof AssentDialogFragment) {
            if (b) {
                if (this.resumed) {
                    this.welcomeController.startService();
                    if (this.restoredFlag) {
                        this.welcomeController.applyLicenseSetting(applyLicenseSetting);
                        this.restoredFlag = false;
                    }
                    else {
                        this.welcomeController.stopService();
                    }
                    this.checkAccountState();
                }
            }
            else {
                this.finish();
            }
        }
        else if (fragmentById instanceof AgreementFragment && this.resumed) {
            this.welcomeController.setServiceEnabled(b);
            if (b) {
                accountReady = true;
                if (!this.loginAccount()) {
                    accountReady = false;
                    this.welcomeController.setServiceEnabled(false);
                }
                else {
                    this.markSetupComplete();
                    this.launchMain();
                }
            }
            else {
                this.finish();
            }
        }
    }

    private final void markSetupComplete() {
        // Runs once per account store. It initializes one folder's state on account 0 and marks
        // the store configured. A failure is logged and the store is still marked configured, so
        // the step is not tried again.
        final AccountStore2 instance = AccountStore2.getInstance();
        if (!instance.isConfigured()) {
            try {
                AccountManager3.requireInstance().currentSession().getAccount(0).setFolderState(StringTable.valueOf("", 15), ContentStore.FolderState.INITIALIZED);
            }
            catch (MailException10 ex) {
                this.logger.warn(StringTable.valueOf("", 5) + ex.toString());
            }
            catch (RuntimeException ex) {
                this.logger.warn(StringLookup.lastIndexOf(-1, "") + ex.toString());
            }
            instance.setConfigured(true);
        }
    }

    @Override
    public void onRetryRequested() {
        try {
            // Closes the AssetTextReader session, then routes the intent again.
            new AssetTextReader().closeSession(this);
            this.routeIntent();
        }
        catch (ProtectionException ex) {}
    }

    static {
        // The keys are built from string tables when the class loads. Each is a new String, so
        // comparisons must use equals, as the code does. The shared flags start false.
        STATE_RESTORED_FLAG = new String(StringTable.valueOf("", 87));
        STATE_SPARE_KEY = new String(StringLookup.lastIndexOf(451, ""));
        STATE_RESTORED_SKIP = new String(StringTable.valueOf("", 567));
        STATE_LAUNCH_STATE = new String(StringTable.valueOf("", 39));
        EXTRA_FINISH_ONLY = new String(StringLookup.lastIndexOf(5, ""));
        EXTRA_ROUTE = new String(StringTable.valueOf("", 1071));
        ROUTE_MAIL = new String(StringTable.valueOf("", 123));
        ROUTE_MAIL_PRIMARY = new String(StringTable.valueOf("", 4));
        ROUTE_MAIL_SECONDARY = new String(StringLookup.lastIndexOf(168, ""));
        ROUTE_TASK_SWITCH = new String(StringLookup.lastIndexOf(51, ""));
        ROUTE_EULA_RESERVED = new String(StringLookup.lastIndexOf(805, ""));
        ROUTE_EULA_CLEAR = new String(StringLookup.lastIndexOf(154, ""));
        ROUTE_EULA_EXEMPT = new String(StringLookup.lastIndexOf(103, ""));
        ROUTE_EULA_CLEAR_OTHER = new String(StringTable.valueOf("", 19));
        ROUTE_SETTINGS = new String(StringTable.valueOf("", 90));
        ROUTE_SERVICE_SHORTCUT = new String(StringLookup.lastIndexOf(6, ""));
        ROUTE_RECIPIENTS = new String(StringLookup.lastIndexOf(192, ""));
        ROUTE_EULA_RELOAD = new String(StringTable.valueOf("", 62));
        ROUTE_EULA_FOLDER_LIST = new String(StringTable.valueOf("", 47));
        ROUTE_SCREEN_RESERVED = new String(StringLookup.lastIndexOf(143, ""));
        ROUTE_SCREEN_NOTIFY = new String(StringTable.valueOf("", 945));
        ROUTE_SCREEN_NOTIFY_SECOND = new String(StringLookup.lastIndexOf(2279, ""));
        ROUTE_SCREEN_NOTIFY_THIRD = new String(StringTable.valueOf("", 1715));
        ROUTE_NOTIFY_KIND = new String(StringLookup.lastIndexOf(4, ""));
        ROUTE_DIALOG_8 = new String(StringLookup.lastIndexOf(561, ""));
        ROUTE_DIALOG_9 = new String(StringLookup.lastIndexOf(6, ""));
        ROUTE_DIALOG_11 = new String(StringLookup.lastIndexOf(-21, ""));
        ROUTE_DIALOG_12 = new String(StringTable.valueOf("", -7));
        ROUTE_DIALOG_13 = new String(StringLookup.lastIndexOf(69, ""));
        ROUTE_DIALOG_14 = new String(StringLookup.lastIndexOf(1225, ""));
        ROUTE_DIALOG_15 = new String(StringTable.valueOf("", 4));
        ROUTE_DIALOG_16 = new String(StringLookup.lastIndexOf(37, ""));
        EXTRA_CHECK_FOLDER = new String(StringTable.valueOf("", 106));
        EXTRA_ACTION = new String(StringTable.valueOf("", 6));
        ACTION_OPEN_FOLDER = new String(StringTable.valueOf("", 975));
        ACTION_LIST_REFRESH = new String(StringLookup.lastIndexOf(315, ""));
        ACTION_LIST_RELOAD = new String(StringTable.valueOf("", 1537));
        ACTION_FOLDER_LIST = new String(StringLookup.lastIndexOf(45, ""));
        ACTION_SHOW_ACCOUNT = new String(StringTable.valueOf("", -78));
        ACTION_SHOW_ACCOUNT_OTHER = new String(StringTable.valueOf("", -15));
        EXTRA_NOTIFY_KIND = new String(StringLookup.lastIndexOf(95, ""));
        NOTIFY_KIND_FIRST = new String(StringTable.valueOf("", 51));
        NOTIFY_KIND_SECOND = new String(StringLookup.lastIndexOf(98, ""));
        NOTIFY_KIND_THIRD = new String(StringLookup.lastIndexOf(1769, ""));
        NOTIFY_KIND_FOURTH = new String(StringLookup.lastIndexOf(4, ""));
        NOTIFY_KIND_FIFTH = new String(StringTable.valueOf("", 3135));
        EXTRA_FOLDER = new String(StringTable.valueOf("", 6));
        EXTRA_ACCOUNT = new String(StringTable.valueOf("", 4));
        EXTRA_RECIPIENTS = new String(StringLookup.lastIndexOf(6, ""));
        EXTRA_RECIPIENTS_OTHER = new String(StringLookup.lastIndexOf(405, ""));
        EXTRA_RECIPIENT_TEXT = new String(StringLookup.lastIndexOf(6, ""));
        EXTRA_FROM_WELCOME = new String(StringTable.valueOf("", 1479));
        EXTRA_RESERVED = new String(StringLookup.lastIndexOf(2385, ""));
        EXTRA_RESERVED_OTHER = new String(StringTable.valueOf("", 160));
        EXTRA_FROM_EULA = new String(StringTable.valueOf("", 5));
        EXTRA_EULA_REQUIRED = new String(StringTable.valueOf("", -63));
        EXTRA_ORIGINAL_ACTION = new String(StringTable.valueOf("", 60));
        ROUTE_EULA_PLAIN = new String(StringLookup.lastIndexOf(50, ""));
        ROUTE_EULA_IF_ALONE = new String(StringLookup.lastIndexOf(1961, ""));
        ROUTE_EULA_FORCED = new String(StringTable.valueOf("", 40));
        ROUTE_FINAL_RESERVED = new String(StringTable.valueOf("", 3843));
        accountReady = false;
        migrationDone = false;
        updateShown = false;
        skipRouting = false;
        needsSetup = false;
        needsLogin = false;
    }

    public int getPendingStatus() {
        // Returns the push state from the controller, or 1 when no controller exists.
        return this.welcomeController != null ? this.welcomeController.getPushConnectionState() : 1;
    }

    @Override
    public void setUpdateShown(final boolean shown) {
        // Shared flag, read by onUserLeaveHint.
        updateShown = shown;
    }

    /**
     * applyTypeOverride calls this for 1, unless a cloudset sync turns 1 into 4.
     */
    public abstract void showMainScreen();

    /**
     * Called for 4, and for 1 during a cloudset sync with the carrier app installed.
     */
    public abstract void showLicenseScreen();

    /**
     * Called for 2, unless a cloudset sync turns it into 3.
     */
    public abstract void showSetupScreen();

    /**
     * Called for 3, including finishSetup's inactive session, and for 2 during a cloudset sync.
     */
    public abstract void showFolderScreen();

    /**
     * Called by launchMain while the migration prefs are pending. A true return means the subclass
     * took over and the launch stops.
     */
    public abstract boolean handlePendingMigration();

    /**
     * A dialog callback saved while paused, with its tag and result bundle. Type 1 is positive, 2
     * negative, 3 dismissed and 4 item selected; dispatchPending replays it.
     */
    private class PendingAction
    {
        private int type;
        private String key;
        private Bundle extras;

        public PendingAction(final int type, final String key, final Bundle extras) {
            this.type = type;
            this.key = key;
            this.extras = extras;
        }

        public int getType() {
            return this.type;
        }

        public String getKey() {
            return this.key;
        }

        public Bundle getExtras() {
            return this.extras;
        }
    }
}
