/*
 * Keeps the carrier mail session in step with the account and mode reported by SessionModeManager
 * and by the carrier service. executeSyncFlow classifies the previous result and resolves a
 * pending or immediate mode request; on a reset it clears the channels and calls switchAccount.
 * refreshSession asks the carrier service for its account, tears down old channel state through
 * disconnectPrevious, and forces switchAccount. switchAccount is the shared step: it locks the
 * CloudClient session, marks PermissionChecker as updating, reloads settings, zeroes the first
 * account's stored times, reconnects and records the new current account.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailSessionController {
    private static final boolean DEBUG = false;
    
    private static final DcmPrettyLog logger;
    static {
        DcmPrettyLog tmp = null;
        try {
            tmp = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 1275));
        } catch (PreferenceException e) {
            // do nothing.
        }
        logger = tmp;
    }

    private MailSessionController() {}

    /**
     * Synchronize session and update mode from previous action.
     * 
     * @param immediately use the given account and mode type instead of the pending request
     * @param forceOverwrite save previous session before immediate session
     * @param previousAction previous action
     * @param previousErrorCode result code of the previous call
     * @param pendingAccount account pending for fallback
     * @param accountType account type for the immediate request
     * @param modeType mode type for the immediate request
     * @return true if settings should be disabled after the synchronization.
     */
    public static boolean executeSyncFlow(boolean immediately, boolean forceOverwrite, String previousAction,
            int previousErrorCode, String pendingAccount, String accountType, String modeType) {
        boolean closed;
        try {
            // Without forceOverwrite, an immediate request that resolves to UPDATED does not raise
            // closed.
            boolean fallback = !forceOverwrite;
            boolean clearStatus;

            // error codes 0 to 2 keep the current mode
            if (previousErrorCode >= 0 && previousErrorCode <= 2) {
                clearStatus = false;
                closed = false;
            } else {
                // clearStatus later forces the RESET path whatever the pending request resolves
                // to, and closed is the returned value unless the UPDATED branch raises it.
                ErrorCategory errorCategory = ErrorCategory.fromCode(previousErrorCode);
                switch (errorCategory) {
                case SUSPENDED:
                case CANCELLED:
                case EXPIRED:
                case TERMINATED:
                    clearStatus = false;
                    closed = true;
                    break;
                case REVOKED:
                case DISABLED:
                    clearStatus = true;
                    closed = true;
                    break;
                default:
                    clearStatus = false;
                    closed = false;
                    break;
                }
            }

            SessionModeManager manager = SessionModeManager.getInstance();

            // The warning is logged when replaceAccount returns a non-null value, after the
            // pending account has already been put in place.
            if (forceOverwrite && pendingAccount != null && manager.replaceAccount(pendingAccount) != null) {
                logger.warn(StringResolver.valueOf("", 5));
            }

            SessionModeManager.Request pending;
            if (immediately) {
                pending = SessionModeManager.Request.of(accountType, modeType);
            } else {
                pending = manager.getPendingRequest();
            }

            SessionModeManager.State resolvedMode = manager.resolve(pending);
            // A REVOKED or DISABLED category therefore goes down the RESET path even when the
            // request resolves to UPDATED, and that path uses resetAll instead of reset.
            SessionModeManager.State currentMode = clearStatus ? SessionModeManager.State.RESET : resolvedMode;

            switch (currentMode) {
            // Returns before commit, so the pending request stays uncommitted.
            case NONE: {
                return closed;
            }
            case RESET: {
                // When the channel manager is not ready, the reset is deferred and nothing is
                // committed or switched in this call.
                if (!ChannelManager.getInstance().isReady()) {
                    ChannelManager.getInstance().deferReset();
                    return closed;
                }
                if (clearStatus) {
                    ChannelManager.getInstance().resetAll();
                } else {
                    ChannelManager.getInstance().reset();
                }
                manager.replaceAccount("");

                // The request is committed and the account switched only when a carrier name is
                // known; otherwise the method returns without committing.
                if (CarrierNameResolver.getCarrierName() != null) {
                    manager.commit(pending);
                    switchAccount(CarrierNameResolver.getCarrierNameOrNull(), clearStatus);
                }
                return closed;
            }
            case UPDATED: {
                // Example: forceOverwrite false and immediately true keep closed as classified,
                // and every other combination makes the method return true.
                if (fallback && immediately) {
                    break;
                }
                closed = true;
                break;
            }
            default:
                break;
            }
            // Reached for UPDATED and for any state the switch does not handle.
            manager.commit(pending);
            
        } catch (PreferenceException e) {
            // A PreferenceException anywhere in the flow makes the result false.
            closed = false;
        }
        return closed;
    }
    
    /**
     * Update account and synchronize status of carriermail.
     * 
     * @param updatedAccount updated account
     * @param closed flag to update even if the account is unchanged
     */
    public static void switchAccount(String updatedAccount, boolean closed) {
        // A null account leaves every piece of state untouched.
        if (updatedAccount != null) {
            PermissionChecker permissionFacade = PermissionChecker.getInstance();
            // Unless closed is set, an unchanged account is logged and the method returns before
            // any lock or state change.
            if (!closed) {
                String current = permissionFacade.getCurrentAccount();
                if (updatedAccount.equals(current)) {
                    logger.warn(StringDecoder.lastIndexOf(177, "") + updatedAccount + StringResolver.valueOf("", 100) + current);
                    return;
                }
            }
            // The session stays locked while schedules are cancelled, settings reload and store
            // times are reset, and it is unlocked before reconnecting.
            CloudClient.getInstance().lockSession();

            // marks the update as in progress; reset to 0 at the end
            permissionFacade.setUpdating((closed) ? 99 : 98,
                    updatedAccount);

            ScheduleRegistrar.getInstance().cancelAll();

            try {
                SettingsLoader.getInstance().reload();
            } catch (Exception e) {
                logger.warn(StringDecoder.lastIndexOf(49, ""), e);
            }

            // Store times are reset only when there is a current account or a non-empty pending
            // account and AppPrefs is not pending.
            if ((PermissionChecker.getInstance().getCurrentAccount() != null || (PermissionChecker
                    .getInstance().getPendingAccount() != null && !PermissionChecker.getInstance().getPendingAccount()
                    .isEmpty())) && !AppPrefs.getInstance().isPending()) {
                int maxWaitCount = 0;
                AccountHolder account = null;
                // waits up to 15 times 2 seconds for the account holder
                while (account == null) {
                    account = AccountManager3.requireInstance().currentSession();
                    try {
                        Thread.yield();
                        Thread.sleep(2000L);
                        maxWaitCount++;
                        if (15 > maxWaitCount) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        logger.warn(StringDecoder.lastIndexOf(21, ""), e);
                        continue;
                    }
                    break;
                }
                if (account != null) {
                    try {
                        // Zeroes the sync, check and update times of the first account's store; a
                        // MessageFormatException skips this without a log.
                        MailStore4 mailAccount = account.getAccount(0);
                        MailStore3 temporary = AccountStore.getInstance().openStore(
                                AppContext.getContext(), mailAccount.getId(), 0);
                        temporary.setSyncTime(0L);
                        temporary.setCheckTime(0L);
                        temporary.setUpdateTime(0L);
                    } catch (MessageFormatException e) {
                        // do nothing.
                    }
                }
            }

            CloudClient.getInstance().unlockSession();

            // Error state and detail are cleared before connecting. MessageFormatException and
            // AuthException3 from connectAccount are ignored, so the new account is recorded as
            // current either way.
            permissionFacade.setErrorState(null);
            permissionFacade.setErrorDetail(null);
            try {
                AccountManager3.requireInstance().connectAccount(AppContext.getContext(),
                        updatedAccount, null, closed);
            } catch (MessageFormatException e) {
                // do nothing.
            } catch (AuthException3 e) {
                // do nothing.
            }

            permissionFacade.setCurrentAccount(updatedAccount);

            permissionFacade.setUpdating(0, null);
        }
    }
    
    /**
     * Refresh mail session with the account reported by the carrier service.
     */
    public static void refreshSession() {
        // Stays empty when the carrier app is missing, the response is null or requestUserInfo
        // throws, and that empty value is then stored as the carrier account.
        String previousAccount = "";
        boolean silent = false;
        if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
            try {
                MailServiceClient.ResponseInfo resp = MailServiceClient.getInstance().requestUserInfo();
                if (resp != null) {
                    previousAccount = resp.getText();
                    silent = resp.isCheckFlag();
                }
            } catch (ApiException e) {
                logger.error(StringResolver.valueOf("", 25) + e);
            }
        }

        disconnectPrevious(previousAccount);
        
        PermissionChecker.getInstance().setCarrierAccount(previousAccount);
        // Stored as 1 when the response's check flag is set, and 2 otherwise, including when no
        // response was read.
        PermissionChecker.getInstance().setSilentMode((silent) ? 1 : 2);
        
        logger.debug(StringDecoder.lastIndexOf(141, "") + previousAccount);
        logger.debug(StringDecoder.lastIndexOf(481, "") + silent);
        // The channel reset and the cleared mode account come before switchAccount, which is
        // passed true so it runs even for an unchanged account.
        ChannelManager.getInstance().reset();
        SessionModeManager.getInstance().replaceAccount("");
        switchAccount(CarrierNameResolver.getCarrierNameOrNull(), true);
    }

    /**
     * With the carrier app installed, disconnect and clear follow separate NetworkState checks,
     * and an ApiException ends the step with a log. Without the app, one shouldReset check drives
     * both disconnect and clear.
     */
    private static void disconnectPrevious(String previousAccount) {
        if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
            try {
                if (NetworkState.shouldDisconnect()) {
                    ChannelManager.getInstance().disconnect();
                    // The DISCONNECTED flag is set to false right after each disconnect, in both
                    // branches.
                    AccountManager2.getInstance().setFlag(AccountManager2.Flag.DISCONNECTED, false);
                }
                if (NetworkState.shouldClear()) {
                    try {
                        ChannelManager.getInstance().clear(MailboxType2.ALL);
                    } catch (SettingsException3 e) {
                        logger.error(StringDecoder.lastIndexOf(4, "") + e);
                    }
                }
            } catch (ApiException e) {
                logger.error(StringResolver.valueOf("", -30) + e);
            }
        } else {
            if (NetworkState.shouldReset()) {
                ChannelManager.getInstance().disconnect();
                AccountManager2.getInstance().setFlag(AccountManager2.Flag.DISCONNECTED, false);
                try {
                    ChannelManager.getInstance().clear(MailboxType2.ALL);
                } catch (SettingsException3 e) {
                    logger.error(StringResolver.valueOf("", -29) + e);
                }
            }
        }
    }

}
