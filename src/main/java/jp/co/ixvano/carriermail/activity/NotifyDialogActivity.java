/*
 * Shows alert dialogs from a transparent Activity, then carries out whatever the user picks.
 * onResume reads an integer action code from the launching Intent. dispatchAction removes one
 * extra, and a show method builds a DialogInfo from a numeric dialog id and passes it to
 * DialogManager. The dialog calls back onPositiveClick or onNegativeClick with that id as a string
 * tag. The handlers start EulaViewer screens, migration steps or a MailboxManager load, and finish
 * unless a follow-up dialog was opened. The static sRelaunchPending, sTopActivity and sDialogShown
 * are shared through relaunchIfPending, which reopens this class with ACTION_6 over whatever
 * activity called it.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.co.ixvano.carriermail.ActivityTask;
import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.ActivityLifecycleCallbacksFactory;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.CarrierMailStore;
import jp.co.ixvano.carriermail.CarrierStatus;
import jp.co.ixvano.carriermail.ErrorCodes;
import jp.co.ixvano.carriermail.DbStatus;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.DialogInfo;
import jp.co.ixvano.carriermail.DialogManager;
import jp.co.ixvano.carriermail.DisplayUtils;
import jp.co.ixvano.carriermail.MailboxManager;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailStateException14;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TransferListener2;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アラートダイアログを表示する、透明なActivity。
 * Activity自体は表示せず、アラートダイアログの表示、選択結果に従った処理のみ行う。
 */
public class NotifyDialogActivity extends Activity implements
        BaseDialogFragment3.DialogCallback {
    public static final String EMPTY_STRING_0 = "";
    public static final String EMPTY_STRING_1 = "";
    public static final String EMPTY_STRING_2 = "";
    public static final String EMPTY_STRING_3 = "";
    public static final String EMPTY_STRING_4 = "";
    public static final String EMPTY_STRING_5 = "";

    /** デバッグ用フラグ */
    private static final boolean DEBUG_ENABLED = false;

    /** Activityの生存状態のチェックに使用する*/
    private boolean resumed;

    /**
     * Values of the action-code extra read in onResume. dispatchAction only handles 4 through 21
     * and ACTION_RESUME_RESULT. ACTION_NONE, ACTION_EULA_3 and the -1 used when the extra is
     * missing show nothing.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_EULA_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    public static final int ACTION_10 = 10;
    public static final int ACTION_11 = 11;
    public static final int ACTION_12 = 12;
    public static final int ACTION_13 = 13;
    public static final int ACTION_14 = 14;
    public static final int ACTION_15 = 15;
    public static final int ACTION_16 = 16;
    public static final int ACTION_17 = 17;
    public static final int ACTION_18 = 18;
    public static final int ACTION_19 = 19;
    public static final int ACTION_20 = 20;
    public static final int ACTION_21 = 21;
    /** 受信動作復帰。 */
    public static final int ACTION_RESUME_RESULT = 1006;

    /** リトライ回数 */
    private int retryCount = 0;
    public static final String EMPTY_STRING_6 = "";

    /** ログ出力用オブジェクト */
    private static final DcmPrettyLog LOG;

    static {
        // If the logger lookup throws MailStateException14, the exception is swallowed and LOG
        // ends up null.
        DcmPrettyLog log = null;
        try {
            log = (DcmPrettyLog) LogFactory.getLogger(
                    StringDecoder.lastIndexOf(210, ""));
        } catch (MailStateException14 mailStateException14) {

        }
        LOG = log;
    }

    /** Activity再起動待ちであることを示す。*/
    public static boolean sRelaunchPending = false;

    /** 最上位のアクティビティ。*/
    private static Activity sTopActivity = null;

    /** アラートダイアログがすでに表示されたか */
    public static boolean sDialogShown = false;

    /** 自側に残っているダイアログ。*/
    public BaseDialogFragment3 dialog = null;

    /** スレッド上でコードを実行するためのハンドラ。*/
    private final Handler handler = new Handler();

    /** Activityライフサイクルコールバック*/
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /** このアクティビティのアクションコード。*/
    private int actionCode;

    /**
     * Activityの生存状態を返す
     * @return resumed
     */
    public static boolean isResumed(NotifyDialogActivity activity) {
        // Static so the TransferListener2 in showFinishingDialog can check that this instance is
        // still between onResume and onPause before it dismisses its dialog.
        return activity.resumed;
    }

    /**
     * ログオブジェクトを取得する
     * @return ログオブジェクト
     */
    public static DcmPrettyLog getLog() {
        return LOG;
    }

    /**
     * リトライ回数を返す。
     * @return リトライ回数
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * ライフサイクルコールバックを取得する。
     */
    public void registerLifecycleCallbacks() {
        try {
            // Each call builds a new callbacks object. If creation throws MailStateException14,
            // the field keeps its earlier value (null on the first call), and onResume and onPause
            // then skip forwarding to it.
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * インスタンスを再利用して新しいIntentを受け取ったときの処理。
     * {@inheritDoc}
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            // A reused instance first closes any dialog it holds, then replaces its Intent. The
            // following onResume then dispatches the new action code rather than the old one.
            LOG.printMethodLifeCycle(StringResolver.valueOf("", 121));
            dismissDialog();
            // Without setIntent, getIntent() in onResume would still return the Intent that first
            // created this instance.
            setIntent(intent);
            /* ActionはonResumeで処理させる */
            super.onNewIntent(intent);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LOG.printMethodLifeCycle(StringResolver.valueOf("", 111));
            // The callbacks are created before super.onCreate; onResume and onPause only forward
            // to them when creation succeeded.
            registerLifecycleCallbacks();
            super.onCreate(savedInstanceState);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(63, ""));

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityResumed(this);
        }

        Intent intent = getIntent();
        // The code is read again on every resume, with -1 when the extra is absent. This value
        // replaces whatever onRestoreInstanceState put back.
        actionCode = intent.getIntExtra(StringResolver.valueOf("", 2303), -1);
        /* 取得したアクション振り分ける */
        dispatchAction(intent);
        // resumed turns true only after dispatching, so isResumed returns false while the dialog
        // for this resume is being built.
        resumed = true;

        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        try {
            LOG.printMethodLifeCycle(StringResolver.valueOf("", 4));
            // sTopActivity survives the pause only while this instance handles ACTION_6. This lets
            // restoreTopActivity still reach the activity recorded by relaunchIfPending when the
            // user answers dialog 10174.
            if (actionCode != ACTION_6) {
                sTopActivity = null;
            }

            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.onActivityPaused(this);
            }

            resumed = false;
            super.onPause();
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Saves the current action code in the state bundle so it can be read back after the
            // activity is recreated.
            outState.putInt(StringResolver.valueOf("", 6),
                    actionCode);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Reads the action code back from the saved bundle. onResume runs afterwards and sets
            // actionCode from the Intent again.
            actionCode = savedInstanceState.getInt(
                    StringResolver.valueOf("", 119));
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * The tag is the numeric dialog id as text, and each case runs the follow-up for that dialog.
     * For example, tag "10207" comes from showSyncResultDialog, and its args supply the two
     * strings for startEulaWithExtras.
     */
    @Override
    public void onPositiveClick(String tag, Bundle args) {
        int id = 0;
        // Stays false unless a case opens another dialog. In that case the activity is left
        // running to host it instead of finishing.
        boolean dialogCreated = false;

        try {
            // A tag that is not a number throws NumberFormatException. The exception is logged,
            // and the method still clears dialog and finishes.
            id = Integer.parseInt(tag);
            switch (id) {
                case 1384:
                    openEulaAndFinish();
                    break;

                case 10026:
                    // Dialog 10026 comes from ACTION_7. Its positive button starts a
                    // MailboxManager and shows dialog 15004 while it runs. The loader's listener
                    // finishes the activity later, so finish() is skipped here.
                    showFinishingDialog(DialogManager.show(this,
                                    CarrierMailCodes.createDialogInfo(
                                            15004,
                                            getResources())), this);
                    dialogCreated = true;
                    break;

                case 10174:
                    // Clears the flag that relaunchIfPending set, then opens the migration flow.
                    sDialogShown = false;
                    startMigrationFlow();
                    break;

                case 10192:
                    startEulaForNotice();
                    break;

                case 10207:
                    // With null args nothing is started, but the activity still finishes below.
                    if (args != null) {
                        String agreement = args.getString(
                                StringDecoder.lastIndexOf(6, ""));

                        // The string under the first key becomes arg1 (user id extra) and
                        // agreement becomes arg2 (agreement extra) in startEulaWithExtras.
                        startEulaWithExtras(args.getString(
                                StringDecoder.lastIndexOf(3135, "")),
                                agreement);
                    }
                    break;

                case 10226:
                    // Dialog 10226 comes from showSyncStatusDialog. The positive button passes
                    // retryFlag true; the negative button passes false.
                    startRetrySync(args, true);
                    break;

                case 10229:
                    // The three migration dialogs pass a different code per button. For 10229
                    // positive passes 1 and negative 2; for 10230, 3 and 4; for 10231, 6 and 5.
                    showMigrationChoice(1);
                    break;

                case 10230:
                    handleMigrationSelect(3);
                    break;

                case 10231:
                    handleMigrationConfirm(6);
                    break;

                case 10541:
                    // Dialog 10541 comes from ACTION_17. Its positive button opens dialog 2003
                    // tied to an ActivityTask with the same id, and this activity is kept alive
                    // for it.
                    DialogManager.showWithTask(this, 2003,
                            new ActivityTask(10541, this));
                    dialogCreated = true;
                    break;

                case 10642:
                    // The DeviceInfo2 mode changes only when args holds this boolean as true.
                    // Dialog 10642 comes from showUnreceivedDialog.
                    if (args != null && args.getBoolean(
                            StringResolver.valueOf("", 3))) {
                        new DeviceInfo2().applyMode(2);
                    }
                    break;

                case 10645:
                    DialogManager.showWithTask(this, 2003,
                            new ActivityTask(10645, this));
                    dialogCreated = true;
                    break;

                default:
                    break;
            }
        } catch (NumberFormatException e) {
            LOG.warn(StringResolver.valueOf("", 5) + tag + "", e);
        }
        // The fragment that called back is closing, so the reference is dropped and dismissDialog
        // finds nothing to close.
        dialog = null;
        if (!dialogCreated) {
            finish();
        }
    }

    /**
     * Handles the same ids as onPositiveClick but always finishes afterwards. No case keeps the
     * activity alive.
     */
    @Override
    public void onNegativeClick(String tag, Bundle args) {
        int id = 0;

        try {
            id = Integer.parseInt(tag);
            switch (id) {
                case 1384:
                    openEulaAndFinish();
                    break;

                case 10174:
                    // Declining dialog 10174 only clears sDialogShown; no migration flow starts.
                    sDialogShown = false;
                    break;

                case 10192:
                    startEulaForNotice();
                    break;

                case 10226:
                    startRetrySync(args, false);
                    break;

                case 10229:
                    showMigrationChoice(2);
                    break;

                case 10230:
                    handleMigrationSelect(4);
                    break;

                case 10231:
                    handleMigrationConfirm(5);
                    break;

                case 10541:
                case 10645:
                    // Instead of opening dialog 2003, the negative button of dialog 10541 or 10645
                    // reports CANCELED through CarrierStatus.
                    CarrierStatus.openStatusActivity(this,
                            ErrorCodes.ResultListener.ResultType.CANCELED);
                    break;

                default:
                    break;
            }
        } catch (NumberFormatException e) {
            LOG.warn(StringDecoder.lastIndexOf(-50, "") + tag + "", e);
        }
        dialog = null;
        finish();
    }

    /**
     * This callback and the three below are empty, so these dialog events neither act nor finish
     * the activity.
     */
    @Override
    public void onNeutralClick(String tag, Bundle args) {
    }

    @Override
    public void onItemSelected2(String tag, Bundle args) {
    }

    @Override
    public void onDismissed(String tag, Bundle args) {
    }

    @Override
    public void onCustomAction(String tag, Bundle args) {
    }

    /**
     * ダイアログが残っている場合閉じる
     */
    private final void dismissDialog() {
        // Only showSyncResultDialog stores the shown fragment in dialog, so this closes something
        // only after ACTION_4.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * EULA画面を起動する。
     */
    private final void openEulaAndFinish() {
        try {
            // Reached from either button of dialog 1384. It starts EulaViewer with CLEAR_TOP and
            // the migration-completed flag, then creates and starts a new lifecycle callbacks
            // object. The calling click handler does the finishing.
            Intent eulaIntent = new Intent(this, EulaViewer.class);
            eulaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            eulaIntent.putExtra(AbstractWelcomeActivity.EXTRA_MIGRATION_COMPLETED, true);
            startActivity(eulaIntent);
            ActivityLifecycleCallbacksFactory.create().start();
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * 選択されたアクションを記録し、対応する確認画面を表示する。
     * @param action アクションコード
     */
    private final void showMigrationChoice(int action) {
        // While CarrierMailStore reports waiting, the choice is neither stored nor acted on. The
        // caller still finishes.
        if (CarrierMailStore.getInstance().isWaiting()) {
            /* 待機中は何もしない */
            return;
        }
        // The code is stored before any screen starts, so the store already holds the user's
        // choice.
        CarrierMailStore.getInstance().setPrefIntC(action);
        // Code 2 (negative on 10229) opens EulaViewer with the retry-choice alert. Code 1
        // (positive) opens it with the confirm-delete alert. Any other value only stores the code.
        if (action == 2) {
            // 再施行か中止か確認する
            startActivity(
                new Intent(this, EulaViewer.class)
                    .setAction(StringDecoder.lastIndexOf(1377, ""))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(
                        AbstractWelcomeActivity.EXTRA_ALERT_TYPE,
                        AbstractWelcomeActivity.ALERT_TYPE_RETRY_CHOICE)
                    .putExtra(
                        AbstractWelcomeActivity.EXTRA_ALERT_TITLE,
                        getString(R.string.alert_title_datamigrate_retry_choice))
                    .putExtra(
                        AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE,
                        getString(R.string.alert_dialog_abort_migration_retry_choice_message)));
        } else if (action == 1) {
            // アプリデータ削除の確認画面を表示する
            startActivity(
                new Intent(this, EulaViewer.class)
                    .setAction(StringDecoder.lastIndexOf(101, ""))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(
                        AbstractWelcomeActivity.EXTRA_ALERT_TYPE,
                        AbstractWelcomeActivity.ALERT_TYPE_CONFIRM_DELETE)
                    .putExtra(
                        AbstractWelcomeActivity.EXTRA_ALERT_TITLE,
                        getString(R.string.alert_title_datamigrate_confirm_delete))
                    .putExtra(AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE,
                            getString(R.string.alert_dialog_abort_migration_confirm_delete_message)));
        }
    }

    /**
     * 選択されたアクションを記録し、必要なら処理を再開する。
     * @param action アクションコード
     */
    private final void handleMigrationSelect(int action) {
        // Same waiting guard as showMigrationChoice: while waiting, neither button of dialog 10230
        // has any effect.
        if (CarrierMailStore.getInstance().isWaiting()) {
            /* 待機中は何もしない */
            return;
        }
        CarrierMailStore.getInstance().setPrefIntC(action);
        // Positive (3) stores the choice and starts stats. Negative (4) only stores it.
        if (action == 3) {
            CarrierMailStore.getInstance().startStats(this);
        }
    }

    /**
     * 選択されたアクションを記録し、再実行または再試行の確認画面を表示する。
     * @param action アクションコード
     */
    private final void handleMigrationConfirm(int action) {
        if (CarrierMailStore.getInstance().isWaiting()) {
            /* 待機中は何もしない */
            return;
        }
        CarrierMailStore.getInstance().setPrefIntC(action);
        // Positive (6) requests a reset and then starts stats, in that order.
        if (action == 6) {
            CarrierMailStore.getInstance().requestReset();
            CarrierMailStore.getInstance().startStats(this);
        }
        // Negative (5) opens EulaViewer with the retry-error alert.
        if (action == 5) {
            Intent intent = new Intent(this, EulaViewer.class)
                    .setAction(StringDecoder.lastIndexOf(12, ""))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(
                            AbstractWelcomeActivity.EXTRA_ALERT_TYPE,
                            AbstractWelcomeActivity.ALERT_TYPE_RETRY_ERROR)
                    .putExtra(
                            AbstractWelcomeActivity.EXTRA_ALERT_TITLE,
                            getString(R.string.alert_title_datamigrate_retry_choice));
            /* エラー状態があればその説明をメッセージにする */
            DbStatus.DbError dbe =
                    CarrierMailStore.getInstance().getStateDetail();
            // The message extra is added only when there is a DbError and its description is
            // non-null. Otherwise EulaViewer receives a title but no message.
            if (dbe != null) {
                String text =
                        dbe.describe(this);
                if (text != null) {
                    intent.putExtra(
                            AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE,
                            text);
                }
            }
            startActivity(intent);
        }
    }

    /**
     * 処理振り分け。
     *
     * @param intent 受け取ったIntent
     */
    private final void dispatchAction(Intent intent) {
        try {
            // Same clearing as in onPause: only an ACTION_6 instance keeps sTopActivity.
            if (actionCode != ACTION_6) {
                sTopActivity = null;
            }

            // Each dialog case closes any held dialog, removes one extra from the Intent, then
            // shows its dialog.
            switch (actionCode) {
                case ACTION_4:
                    dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(171, ""));
                    showSyncResultDialog(intent);
                    break;
                case ACTION_5: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 97));
                    showSyncStatusDialog(intent);
                    break;
                case ACTION_6: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(39, ""));
                    handleBackupStop(intent); break;
                case ACTION_7: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(101, ""));
                    handleSyncStart(intent); break;
                case ACTION_8: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(138, ""));
                    showDataMigrateDialog(intent, false); break;
                case ACTION_9: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(2009, ""));
                    showDataMigrateDialog(intent, true); break;
                case ACTION_10: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(-53, ""));
                    showMigrationComplete(intent); break;
                case ACTION_11: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(575, ""));
                    showMigrationFailure(intent); break;
                case ACTION_12: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(5, ""));
                    showMigrationNotice(intent); break;
                case ACTION_13: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(24, ""));
                    showMigrationWarning(intent); break;
                case ACTION_14:
                case ACTION_15: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 4));
                    // ACTION_14 and ACTION_15 share one method, which branches on actionCode to
                    // choose the message.
                    showUnreceivedDialog(intent, actionCode); break;
                case ACTION_16: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(-29, ""));
                    showUnreceivedAlert(intent, 16); break;
                case ACTION_17: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 18));
                    showUnreceivedAlert(intent, 17); break;
                case ACTION_18: dismissDialog();
                    intent.removeExtra(StringDecoder.lastIndexOf(1855, ""));
                    handleRestoreDone(intent); break;
                case ACTION_19: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 3));
                    showWifiError(intent); break;
                case ACTION_20: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 1363));
                    showStorageError(intent); break;
                case ACTION_21: dismissDialog();
                    intent.removeExtra(StringResolver.valueOf("", 3));
                    showNetworkError(intent); break;

                // Shows no dialog. It either relaunches or opens the mail list, then finishes
                // right away.
                case ACTION_RESUME_RESULT:
                    checkRelaunch();
                    finish();
                    break;

                default: break;
            }

        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * Intentの2つの値を引数にしてダイアログを表示する。
     *
     * @param intent 受け取ったIntent
     */
    private final void showSyncResultDialog(Intent intent) {
        try {
            // Both strings may be missing, in which case the dialog receives null arguments.
            String maPattern = intent.getStringExtra(StringDecoder.lastIndexOf(34, ""));
            String maAdvised = intent.getStringExtra(StringDecoder.lastIndexOf(4, ""));
            DialogInfo containerParams = CarrierMailCodes.createDialogInfo(
                    10207,
                    getResources());
            containerParams.primaryArg = maPattern;
            containerParams.secondaryArg = maAdvised;
            // The only show call whose returned fragment is kept, which lets a later dismissDialog
            // close it.
            dialog = DialogManager.show(this, containerParams);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * Intentの2つの値を引数にしてダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showSyncStatusDialog(Intent intent) {
        try {
            // A missing boolean counts as false. The value is passed to dialog 10226 as the text
            // "true" or "false" in primaryArg.
            boolean maPattern = intent.getBooleanExtra(
                    StringDecoder.lastIndexOf(38, ""),
                            false);
            String maAdvised = intent.getStringExtra(
                    StringDecoder.lastIndexOf(39, ""));
            DialogInfo containerParams = CarrierMailCodes.createDialogInfo(
                    10226,
                    getResources());
            containerParams.primaryArg = String.valueOf(maPattern);
            containerParams.secondaryArg = maAdvised;
            DialogManager.show(this, containerParams);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * バックアップ処理 停止時の処理
     * @param intent 受け取ったIntent
     */
    private final void handleBackupStop(Intent intent) {
        try {
            // Shows dialog 10174. Its positive button opens the migration flow; either button
            // clears sDialogShown.
            DialogManager.showById(this, 10174);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * リストア処理 完了時の処理
     * @param intent 受け取ったIntent
     */
    private final void handleRestoreDone(Intent intent) {
        try {
            // Dialog 10657 has no click case, so either button just finishes the activity.
            DialogManager.showById(this, 10657);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * バックアップ処理 開始時の処理
     * @param intent 受け取ったIntent
     */
    private final void handleSyncStart(Intent intent) {
        try {
            // Shows dialog 10026, whose positive button starts the load in showFinishingDialog.
            DialogManager.showById(this, 10026);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * Intentのタイトルとメッセージでデータ移行のダイアログを表示する。
     * @param intent 受け取ったIntent
     * @param isRestartEnabled ダイアログの種類を切り替える
     */
    private final void showDataMigrateDialog(
            Intent intent, boolean isRestartEnabled) {
        Bundle bundle = intent.getExtras();
        // With no extras, no dialog is shown.
        if (bundle != null) {
            // ACTION_9 picks dialog 1384, where both buttons open EulaViewer. ACTION_8 picks 1383,
            // which has no click case, so its buttons only finish.
            int resId =
                    isRestartEnabled ? 1384 : 1383;
            DialogInfo info =
                    CarrierMailCodes.createDialogInfo(resId, getResources());
            info.title = bundle.getString(
                            AbstractWelcomeActivity.EXTRA_ALERT_TITLE);
            info.message = bundle.getString(
                            AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE);
            DialogManager.show(
                    this,
                    info);
        }
    }

    /**
     * 移行完了を通知する。
     * @param intent 受け取ったIntent
     */
    private final void showMigrationComplete(Intent intent) {

        // Each row pairs an extra key that holds a String[] with its heading. For example, receive
        // items {"a","b"} and no send items give heading1\na\nb. Adding send items {"c"} appends
        // \n\nheading2\nc.
        String[][] messages = { { AbstractWelcomeActivity.EXTRA_RECEIVE_BOX_ITEMS,
                getString(R.string.alert_message_datamigrate_complete_receive_box) },
                { AbstractWelcomeActivity.EXTRA_SEND_BOX_ITEMS,
                        getString(R.string.alert_message_datamigrate_complete_send_box) } };
        Bundle bundle = intent.getExtras();
        DialogInfo info =
                CarrierMailCodes.createDialogInfo(10192, getResources());
        // Without extras, the dialog keeps the title and message set by createDialogInfo.
        if (bundle != null) {
            StringBuilder builder = new StringBuilder();
            boolean good = false;
            for (int i = 0; i < messages.length; i++) {
                String[] values = bundle.getStringArray(messages[i][0]);
                if (values != null && values.length > 0) {
                    // The blank-line separator depends on i, not on earlier output. If only the
                    // send list has items, the message therefore starts with two newlines.
                    if (i > 0) {
                        builder.append('\n').append('\n');
                    }
                    builder.append(messages[i][1]);
                    for (int j = 0; j < values.length; j++) {
                        builder.append('\n').append(values[j]);
                    }
                    good = true;
                }
            }
            String rcv20 = bundle.getString(
                    AbstractWelcomeActivity.EXTRA_SUPPLEMENT_MESSAGE);
            // The supplement follows after a single newline, even when nothing came before it.
            if (rcv20 != null && rcv20.length() > 0) {
                builder.append('\n');
                builder.append(rcv20);
            }

            // The partial title is used only when no list had items but a supplement exists. In
            // every other case, including all empty, the full-completion title is used.
            if (!good && rcv20 != null && rcv20.length() > 0) {
                info.title = getString(R.string.alert_title_datamigrate_complete_partially);
            } else {
                info.title = getString(R.string.alert_title_datamigrate_complete);
            }
            info.message = builder.toString();
        }

        DialogManager.show(this, info);
        // The completion event is tracked whenever this runs, with or without extras.
        Analytics.getInstance().track(Analytics.MigrationEvent.COMPLETED);
    }

    /**
     * 移行失敗を通知する。
     * @param intent 受け取ったIntent
     */
    private final void showMigrationFailure(Intent intent) {
        try {
            DialogInfo info = CarrierMailCodes.createDialogInfo(10229,
                    getResources());

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StringBuilder builder = new StringBuilder();
                // If the alert-message extra is missing, StringBuilder appends the text "null".
                builder.append(bundle.getString(
                        AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE));
                String rcv20 = bundle.getString(
                        AbstractWelcomeActivity.EXTRA_SUPPLEMENT_MESSAGE);
                if (rcv20 != null && rcv20.length() > 0) {
                    builder.append('\n');
                    builder.append(rcv20);
                }
                info.message = builder.toString();
            }
            DialogManager.show(this,
                    info);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * Intentのメッセージでダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showMigrationNotice(Intent intent) {
        DialogInfo info =
                CarrierMailCodes.createDialogInfo(10230,
                        getResources());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The positive and negative buttons of dialog 10230 go to handleMigrationSelect with 3
            // and 4.
            info.message = bundle
                    .getString(AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE);
        }
        DialogManager.show(this, info);
    }

    /**
     * Intentのメッセージでダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showMigrationWarning(Intent intent) {
        DialogInfo info =
                CarrierMailCodes.createDialogInfo(10231,
                        getResources());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
                // The positive and negative buttons of dialog 10231 go to handleMigrationConfirm
                // with 6 and 5.
                info.message = bundle.
                        getString(AbstractWelcomeActivity.EXTRA_ALERT_MESSAGE);
        }
        DialogManager.show(this,
                info);
    }

    /**
     * 未受信メッセージを通知する。
     * @param intent 受け取ったIntent
     * @param type 呼び出しタイプ。
     */
    private final void showUnreceivedDialog(Intent intent, int type) {
        DialogInfo info =
                CarrierMailCodes.createDialogInfo(
                        10642,
                        getResources());
        info.title = getString(R.string.wifi_error_dialog_default_title);
        // ACTION_14 shows the plain unreceived message. ACTION_15 uses the other message and adds
        // a checkbox caption.
        if (type == ACTION_14) {
            info.message = getString(
                    R.string.notification_of_unreceived_Message_dialog);
        } else {
            info.message = getString(
                    R.string.notification_of_unreceived_MessageRS_dialog);
            info.checkBoxText = getString(
                    R.string.wifi_error_dialog_default_checkbox_caption);
        }
        DialogManager.show(this, info);
    }

    /**
     * 呼び出しタイプに応じたダイアログを表示する。
     * @param intent 受け取ったIntent
     * @param pattern 呼び出しタイプ。
     */
    private final void showUnreceivedAlert(Intent intent, int pattern) {
        try {
            // ACTION_16 maps to dialog 10645 and ACTION_17 to 10541. Their positive buttons open
            // dialog 2003; their negative buttons report CANCELED.
            if (ACTION_16 == pattern) {
                DialogManager.show(this, CarrierMailCodes
                        .createDialogInfo(10645, getResources()));
            } else {
                DialogManager.show(this,
                        CarrierMailCodes
                        .createDialogInfo(10541, getResources()));
            }
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * ダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showWifiError(Intent intent) {
        try {
            // Dialogs 10713, 10643 and 10736 have no click case, so either button only finishes
            // the activity.
            DialogManager.show(this, CarrierMailCodes
                                .createDialogInfo(10713, getResources()));
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * ダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showStorageError(Intent intent) {
        try {
            DialogManager.show(this, CarrierMailCodes.createDialogInfo(
                            10643, getResources()));
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * ダイアログを表示する。
     * @param intent 受け取ったIntent
     */
    private final void showNetworkError(Intent intent) {
        try {
            DialogManager.show(this, CarrierMailCodes
                            .createDialogInfo(10736, getResources()));
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * 引数を付けてEULA画面を起動する。
     *
     * @param arg1 EULAに渡す値
     * @param arg2 EULAに渡す値
     */
    private final void startEulaWithExtras(String arg1, String arg2) {
        try {
            // Opens EulaViewer in transfer mode with CLEAR_TOP, flagged as launched from a
            // notification.
            Intent intent = new Intent();
            intent.setAction(StringDecoder.lastIndexOf(119, ""));
            intent.setClassName(this, EulaViewer.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(
                    AbstractWelcomeActivity.EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
            intent.putExtra(
                    AbstractWelcomeActivity.EXTRA_LAUNCH_MODE,
                    AbstractWelcomeActivity.LAUNCH_MODE_TRANSFER);

            intent.putExtra(
                    AbstractWelcomeActivity.EXTRA_TRANSFER_AGREEMENT, arg2);
            intent.putExtra(
                    AbstractWelcomeActivity.EXTRA_TRANSFER_USER_ID, arg1);

            startActivity(intent);
        } catch (MailStateException14 mailStateException14) {

        }
    }


    /**
     * 同期処理 再起動処理
     * @param args ダイアログから取得する情報
     * @param retryFlag 同期再施行フラグ。
     *        再施行する場合に真、しない場合に偽
     */
    private final void startRetrySync(Bundle args, boolean retryFlag) {
        try {
            // The stored mode changes only on a retry whose args hold the boolean as true. The
            // string is then parsed with Boolean.parseBoolean, so null or any text other than a
            // case-insensitive "true" disables mode 1.
            boolean saveAlways = false;
            if (args != null && retryFlag &&
                    args.getBoolean(StringResolver.valueOf("", 149))) {
                saveAlways = Boolean.parseBoolean(
                        args.getString(StringResolver.valueOf("", -59)));
                DeviceInfo2 deviceInfo = new DeviceInfo2();
                if (saveAlways) {
                    deviceInfo.enableMode(1);
                } else {
                    deviceInfo.disableMode(1);
                }
            }

            // A load runs for both buttons. With null args the load key is null, and retryFlag is
            // passed along to the loader.
            MailboxManager loader =
                    new MailboxManager(handler, getRetryCount());
            loader.load(args != null ?
                            args.getString(StringDecoder.lastIndexOf(-10, "")) : null, retryFlag);
            loader.execute();
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@link EulaViewer}を起動する。
     */
    private final void startMigrationFlow() {
        try {
            // restoreTopActivity runs before EulaViewer starts, so the recorded top activity is
            // marked, or the mail list opened, first.
            restoreTopActivity();

            Intent intent = new Intent();
            intent.setAction(
                    StringDecoder.lastIndexOf(-7, ""));
            intent.setClassName(this, EulaViewer.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(AbstractWelcomeActivity.EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
            // Opens EulaViewer in backup-stopped launch mode with CLEAR_TOP.
            intent.putExtra(
                    AbstractWelcomeActivity.EXTRA_LAUNCH_MODE,
                    AbstractWelcomeActivity.LAUNCH_MODE_BACKUP_STOPPED);
            startActivity(intent);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * FolderLoaderの終了時にダイアログとアクティビティを閉じる。
     * @param dialog ダイアログ
     * @param activity アクティビティ
     */
    private final void showFinishingDialog(final BaseDialogFragment3 dialog, final Activity activity) {
        try {

            // Unlike startRetrySync, this loader gets no load() call before execute.
            final MailboxManager loader =
                    new MailboxManager(handler, getRetryCount());
            loader.setListener(new TransferListener2() {

                @Override
                public void
                onFinished(int result, boolean isLogin) {
                    // The dialog is dismissed only while this activity is resumed. The given
                    // activity, this one when called from onPositiveClick, is finished either way.
                    if (dialog != null && isResumed(
                            NotifyDialogActivity.this)) {
                        dialog.dismiss();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }

                // Progress reports are ignored; only completion matters here.
                @Override
                public void
                onProgress(int progress, int errorNumber) {
                }

            });
            loader.execute();
            // The setup-started event is tracked as soon as the loader is executed, not when it
            // finishes.
            Analytics.getInstance().track(Analytics.SetupEvent.STARTED);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * {@link EulaViewer}を起動する。
     */
    private final void startEulaForNotice() {
        try {
            // Opens EulaViewer with CLEAR_TOP and the notice extra set.
            Intent intent = new Intent();
            intent.setAction(
                    StringResolver.valueOf("", 110));
            intent.setClassName(this, EulaViewer.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(AbstractWelcomeActivity.EXTRA_NOTICE,
                    "");
            startActivity(intent);
        } catch (MailStateException14 mailStateException14) {

        }
    }

    /**
     * マスタActivityを起動する必要がある場合の処理。
     */
    private final void checkRelaunch() {
        try {
            // When the Intent carries this flag, relaunch is marked pending and handled at once.
            // Because the caller is this class, relaunchIfPending records no top activity.
            // Otherwise the mail list opens with restoreFlag false, which sets sRelaunchPending to
            // true.
            if (getIntent().getBooleanExtra(
                    StringResolver.valueOf("", 6), false)) {
                sRelaunchPending = true;
                relaunchIfPending(this, handler);
            } else {
                launchMailList(false);
            }
        } catch (Exception e) {
            LOG.error(StringDecoder.lastIndexOf(6, ""), e);
        }
    }

    /**
     * 一番上にあるActivityだったときのリストアの終了時処理。
     */
    private final void restoreTopActivity() {
        try {
            // Acts only under ACTION_6. It sets a boolean extra on the recorded top activity's
            // Intent, or, if none was recorded, opens the mail list with restoreFlag true.
            if (actionCode == ACTION_6) {
                if (sTopActivity != null) {
                    sTopActivity.getIntent().putExtra(
                            StringResolver.valueOf("", 187),
                            true);
                } else if (sTopActivity == null) {
                    launchMailList(true);
                }
            }
        } catch (Exception e) {
            LOG.error(StringDecoder.lastIndexOf(18, ""), e);
        }
    }

    /**
     * 一覧画面を起動する。
     * @param restoreFlag 一覧画面に渡すフラグ
     */
    private final void launchMailList(boolean restoreFlag) {
        // loaderMode starts at 1. Rotation-capable displays switch to MailListMPActivity with mode
        // 2. FolderListActivity keeps mode 1 only when DeviceInfo2 reports mode 1.
        int loaderMode = 1;
        Intent intent = new Intent(StringDecoder.lastIndexOf(55, ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // モジュールクラス名を指定
        String moduleName = FolderListActivity.class.getName();

        // The inverse of restoreFlag. A normal launch leaves a relaunch pending for a later
        // relaunchIfPending call; a restore launch clears it.
        sRelaunchPending = !restoreFlag;
        if (DisplayUtils.supportsRotation(this)) {
            moduleName = MailListMPActivity.class.getName();
            loaderMode = 2;
        } else if (1 != new DeviceInfo2().getMode()) {
            loaderMode = 2;
        }
        intent.putExtra(StringResolver.valueOf("", -1), loaderMode);
        intent.putExtra(StringDecoder.lastIndexOf(77, ""),
                restoreFlag);
        intent.setClassName(this, moduleName);
        startActivity(intent);
    }

    /**
     * Activityの再起動処理。
     *
     * @param activity 再起動対象のActivity
     * @param h アクションを処理するハンドラ
     * @return 再起動処理が行われた場合に true を返す
     */
    public static boolean relaunchIfPending(final Activity activity,
                                            Handler h) {
        // Returns false and does nothing unless a relaunch is pending.
        boolean result = false;

        if (sRelaunchPending) {
            // Records the caller as the top activity unless it is this class. The record is
            // cleared again on pause or dispatch unless the action is ACTION_6.
            sTopActivity = activity instanceof NotifyDialogActivity ?
                    null : activity;
            // 再起動実行済みにする
            sRelaunchPending = false;

            // The new Intent targets this class with ACTION_6, whose dialog is 10174.
            final Intent intent = new Intent(StringDecoder.lastIndexOf(5, ""));
            intent.setClassName(activity,
                    NotifyDialogActivity.class.getName());
            intent.putExtra(StringResolver.valueOf("", -67), ACTION_6);
            // startActivity is posted to the handler rather than called here; any failure is
            // caught and logged inside the Runnable.
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        LOG.error(StringDecoder.lastIndexOf(3, ""), e);
                    }
                }
            });

            // Set as soon as the start is posted, not when the dialog appears. It is cleared by
            // either button of dialog 10174.
            sDialogShown = true;
            result = true;
        }

        return result;
    }
}
