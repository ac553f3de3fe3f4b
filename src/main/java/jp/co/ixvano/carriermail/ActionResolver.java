/*
 * Decides for each mail-settings key whether that operation may run now, returning ENABLED or a
 * SettingResult naming the first reason it is blocked. resolveAction gives a quick answer that
 * looks only at the comm idle state. resolveFullAction first reads many singletons into local
 * booleans: account switching, scheduled tasks, carrier availability, folder state, channel flags,
 * link states, the online flag, network mode and UI tasks. A per-key switch then checks those
 * booleans in its own priority order. detectNetworkMode, detectCarrierState and canResume turn the
 * account store's connection type and the current account's saved auth state into the network and
 * resume flags. The static connectivity and telephony fields are filled lazily and shared by all
 * calls.
 */
package jp.co.ixvano.carriermail;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.ixvano.carriermail.AccountStore.AccountState;
import jp.co.ixvano.carriermail.CommBusyState.MailSettingsKey;
import jp.co.ixvano.carriermail.CommBusyState.SettingResult;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask;
import jp.co.ixvano.carriermail.util.importer.VMessageMailImportTask;

/**
 * 操作キーごとの実行可否を判定する.
 */
public class ActionResolver {

    /**
     * デバッグログ出力フラグ.
     */
    private static final boolean DEBUG = false;

    /**
     * App context shared by all calls and filled on first use; while it is null, not initialized,
     * shutting down or not running, resolveFullAction uses its fixed fallback values.
     */
    private static AppContext2 connectivity;

    /**
     * Account store shared by all calls and filled on first use; resolveFullAction skips the
     * link-state checks while it is null.
     */
    private static AccountStore2 telephony;

    /**
     * ロガー.
     */
    private static final DcmPrettyLog LOG;

    /**
     * 動作中か確認するタスク状態.
     */
    private static final List<TaskStatusMonitor.TaskStatus> SUPPORTED_MODES;
    static {
        // The values are built in locals and the finals are assigned in finally, so both finals
        // are always set; if an ActionResolveException occurs they stay null.
        DcmPrettyLog _log = null;
        List<TaskStatusMonitor.TaskStatus> _supportedModes = null;
        try {
            _log = LogFactory.getLogger(MessageManager.getString("", 2915));
            // These four statuses count as active when the UI task monitor is asked whether any
            // task is running; the list cannot be modified, so one copy can be shared.
            _supportedModes = Collections.unmodifiableList(Arrays.asList(TaskStatusMonitor.TaskStatus.PENDING,
                    TaskStatusMonitor.TaskStatus.RUNNING, TaskStatusMonitor.TaskStatus.PAUSED,
                    TaskStatusMonitor.TaskStatus.RESUMING));
        } catch (ActionResolveException e) {
        } finally {
            LOG = _log;
            SUPPORTED_MODES = _supportedModes;
        }
    }

    /**
     * Constructor.
     */
    private ActionResolver() {
        // Each field is set only while it is still null, so the first instance obtained is kept
        // for later calls.
        if (connectivity == null) {
            connectivity = AppContext2.getAppInstance();
        }
        if (telephony == null) {
            telephony = AccountStore2.getInstance();
        }
    }

    /**
     * 対象キーの有効状態を取得.
     * 
     * @param key 対象キー
     * @return 対象キーの処理有効状態
     */
    public static SettingResult resolveAction(CommBusyState.MailSettingsKey key) {

        // Returns null when an ActionResolveException is caught, so callers must handle null as
        // well as the enum values.
        SettingResult result = null;

        try {
            // A null key is treated as allowed here, whereas resolveFullAction reports DISABLED
            // for null.
            if (key == null) {
                return SettingResult.ENABLED;
            }

            // ENABLED is the baseline, so any key that reaches the default branch stays enabled.
            result = SettingResult.ENABLED;

            switch (key) {
            case COMM_START:
                // Only COMM_START depends on live state here: ENABLED while comm is idle, DISABLED
                // while it is busy.
                boolean noActiveMode = CommBusyState.getInstance().isIdle();
                if (noActiveMode) {
                    result = SettingResult.ENABLED;
                } else {
                    result = SettingResult.DISABLED;
                }
                break;

            // 常に有効状態の処理
            case FOLDER_OPEN:
            case FOLDER_SORT:
            case FOLDER_SEARCH:
            case FOLDER_LIST:
                result = SettingResult.ENABLED;
                break;

            // Settings and help screens are always reported as SCREEN_DISABLED, whatever the
            // current state.
            case SETTINGS_SCREEN:
            case HELP_SCREEN:
                result = SettingResult.SCREEN_DISABLED;
                break;

            // その他は有効状態のまま
            default:
                break;
            }

        } catch (ActionResolveException ex) {
            result = null;
        }

        // 結果コード
        return result;
    }

    /**
     * 各種状態を考慮して対象キーの有効状態を取得.
     * 
     * @param key 対象キー
     * @return 対象キーの処理有効状態
     */
    public static SettingResult resolveFullAction(final MailSettingsKey key) {

        /** 一時保存用. */
        SettingResult result = null;

        /** Null if exception occured. */
        try {
            // A null key yields DISABLED without reading any state.
            if (key == null) {
                return SettingResult.DISABLED;
            }

            // DISABLED is the baseline, and some cases assign a result only under a condition.
            // Examples are the carrier keys while cloud use is off, MAIL_SEND before init
            // completes, TASK_CANCEL while a task runs and COMM_SEND while comm is busy; these
            // return DISABLED.
            result = SettingResult.DISABLED;
            boolean isFolderChanging = false;
            boolean isFolderState = false;
            boolean isAppConfigState = false;
            boolean isNetworkPending = false;
            // Resume is assumed possible unless the network mode check below sets it false.
            boolean isResume = true;

            // If the context is still unavailable after this, the fallback branch below supplies
            // all flags.
            if (connectivity == null) {
                connectivity = AppContext2.getAppInstance();
            }

            boolean isValidBrowserAccount;
            boolean isInitComplete;
            boolean isUITaskActive;
            boolean isAppOffline;
            boolean isTaskActive;
            boolean isAccountChanging;
            boolean isCommValid;
            boolean isCellularEnabled;
            boolean isAccessDisabled;
            boolean enableUsingCloud;
            boolean isSendResend;
            boolean isPreActive;

            // Live state is read only when the app context is initialized, running and not
            // shutting down; otherwise the else branch uses fixed values.
            if ((connectivity != null) && connectivity.isInitialized() && !connectivity.isShuttingDown()
                    && connectivity.isRunning()) {

                // ---------- AccountSwitch ----------
                final AccountManager3 accountStore = AccountManager3.requireInstance();
                // Account switching is assumed in progress when no account manager is available,
                // so most keys then report ACCOUNT_SWITCHING.
                isAccountChanging = true;
                if (accountStore != null) {
                    isAccountChanging = accountStore.isSwitching();
                }

                // The browser link counts only when the link is both available and enabled;
                // otherwise it stays false.
                isValidBrowserAccount = false;
                if (CommBusyState.getInstance().isBrowserLinkAvailable()) {
                    isValidBrowserAccount = CommBusyState.getInstance().isBrowserLinkEnabled();
                }

                // ---------- Task ----------
                final ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();
                // A missing registrar is treated as having an active task, which blocks the keys
                // that check isTaskActive.
                if (registrar != null) {
                    isTaskActive = registrar.hasActiveTask();
                } else {
                    isTaskActive = true;
                }

                if (isTaskActive) {
                    isCommTaskActive();
                }

                // ---------- ConnectionState ----------
                final ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance();
                // A missing checker is treated as carrier available, which affects SORT_MAIL, the
                // sort-rule keys and which link state is read below.
                if (connectivityChecker != null) {
                    isCellularEnabled = connectivityChecker.isCarrierAvailable();
                } else {
                    isCellularEnabled = true;
                }

                // ---------- MailFolderType ----------
                final MailFolderType FT = MailFolderType.getInstance();
                // READY sets isFolderState and CHANGING sets isFolderChanging; any other state, or
                // a missing instance, leaves both false.
                if (FT != null) {
                    if (FT.getState() == MailFolderType.FolderState.READY) {
                        isFolderState = true;
                    } else if (FT.getState() == MailFolderType.FolderState.CHANGING) {
                        isFolderChanging = true;
                    }
                }

                // Cloud use, init completion, pre-active and access-disabled flags come from the
                // channel manager, and auto-sending comes from the comm state.
                enableUsingCloud = ChannelManager.getInstance().isEnabled();
                isInitComplete = ChannelManager.getInstance().isInitialized();
                isPreActive = ChannelManager.getInstance().isPreActive();
                isAccessDisabled = ChannelManager.getInstance().isAccessDisabled();
                isSendResend = CommBusyState.getInstance().isAutoSending();

                if (telephony != null) {
                    // When the carrier is not available the default link state is read, otherwise
                    // the carrier link state; a value of 2 or 3 in either sets isAppConfigState.
                    // For example, a carrier link state of 3 makes MAIL_SEND report DISABLED once
                    // the switching and network-pending checks pass.
                    if (!isCellularEnabled) {
                        if ((telephony.getDefaultLinkState() == 3)
                                || (telephony.getDefaultLinkState() == 2)) {
                            isAppConfigState = true;
                        }
                    } else {
                        if ((telephony.getCarrierLinkState() == 2)
                                || (telephony.getCarrierLinkState() == 3)) {
                            isAppConfigState = true;
                        }
                    }
                }

                // ---------- AppOffline state ----------
                isAppOffline = false;
                // Offline is taken from AppContext.isOnline; only a false result sets the flag.
                if (!AppContext.isOnline()) {
                    isAppOffline = true;
                }

                // ---------Network state ----------
                final ConnectionState.NetworkStatus state = detectNetworkMode();
                // PENDING marks the network as pending and LIMITED asks canResume. Any other mode,
                // including a null result from detectNetworkMode, leaves resume allowed.
                if (state == ConnectionState.NetworkStatus.PENDING) {
                    isNetworkPending = true;
                    isResume = true;
                } else if (state == ConnectionState.NetworkStatus.LIMITED) {
                    isNetworkPending = false;
                    isResume = canResume();
                } else {
                    isNetworkPending = false;
                    isResume = true;
                }

                // The comm idle flag is read only by the COMM_SEND case.
                isCommValid = CommBusyState.getInstance().isIdle();
                final TaskStatusMonitor ts = TaskStatusMonitor.getInstance();
                // True when any task watched by the monitor is in one of the SUPPORTED_MODES
                // statuses.
                isUITaskActive = ts.isAnyActive(SUPPORTED_MODES);
            } else {
                // Fallback values: account switching true and folder state false, so the folder
                // keys report NO_FOLDER or UNAVAILABLE. Cloud use off and init incomplete leave
                // the carrier, sync, auth, license and send keys DISABLED. Browser link and task
                // activity are assumed true.
                isFolderState = false;
                isCommValid = false;
                isAccessDisabled = false;
                enableUsingCloud = false;
                isCellularEnabled = true;
                isAppConfigState = false;
                isAppOffline = false;
                isPreActive = true;
                isValidBrowserAccount = true;
                isTaskActive = true;
                isSendResend = false;
                isInitComplete = false;
                isAccountChanging = true;
                isFolderChanging = false;
                isUITaskActive = true;
            }

            // Each case checks its conditions in a fixed order and keeps the first that applies.
            // The order differs by key: DISPLAY_MODE checks the browser link before account
            // switching, while FOLDER_OPEN checks account switching first.
            switch (key) {

            // Without a ready folder the result is NO_FOLDER; otherwise account switching comes
            // first, then a running task.
            case FOLDER_OPEN:
            case FOLDER_LIST:
                if (isFolderState) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.NO_FOLDER;
                }
                break;

            // Unlike FOLDER_OPEN, account switching is still reported when no folder is ready, and
            // NO_FOLDER only when there is neither.
            case FOLDER_SORT:
            case FOLDER_SEARCH:
                if (isFolderState) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else if (isAccountChanging) {
                    result = SettingResult.ACCOUNT_SWITCHING;
                } else {
                    result = SettingResult.NO_FOLDER;
                }
                break;

            case SETTINGS_SCREEN:
            case HELP_SCREEN:
                result = SettingResult.SCREEN_DISABLED;
                break;

            // Order: folder, account switching, network pending, offline, then task. For example,
            // with a ready folder, no switching and both network pending and offline, the result
            // is NETWORK_PENDING.
            case COMM_START:
                if (isFolderState) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isNetworkPending) {
                        result = SettingResult.NETWORK_PENDING;
                    } else if (isAppOffline) {
                        result = SettingResult.OFFLINE;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.UNAVAILABLE;
                }
                break;

            // These keys are always allowed, whatever the state read above.
            case APP_LAUNCH:
            case SYNC_RUN:
            case COMM_STOP:
                result = SettingResult.ENABLED;
                break;

            // Blocked only while the folder state is CHANGING.
            case FOLDER_CHANGE:
                result = (isFolderChanging) ? SettingResult.FOLDER_CHANGING : SettingResult.ENABLED;
                break;

            // Evaluated only while cloud use is enabled; otherwise the result stays DISABLED.
            // Order: switching, task, UI task, then browser link.
            case CARRIER_INTERVAL:
            case CARRIER_SETTINGS:
                if (enableUsingCloud) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else if (isUITaskActive) {
                        result = SettingResult.UI_TASK_RUNNING;
                    } else if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                }
                break;

            // Evaluated only while cloud use is enabled, and then blocked only by account
            // switching.
            case RECEIVE_SYNC:
            case SEND_BOX_SYNC:
            case OUTBOX_SEND:
            case UI_REFRESH:
            case UI_RELOAD:
            case UI_UPDATE:
                if (enableUsingCloud) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                }
                break;

            case BROWSER_LINK:
                if (enableUsingCloud) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                }
                break;

            // Here the browser link is checked before a running task, so a linked browser account
            // takes precedence over TASK_RUNNING.
            case AUTH_LOGIN:
            case AUTH_LOGOUT:
                if (enableUsingCloud) {
                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                }
                break;

            // Not gated by folder state or cloud use; the browser link is checked first, then
            // switching, auto-sending and task.
            case DISPLAY_MODE:
                if (isValidBrowserAccount) {
                    result = SettingResult.BROWSER_LINKED;
                } else if (isAccountChanging) {
                    result = SettingResult.ACCOUNT_SWITCHING;
                } else if (isSendResend) {
                    result = SettingResult.AUTO_SENDING;
                } else if (isTaskActive) {
                    result = SettingResult.TASK_RUNNING;
                } else {
                    result = SettingResult.ENABLED;
                }
                break;

            case FOLDER_CREATE:
                // Folder not ready gives UNAVAILABLE; ready and switching gives ACCOUNT_SWITCHING;
                // otherwise ENABLED.
                result = (isFolderState) ? (isAccountChanging) ? SettingResult.ACCOUNT_SWITCHING
                        : SettingResult.ENABLED : SettingResult.UNAVAILABLE;
                break;

            case LICENSE_CHECK:
                // Before init completes the result stays DISABLED. In the pre-active state only
                // access and online status matter; otherwise the usual folder, account, network
                // and task order applies.
                if (isInitComplete) {

                    if (isPreActive) {

                        if (isAccessDisabled) {
                            result = SettingResult.UNAVAILABLE;

                        } else {

                            if (isAppOffline) {
                                result = SettingResult.OFFLINE;

                            } else {
                                // Resolving this key starts a license state fetch as a side effect
                                // and reports TASK_RUNNING, so each call in this state triggers
                                // another fetch.
                                LicenseServerController.fetchLicenseState(null);
                                result = SettingResult.TASK_RUNNING;

                            }

                        }

                    } else if (!isFolderState) {
                        result = SettingResult.UNAVAILABLE;

                    } else if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;

                    } else if (isNetworkPending) {
                        result = SettingResult.NETWORK_PENDING;

                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;

                    } else {
                        result = SettingResult.ENABLED;

                    }

                }
                break;

            case MAIL_COMPOSE:
                // Does not depend on folder state or init completion, only on switching, network
                // pending and auto-sending.
                if (isAccountChanging) {
                    result = SettingResult.ACCOUNT_SWITCHING;

                } else if (isNetworkPending) {
                    result = SettingResult.NETWORK_PENDING;

                } else if (isSendResend) {
                    result = SettingResult.AUTO_SENDING;

                } else {
                    result = SettingResult.ENABLED;

                }
                break;

            case SORT_MAIL:
                if (isAccountChanging) {
                    result = SettingResult.ACCOUNT_SWITCHING;
                } else if (isCellularEnabled) {
                    result = SettingResult.ON_CARRIER;
                } else {
                    result = SettingResult.ENABLED;
                }
                break;

            case SORT_RULE_EDIT:
            case SORT_RULE_APPLY:
                // The carrier check comes last: with no other block and the carrier available the
                // result is CARRIER_RESTRICTED.
                if (isAccountChanging) {
                    result = SettingResult.ACCOUNT_SWITCHING;
                } else {
                    if (isNetworkPending) {
                        result = SettingResult.NETWORK_PENDING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else if (isAppOffline) {
                        result = SettingResult.OFFLINE;
                    } else if (isCellularEnabled) {
                        result = SettingResult.CARRIER_RESTRICTED;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                }
                break;

            case MAIL_OPEN:
            case MAIL_REPLY:
            case MAIL_FORWARD:
                // Same shape as FOLDER_CREATE, but a missing folder gives NO_FOLDER instead of
                // UNAVAILABLE.
                result = (isFolderState) ? (isAccountChanging) ? SettingResult.ACCOUNT_SWITCHING
                        : SettingResult.ENABLED : SettingResult.NO_FOLDER;
                break;

            case MAIL_MOVE:
            case MAIL_MARK_READ:
            case MAIL_COPY:
            case MAIL_PROTECT:
            case MAIL_MARK_UNREAD:
            case MAIL_SELECT_ALL:
            case MAIL_SAVE_ATTACHMENT:
                // Order: folder, browser link, account switching, then task.
                if (isFolderState) {
                    if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;
                    } else if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.UNAVAILABLE;
                }
                break;

            case MAIL_DELETE:

                // Like the mail item keys above, with auto-sending and then UI tasks checked after
                // the task check. For example, a ready folder with only a UI task active gives
                // UI_TASK_RUNNING.
                if (isFolderState) {
                    if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;

                    } else {

                        if (isAccountChanging) {
                            result = SettingResult.ACCOUNT_SWITCHING;

                        } else {

                            if (isTaskActive) {
                                result = SettingResult.TASK_RUNNING;

                            } else {

                                if (isSendResend) {
                                    result = SettingResult.AUTO_SENDING;

                                } else {

                                    if (isUITaskActive) {
                                        result = SettingResult.UI_TASK_RUNNING;
                                    } else {
                                        result = SettingResult.ENABLED;

                                    }
                                }
                            }
                        }
                    }
                } else {
                    result = SettingResult.UNAVAILABLE;
                }
                break;

            case MAIL_SEND:
                // Before init completes the result stays DISABLED. Order after that: switching,
                // network pending, link state (DISABLED), offline, task, then auto-sending.
                if (isInitComplete) {

                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else {

                        if (isNetworkPending) {
                            result = SettingResult.NETWORK_PENDING;
                        } else {
                            if (isAppConfigState) {
                                result = SettingResult.DISABLED;
                            } else {
                                if (isAppOffline) {
                                    result = SettingResult.OFFLINE;
                                } else {
                                    if (isTaskActive) {
                                        result = SettingResult.TASK_RUNNING;
                                    } else {
                                        if (isSendResend) {
                                            result = SettingResult.AUTO_SENDING;
                                        } else {
                                            result = SettingResult.ENABLED;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case MAIL_RESEND:
                // With init complete and a ready folder the result is ENABLED regardless of
                // switching or tasks; without a folder it is OFFLINE or UNAVAILABLE.
                if (isInitComplete) {

                    if (isFolderState) {
                        result = SettingResult.ENABLED;

                    } else {

                        if (isAppOffline) {
                            result = SettingResult.OFFLINE;
                        } else {
                            result = SettingResult.UNAVAILABLE;
                        }
                    }
                }
                break;

            case ARCHIVE:
                // Only folder readiness and the online flag are considered.
                if (isFolderState) {

                    if (isAppOffline) {
                        result = SettingResult.OFFLINE;

                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.UNAVAILABLE;
                }
                break;

            case BROWSER_UNLINK:
                // Reads the comm state directly instead of the snapshot, so the answer is the same
                // whether or not the context was running.
                result = (CommBusyState.getInstance().isBrowserLinkOff()) ? SettingResult.ENABLED
                        : SettingResult.BROWSER_LINKED;
                break;

            case COMM_SEND:
                if (!isFolderState) {

                    result = SettingResult.UNAVAILABLE;

                } else {

                    // While comm is not idle the result stays DISABLED, even with a ready folder.
                    if (isCommValid) {

                        if (isAccountChanging) {
                            result = SettingResult.ACCOUNT_SWITCHING;

                        } else if (isNetworkPending) {
                            result = SettingResult.NETWORK_PENDING;

                        } else if (isAppOffline) {
                            result = SettingResult.OFFLINE;

                        } else if (isTaskActive) {
                            result = SettingResult.TASK_RUNNING;

                        } else {
                            result = SettingResult.ENABLED;

                        }

                    }

                }

                break;

            case FOLDER_DELETE:
                // Only folder readiness and account switching are considered.
                if (isFolderState) {

                    if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.UNAVAILABLE;
                }
                break;

            case RESUME:
                // isResume is false only when the network mode was LIMITED and canResume returned
                // false; the result then stays DISABLED.
                if (isResume) {
                    result = SettingResult.ENABLED;
                }
                break;

            case TASK_CANCEL:
                // ENABLED only when no task is active; otherwise the DISABLED baseline is kept.
                result = (!isTaskActive) ? SettingResult.ENABLED : result;
                break;

            case FOLDER_REFRESH:
                // Folder not ready gives UNAVAILABLE; a running task gives TASK_RUNNING; otherwise
                // ENABLED.
                result = (isFolderState) ? ((isTaskActive) ? SettingResult.TASK_RUNNING
                        : SettingResult.ENABLED) : SettingResult.UNAVAILABLE;
                break;

            case FOLDER_EDIT:
                // Order: folder, browser link, account switching, then task.
                if (isFolderState) {
                    if (isValidBrowserAccount) {
                        result = SettingResult.BROWSER_LINKED;
                    } else if (isAccountChanging) {
                        result = SettingResult.ACCOUNT_SWITCHING;
                    } else if (isTaskActive) {
                        result = SettingResult.TASK_RUNNING;
                    } else {
                        result = SettingResult.ENABLED;
                    }
                } else {
                    result = SettingResult.NO_FOLDER;
                }
                break;

            // Any key not listed above keeps the DISABLED baseline.
            default:
                break;
            }

        } catch (ActionResolveException ex) {
            // On ActionResolveException the method returns null instead of any enum value.
            result = null;
        }

        return result;
    }

    /**
     * ネットワーク状態を判定する.
     * 
     * @return Network mode {ConnectionState.NetworkStatus}.
     */
    private static ConnectionState.NetworkStatus detectNetworkMode() {

        /** 戻り値. */
        ConnectionState.NetworkStatus result = null;

        /** Null if exception occured. */
        try {
            // Fills the shared account store on first use.
            if (telephony == null) {
                telephony = AccountStore2.getInstance();
            }
            final AccountStore2.ConnectionType type = telephony.getConnectionType();

            // ALLOWED maps to code 3 and RESTRICTED to code 4; any other type maps to code 0. If
            // an ActionResolveException is caught the method returns null.
            if (type == AccountStore2.ConnectionType.ALLOWED) {
                result = ConnectionState.fromCode(3);
            } else if (type == AccountStore2.ConnectionType.RESTRICTED) {
                result = ConnectionState.fromCode(4);
            } else if (type == AccountStore2.ConnectionType.BY_ACCOUNT) {
                // For BY_ACCOUNT the current account's saved state decides, using the same 3 and 4
                // mapping; a null, UNSET or other state gives code 0.
                final AccountStore.AccountState account = detectCarrierState();

                if (account == AccountState.ALLOWED) {
                    result = ConnectionState.fromCode(3);
                } else if (account == AccountState.RESTRICTED) {
                    result = ConnectionState.fromCode(4);
                } else {
                    result = ConnectionState.fromCode(0);
                }
            } else {
                result = ConnectionState.fromCode(0);
            }
        } catch (ActionResolveException ex) {
        }

        return result;
    }

    /**
     * 現在のアカウントに保存された状態を取得する.
     * 
     * @return アカウント状態・アカウントが取得できない場合null
     */
    private static AccountStore.AccountState detectCarrierState() {

        /** return value. */
        AccountStore.AccountState result = AccountStore.AccountState.UNSET;

        // The result stays UNSET when no account manager is available.
        final AccountManager3 manager = AccountManager3.requireInstance();

        if (manager != null) {

            final AccountHolder account = manager.currentSession();

            // With no current session the result is null, which canResume treats as not resumable.
            if (account != null) {

                final String value = account.getSettings()
                        .get(AccountHolder.SettingKey.AUTH_STATE);

                // A missing setting gives UNSET. Otherwise the stored text is parsed as a long;
                // non-numeric text makes Long.parseLong throw NumberFormatException, which no
                // method here catches.
                if (value == null) {
                    result = AccountState.UNSET;
                } else {
                    result = AccountState.fromValue(Long
                            .parseLong(value));
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * アカウント状態に応じて再開可否を判定する.
     * 
     * @return 再開可能な場合true
     */
    public static boolean canResume() {

        /** return value. */
        boolean result = false;

        // Only ActionResolveException is caught, which leaves the result false.
        try {
            AccountState state = detectCarrierState();

            // A null state, meaning no current session, gives false.
            if (state != null) {

                // ALLOWED and RESTRICTED defer to ConnectionState; any other state, including
                // UNSET, allows resume. For example, an account with no saved auth state gives
                // UNSET and therefore true.
                if (state == AccountState.ALLOWED) {
                    result = ConnectionState.canResumeWhenAllowed();
                } else if (state == AccountState.RESTRICTED) {
                    result = ConnectionState.canResumeWhenRestricted();
                } else {
                    result = true;
                }
            }
        } catch (ActionResolveException ex) {
        }

        return result;
    }

    /**
     * バックグランドタスクが存在するか.
     * 
     * @return 対象タスクが動作中、またはタスク管理を取得できない場合true
     */
    private static boolean isCommTaskActive() {

        /** 戻り値. */
        boolean result = false;

        try {

            final ScheduleRegistrar reg = ScheduleRegistrar.getInstance();

            // A missing registrar is logged and reported as active.
            if (reg == null) {

                LOG.error(MessageManager.getString("", 5)
                        + reg);

                return true;
            }

            // True when any one of the three task classes is reported as running by the registrar.
            if (reg.isRunning(AbortableObservableTask.class)
                    || reg.isRunning(VMessageMailImportTask.class)
                    || reg.isRunning(VMessageMailExportTask.class)) {
                result = true;
            }
        } catch (ActionResolveException ex) {
        }

        return result;
    }
}
