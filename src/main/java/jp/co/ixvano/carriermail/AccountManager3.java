/*
 * Keeps one process-wide account manager that owns the current account session, records
 * per-account state through AccountStore, and tells registered listeners when the session changes.
 * getInstance must run first with a non-null Context, because the static context it stores is what
 * getAccountService uses to open the key-value store whose keys are the account names. The update
 * and save methods read an account's stored STATE setting and then decide whether to write a state
 * at all. connectAccount stops the old session's services, may refresh accounts on a
 * RefreshThread, builds the new Account3, sets the connection type from the stored state, and
 * notifies listeners. switchAccount changes one account's state and reconnects through
 * openSession.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import jp.co.ixvano.carriermail.AccountStore2.ConnectionType;

public class AccountManager3
{
    /**
     * True only while switchAccount runs; the finally block clears it on success and on failure,
     * and isSwitching reports it.
     */
    private boolean inProgress;
    private static AccountManager3 instance = null;
    /**
     * Static and shared with getAccountService and RefreshThread; the constructor sets it from the
     * first successful getInstance call.
     */
    private static Context context = null;
    /**
     * Current session; connectAccount replaces it, a failed switchAccount sets it to null, and
     * RefreshThread reads it through getSession.
     */
    private Account3 session;

    private static jp.co.ixvano.carriermail.AppLogger log = null;
    static {
        try {
            log = jp.co.ixvano.carriermail.AppLogFactory.getLogger(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(5, ""));
        } catch (CarrierMailException7 e) {
        }
    }

    /**
     * Guarded by locking the list itself, not the manager, so adding or removing listeners does
     * not wait for connectAccount or switchAccount, which hold the instance lock.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    /**
     * Account names are the keys of the store from getAccountService; the result is null if
     * CarrierMailException7 is raised.
     */
    private final List<String> listAccountNames() {
        try {
            return getAccountService().listKeys();
        } catch (CarrierMailException7 e) {
            return null;
        }
    }

    /**
     * Static accessors through which the inner RefreshThread reads the outer manager's account
     * list and session.
     */
    public static List getAccountNames(AccountManager3 x) {
        return x.listAccountNames();
    }

    public static Context getContext() {
        return AccountManager3.context;
    }

    public static Account3 getSession(AccountManager3 x) {
        return x.session;
    }

    /**
     * Private, so getInstance is the only way to build one; a null context is rejected before the
     * static field is touched.
     */
    private AccountManager3(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 1197));

        AccountManager3.context = context;
    }


    /**
     * Lazy creation under the class lock; the context argument matters only on the first call, and
     * later calls return the existing instance and ignore it.
     */
    public synchronized static AccountManager3 getInstance(Context context)
    {
        if (instance == null)
            instance = new AccountManager3(context);
        return instance;
    }


    /**
     * Copies the list under its lock and calls listeners outside it, so a callback may add or
     * remove listeners safely; a RuntimeException from one listener is logged and the rest still
     * run.
     */
    private final void notifyListeners(String sessionAccountName,
                                       String oldAccountName)
    {
        ArrayList<Listener> list;
        synchronized (listeners) {
            list = new ArrayList<Listener>(listeners);
        }

        for (Listener listener: list) {
            try {
                listener.onAccountChanged(sessionAccountName, oldAccountName);
            } catch (RuntimeException e) {
                log.warn(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 20) + e.toString());
            }
        }

        // Clears only the local copy; registered listeners are kept.
        list.clear();
    }

    public static interface Listener {
        /**
         * oldAccountName is the previous session's account, or null when there was no session.
         */
        public void onAccountChanged(String sessionAccountName,
                                     String oldAccountName);
    }

    /**
     * Null is rejected; duplicates are allowed, so one listener added twice is called twice.
     */
    public void addListener(Listener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();

        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    
    /**
     * ArrayList.remove(Object) removes only the first entry equal to the listener.
     */
    public void removeListener(Listener listener)
    {
        if (listener == null)
            throw new IllegalArgumentException();

        synchronized (listeners) {
            this.listeners.remove(listener);
        }
    }


    /**
     * Returns the result of setState or setStateForced, or false when nothing is written or
     * CarrierMailException7 is raised. For an existing account, a null newState means reapply the
     * stored state, unless that state is NONE; NONE is never written. For an unknown account, only
     * a non-null state other than NONE is written. Example: account a stored as ACTIVE with
     * newState null calls setState(a, ACTIVE).
     */
    public boolean updateAccountState(String accountName,
                                         AccountStore.AccountState newState,
                                         boolean forceParam)
    {
        try {
            if (accountName == null)
                throw new IllegalArgumentException();

            if (log.isDebugEnabled()) {
                log.debug(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", -8),
                        accountName,
                        (newState != null ? newState.toString() : jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(170, "")),
                        (forceParam)));
            }

            boolean notify = false;
            if (listAccountNames().contains(accountName)) {
                /* アカウントが存在する場合 */

                // 現在の状態を取得
                AccountStore.AccountState curState = AccountStore.AccountState.fromValue
                        (new Account3.SettingsReader(accountName).getInt(Account3.SettingKey.STATE,
                                AccountStore.AccountState.NONE.getValue()));

                if ((newState == null) && (curState == AccountStore.AccountState.NONE)) {
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(8, ""));
                    }
                } else if ((newState != null) && (newState == AccountStore.AccountState.NONE)) {
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 6));
                    }
                } else {
                    // 状態設定
                    notify = false;
                    // A null newState falls back to the stored state read above.
                    AccountStore.AccountState state = (newState != null) ? newState : curState;
    
                    AccountStore accountStore = AccountStore.getInstance();
                    // forceParam picks the forced setter; both setters produce the notify value
                    // that is returned.
                    if (forceParam) {

                        // 強制上書きの場合
                        notify = accountStore.setStateForced(accountName, state);
                    } else {
                        notify = accountStore.setState(accountName, state);
                    }
                    if (log.isDebugEnabled()) {
                        log.debug(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 6),
                                state.toString(), (notify)));
                    }
                }
    
            } else { 
                /* アカウントが存在しない場合 */
                if ((newState != null) && (newState != AccountStore.AccountState.NONE)) {
                    // 状態設定
                    notify = false;

                    AccountStore accountStore = AccountStore.getInstance();
                    if (forceParam) {

                        // 強制上書きの場合
                        notify = accountStore.setStateForced(accountName, newState);
                    } else {
                        notify = accountStore.setState(accountName, newState);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(118, ""),
                                newState.toString(),
                                (notify)));
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 62));
                    }
                    notify = false;
                }
            }

            // notify stays false on every path that writes nothing.
            return notify;

        } catch (CarrierMailException7 e) {
            return false;
        }
    }


    /**
     * Non-forced update that logs the request first.
     */
    public boolean updateAccountStateWithLog(String accountName,
                                         AccountStore.AccountState newState)
    {
        if (log.isDebugEnabled()) {
            log.debug(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(279, ""), accountName,
                    (newState != null ? newState.toString() : jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(81, ""))));
        }

        return updateAccountState(accountName, newState, false);
    }

    /**
     * Passes null, so an existing account gets its stored state reapplied; an unknown account gets
     * nothing written and false is returned.
     */
    public boolean applyDefaultState(String accountName)
    {
        try {
            return updateAccountStateWithLog(accountName, null);
        } catch (CarrierMailException7 e) {
            return false;
        }
    }

    /**
     * Forced variant; updateAccountState calls setStateForced instead of setState.
     */
    public boolean forceAccountState(String accountName,
                                         AccountStore.AccountState newState)
    {
        try {
            if (log.isDebugEnabled()) {
                log.debug(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(6, ""), accountName,
                        (newState != null ? newState.toString() : jp.co.ixvano.carriermail.TextDecoder.valueOf("", 3591))));
            }

            return updateAccountState(accountName, newState, true);
        } catch (CarrierMailException7 e) {
            return false;
        }
    }

    /**
     * Forced reapply of the stored state, as in applyDefaultState.
     */
    public boolean forceDefaultState(String accountName)
    {
        try {
            return forceAccountState(accountName, null);
        } catch (CarrierMailException7 e) {
            return false;
        }
    }


    /**
     * Uses the same decision rules as updateAccountState but persists through AccountStore.store
     * with the given context and returns nothing; CarrierMailException7 is swallowed.
     */
    public void saveAccount(android.content.Context context,
                              String accountName,
                              AccountStore.AccountState newState)
        throws IOException 
    {
        try {
            if ((context == null) || (accountName == null))
                throw new IllegalArgumentException();

            if (log.isDebugEnabled()) {
                log.debug(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 67),
                        accountName,
                        (newState != null ? newState.toString() : jp.co.ixvano.carriermail.TextDecoder.valueOf("", 20))));
            }

            if (listAccountNames().contains(accountName)) {
                /* アカウントが存在する場合 */

                // 現在の状態を取得
                AccountStore.AccountState curState = AccountStore.AccountState.fromValue
                        (new Account3.SettingsReader(accountName).getInt(Account3.SettingKey.STATE,
                                AccountStore.AccountState.NONE.getValue()));

                if ((newState == null) && (curState == AccountStore.AccountState.NONE)) { 
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(3355, ""));
                    }
                } else if ((newState != null) && (newState == AccountStore.AccountState.NONE)) { 
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 3));
                    }
                } else {

                    // 永続化
                    AccountStore accountStore = AccountStore.getInstance();
                    // A null newState stores the current state read above.
                    accountStore.store(context, accountName, (newState != null) ? newState : curState);
                }
    
            } else {
                /* アカウントが存在しない場合 */
                if (newState == AccountStore.AccountState.NONE) {
                    if (log.isDebugEnabled()) {
                        log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 611));
                    }
                } else {
                    // 永続化
                    AccountStore accountStore = AccountStore.getInstance();
                    // Unlike updateAccountState, a null newState is not filtered here and reaches
                    // store as is.
                    accountStore.store(context, accountName, newState);
                }
            }

        } catch (CarrierMailException7 e) {
        }
    }

    
    /**
     * Normal connection with no new state and no blocking refresh; returns null if
     * CarrierMailException7 is raised.
     */
    public Account3 openSession(Context context,
                                  String accountName)
        throws MessageFormatException,
               jp.co.ixvano.carriermail.AuthException3
    {
        try {
            return connectAccount(context, accountName, null, false);
        } catch (CarrierMailException7 e) {
            return null;
        }
    }

    
    /**
     * Runs under the instance lock, so it is serialised with switchAccount and currentSession.
     * Order matters: stop old services, optionally refresh, rebuild the session, start a
     * background refresh, attach, set the connection type, then notify.
     */
    public synchronized Account3 connectAccount(Context context,
                                            String accountName,
                                            AccountStore.AccountState newState,
                                            boolean bgRefresh)
            throws AuthException3,
            MessageFormatException
    {
        String oldAccountName = null;

        if ((context == null) || (accountName == null))
            throw new IllegalArgumentException();

        if (log.isInfoEnabled()) {
            log.info(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 8), accountName, bgRefresh));
        }

        // The old account name is captured before the session is replaced, so listeners can be
        // told both names.
        if (session != null) {
            oldAccountName = session.getAccountName();

            // サービスを停止
            try {
                session.getService(0).stop();
                session.getService(1).stop();
            } catch (RuntimeException e) {
                log.warn(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 186) + e.toString());
            }
        }

        // RefreshThread(true) is joined, so every account, the current one included, is refreshed
        // before the new session is built; an interrupt is logged and the connect continues.
        if (bgRefresh) {
            /* バックグラウンドでのリフレッシュの場合 */
            RefreshThread thread = new RefreshThread(true);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                log.warn(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 103) + e.toString());
            }
        }

        // アカウントの状態を取得
        Account3.SettingsReader settings
            = new Account3.SettingsReader(accountName);

        // On a normal start, an account whose MODE matches the marker string and whose state is
        // not NONE has its stored state reapplied; if that returns false, AuthException3 is thrown
        // before a new session is created.
        if (bgRefresh == false) {
            String mode = settings.get(Account3.SettingKey.MODE);

            /* 通常の起動の場合 */
            if ((mode != null)
                && (mode.equals(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(957, "")))
                && getAccountState(accountName) != AccountStore.AccountState.NONE) { 
                // デフォルトの状態を設定
                if (! applyDefaultState(accountName)) {
                    log.error(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 23), accountName));
                    throw new AuthException3(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 25));
                }
            }
        }

        // The new session is assigned before the background RefreshThread starts, so that thread
        // sees this account as current and skips it.
        session = new Account3(context, accountName, newState);

        if (log.isDebugEnabled()) {
            log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 125) + listAccountNames().size());
            log.debug(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 3) + bgRefresh);
        }

        if (bgRefresh == false) {
            // With one account there is nothing else to refresh; the thread is not joined.
            if (listAccountNames().size() > 1) {
                /* バックグラウンドリフレッシュの開始 */
                RefreshThread thread = new RefreshThread(false);
                thread.start();
            }
        }

        // A missing FLAG reads as 0, and 0 attaches the session; RefreshThread resets FLAG to 0.
        int sessionFlag = settings.getInt(Account3.SettingKey.FLAG, 0);
        if (sessionFlag == 0) {
            AccountStore.getInstance().attachSession(context, session);
        }

        // 状態から接続タイプを取得
        String value = settings.get(Account3.SettingKey.STATE);
        AccountStore.AccountState state = null;
        // Missing STATE means NONE; a non-numeric value makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        if (value == null) {
            state = AccountStore.AccountState.NONE;
        } else {
            state = AccountStore.AccountState.fromValue(Long.parseLong(value));
        }

        // ACTIVE maps to MOBILE and STANDBY to WIFI; NONE and any other state map to NONE.
        ConnectionType connectionType = ConnectionType.NONE;
        if (state == AccountStore.AccountState.NONE) {
            connectionType = ConnectionType.NONE;
        } else if (state == AccountStore.AccountState.ACTIVE) {
            connectionType = ConnectionType.MOBILE;
        } else if (state == AccountStore.AccountState.STANDBY) {
            connectionType = ConnectionType.WIFI;
        }
        AccountStore2.getInstance().setConnectionType(connectionType);

        // Listeners run on the calling thread while the instance lock is still held.
        notifyListeners(accountName, oldAccountName);
        return session;
    }

    
    /**
     * Needs non-null arguments and an open session. It stops the current session's services,
     * switches the stored state of oldsession's account, and reconnects; on IOException,
     * MessageFormatException or AuthException3 the session is cleared and the exception rethrown.
     */
    public synchronized Account3 switchAccount(Context context, Account3 oldsession,
                                           AccountStore.AccountState newState)
            throws IOException, MessageFormatException, AuthException3
    {
        if ((context == null)
            || (oldsession == null)
            || (newState == null)) {
            throw new IllegalArgumentException();
        }

        if (session == null) {
            throw new IllegalStateException
                (jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(62, ""));
        }

        inProgress = true;

        String accountName = oldsession.getAccountName();

        try {
            log.info(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 133), accountName, newState.toString()));

            session.getService(0).stop();
            session.getService(1).stop();

            AccountStore.getInstance().switchState(context, accountName, newState);
            // Re-enters connectAccount, which Java's reentrant monitors allow on the same lock.
            // Listeners then receive the current session's account name as the old name, for
            // example (a, a) when switching a.
            return openSession(context, accountName);
        } catch (IOException e) {
            session = null;
            log.error(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 182),
                    accountName, newState.toString()));
            log.error(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 6), e.toString()));
            throw e;
        } catch (MessageFormatException e) {
            session = null;
            log.error(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(-17, ""),
                    accountName, newState.toString()));
            log.error(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(-1, ""), e.toString()));
            throw e;
        } catch (AuthException3 e) {
            session = null;
            log.error(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(77, ""),
                    accountName, newState.toString()));
            log.error(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(4, ""), e.toString()));
            throw e;
        } finally {
            inProgress = false;
        }
    }

    public boolean isSwitching()
    {
        return inProgress;
    }

    
    /**
     * Throws IllegalStateException if getInstance has never run; returns null if
     * CarrierMailException7 is raised.
     */
    public synchronized static AccountManager3 requireInstance()
    {
        try {
            if (instance == null) {
                log.error(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(-63, ""));
                throw new IllegalStateException();
            }
            return instance;
        } catch (CarrierMailException7 e) {
            return null;
        }
    }

    
    /**
     * Synchronized, so it waits while a connect or switch is running.
     */
    public synchronized Account3 currentSession()
    {
        return session;
    }

    /**
     * Opens the store from the static context on every call; null if CarrierMailException7 is
     * raised.
     */
    public static KeyValueStore getAccountService()
    {
        try {
            return AccountStore.getInstance().openStore(AccountManager3.context);
        } catch (CarrierMailException7 e) {
            return null;
        }
    }

    /**
     * Resets and refreshes accounts one by one. With force true it handles every account;
     * otherwise it skips all of them when there is no session, and the current account when there
     * is one. A failure on one account is logged and the loop moves to the next.
     */
    private final class RefreshThread extends Thread {
        private final boolean force;
        private jp.co.ixvano.carriermail.AppLogger log = jp.co.ixvano.carriermail.AppLogFactory.getLogger
            (jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(125, ""));

        public RefreshThread(boolean force)
        {
            this.force = force;
        }

        @Override
        public void run()
        {
            log.info(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(3, ""));
            if (log.isDebugEnabled()) {
                setName(jp.co.ixvano.carriermail.TextDecoder.valueOf("", -58));
                log.debug(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(217, "") + force);
            }

            // The current name is read once, so later session changes do not affect this run.
            String current = (getSession(AccountManager3.this) != null)
                ? getSession(AccountManager3.this).getAccountName() : null;
            List<String> names = getAccountNames(AccountManager3.this);

            // Example: names [a, b] with current a refreshes only b when force is false, and both
            // a and b when force is true.
            for (String accountName : names) {
                // 強制でない場合、現在のアカウントが無いか一致すればスキップ
                if (!force && (current == null || accountName.equals(current)))
                    continue;

                log.info(String.format(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(168, ""), accountName));

                try {
                    Account3.SettingsReader settings = new Account3.SettingsReader(accountName);
                    String value = settings.get(Account3.SettingKey.STATE);
                    // Stays null when STATE is missing, and null is then passed to refresh.
                    AccountStore.AccountState state = null;
                    if (value != null) {
                        state = AccountStore.AccountState.fromValue(Long.parseLong(value));
                    }

                    // The old state is read before STATE is cleared two lines down, so it survives
                    // only in the local variable handed to refresh.
                    settings.put(Account3.SettingKey.MODE, jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(5, ""));
                    settings.put(Account3.SettingKey.FLAG, 0);
                    settings.put(Account3.SettingKey.STATE, (String) null);

                    AccountStore store = AccountStore.getInstance();
                    store.flushAccount(accountName);
                    store.refresh(getContext(), accountName, state);
                } catch (IOException e) {
                    log.warn(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(32, "") + e.toString());
                } catch (RuntimeException e) {
                    log.warn(jp.co.ixvano.carriermail.StringDecoder.lastIndexOf(64, "") + e.toString());
                }
            }

            log.info(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 33));
        }
    } // end of RefreshThread class

    /**
     * Missing STATE reads as NONE; a non-numeric value throws NumberFormatException from
     * Long.parseLong.
     */
    public AccountStore.AccountState getAccountState(String accountName) {
        if (accountName == null) {
            throw new IllegalArgumentException();
        }
        String value = new Account3.SettingsReader(accountName).get(Account3.SettingKey.STATE);
        AccountStore.AccountState state = null;
        if (value == null) {
            state = AccountStore.AccountState.NONE;
        } else {
            state = AccountStore.AccountState.fromValue(Long.parseLong(value));
        }

        if (log.isDebugEnabled()) {
            log.debug(String.format(jp.co.ixvano.carriermail.TextDecoder.valueOf("", 4), accountName, state.toString()));
        }
        return state;
    }
}
