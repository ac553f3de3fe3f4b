/*
 * Synchronizes carrier mail state with a server over HTTP and returns a SyncStatus.Result, a text
 * payload, or local folder changes. The public methods check access and then call private request
 * methods. Each request method refuses to run once closed, validates a CounterGate, builds a URL
 * and a PairList of parameters, runs the request on the shared HttpClient2, and blocks on a
 * one-shot ResponseWaiter. A 403 or CLIENT_ERROR sub-code makes the method reconnect the session
 * and call itself again with the same gate, as long as the gate's A counter allows it; other
 * failures go through checkResponse. syncWithChecks either makes a one-shot state request or polls
 * with backoff, and then syncs the folder list when the server reports NEEDS_FOLDER_SYNC. shutdown
 * sets the closed flag under a lock, and after that every request method throws STOPPED.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MailSyncManager {

    /**
     * Used in three ways: compared with a server item's parent and mode to classify the item,
     * substituted when a local folder has no address, and passed as the value of one request
     * parameter.
     */
    private static final String emptyString = "";
    private static final int batchSize = 10;
    /**
     * Bounds both the latch wait in ResponseWaiter.awaitResult, in seconds, and the total of the
     * backoff sleeps counted by pollState and pollAfterSync.
     */
    private static final int timeoutSeconds = 360;
    private static final boolean legacyMode = false;
    /**
     * Resolved once when the class loads, from the application instance; the legacy file checks
     * and saveLines all use this directory.
     */
    private static final File cacheDir = CarrierMailApplication.getAppInstance().getInternalDir();
    /**
     * Shared by the manager and the nested ResponseWaiter; getLogger hands the same instance out.
     */
    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(175, ""));

    public static DcmPrettyLog getLogger() {
        return log;
    }

    /**
     * Volatile so that request methods running on other threads see a shutdown without taking the
     * lock; once this is true, every request method throws STOPPED before doing any work.
     */
    private volatile boolean closed;
    /**
     * Supplies the session response and performs reconnects whenever the server rejects access.
     */
    private final CloudResolver sessionManager = CloudResolver.getInstance();
    /**
     * The single client that runs every HTTP request; request methods copy it to a local and throw
     * UNAVAILABLE when it is null.
     */
    private final HttpClient2 executor = HttpClient2.getInstance();
    /**
     * Guards only the change of the closed flag in shutdown; request methods read the flag without
     * it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Builds a new manager on every call instead of caching one, so each caller's closed flag and
     * shutdown are separate; returns null when the constructor throws ResultDecodeException.
     */
    public static MailSyncManager getInstance() {
        MailSyncManager manager = null;
        try {
            manager = new MailSyncManager();
        } catch (ResultDecodeException e) {
        }
        return manager;
    }

    /**
     * Checks the access state and requests the current sync state for the given request.
     *
     * @param request  Request for operation
     * @param response Account response
     * @return Sync result
     * @throws CarrierMailException2 if access is denied or the request fails
     */
    public SyncStatus.Result sync(MailRequest request, ServerResponse response) throws CarrierMailException2 {
        // Starts as null, so the method returns null when a ResultDecodeException is caught below.
        SyncStatus.Result result = null;
        try {
            // A null status or OK lets the request go ahead; any other code is thrown before any
            // network traffic.
            ErrorCode status = AccessChecker.checkStatus(true);
            if (status != null && status != ErrorCode.OK) {
                throw new CarrierMailException2(status);
            }
            // A fresh gate gives this state request its own reconnect budget; request methods call
            // sync when ResponseWaiter.shouldRetry is true, so sync must not share their gate.
            result = requestState(request, response, CounterGate.create());
        } catch (ResultDecodeException e) {
        }
        return result;
    }

    /**
     * Checks the access state, requests or polls the sync state and
     * synchronizes the folder list when the server asks for it.
     *
     * @return Sync result
     * @throws CarrierMailException2 if access is denied or a request fails
     */
    public SyncStatus.Result syncWithChecks(MailRequest request) throws CarrierMailException2 {
        // Same access gate as sync; a denied status ends the call before the session is fetched.
        ErrorCode status = AccessChecker.checkStatus(true);
        if (status != null && status != ErrorCode.OK) {
            throw new CarrierMailException2(status);
        }
        ServerResponse response;
        try {
            // The session response is fetched once and passed to every request in this call; an
            // AuthException is logged and wrapped.
            response = sessionManager.getResponse();
        } catch (AuthException e) {
            log.warn(StringDecoder.lastIndexOf(1829, "") + e.toString());
            throw new CarrierMailException2(e);
        }
        // This snapshot of the global status chooses between a one-shot request and polling.
        SyncStatus.Status c = SyncStatus.getInstance().getState();
        SyncStatus.Result d;
        boolean doTakeNext;
        // Takes the one-shot path when the status is not disconnected and either the channel is
        // inactive or a cloudset sync is running; otherwise the state is polled with backoff.
        if (c != SyncStatus.Status.MODE_DISCONNECTED
                && (!ChannelManager.getInstance().isActive()
                    || CloudsetRequestService.SyncState.getInstance().isRunning())) {
            try {
                // The server is contacted only when the carrier app is missing or the stored state
                // equals PROCESSING; otherwise the stored code is turned into a result without any
                // request.
                if (!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                    requestUpdate(request, response, CounterGate.create());
                    d = requestState(request, response, CounterGate.create());
                } else if (SyncStateStore.getInstance().getCurrentState() == SyncStatus.Result.PROCESSING.getCode()) {
                    requestUpdate(request, response, CounterGate.create());
                    d = requestState(request, response, CounterGate.create());
                } else {
                    d = SyncStatus.Result.fromCode(SyncStateStore.getInstance().getCurrentState());
                }
            } catch (CarrierMailException2 me) {
                log.error(StringDecoder.lastIndexOf(285, ""), me);
                throw me;
            }
            log.info(StringResolver.valueOf("", 5) + d);
            // Marks the one-shot path, which later stops this call from writing UPDATED to the
            // store.
            doTakeNext = true;
        } else {
            // Starting value for polling; when polling runs, it is replaced by the first state the
            // server returns.
            SyncStatus.Result state = c.getResult();
            log.info(StringResolver.valueOf("", 4) + state);
            if (!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                d = pollState(request, response, state);
            } else if (SyncStateStore.getInstance().getCurrentState() == SyncStatus.Result.PROCESSING.getCode()) {
                d = pollState(request, response, state);
            } else {
                d = SyncStatus.Result.fromCode(SyncStateStore.getInstance().getCurrentState());
            }
            doTakeNext = false;
        }
        // Folders are synced when the server asks for it directly, or when the result is ACTIVE
        // while the channel is active; pollAfterSync then polls until the state is no longer
        // NEEDS_FOLDER_SYNC.
        if (d == SyncStatus.Result.NEEDS_FOLDER_SYNC
            || (d == SyncStatus.Result.ACTIVE
                && ChannelManager.getInstance().isActive())) {
            try {
                d = pollAfterSync(request, response, d);
            } catch (CarrierMailException2 me) {
                log.error(StringResolver.valueOf("", 5), me);
                throw me;
            }
        }
        if (ChannelManager.getInstance().isActive()) {
            ChannelManager.getInstance().setActive(true);
        }
        // Only the polling path records UPDATED, and only when the final result is ACTIVE; for
        // example, a polled ACTIVE writes UPDATED, while a one-shot ACTIVE does not.
        if (!doTakeNext && d == SyncStatus.Result.ACTIVE) {
            SyncStateStore.getInstance().setState(SyncStatus.MailFolderKind.UPDATED);
        }
        return d;
    }
 
    /**
     * Fetches the text for the given request.
     * 
     * @param request  Request for operation
     * @param response Account response
     * @return Text returned by the server
     * @throws CarrierMailException2 if the request fails
     */
    public String fetchText(MailRequest request, ServerResponse response) throws CarrierMailException2 {
        // Returned as null when a ResultDecodeException is caught; otherwise it is the text from
        // requestText or that method throws.
        String text = null;
        try {
            // Gets its own gate, which bounds both the reconnect retries and the retries after a
            // sync inside requestText.
            text = requestText(request, response, CounterGate.create());
        } catch (ResultDecodeException e) {
        }
        return text;
    }

    /**
     * Waits for the client's pending transfer through shutdownExecutor; a failure is only logged,
     * so callers never see it.
     */
    public void resync() {
        try {
            shutdownExecutor(executor);
        } catch (CarrierMailException2 e) {
            log.warn(StringDecoder.lastIndexOf(899, ""), e);
        }
    }

    /**
     * Double-checked close: the unlocked read skips the lock once closed, and the check under the
     * lock lets only one thread go on; if two threads both see false, the second takes the lock
     * after the first has set the flag and returns.
     */
    public void shutdown() {
        if (!closed) {
            lock.lock();
            try {
                if (closed) {
                    return;
                }
                closed = true;
            } finally {
                lock.unlock();
            }
            // Runs outside the lock, only for the thread that set the flag, so the session is
            // closed and the client stopped at most once per manager.
            sessionManager.close();
            HttpClient2 client = executor;
            if (client != null) {
                client.setMode(HttpClient2.Mode.STOPPED);
            }
        }
    }

    @Deprecated
    private final boolean legacyFileExists() {
        boolean exists = false;
        try {
            exists = new File(cacheDir, StringResolver.valueOf("", 2183)).exists();
        } catch (ResultDecodeException e) {
        }
        return exists;
    }

    @Deprecated
    private final boolean deleteLegacyFile() {
        boolean success = true;
        File file = new File(cacheDir, StringDecoder.lastIndexOf(3213, ""));
        if (file.exists() && !file.delete()) {
            success = false;
            log.error(StringDecoder.lastIndexOf(5, ""));
        }
        return success;
    }
    
    /**
     * Delegates to NetworkHelper.waitForTransfer on the given client; called before each reconnect
     * and by resync.
     */
    private static void shutdownExecutor(HttpClient2 executor) throws CarrierMailException2 {
        NetworkHelper.waitForTransfer(executor);
    }

    // Sends an update request, then polls with a doubling delay (capped at 20 s) while the state is PROCESSING.
    private final SyncStatus.Result pollState(MailRequest request, ServerResponse response, SyncStatus.Result state)
            throws CarrierMailException2 {
        // The update request is sent once before polling, and its failures propagate without the
        // extra log used in the loop below.
        requestUpdate(request, response, CounterGate.create());
        // A short pause before the first state request.
        sleep(500L);
        // Backoff trace while the state stays PROCESSING: sleeps of 1, 2, 4, 8, 16 and then 20 s,
        // so elapsed runs 1, 3, 7, 15, 31, 51, and so on; after 22 requests elapsed reaches 371,
        // at or above 360, and PROCESSING is returned.
        int interval = 1;
        int elapsed = 0;
        // The budget counts only sleep seconds, so the time taken by requests and the 500 ms pause
        // adds to the real duration.
        while (elapsed < timeoutSeconds) {
            try {
                state = requestState(request, response, CounterGate.create());
            } catch (CarrierMailException2 e) {
                log.error(StringDecoder.lastIndexOf(273, ""), e);
                throw e;
            }
            log.info(StringDecoder.lastIndexOf(-56, "") + state);
            // Any result other than PROCESSING, including errors the server reports as a result
            // code, ends polling at once.
            if (state != SyncStatus.Result.PROCESSING) {
                break;
            }
            // Needs no overflow guard, because the interval is capped at 20, so the longest sleep
            // is 20000 ms.
            sleep(interval * 1000);
            elapsed += interval;
            interval *= 2;
            if (interval > 20) {
                interval = 20;
            }
        }
        return state;
    }

    // Syncs the folder list, then polls with a doubling delay (capped at 20 s) while the state is NEEDS_FOLDER_SYNC.
    private final SyncStatus.Result pollAfterSync(MailRequest request, ServerResponse response, SyncStatus.Result state)
            throws CarrierMailException2 {
        try {
            // The folder list must be sent before polling; a failure here is logged and rethrown,
            // so no state request follows.
            syncFolderList(request, response, CounterGate.create());
        } catch (CarrierMailException2 e) {
            log.error(StringDecoder.lastIndexOf(87, ""), e);
            throw e;
        }
        sleep(500L);
        // Same backoff as pollState: 1, 2, 4, 8, 16 and then 20 s sleeps, counted against the 360
        // s budget, here while the state stays NEEDS_FOLDER_SYNC.
        int interval = 1;
        int elapsed = 0;
        while (elapsed < timeoutSeconds) {
            try {
                state = requestState(request, response, CounterGate.create());
            } catch (CarrierMailException2 e) {
                log.error(StringResolver.valueOf("", 70), e);
                throw e;
            }
            log.info(StringDecoder.lastIndexOf(32, "") + state);
            if (state != SyncStatus.Result.NEEDS_FOLDER_SYNC) {
                break;
            }
            sleep(interval * 1000);
            elapsed += interval;
            interval *= 2;
            if (interval > 20) {
                interval = 20;
            }
        }
        return state;
    }

    /**
     * Sends a POST state request and returns the result parsed from the JSON body, updating
     * ChannelManager on the way; it calls itself after a reconnect while the gate allows.
     */
    private final SyncStatus.Result requestState(MailRequest request, ServerResponse response, CounterGate c)
            throws CarrierMailException2 {
        // Checked first, so a manager that has been shut down throws STOPPED without touching the
        // gate or the client.
        if (closed) {
            throw new CarrierMailException2(ErrorCode.STOPPED);
        }
        // Checked again on every recursive retry, because the same gate is passed down.
        c.validate();
        HttpClient2 client = executor;
        if (client == null) {
            log.error(StringDecoder.lastIndexOf(62, ""));
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        client.ensureStarted();
        // The operation string is the request body, with ":" and the priority appended when the
        // comparison holds and the priority is positive; for example, a body of "inbox" with
        // priority 2 gives "inbox:2".
        StringBuilder op = new StringBuilder(request.getBody());
        if (request == MailboxType.PRIMARY && request.getPriority() > 0) {
            op.append(':').append(request.getPriority());
        }
        StringBuilder url = new StringBuilder();
        // The URL prefix depends on whether getAttachments equals FolderType.PRIMARY; the
        // operation and a fixed suffix follow.
        if (request.getAttachments() == FolderType.PRIMARY) {
            url.append(StringResolver.valueOf("", 4));
        } else {
            url.append(StringResolver.valueOf("", 8));
        }
        url.append(op).append(StringDecoder.lastIndexOf(5, ""));
        // The same operation string goes into both the URL and the first parameter.
        PairList params = buildParams(op.toString(), response, true);
        // Runs before the request is built, so SERVICE_OFF and SERVICE_STOPPED fail without any
        // network traffic.
        checkNetworkStatus();
        HttpRequest r = HttpRequest.create(HttpRequest.Method.POST, url.toString(), params, (String) null);
        SyncStatus.Result result = null;

        // A new waiter per attempt is required, because its latch can be released only once.
        ResponseWaiter waiter = new ResponseWaiter();
        client.execute(r, waiter, 0L);
        // Blocks for up to timeoutSeconds; a timeout leaves success false and the codes at their
        // defaults of zero.
        boolean success = waiter.awaitResult();
        log.info(StringResolver.valueOf("", -16) + success);
        int responseCode = waiter.getStatusCode();
        log.info(StringDecoder.lastIndexOf(67, "") + responseCode);
        int subCode = waiter.getSubCode();
        log.info(StringResolver.valueOf("", 465) + subCode);
        int resultCode = waiter.getResultCode();
        log.info(StringResolver.valueOf("", 5) + resultCode);
        // The error code combines the transport result code with the server sub-code;
        // checkResponse uses it below.
        ErrorCode errorCode = NetworkHelper.toErrorCode(resultCode, subCode);
        log.info(StringResolver.valueOf("", 7) + errorCode);
        // Here this value is only logged; unlike the other request methods, requestState does not
        // call sync when it is true.
        boolean fatal = waiter.shouldRetry();
        log.info(StringDecoder.lastIndexOf(2709, "") + fatal);
        if (fatal) {
            log.warn(StringResolver.valueOf("", 4) + fatal);
        }
        // Access was rejected and the gate's A counter still allows a retry: wait for the
        // transfer, reconnect, count the retry and call again with the new session but the same
        // gate, so the retries are bounded.
        if ((responseCode == 403 || ServerResultCode.CLIENT_ERROR.isMatch(subCode))
            && c.isCountAFree()) {
            // Access was rejected: reconnect the session and retry once more
            shutdownExecutor(client);
            try {
                ServerResponse res = sessionManager.reconnect();
                c.incrementA();
                // The recursive result is returned as is; this attempt's body is not parsed.
                result = requestState(request, res, c);
            } catch (AuthException e) {
                log.error(e.toString());
                throw new CarrierMailException2(e);
            }
        } else {
            // Throws for any failed status; if it returns, the body must be present and well
            // formed.
            checkResponse(success, responseCode, errorCode, response, waiter.isRetryableStatus());
            String text = waiter.getBody();
            if (text == null) {
                log.warn(StringResolver.valueOf("", -26) + text);
                throw new CarrierMailException2(ErrorCode.INVALID_RESPONSE);
            }
            try {
                // Expected shape: a root with a header object and a body object holding a state
                // string; a missing key makes org.json throw JSONException, which is wrapped
                // below.
                JSONObject root = new JSONObject(text);
                if (root != null) {
                    JSONObject header = root.getJSONObject(StringResolver.valueOf("", 66));
                    if (header != null) {
                        // The value is discarded; reading it only makes the header field required.
                        header.getString(StringResolver.valueOf("", 6));
                    }
                    JSONObject body = root.getJSONObject(StringDecoder.lastIndexOf(133, ""));
                    if (body != null) {
                        String state = body.getString(StringDecoder.lastIndexOf(2961, ""));
                        // The state must be a decimal integer string whose code
                        // SyncStatus.Result.fromCode understands.
                        result = SyncStatus.Result.fromCode(Integer.parseInt(state));
                        try {
                            SyncStatus.Result current = ChannelManager.getInstance().getState();
                            // The previous channel state is read before setState overwrites it; a
                            // change from ACTIVE to anything else first reinitializes the license
                            // server with false.
                            if (current == SyncStatus.Result.ACTIVE
                                && result != SyncStatus.Result.ACTIVE) {
                                LicenseServerController.initLicenseServer(false);
                            }
                            ChannelManager.getInstance().setState(result);
                        } catch (SettingsException3 e) {
                            log.error(StringDecoder.lastIndexOf(25, "") + e.getMessage());
                            throw new CarrierMailException2(e);
                        } catch (MigrationException e) {
                            log.error(StringDecoder.lastIndexOf(84, "") + e.getMessage());
                            throw new CarrierMailException2(e);
                        }
                    }
                }
            } catch (JSONException e) {
                log.error(StringDecoder.lastIndexOf(5, "") + e.getMessage());
                throw new CarrierMailException2(e);
            }
            // Covers a fromCode that yields null, which is reported as UNAVAILABLE rather than
            // returned.
            if (result == null) {
                log.info(StringDecoder.lastIndexOf(174, "") + result);
                throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
            }
        }
        return result;
    }

    /**
     * Sends a GET update request; it returns nothing, and its effect on callers is only whether it
     * throws.
     */
    private final void requestUpdate(MailRequest request, ServerResponse response, CounterGate c)
            throws CarrierMailException2 {
        if (closed) {
            throw new CarrierMailException2(ErrorCode.STOPPED);
        }
        c.validate();
        HttpClient2 client = executor;
        if (client == null) {
            log.error(StringDecoder.lastIndexOf(253, ""));
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        client.ensureStarted();
        StringBuilder op = new StringBuilder(request.getBody());
        if (request == MailboxType.PRIMARY && request.getPriority() > 0) {
            op.append(':').append(request.getPriority());
        }
        StringBuilder url = new StringBuilder();
        if (request.getAttachments() == FolderType.PRIMARY) {
            url.append(StringResolver.valueOf("", 777));
        } else {
            url.append(StringResolver.valueOf("", 1045));
        }
        url.append(op).append(StringDecoder.lastIndexOf(35, ""));
        PairList params = buildRequestParams(op.toString(), response);
        // An extra fixed parameter that only update requests carry.
        params.add(StringResolver.valueOf("", 6), StringDecoder.lastIndexOf(2537, ""));
        // Unlike the POST requests, a non-null fourth argument is passed to HttpRequest.create.
        HttpRequest r = HttpRequest.create(HttpRequest.Method.GET, url.toString(), params, StringResolver.valueOf("", 171));

        ResponseWaiter waiter = new ResponseWaiter();
        client.execute(r, waiter, 0L);
        boolean success = waiter.awaitResult();
        log.info(StringDecoder.lastIndexOf(-4, "") + success);
        int responseCode = waiter.getStatusCode();
        log.info(StringDecoder.lastIndexOf(4, "") + responseCode);
        int subCode = waiter.getSubCode();
        log.info(StringDecoder.lastIndexOf(2257, "") + subCode);
        int resultCode = waiter.getResultCode();
        log.info(StringResolver.valueOf("", 5) + resultCode);
        ErrorCode errorCode = NetworkHelper.toErrorCode(resultCode, subCode);
        log.info(StringDecoder.lastIndexOf(28, "") + errorCode);
        boolean fatal = waiter.shouldRetry();
        log.info(StringDecoder.lastIndexOf(-22, "") + fatal);
        if (fatal) {
            log.warn(StringResolver.valueOf("", 28) + fatal);
            // Runs the public sync, with its own access check and gate, to refresh the state; the
            // result is only logged, and this request is not repeated.
            SyncStatus.Result state = sync(request, response);
            log.info(StringResolver.valueOf("", 5) + state);
        }
        // A 200 whose sub-code is 1000 or more and maps to AUTH, ACCOUNT or NETWORK ends the
        // update quietly, skipping both the reconnect and checkResponse.
        if (responseCode == 200 && 1000 <= subCode) {
            ServerResultCode errType = ServerResultCode.fromCode(subCode);
            switch (errType) {
            case AUTH:
            case ACCOUNT:
            case NETWORK:
                log.warn(StringResolver.valueOf("", 133) + errType);
                return;
            default:
                break;
            }
        }
        // Same reconnect-and-retry rule as requestState, bounded by the gate's A counter.
        if ((responseCode == 403 || ServerResultCode.CLIENT_ERROR.isMatch(subCode))
            && c.isCountAFree()) {
            shutdownExecutor(client);
            try {
                ServerResponse res = sessionManager.reconnect();
                c.incrementA();
                requestUpdate(request, res, c);
            } catch (AuthException e) {
                log.error(e.toString());
                throw new CarrierMailException2(e);
            }
        } else {
            // After a passing status the body is only checked for a header field; parse errors are
            // ignored, so a malformed body does not fail the update.
            checkResponse(success, responseCode, errorCode, response, waiter.isRetryableStatus());
            String text = waiter.getBody();
            if (text != null) {
                try {
                    JSONObject root = new JSONObject(text);
                    if (root != null) {
                        JSONObject header = root.getJSONObject(StringDecoder.lastIndexOf(1155, ""));
                        if (header != null) {
                            header.getString(StringResolver.valueOf("", 55));
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Sends the local folder list to the server, then removes local folders the server drops or
     * does not report, and creates or updates the folders it returns.
     */
    private final void syncFolderList(MailRequest request, ServerResponse response, CounterGate c)
            throws CarrierMailException2 {
        if (closed) {
            throw new CarrierMailException2(ErrorCode.STOPPED);
        }
        c.validate();
        HttpClient2 client = executor;
        if (client == null) {
            log.error(StringResolver.valueOf("", 1457));
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        client.ensureStarted();
        StringBuilder op = new StringBuilder(request.getBody());
        if (request == MailboxType.PRIMARY && request.getPriority() > 0) {
            op.append(':').append(request.getPriority());
        }
        StringBuilder ub = new StringBuilder();
        if (request.getAttachments() == FolderType.PRIMARY) {
            ub.append(StringResolver.valueOf("", 891));
        } else {
            ub.append(StringResolver.valueOf("", 2703));
        }
        ub.append(op).append(StringDecoder.lastIndexOf(61, ""));
        PairList ap = buildRequestParams(op.toString(), response);
        // An extra fixed parameter that only folder list requests carry.
        ap.add(StringDecoder.lastIndexOf(151, ""), StringDecoder.lastIndexOf(131, ""));
        MailStore4 ms;
        try {
            // An IllegalStateException from the account manager, a missing session, or a missing
            // store at index 0 all end in UNAVAILABLE.
            Account3 mt = AccountManager3.requireInstance().currentSession();
            if (mt == null) {
                throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
            }
            ms = mt.getStore(0);
            if (ms == null) {
                throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
            }
        } catch (IllegalStateException e) {
            log.error(StringDecoder.lastIndexOf(67, ""), e);
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        // Both query orders are fetched with the ALL key; the combined array holds the ascending
        // folders first, then the descending ones.
        Account2[] ascfolders = ms.query(Account2.MailQueryOrder.ASC, Account2.MailKey.ALL);
        Account2[] descfolders = ms.query(Account2.MailQueryOrder.DESC, Account2.MailKey.ALL);
        if (ascfolders == null || descfolders == null) {
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        // Sized to the sum of both lengths, so empty queries give an empty array and a payload
        // with only its prefix and suffix.
        Account2[] folders = new Account2[ascfolders.length + descfolders.length];
        System.arraycopy(ascfolders, 0, folders, 0, ascfolders.length);
        System.arraycopy(descfolders, 0, folders, ascfolders.length, descfolders.length);
        // Collects the names of the folders sent; names the server reports are removed from it
        // later, and what remains is treated as deleted.
        ArrayList<String> folderIds = new ArrayList<String>();
        StringBuilder pb = new StringBuilder(StringDecoder.lastIndexOf(2907, ""));
        // Each folder with a name adds one entry built from an order tag, its name and its
        // normalized address; a folder without a name is only logged and is not tracked.
        for (Account2 f : folders) {
            StringBuilder fb = new StringBuilder();
            // A null order would make the switch throw NullPointerException, so every stored
            // folder is expected to have an order.
            Account2.MailQueryOrder order = f.getOrder();
            switch (order) {
            case ASC:
                fb.append(StringDecoder.lastIndexOf(765, ""));
                break;
            default:
                fb.append(StringResolver.valueOf("", 56));
                break;
            }
            String path = f.getName();
            if (path == null) {
                log.warn(StringDecoder.lastIndexOf(4, "") + path);
            } else {
                fb.append(StringResolver.valueOf("", 5)).append(path);
                fb.append(StringDecoder.lastIndexOf(39, ""));
                String address = f.getAddress();
                if (address == null) {
                    log.warn(StringResolver.valueOf("", 51) + address);
                    // Substituted so the normalizer always gets a non-null address.
                    address = emptyString;
                }
                String encoded = TextNormalizer.normalize(address).toString();
                pb.append(fb.append(StringResolver.valueOf("", 97)).append(encoded).append(StringResolver.valueOf("", 115)));
                folderIds.add(path);
            }
        }
        // drop the trailing separator of the last entry
        int last = pb.length();
        // Checks only the final character, so exactly one trailing comma is removed and an empty
        // payload is left unchanged.
        if (last > 0 && pb.charAt(last - 1) == ',') {
            pb.delete(last - 1, last);
        }
        pb.append(StringResolver.valueOf("", 957));
        // The assembled folder payload is the request content passed as the fourth argument.
        HttpRequest r = HttpRequest.create(HttpRequest.Method.GET, ub.toString(), ap, pb.toString());

        ResponseWaiter waiter = new ResponseWaiter();
        client.execute(r, waiter, 0L);
        boolean success = waiter.awaitResult();
        log.info(StringResolver.valueOf("", 102) + success);
        int responseCode = waiter.getStatusCode();
        log.info(StringResolver.valueOf("", 1007) + responseCode);
        int subCode = waiter.getSubCode();
        log.info(StringDecoder.lastIndexOf(139, "") + subCode);
        int resultCode = waiter.getResultCode();
        log.info(StringResolver.valueOf("", 33) + resultCode);
        ErrorCode errorCode = NetworkHelper.toErrorCode(resultCode, subCode);
        log.info(StringResolver.valueOf("", 46) + errorCode);
        boolean fatal = waiter.shouldRetry();
        log.info(StringDecoder.lastIndexOf(196, "") + fatal);
        if (fatal) {
            log.warn(StringResolver.valueOf("", 4) + fatal);
            SyncStatus.Result state = sync(request, response);
            log.info(StringResolver.valueOf("", 1935) + state);
        }
        // A 200 whose sub-code is 1000 or more and maps to ACCOUNT or SYNC ends the sync without
        // touching any local folders.
        if (responseCode == 200 && 1000 <= subCode) {
            ServerResultCode errType = ServerResultCode.fromCode(subCode);
            switch (errType) {
            case ACCOUNT:
            case SYNC:
                log.warn(StringDecoder.lastIndexOf(-50, "") + errType);
                return;
            default:
                break;
            }
        }
        // A 200 whose sub-code matches SERVER_ERROR skips both the reconnect and checkResponse and
        // goes straight to parsing the body.
        if (responseCode != 200 || !ServerResultCode.SERVER_ERROR.isMatch(subCode)) {
            if ((responseCode == 403
                    || ServerResultCode.CLIENT_ERROR.isMatch(subCode))
                    && c.isCountAFree()) {
                shutdownExecutor(client);
                try {
                    ServerResponse res = sessionManager.reconnect();
                    c.incrementA();
                    syncFolderList(request, res, c);
                    // Returns right away, so the rest of this attempt never runs twice.
                    return;
                } catch (AuthException e) {
                    log.error(e.toString());
                    throw new CarrierMailException2(e);
                }
            }
            checkResponse(success, responseCode, errorCode, response, waiter.isRetryableStatus());
        }

        String text = waiter.getBody();
        if (text == null) {
            log.warn(StringResolver.valueOf("", -8) + text);
            throw new CarrierMailException2(ErrorCode.INVALID_RESPONSE);
        }
        // Entries with a parent are created or updated; IDs with an empty parent are removed;
        // folderMap keeps those removed items' addresses for saveLines.
        ArrayList<MailItem> entries = new ArrayList<MailItem>();
        ArrayList<String> missingIds = new ArrayList<String>();
        ArrayList<String> folderMap = new ArrayList<String>();
        String now = null;
        try {
            JSONObject root = new JSONObject(text);
            if (root != null) {
                JSONObject header = root.getJSONObject(StringDecoder.lastIndexOf(3, ""));
                if (header != null) {
                    header.getString(StringResolver.valueOf("", 6));
                }
                JSONObject body = root.getJSONObject(StringResolver.valueOf("", 423));
                if (body != null) {
                    // Server time, later parsed once and applied to every entry and to the store's
                    // sync time.
                    now = body.getString(StringResolver.valueOf("", -36));
                    JSONArray array = body.getJSONArray(StringDecoder.lastIndexOf(6, ""));
                    if (array != null) {
                        int count = array.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) {
                                String mode = item.getString(StringResolver.valueOf("", 351));
                                String label = item.getString(StringDecoder.lastIndexOf(84, ""));
                                String id = item.getString(StringDecoder.lastIndexOf(176, ""));
                                String parent = item.getString(StringResolver.valueOf("", 855));
                                String address = item.getString(StringDecoder.lastIndexOf(27, ""));
                                int seq = item.getInt(StringDecoder.lastIndexOf(53, ""));
                                // An empty parent marks the item for removal; any other parent
                                // turns it into a MailItem.
                                if (parent.equals(emptyString)) {
                                    missingIds.add(id);
                                    folderMap.add(address);
                                } else {
                                    entries.add(new MailItem(mode, label, id, parent, address, seq));
                                }
                                // Crossing off each reported ID leaves only local folders the
                                // server did not report.
                                folderIds.remove(id);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only logged: items parsed before the error are still applied below, and unparsed
            // local folders stay in folderIds and are removed.
            log.error(StringDecoder.lastIndexOf(1221, ""), e);
        }
        // local folders the server did not report are removed as well
        if (folderIds.size() > 0) {
            missingIds.addAll(folderIds);
        }
        // Nothing is removed, saved or created unless a server time is present and at least one
        // entry has a parent; for example, a reply listing only empty-parent items changes
        // nothing.
        if (now != null && entries.size() > 0) {
            if (folderMap.size() > 0) {
                saveLines(folderMap);
                folderMap.clear();
            }
            long nv = TimeParser.parse(now);
            // A second store for the same account, holding per-folder metadata such as timestamps,
            // labels and sync time.
            MailStore3 ats = AccountStore.getInstance().getStore(AppContext.getInstance(), ms.getAccountId(), 0);
            // Removals happen before creations and updates; a MailException for one ID is logged
            // and the loop goes on.
            for (String l : missingIds) {
                try {
                    Account2 f = ms.findFolder(l);
                    if (f != null) {
                        ms.removeFolder(f);
                    }
                    ats.removeMail(l);
                } catch (MailException e) {
                    log.error(e.toString());
                }
            }
            for (MailItem entry : entries) {
                try {
                    // A FolderException affects only its own entry; the rest are still processed.
                    syncEntry(entry, nv, ms, ats);
                } catch (FolderException e) {
                    log.error(StringDecoder.lastIndexOf(6, ""), e);
                }
            }
            // Written after all removals and entries, even if some of them failed.
            ats.setSyncTime(nv);
        } else {
            log.info(StringDecoder.lastIndexOf(149, "") + now);
        }
    }
    
    /**
     * Creates a folder the server reported but the local store lacks, or writes the server's
     * metadata onto an existing one.
     */
    private final void syncEntry(final MailItem item,
        final long nv, final MailStore4 ms, final MailStore3 ats) throws FolderException {
        Account2 d = ms.findFolder(item.itemId);
        if (d == null) {
            log.error(StringDecoder.lastIndexOf(149, "") + d);
            // Always true for the entries syncFolderList passes, since items with an empty parent
            // never become entries.
            if (!emptyString.equals(item.parentPath)) {
                // once the new folder shows up, store its timestamp and label
                ms.addListener(new FolderListener.Callback() {
                    private final String address = item.address;
                    @Override
                    public void onFolderAdded(FolderRef folder) {
                    }
                    @Override
                    public void onFolderChanged(FolderRef folder) {
                    }
                    @Override
                    public void onFolderReady(FolderRef folder) {
                        String id = folder.getId();
                        // Matches the new folder by address, because the item's server ID is not
                        // the local ID.
                        if (id != null && address != null && folder.getAddress().equals(address)) {
                            try {
                                ats.setTimestamp(id, nv);
                                ats.setLabel(id, item.label);
                            } catch (FolderException e) {
                                log.debug(StringDecoder.lastIndexOf(4, ""));
                            }
                            ms.removeListener(this);
                        }
                    }
                    @Override
                    public void onFolderRemoved(FolderRef folder) {
                    }
                });
                Account2.FolderId root = Account2.FolderId.ROOT;
                // An empty mode builds the folder under UNSPECIFIED; any other mode builds it
                // under ROOT.
                Account2.FolderId parent = item.mode.equals(emptyString) ? Account2.FolderId.UNSPECIFIED : root;
                try {
                    Account2.FolderBuilder fb = new Account2.FolderBuilder(ms, parent);
                    // The address serves as both address and label, and the server label is
                    // applied later by the listener.
                    fb.setAddress(item.address).setLabel(item.address)
                        .setSequence(item.sequence);
                    ms.addFolder(fb.build());
                } catch (InvalidAddressException e) {
                    log.debug(StringResolver.valueOf("", 31));
                } catch (FolderProtocolException e) {
                    log.debug(StringDecoder.lastIndexOf(73, ""));
                }
            }
        } else {
            // An existing folder gets all four server values written to the metadata store, keyed
            // by the item ID.
            ats.setTimestamp(item.itemId, nv);
            ats.setLabel(item.itemId, item.label);
            ats.setAddress(item.itemId, item.address);
            ats.setSequence(item.itemId, item.sequence);
            Account2.MailQueryOrder order = d.getOrder();
            if (order == null) {
                log.error(StringDecoder.lastIndexOf(5, "") + order);
            } else {
                // Both branches only log when the mode is non-empty; the folder itself is never
                // changed by this check.
                switch (order) {
                case ASC:
                    if (!emptyString.equals(item.mode)) {
                        log.error(StringResolver.valueOf("", 69) + item.mode +
                            StringDecoder.lastIndexOf(61, "") + order);
                    }
                    break;
                default:
                    if (!emptyString.equals(item.mode)) {
                        log.error(StringResolver.valueOf("", 50) + item.mode +
                            StringDecoder.lastIndexOf(4, "") + order);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Sends a POST text request and returns the callback's text, after checking it against a value
     * reported in the downloaded JSON body.
     */
    private final String requestText(MailRequest request, ServerResponse response, CounterGate c)
            throws CarrierMailException2 {
        if (closed) {
            throw new CarrierMailException2(ErrorCode.STOPPED);
        }
        c.validate();
        HttpClient2 client = executor;
        if (client == null) {
            log.error(StringResolver.valueOf("", 19));
            throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
        }
        client.ensureStarted();
        StringBuilder op = new StringBuilder(request.getBody());
        if (request == MailboxType.PRIMARY && request.getPriority() > 0) {
            op.append(':').append(request.getPriority());
        }
        StringBuilder ub = new StringBuilder();
        if (request.getAttachments() == FolderType.PRIMARY) {
            ub.append(StringDecoder.lastIndexOf(6, ""));
        } else {
            ub.append(StringResolver.valueOf("", 4));
        }
        ub.append(op).append(StringDecoder.lastIndexOf(3, ""));
        PairList params = buildRequestParams(op.toString(), response);
        checkNetworkStatus();
        HttpRequest r = HttpRequest.create(HttpRequest.Method.POST, ub.toString(), params, (String) null);
        String text;

        ResponseWaiter waiter = new ResponseWaiter();
        client.execute(r, waiter, 0L);
        boolean success = waiter.awaitResult();
        log.info(StringDecoder.lastIndexOf(333, "") + success);
        int responseCode = waiter.getStatusCode();
        log.info(StringDecoder.lastIndexOf(-43, "") + responseCode);
        int subCode = waiter.getSubCode();
        log.info(StringResolver.valueOf("", 132) + subCode);
        int resultCode = waiter.getResultCode();
        log.info(StringDecoder.lastIndexOf(1225, "") + resultCode);
        ErrorCode errorCode = NetworkHelper.toErrorCode(resultCode, subCode);
        log.info(StringResolver.valueOf("", 34) + errorCode);
        boolean fatal = waiter.shouldRetry();
        log.info(StringDecoder.lastIndexOf(-2, "") + fatal);
        // When the waiter flags a retry, the state is refreshed through sync and the request is
        // repeated while the gate's B counter allows; once that counter is used up, execution
        // falls through to the checks below.
        if (fatal) {
            SyncStatus.Result state = sync(request, response);
            log.info(StringResolver.valueOf("", 4) + state);
            if (c.isCountBFree()) {
                c.incrementB();
                return requestText(request, response, c);
            }
        }
        // The reconnect retry uses the separate A counter, so one call can be repeated both after
        // a sync and after a reconnect.
        if ((responseCode == 403 || ServerResultCode.CLIENT_ERROR.isMatch(subCode))
            && c.isCountAFree()) {
            shutdownExecutor(client);
            try {
                ServerResponse res = sessionManager.reconnect();
                c.incrementA();
                return requestText(request, res, c);
            } catch (AuthException e) {
                log.error(e.toString());
                throw new CarrierMailException2(e);
            }
        }
        checkResponse(success, responseCode, errorCode, response, waiter.isRetryableStatus());
        // The text comes from the callback's text argument, while the metadata is the downloaded
        // file content; both must be present.
        text = waiter.getText();
        String meta = waiter.getBody();
        if (text == null) {
            log.warn(StringResolver.valueOf("", 3) + text);
            throw new CarrierMailException2(ErrorCode.INVALID_RESPONSE);
        }
        if (meta == null) {
            log.warn(StringResolver.valueOf("", 45) + meta);
            throw new CarrierMailException2(ErrorCode.INVALID_RESPONSE);
        }
        try {
            JSONObject root = new JSONObject(meta);
            if (root != null) {
                JSONObject header = root.getJSONObject(StringDecoder.lastIndexOf(4, ""));
                if (header != null) {
                    header.getString(StringResolver.valueOf("", 6));
                }
                JSONObject body = root.getJSONObject(StringDecoder.lastIndexOf(897, ""));
                if (body != null) {
                    String reported = body.getString(StringDecoder.lastIndexOf(23, ""));
                    // The reported value must equal the text plus a fixed suffix; a mismatch is
                    // only logged, and the text is still returned.
                    String expected = (text != null) ? (text + StringResolver.valueOf("", 133)) : text;
                    if (reported == null || !reported.equals(expected)) {
                        log.warn(StringDecoder.lastIndexOf(-18, ""));
                    }
                }
            }
        } catch (JSONException e) {
            log.error(StringResolver.valueOf("", 2067) + e.getMessage());
            throw new CarrierMailException2(e);
        }
        assert text != null;
        return text;
    }

    /**
     * Builds the parameters for GET and text requests with usePost false; a caught
     * ResultDecodeException yields null.
     */
    private final PairList buildRequestParams(String op, ServerResponse response)
            throws CarrierMailException2 {
        PairList params = null;
        try {
            params = buildParams(op, response, false);
        } catch (ResultDecodeException e) {
        }
        return params;
    }

    /**
     * Builds the shared parameters: the operation first, then a pair chosen by
     * AccountManager2.isSecure, then either session values or a service value.
     */
    private final PairList buildParams(String op, ServerResponse response, boolean usePost)
            throws CarrierMailException2 {
        PairList params = PairList.create();

        params.add(StringDecoder.lastIndexOf(4, ""), op);
        if (AccountManager2.getInstance().isSecure()) {
            params.add(StringResolver.valueOf("", 63), StringResolver.valueOf("", 5));
        } else {
            params.add(StringResolver.valueOf("", 78), StringResolver.valueOf("", 4));
        }

        // Read before branching; it matters only when the response status code is not 1.
        boolean notLoggedIn = !executor.isLoggedIn();
        
        // A status code of 1 sends the response's body and header as two parameters; any other
        // code sends the service value and, when not logged in, the header.
        if (response.getStatusCode() == 1) {
            params.add(StringResolver.valueOf("", 1925), response.getBody());
            params.add(StringDecoder.lastIndexOf(13, ""), response.getHeader());
        } else {
            try {
                // Both branches yield emptyString, but the call still matters, because its
                // ServiceStateException becomes CONFIG_ERROR.
                String url = CarrierMailHelper.isServiceEnabled() ? emptyString : emptyString;
                params.add(StringResolver.valueOf("", 5), url);
            } catch (ServiceStateException e1) {
                log.error(e1.toString());
                throw new CarrierMailException2(ErrorCode.CONFIG_ERROR);
            }
            if (notLoggedIn) {
                params.add(StringResolver.valueOf("", 63), response.getHeader());
            }
        }
        return params;
    }

    /**
     * Does nothing when success is true, the code is 200 and the error code is OK; otherwise it
     * maps the failure to a CarrierMailException2.
     */
    private final void checkResponse(boolean success, int responseCode, ErrorCode errorCode,
            ServerResponse response, boolean isCircuitOpen) throws CarrierMailException2 {
        try {
            if (!success || responseCode != 200 || errorCode != ErrorCode.OK) {
                switch (responseCode) {
                case 403:
                    // On 403, QUOTA_EXCEEDED is thrown unless the response exists with status code
                    // 0; in that case LOCKED is thrown when the header flag is false and
                    // NOT_ALLOWED when it is true.
                    boolean serverQuota = true;
                    if (response != null) {
                        serverQuota = (response.getStatusCode() != 0);
                    }
                    if (serverQuota) {
                        throw new CarrierMailException2(ErrorCode.QUOTA_EXCEEDED);
                    }
                    if (!isCircuitOpen) {
                        throw new CarrierMailException2(ErrorCode.LOCKED);
                    }
                    throw new CarrierMailException2(ErrorCode.NOT_ALLOWED);
                // These five server error codes all become UNAVAILABLE, whatever the error code
                // says.
                case 500:
                case 502:
                case 503:
                case 504:
                case 505:
                    throw new CarrierMailException2(ErrorCode.UNAVAILABLE);
                default:
                    if (errorCode != null && errorCode != ErrorCode.OK) {
                        // A non-OK error code is thrown as is, unless the carrier app is installed
                        // and the code is QUOTA_EXCEEDED, which then gets the same three-way split
                        // as a 403.
                        if (!MailServiceClient.getInstance().isCarrierAppInstalled()
                            || errorCode != ErrorCode.QUOTA_EXCEEDED) {
                            throw new CarrierMailException2(errorCode);
                        }
                        boolean quota = true;
                        if (response != null) {
                            quota = (response.getStatusCode() != 0);
                        }
                        if (quota) {
                            throw new CarrierMailException2(ErrorCode.QUOTA_EXCEEDED);
                        }
                        if (!isCircuitOpen) {
                            throw new CarrierMailException2(ErrorCode.LOCKED);
                        }
                        throw new CarrierMailException2(ErrorCode.NOT_ALLOWED);
                    }
                    log.warn(StringResolver.valueOf("", 115) + success
                        + StringResolver.valueOf("", 88) + responseCode
                        + StringDecoder.lastIndexOf(-26, "") + errorCode);
                    // With an OK or null error code, any status other than 200 becomes
                    // INVALID_RESPONSE, while a 200 with success false returns without throwing.
                    if (responseCode != 200) {
                        throw new CarrierMailException2(ErrorCode.INVALID_RESPONSE);
                    }
                    break;
                }
            }
        } catch (ResultDecodeException e) {
        }
    }
    
    /**
     * An interruption is only logged and the interrupt flag is not restored, so polling loops keep
     * running.
     */
    private final void sleep(long delayMillis) {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            log.error(StringDecoder.lastIndexOf(795, ""), e);
        }
    }

    /**
     * Joins the lines with a newline after each one and saves the bytes under cacheDir using the
     * platform's default charset; a null or empty list writes nothing and returns false.
     */
    private final boolean saveLines(ArrayList<String> folderMap) {
        boolean success = false;
        if (folderMap != null && folderMap.size() != 0) {
            StringBuilder output = new StringBuilder();
            for (String line : folderMap) {
                output.append(line).append('\n');
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(output.toString().getBytes());
            success = ConnectionState.saveStream(stream, cacheDir, StringDecoder.lastIndexOf(305, ""), false);
        }
        return success;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private MailSyncManager() {
    }

    /**
     * Only SERVICE_OFF and SERVICE_STOPPED block a request; any other current error lets it go
     * ahead.
     */
    private final void checkNetworkStatus() throws CarrierMailException2 {
        try {
            ErrorCode code = NetworkState.getInstance().getCurrentError();
            if (code == ErrorCode.SERVICE_OFF) {
                throw new CarrierMailException2(ErrorCode.SERVICE_OFF);
            }
            if (code == ErrorCode.SERVICE_STOPPED) {
                throw new CarrierMailException2(ErrorCode.SERVICE_STOPPED);
            }
        } catch (ServiceStateException se) {
            throw new CarrierMailException2(se);
        }
    }

    /**
     * One server folder entry with a non-empty parent, holding the values read from the JSON item
     * unchanged.
     */
    static final class MailItem {
        public final String mode;
        public final String label;
        public final String itemId;
        public final String parentPath;
        public final String address;
        public final int sequence;
        public MailItem(String mode, String label, String itemId,
                        String parentPath, String address, int sequence) {
            this.mode = mode;
            this.label = label;
            this.itemId = itemId;
            this.parentPath = parentPath;
            this.address = address;
            this.sequence = sequence;
        }
    }

    /**
     * A one-shot bridge from the asynchronous client callbacks to the blocking request methods:
     * each callback stores values in volatile fields and releases the latch, so the waiting thread
     * sees them after awaitResult.
     */
    private static class ResponseWaiter implements HttpCallback {

        /**
         * A count of one: the first callback releases the waiter, and later countDown calls have
         * no effect.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile boolean success;
        private volatile int statusCode;
        private volatile int subCode;
        private volatile int resultCode;
        private volatile boolean fatal;
        private volatile String text;
        private volatile String body;
        private volatile HttpResponse httpResponse;

        @Override
        public void onFinished() {
            // Marks the exchange failed; if this fires before a response callback, awaitResult
            // returns false.
            try {
                success = false;
                latch.countDown();
            } catch (ResultDecodeException e) {
            }
        }

        @Override
        public void onHttpError(
                String statusCode, String subCode,
                int resultCode, IOException error,
                String text, String body, String address, HttpResponse httpResponse) {
            try {
                // Runs before the codes are parsed, so the fatal flag is set even on transport
                // errors; the text and body arguments are not stored here, so getBody and getText
                // stay null.
                recordResult(false, isComplete(), statusCode, subCode, text, body, address);

                // A null or non-numeric status becomes -1, which matches none of the codes checked
                // by the request methods.
                int code = -1;
                if (statusCode != null) {
                    try {
                        code = Integer.parseInt(statusCode);
                    } catch (NumberFormatException e) {
                        log.error(StringResolver.valueOf("", 3339), e);
                    }
                }
                this.statusCode = code;

                code = -1;
                if (subCode != null) {
                    try {
                        code = Integer.parseInt(subCode);
                    } catch (NumberFormatException e) {
                        log.error(StringDecoder.lastIndexOf(6, ""), e);
                    }
                }
                this.subCode = code;

                this.httpResponse = httpResponse;
                this.resultCode = resultCode;
                success = false;
            } finally {
                // In finally, so the waiter is released even when parsing throws.
                latch.countDown();
            }
        }

        @Override
        public void onHttpResponse(String statusCode, String subCode,
                String pathname, int size, int resultCode, String text, String body,
                String address, HttpResponse httpResponse) {
            try {
                recordResult(true, isComplete(), statusCode, subCode, text, body, address);

                int code = -1;
                if (statusCode != null) {
                    try {
                        code = Integer.parseInt(statusCode);
                    } catch (NumberFormatException e) {
                        log.error(StringResolver.valueOf("", 705), e);
                    }
                }
                this.statusCode = code;

                code = -1;
                if (subCode != null) {
                    try {
                        code = Integer.parseInt(subCode);
                    } catch (NumberFormatException e) {
                        log.error(StringResolver.valueOf("", 41), e);
                    }
                }
                this.subCode = code;

                this.httpResponse = httpResponse;
                // A successful response always reports result code 0 to toErrorCode.
                this.resultCode = 0;
                this.text = text;
                this.body = null;

                // the response content is read from the downloaded file, which is deleted afterwards
                String content = null;
                // The content is read from the file at pathname in a fixed charset and the file is
                // then deleted; a null pathname leaves the body null.
                if (pathname != null) {
                    try {
                        FileInputStream input = new FileInputStream(pathname);
                        try {
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            StreamUtils2.copy(input, output);
                            content = output.toString(StringResolver.valueOf("", 227));
                        } finally {
                            input.close();
                        }
                        File file = new File(pathname);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (IOException e) {
                        // On failure the exception propagates from the callback, the body stays
                        // null and success is not set to true, yet the finally still releases the
                        // latch.
                        throw new RuntimeException(e);
                    }
                }
                this.body = content;
                success = true;
            } finally {
                latch.countDown();
            }
        }

        /**
         * Parses the sub-code, using -1 when it is missing or not numeric, hands everything to
         * MailSessionController.executeSyncFlow, and stores its answer as the flag shouldRetry
         * starts from.
         */
        public final void recordResult(boolean success, boolean result,
                String code, String subCode, String text, String body, String address) {
            int value;
            try {
                value = Integer.parseInt(subCode);
            } catch (NumberFormatException e) {
                log.error(StringResolver.valueOf("", 893), e);
                value = -1;
            }
            boolean f = MailSessionController.executeSyncFlow
                (success, result, code, value, text, body, address);
            if (f) {
                log.warn(StringDecoder.lastIndexOf(34, "") + f);
            }
            this.fatal = f;
        }

        /**
         * A constant true, passed as the second argument to executeSyncFlow by both callbacks.
         */
        public final boolean isComplete() {
            return true;
        }

        /**
         * Waits up to timeoutSeconds; a timeout or interruption is logged but not thrown, and the
         * current success value, false if no callback has run, is returned.
         */
        public final boolean awaitResult() {
            log.printMethodEnter(StringDecoder.lastIndexOf(1739, ""));
            boolean done;
            try {
                done = latch.await(timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                log.error(StringDecoder.lastIndexOf(1711, ""), e);
                done = false;
            }
            if (!done) {
                log.error(StringDecoder.lastIndexOf(3, ""));
            }
            log.printMethodExit(StringResolver.valueOf("", 4), success);
            return success;
        }

        public final int getStatusCode() {
            return statusCode;
        }

        public final int getSubCode() {
            return subCode;
        }

        public final int getResultCode() {
            return resultCode;
        }

        /**
         * Reads the first value of a fixed response header; 5 or 6 gives true, and an absent
         * header defaults to 99, which gives false; checkResponse uses this to choose between
         * NOT_ALLOWED and LOCKED.
         */
        public final boolean isRetryableStatus() {
            boolean retryable = false;
            try {
                int value = 99;
                Header[] headers = httpResponse.getHeaders(StringDecoder.lastIndexOf(190, ""));
                if (headers != null && headers.length > 0) {
                    value = Integer.valueOf(headers[0].getValue()).intValue();
                }
                switch (value) {
                case 5:
                case 6:
                    retryable = true;
                    break;
                default:
                    break;
                }
            } catch (ResultDecodeException e) {
            }
            return retryable;
        }

        /**
         * True when executeSyncFlow flagged the exchange; otherwise true only when the status kind
         * is MODE_ALTERNATE and the channel also needs a refresh.
         */
        public final boolean shouldRetry() {
            boolean r = fatal;
            if (!r) {
                if (SyncStatus.getInstance().getKind() == SyncStatus.Status.MODE_ALTERNATE) {
                    r = true;
                }
                if (!ChannelManager.getInstance().needsRefresh()) {
                    r = false;
                }
            }
            return r;
        }

        /**
         * The text argument of a successful response; it stays null after onHttpError.
         */
        public final String getText() {
            return text;
        }

        /**
         * The content of the downloaded file, or null when there was no file or on an error
         * callback.
         */
        public final String getBody() {
            return body;
        }

    }

}
