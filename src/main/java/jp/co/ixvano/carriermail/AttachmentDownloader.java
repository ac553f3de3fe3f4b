/*
 * Downloads one attachment URL at a time into a temp file in the app cache, classifies it from the
 * response's Content-Type, and hands the result to a MediaStorageManager and a DownloadController.
 * enqueue wraps the Uri in a DownloadTask that runs on a one-thread executor. The task's run
 * attaches it to the controller under a fresh key, fetches over an HttpClient built with a custom
 * TLS socket factory, checks status, type and free space, and streams the body to disk with
 * progress reports. It then loads the file into the store and dispatches the attachments,
 * splitting a flat ZIP into per-kind groups when the store rejects the archive as a whole.
 * Failures are mapped to controller results by error code, and a stop request or a mobile-network
 * abort signal cancels the request in flight.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * 添付ファイルのダウンロードを管理するユーティリティクラスです。
 */
public class AttachmentDownloader {
    private static final int HTTP_PORT  = 80;
    private static final int HTTPS_PORT = 443;

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";

    /**
     * Static accessors through which the inner classes read the outer instance's fields;
     * getCacheDirectory re-resolves the directory on every call rather than caching it.
     */
    public static DownloadController getReporter(AttachmentDownloader downloader) { return downloader.reporter; }
    public static NetworkStateMonitor getAbortRegistry(AttachmentDownloader downloader) { return downloader.abortRegistry; }
    public static MediaStorageManager getStore(AttachmentDownloader downloader) { return downloader.store; }
    public static String getUserAgent(AttachmentDownloader downloader) { return downloader.userAgent; }
    public static DcmPrettyLog getLog() { return LOG; }
    public static ConnectivityManager getConnectivityManager(AttachmentDownloader downloader) { return downloader.connectivityManager; }
    public static File getCacheDirectory(AttachmentDownloader downloader) { return downloader.resolveCacheDir(); }

    private final MediaStorageManager store;
    private final String userAgent;
    private final ConnectivityManager connectivityManager;
    private final NetworkStateMonitor abortRegistry;
    /**
     * Shared controller that hands out task keys, holds each task's callback and receives
     * progress, start, dispatch, fail and abort calls.
     */
    private final DownloadController reporter = DownloadController.getInstance();

    /**
     * One worker thread and a queue holding at most one waiting task (DEFAULT_ID is 1 for both);
     * an execute while both are taken throws RejectedExecutionException, which enqueue turns into
     * false.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            DEFAULT_ID, DEFAULT_ID, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(DEFAULT_ID));

    /**
     * Set once by the static initializer; stays null if construction throws ConnectionException3
     * there.
     */
    private static AttachmentDownloader INSTANCE;
    private static DcmPrettyLog LOG;

    /**
     * Single-use job for one URI. Its fields keep the request, the client and the detected type so
     * that cancel, progress reporting and error mapping can reach them from other methods and
     * callbacks.
     */
    private class DownloadTask implements Runnable, DownloadController.Callback {
        /**
         * Drawn from the controller when the task is constructed; it names this download in every
         * controller call, and onStop compares incoming ids against it.
         */
        private final String key = AttachmentDownloader.getReporter(AttachmentDownloader.this).newKey();
        private final Uri uri;
        private HttpClientHolder httpClient;
        private HttpUriRequest request;
        /**
         * Stays null until validateResponse matches the Content-Type header; handleContent may
         * later switch it between the two suffix types.
         */
        private ContentType contentType = null;
        /**
         * -1 means unknown; validateResponse copies the entity's declared length, and only a
         * non-negative value enables the space checks and the progress reports.
         */
        private long contentLength = -1L;
        /**
         * Uptime in milliseconds of the last progress report, first set in fetch before the
         * request starts.
         */
        private long lastProgressTime = 0L;
        private AbortCallback abortCallback = null;
        /**
         * Set only by onStop for this task's key, so that reportError reports an abort instead of
         * a failure.
         */
        private boolean cancelled = false;

        public DownloadTask(Uri uri) {
            this.uri = uri;
        }

        /**
         * The task is attached as the controller callback for its key before any work, so a stop
         * request can reach it, and it is detached in the finally block whatever the outcome.
         */
        @Override
        public void run() {
            File temporaryFile = null;
            AttachmentDownloader.getReporter(AttachmentDownloader.this).attach(key, this);
            try {
                // The URI is decoded and re-parsed, so a percent-encoded path yields a decoded
                // last segment; for example a segment written as a%20b becomes "a b", and that is
                // the name passed to handleContent.
                Uri parsedUri = Uri.parse(Uri.decode(uri.toString()));
                temporaryFile = fetch(parsedUri.toString());
                handleContent(temporaryFile, parsedUri.getLastPathSegment());
            } catch (Exception e) {
                // Any exception from fetch or handleContent is routed to reportError, which turns
                // it into one controller result for this key.
                reportError(e);
            } finally {
                // handleContent has returned by this point, so the file is deleted only after the
                // store has loaded from it; a failed delete is only logged.
                if (temporaryFile != null && !temporaryFile.delete()) {
                    AttachmentDownloader.getLog().error(StringDecoder.lastIndexOf(6, EMPTY_PREFIX) + temporaryFile.getAbsolutePath());
                }
                AttachmentDownloader.getReporter(AttachmentDownloader.this).attach(key, null);
            }
        }

        /**
         * Runs the steps in a fixed order: scheme check, connectivity check, then the GET. The
         * response is validated before any byte is written, and the body is saved to a temp file
         * that is returned to run.
         */
        private final File fetch(String urlText)
                throws MailErrorException {
            AttachmentDownloader.getLog().printMethodEnter(StringResolver.valueOf(EMPTY_SUFFIX, 43) + urlText);
            checkScheme(urlText);
            checkNetwork();
            // Reports zero progress against a total of 1, because the real length is unknown until
            // the response arrives.
            AttachmentDownloader.getReporter(AttachmentDownloader.this).setProgress(key, 0, DEFAULT_ID);
            lastProgressTime = SystemClock.uptimeMillis();
            File downloaded = null;
            httpClient = createHttpClient();
            ConnectivityChecker connChecker = ConnectivityChecker.getInstance();
            // The abort listener is registered only when the active connection is mobile, so only
            // then can a network-state event cancel this download.
            if (connChecker.getActiveType() == ConnectionType.MOBILE) {
                abortCallback = new AbortCallback(this);
                AttachmentDownloader.getAbortRegistry(AttachmentDownloader.this).addListener(abortCallback);
            }
            request = new HttpGet(urlText);
            // LifecycleHub.enter and exit bracket the request; the finally block calls exit even
            // when execute or saving throws.
            LifecycleHub.enter();
            try {
                HttpParams params = httpClient.getParams();
                // The timeouts are applied again to the client's own parameters just before
                // execution.
                HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
                HttpResponse httpResponse = httpClient.execute(request);
                validateResponse(httpResponse);
                downloaded = saveEntity(httpResponse.getEntity());
            } catch (SSLException sslE) {
                // SSLException is a subclass of IOException, so it must be caught first to be
                // reported as code 4 (CONNECTION_FAILED) rather than the generic code 0.
                throw new MailErrorException(4, sslE);
            } catch (IOException ioE) {
                throw new MailErrorException(0, ioE);
            } catch (IllegalStateException stateE) {
                // An IllegalStateException from the client is also turned into the generic code 0.
                throw new MailErrorException(0, stateE);
            } finally {
                LifecycleHub.exit();
                // Aborting and closing here releases the request and the client on success and on
                // failure alike; removing the listener keeps a later network event from cancelling
                // a finished task.
                request.abort();
                httpClient.close();
                if (abortCallback != null) {
                    AttachmentDownloader.getAbortRegistry(AttachmentDownloader.this).removeListener(abortCallback);
                }
            }
            AttachmentDownloader.getLog().printMethodExit(StringResolver.valueOf(EMPTY_SUFFIX, 5) + downloaded);
            return downloaded;
        }

        /**
         * Announces the start, then loads the temp file into the store with a set of allowed kinds
         * chosen from the detected content type. It delivers the single resulting attachment under
         * this task's key, unless a ZIP was split into groups instead.
         */
        private final void handleContent(File tempFile, String lastSegment)
                throws MailException5 {
            AttachmentDownloader.getLog().debug(StringResolver.valueOf(EMPTY_SUFFIX, 6) + tempFile + StringResolver.valueOf(EMPTY_SUFFIX, 46) + lastSegment + EMPTY_SUFFIX);
            AttachmentDownloader.getReporter(AttachmentDownloader.this).start(key);
            Attachment singleAttachment = null;
            DeliveryKind[] allowedKinds;
            // An archive is first offered to the store as BROADCAST only.
            if (contentType == ContentType.ARCHIVE) {
                allowedKinds = new DeliveryKind[]{DeliveryKind.BROADCAST};
                try {
                    singleAttachment = AttachmentDownloader.getStore(AttachmentDownloader.this).load(
                            new FileContentSource(tempFile, lastSegment, contentType), allowedKinds);
                } catch (MailException5 storeException) {
                    // Only error code 3 triggers the fallback; any other store error propagates to
                    // reportError.
                    if (storeException.getErrorCode() != 3) {
                        throw storeException;
                    }
                    // An archive the store rejects as a whole is delivered entry by entry
                    if (isZipArchive(tempFile)) {
                        // True means the entries were already loaded and delivered, so nothing is
                        // left to load here.
                        return;
                    }
                    // Otherwise the whole file is loaded again below, this time allowed only as
                    // GENERAL.
                    allowedKinds = new DeliveryKind[]{DeliveryKind.GENERAL};
                }
            } else {
                // For either suffix type the final type depends on the name, not the header. The
                // name is trimmed and lower-cased with Locale.ENGLISH so that device locale rules,
                // such as the Turkish dotless i, cannot change the match; with a null name the
                // header type stands.
                if ((contentType == ContentType.SUFFIX_MATCHED || contentType == ContentType.SUFFIX_UNMATCHED) && lastSegment != null) {
                    String normalizedName = lastSegment.trim().toLowerCase(Locale.ENGLISH);
                    if (normalizedName.endsWith(StringDecoder.lastIndexOf(113, EMPTY_PREFIX))) {
                        contentType = ContentType.SUFFIX_MATCHED;
                    } else {
                        contentType = ContentType.SUFFIX_UNMATCHED;
                    }
                }
                // Content that is not an archive may be stored as any delivery kind.
                allowedKinds = DeliveryKind.values();
            }
            // singleAttachment is already set only when the BROADCAST-only archive load succeeded.
            if (singleAttachment == null) {
                singleAttachment = AttachmentDownloader.getStore(AttachmentDownloader.this).load(
                        new FileContentSource(tempFile, lastSegment, contentType), allowedKinds);
            }
            deliver(key, singleAttachment.getType(), new Attachment[]{singleAttachment});
        }

        /**
         * Tries to treat the file as a flat ZIP and deliver its entries. It returns false, so the
         * caller falls back, when the file cannot be opened or read as a ZIP or holds a directory
         * or a name with a separator. An encrypted archive is an error instead: MailException5
         * code 4, reported as ARCHIVE_REJECTED.
         */
        private final boolean isZipArchive(File archiveFile)
                throws MailException5 {
            ZipFile zipFile = null;
            try {
                zipFile = ZipFileUtil.openZipFile(archiveFile);
                List<ZipEntrySource> entries = new ArrayList<>();
                if (!collectEntries(zipFile, entries)) {
                    return false;
                }
                // Entries are dispatched while the ZipFile is still open, since each
                // ZipEntrySource reads through it; the finally block closes the file only
                // afterwards.
                dispatchEntries(entries);
                return true;
            } catch (ZipFileUtil.EncryptedZipException encryptedEx) {
                throw new MailException5(4);
            } catch (ZipException zipEx) {
                return false;
            } catch (IOException ioEx) {
                return false;
            } finally {
                if (zipFile != null) {
                    try {
                        // A failure to close is ignored, so it cannot replace the result or the
                        // exception already on its way out.
                        zipFile.close();
                    } catch (IOException closeEx) {
                    }
                }
            }
        }

        /**
         * Loads each entry into the store with every kind allowed and groups the attachments by
         * the kind the store assigned, in a HashMap; each group becomes one deliver call.
         */
        private final void dispatchEntries(List<ZipEntrySource> entries)
                throws MailException5 {
            HashMap<DeliveryKind, List<Attachment>> catalog = new HashMap<>();
            DeliveryKind[] deliveryKinds = DeliveryKind.values();
            try {
                for (ZipEntrySource entry : entries) {
                    Attachment item = AttachmentDownloader.getStore(AttachmentDownloader.this).load(entry, deliveryKinds);
                    DeliveryKind type = item.getType();
                    List<Attachment> bucket;
                    if (!catalog.containsKey(type)) {
                        bucket = new ArrayList<>();
                        catalog.put(type, bucket);
                    } else {
                        bucket = catalog.get(type);
                    }
                    bucket.add(item);
                }
            } catch (Throwable error) {
                // If a load fails, the groups already built are still delivered, each under a new
                // key, before the error is rethrown to reportError. For example, with two STANDARD
                // entries loaded and the third failing, one STANDARD group of two is delivered and
                // the task's own key then gets the failure.
                for (DeliveryKind type : catalog.keySet()) {
                    List<Attachment> bucket = catalog.get(type);
                    Attachment[] payload = new Attachment[bucket.size()];
                    bucket.toArray(payload);
                    deliver(AttachmentDownloader.getReporter(AttachmentDownloader.this).newKey(), type, payload);
                }
                // Rethrowing the caught Throwable compiles because the try block can throw only
                // MailException5 or unchecked exceptions.
                throw error;
            }
            // Only the last group is reported under this task's own key
            Iterator<DeliveryKind> iterator = catalog.keySet().iterator();
            // HashMap iteration order is unspecified, so which kind receives the task key is not
            // fixed. With groups STANDARD and EXTENDED, whichever comes first is delivered under a
            // new key and the second under key. An archive with no entries produces no delivery at
            // all.
            while (iterator.hasNext()) {
                DeliveryKind type = iterator.next();
                List<Attachment> bucket = catalog.get(type);
                Attachment[] payload = new Attachment[bucket.size()];
                bucket.toArray(payload);
                String callbackKey = iterator.hasNext() ? AttachmentDownloader.getReporter(AttachmentDownloader.this).newKey() : key;
                deliver(callbackKey, type, payload);
            }
        }

        /**
         * Accepts the URL only if its lower-cased text starts with one of two resolved prefixes,
         * the first being the same string used as the plain scheme's name in createHttpClient. Any
         * other URL fails with code 1, which reportError maps to FAILED.
         */
        private final void checkScheme(String text)
                throws MailErrorException {
            try {
                String normalized = text.toLowerCase();
                if (normalized.startsWith(StringResolver.valueOf(EMPTY_SUFFIX, 3))) {
                    return;
                }
                if (normalized.startsWith(StringDecoder.lastIndexOf(3843, EMPTY_PREFIX))) {
                    return;
                }
                throw new MailErrorException(1);
            } catch (ConnectionException3 e) {
            }
        }

        /**
         * Builds a new client for each download, with a plain-socket scheme on port 80 and a
         * TlsSocketFactory scheme on port 443 sharing one thread-safe connection manager. Any
         * setup error is logged and becomes code 0.
         */
        private final HttpClientHolder createHttpClient()
                throws MailErrorException {
            try {
                SchemeRegistry schemes = new SchemeRegistry();
                Scheme httpScheme = new Scheme(StringResolver.valueOf(EMPTY_SUFFIX, 3), PlainSocketFactory.getSocketFactory(), HTTP_PORT);
                schemes.register(httpScheme);
                AttachmentDownloader.getLog().debug(StringDecoder.lastIndexOf(108, EMPTY_PREFIX));
                // A null truststore goes to the base factory, while the TlsSocketFactory builds
                // its own SSLContext from the platform's default trust manager for the sockets it
                // creates.
                SSLSocketFactory sslSocketFactory = new TlsSocketFactory(null);
                Scheme httpsScheme = new Scheme(StringDecoder.lastIndexOf(68, EMPTY_PREFIX), sslSocketFactory, HTTPS_PORT);
                schemes.register(httpsScheme);

                HttpParams params = new BasicHttpParams();
                // 8 KB socket buffer and 60-second connect and read timeouts, with HTTP/1.1 and
                // the user agent captured from the WebView.
                HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
                HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
                HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
                HttpProtocolParams.setHttpElementCharset(params, StringDecoder.lastIndexOf(4, EMPTY_PREFIX));
                HttpProtocolParams.setContentCharset(params, StringDecoder.lastIndexOf(1197, EMPTY_PREFIX));
                HttpProtocolParams.setUserAgent(params, AttachmentDownloader.getUserAgent(AttachmentDownloader.this));
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                params.setBooleanParameter(StringDecoder.lastIndexOf(5, EMPTY_PREFIX), false);
                params.setBooleanParameter(StringResolver.valueOf(EMPTY_SUFFIX, 663), ENABLE_RETRY);

                ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemes);
                return HttpClientHolder.create(connectionManager, params, null);
            } catch (Exception ex) {
                AttachmentDownloader.getLog().error(ex.toString());
                throw new MailErrorException(0);
            }
        }

        /**
         * Asks ConnectivityManager for the active network. No network, or one not yet connected,
         * fails with code 2, reported as NETWORK_UNAVAILABLE; the network type name is logged in
         * both cases.
         */
        private final void checkNetwork()
                throws MailErrorException {
            try {
                AttachmentDownloader.getLog().printMethodEnter(StringResolver.valueOf(EMPTY_SUFFIX, 855));
                ConnectivityManager ref = AttachmentDownloader.getConnectivityManager(AttachmentDownloader.this);
                NetworkInfo info = ref.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    AttachmentDownloader.getLog().printMethodEnter(StringDecoder.lastIndexOf(4, EMPTY_PREFIX) + info.getTypeName());
                    return;
                } else {
                    String infoTypeName = ((info != null) ? info.getTypeName() : StringDecoder.lastIndexOf(10, EMPTY_PREFIX));
                    AttachmentDownloader.getLog().printMethodExit(StringResolver.valueOf(EMPTY_SUFFIX, 36) + infoTypeName);
                    throw new MailErrorException(2);
                }
            } catch (ConnectionException3 e) {
            }
        }

        /**
         * Rejects the response before anything is saved: a null response gives code 0, any status
         * other than 200 (206 or a redirect included) gives code 4, and an unmatched Content-Type
         * gives code 5.
         */
        private final void validateResponse(HttpResponse response)
                throws MailErrorException {
            try {
                if (response == null) {
                    throw new MailErrorException(0);
                }
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new MailErrorException(4);
                }
                HttpEntity entity = response.getEntity();
                Header typeHeader = entity.getContentType();
                // The header value is compared whole and case-insensitively with each type's MIME
                // string, so a value that carries parameters such as a charset matches none; the
                // first equal type wins.
                if (typeHeader != null) {
                    String rawType = typeHeader.getValue();
                    AttachmentDownloader.getLog().debug(StringResolver.valueOf(EMPTY_SUFFIX, 6) + rawType);
                    ContentType[] values = ContentType.values();
                    for (ContentType candidate : values) {
                        String candidateMime = candidate.getMimeType();
                        if (candidateMime.equalsIgnoreCase(rawType)) {
                            contentType = candidate;
                            break;
                        }
                    }
                }
                if (contentType == null) {
                    throw new MailErrorException(5);
                }
                contentLength = entity.getContentLength();
                // The space checks run only when the length is declared; with an unknown length
                // (-1) the download goes ahead unchecked.
                if (0L <= contentLength) {
                    if (!isStorageReady()) {
                        throw new MailErrorException(3, StringResolver.valueOf(EMPTY_SUFFIX, 1537));
                    }
                    // The cache directory, where saveEntity writes, must hold the whole body, and
                    // a negative free-space result counts as too little. For example, 5,000,000
                    // bytes declared against 4,000,000 free fails with code 3.
                    long freeSpace = AttachmentDownloader.getStore(AttachmentDownloader.this).getFreeSpace(AttachmentDownloader.getCacheDirectory(AttachmentDownloader.this));
                    if (freeSpace < 0L || freeSpace < contentLength) {
                        throw new MailErrorException(3, StringDecoder.lastIndexOf(1617, EMPTY_PREFIX));
                    }
                    // The destination directory for the kind this type maps to must hold the body
                    // too; ARCHIVE maps to no kind here, so only the cache check applies to it.
                    DeliveryKind deliveryKind = null;
                    if (contentType == ContentType.STANDARD || contentType == ContentType.SUFFIX_MATCHED || contentType == ContentType.SUFFIX_UNMATCHED) {
                        deliveryKind = DeliveryKind.STANDARD;
                    } else if (contentType == ContentType.EXTENDED) {
                        deliveryKind = DeliveryKind.EXTENDED;
                    } else if (contentType == ContentType.BROADCAST) {
                        deliveryKind = DeliveryKind.BROADCAST;
                    }
                    if (deliveryKind != null) {
                        freeSpace = AttachmentDownloader.getStore(AttachmentDownloader.this).getFreeSpace(
                                AttachmentDownloader.getStore(AttachmentDownloader.this).getDirectory(deliveryKind));
                        if (freeSpace < 0L || freeSpace < contentLength) {
                            throw new MailErrorException(3, StringResolver.valueOf(EMPTY_SUFFIX, -56));
                        }
                    }
                }
            } catch (ConnectionException3 e) {
            }
        }

        /**
         * Streams the entity into a new temp file in the cache directory and reports progress as
         * it goes.
         */
        private final File saveEntity(HttpEntity entity)
                throws IOException {
            OutputStream out = null;
            InputStream in = null;
            File attachmentFile = null;
            try {
                int bytesRead;
                int totalBytes = 0;
                File cacheRoot = AttachmentDownloader.getCacheDirectory(AttachmentDownloader.this);
                File tempFile = File.createTempFile(StringResolver.valueOf(EMPTY_SUFFIX, 875), EMPTY_SUFFIX, cacheRoot);
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                in = entity.getContent();
                Header encodingHeader = entity.getContentEncoding();
                // The stream is wrapped in GZIPInputStream only when a Content-Encoding header is
                // present and contains a resolved token; otherwise the bytes are written exactly
                // as received.
                if (encodingHeader != null) {
                    String encoding = encodingHeader.getValue();
                    if (encoding != null && encoding.contains(StringDecoder.lastIndexOf(67, EMPTY_PREFIX))) {
                        in = new GZIPInputStream(in);
                    }
                }
                out = new FileOutputStream(tempFile);
                while (-1 != (bytesRead = in.read(buffer))) {
                    out.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                    long now = SystemClock.uptimeMillis();
                    // Progress is reported only when the length is known: on every read if the
                    // body fits in one 4096-byte buffer, otherwise at most once per second. For
                    // example, with 10,000 bytes declared and reads at 400 ms and 1,300 ms after
                    // fetch set lastProgressTime, the first read is skipped and the second reports
                    // 8192 of 10000.
                    if (contentLength >= 0L && (contentLength <= COPY_BUFFER_SIZE || now - lastProgressTime >= PROGRESS_INTERVAL_MS)) {
                        int progressLength = (int) contentLength;
                        AttachmentDownloader.getReporter(AttachmentDownloader.this).setProgress(key, totalBytes, progressLength);
                        lastProgressTime = now;
                    }
                }
                // On success the streams are closed explicitly, so a close error propagates as
                // IOException; the finally block closes them again quietly for the error path.
                out.close();
                in.close();
                attachmentFile = tempFile;
                return attachmentFile;
            } finally {
                // consumeContent releases the entity in every case, before the streams are closed.
                entity.consumeContent();

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioEx) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioEx) {
                    }
                }
            }
        }

        /**
         * Adds one source per entry and returns true only if every entry is a plain file whose
         * name has no File.separator. The first directory or separated name returns false at once,
         * leaving a partial list that the caller discards; an archive with no entries gives true
         * and an empty list.
         */
        private final boolean collectEntries(ZipFile zipFile, List<ZipEntrySource> sources) {
            boolean result = ENABLE_RETRY;
            try {
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry zipEntry = zipEntries.nextElement();
                    if (zipEntry.isDirectory()) {
                        return false;
                    }
                    String entryName = zipEntry.getName();
                    if (entryName.contains(File.separator)) {
                        return false;
                    }
                    sources.add(new ZipEntrySource(zipFile, zipEntry));
                }
            } catch (ConnectionException3 e) {
                result = false;
            }
            return result;
        }

        /**
         * True when the primary volume is available; either volume exception means not ready,
         * which validateResponse turns into code 3.
         */
        private final boolean isStorageReady() {
            try {
                PathProvider.requireVolume(PathProvider.StorageKeys.PRIMARY);
                return ENABLE_RETRY;
            } catch (PathProvider.VolumeUnavailableException vuEx) {
                return false;
            } catch (PathProvider.VolumeBusyException vbEx) {
                return false;
            }
        }

        /**
         * Maps an exception to one controller call for this task's key. A cancelled task reports
         * abort only when the error is a MailErrorException; store errors and other exceptions are
         * reported as failures even after cancellation.
         */
        private final void reportError(Exception throwable) {
            try {
                if (throwable instanceof MailErrorException) {
                    if (cancelled) {
                        AttachmentDownloader.getReporter(AttachmentDownloader.this).abort(key);
                    } else {
                        // Code 0 and code 1, from checkScheme, fall through to FAILED.
                        switch (((MailErrorException) throwable).getErrorCode()) {
                            case 2:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.NETWORK_UNAVAILABLE);
                                break;
                            case 3:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.INSUFFICIENT_STORAGE);
                                break;
                            case 4:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.CONNECTION_FAILED);
                                break;
                            case 5:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.UNSUPPORTED_TYPE);
                                break;
                            case 6:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.ACCESS_DENIED);
                                break;
                            default:
                                AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.FAILED);
                                break;
                        }
                    }
                } else if (throwable instanceof MailException5) {
                    // MailException5 codes come from the store and from isZipArchive, where code 4
                    // is the encrypted-archive case.
                    switch (((MailException5) throwable).getErrorCode()) {
                        case 1:
                            AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.INSUFFICIENT_STORAGE);
                            break;
                        case 2:
                            AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.ACCESS_DENIED);
                            break;
                        case 4:
                            AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.ARCHIVE_REJECTED);
                            break;
                        default:
                            AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.FAILED);
                            break;
                    }
                } else {
                    AttachmentDownloader.getReporter(AttachmentDownloader.this).fail(key, uri, DownloadController.Result.FAILED);
                }
            } catch (ConnectionException3 e) {
            }
        }

        /**
         * Called from onStop or AbortCallback. Aborting the request makes an execute or read in
         * progress fail, and that failure reaches reportError; the null checks cover a cancel that
         * arrives before fetch has created the request or client.
         */
        private final void cancel() {
            try {
                AttachmentDownloader.getLog().printMethodEnter(StringDecoder.lastIndexOf(-36, EMPTY_PREFIX));
                if (request != null) {
                    request.abort();
                    AttachmentDownloader.getLog().printBranchPoint(StringDecoder.lastIndexOf(12, EMPTY_PREFIX));
                }
                if (httpClient != null) {
                    httpClient.shutdown();
                    AttachmentDownloader.getLog().printBranchPoint(StringResolver.valueOf(EMPTY_SUFFIX, 2565));
                }
                AttachmentDownloader.getLog().printMethodExit(StringDecoder.lastIndexOf(5, EMPTY_PREFIX));
            } catch (ConnectionException3 e) {
            }
        }

        /**
         * Ignores ids other than this task's key; cancelled is set before cancel so that the error
         * which follows is reported as an abort.
         */
        @Override
        public void onStop(String id) {
            AttachmentDownloader.getLog().printMethodEnter(StringDecoder.lastIndexOf(159, EMPTY_PREFIX) + id + EMPTY_PREFIX);
            if (key.equals(id)) {
                cancelled = ENABLE_RETRY;
                cancel();
            }
            AttachmentDownloader.getLog().printMethodExit(StringDecoder.lastIndexOf(525, EMPTY_PREFIX));
        }

        /**
         * For BROADCAST content, an intent with a resolved action is sent first, restricted by a
         * resolved receiver permission; then the attachments go to the controller under groupKey.
         */
        private final void deliver(String groupKey, DeliveryKind kind, Attachment[] items) {
            if (kind.equals(DeliveryKind.BROADCAST)) {
                Intent notification = new Intent();
                notification.setAction(StringDecoder.lastIndexOf(6, ""));
                AppContext.getInstance().sendBroadcast(notification, StringResolver.valueOf(EMPTY_SUFFIX, 21));
            }
            AttachmentDownloader.getReporter(AttachmentDownloader.this).dispatch(groupKey, kind, items);
        }
    }

    /**
     * Listener registered with NetworkStateMonitor during a mobile download; onClear cancels the
     * task it was created for.
     */
    private class AbortCallback implements StateListener {
        private final DownloadTask task;

        public AbortCallback(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onClear() {
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Adapts one ZIP entry to DownloadSource for the store. It reads through the shared ZipFile,
     * so it works only while isZipArchive keeps that file open.
     */
    private class ZipEntrySource implements DownloadSource {
        private ZipFile zipFile;
        private ZipEntry entry;

        public ZipEntrySource(ZipFile zipFile, ZipEntry entry) {
            this.zipFile = zipFile;
            this.entry = entry;
        }

        @Override
        public String getFileName() {
            String entryLabel = null;
            try {
                entryLabel = entry.getName();
            } catch (ConnectionException3 e) {
            }
            return entryLabel;
        }

        @Override
        public InputStream openStream() throws IOException {
            InputStream inputStream = null;
            try {
                inputStream = zipFile.getInputStream(entry);
            } catch (ConnectionException3 e) {
            }
            return inputStream;
        }

        /**
         * Entries carry no content type; only the whole downloaded file is labelled with the type
         * taken from the header.
         */
        @Override
        public ContentType getContentKind() {
            return null;
        }

        /**
         * ZipEntry.getSize returns -1 when the archive does not record the size.
         */
        @Override
        public long getSize() {
            long size = 0L;
            try {
                size = entry.getSize();
            } catch (ConnectionException3 e) {
            }
            return size;
        }
    }

    /**
     * Apache SSLSocketFactory subclass that creates sockets from its own SSLContext, set up with
     * the platform's default trust manager. On API 9 and later it applies an adjusted cipher-suite
     * list that is worked out once and cached.
     */
    private static class TlsSocketFactory extends SSLSocketFactory {
        private static final String EMPTY_TAG = "";
        private final int sdkLevel = Build.VERSION.SDK_INT;
        private SSLContext sslContext = SSLContext.getInstance(StringDecoder.lastIndexOf(4, EMPTY_TAG));
        private String[] cipherSuites;

        public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            TrustManager tm = null;
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising the factory with a null KeyStore selects the system default trust
            // store; only the first trust manager it returns is used.
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            tm = trustManagers[0];
            // No key managers are given, so the client presents no certificate of its own.
            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        /**
         * Layered socket over an existing connection. The host name is checked with the inherited
         * verifier, which throws an IOException on mismatch, so a certificate for another host
         * stops the connection before the socket is returned.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            AttachmentDownloader.getLog().debug(StringResolver.valueOf(EMPTY_SUFFIX, 3));
            SSLSocket sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            if (Build.VERSION_CODES.GINGERBREAD <= sdkLevel && sslSocket != null) {
                configureCiphers(sslSocket);
            }
            if (sslSocket != null) {
                getHostnameVerifier().verify(host, sslSocket);
            }
            return sslSocket;
        }

        /**
         * Unconnected socket: no host is known yet, so no host name check happens here.
         */
        @Override
        public Socket createSocket() throws IOException {
            SSLSocket sslSocket = null;
            try {
                AttachmentDownloader.getLog().debug(StringDecoder.lastIndexOf(3, EMPTY_TAG));
                sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
                if (Build.VERSION_CODES.GINGERBREAD <= sdkLevel && sslSocket != null) {
                    configureCiphers(sslSocket);
                }
            } catch (ConnectionException3 e){
                sslSocket = null;
            }
            return sslSocket;
        }

        // Appends one extra cipher suite when the platform does not enable it by default
        private final void configureCiphers(SSLSocket socket) {
            // The list is computed from the first socket and cached in cipherSuites, so later
            // sockets get the same list. Sorting is required before binarySearch. A negative index
            // means the suite named by one resolved string is absent, and then a suite named by a
            // second resolved string is appended; for example, 20 enabled suites become a
            // 21-element list.
            AttachmentDownloader.getLog().debug(StringDecoder.lastIndexOf(10, EMPTY_TAG));
            if (cipherSuites == null) {
                String[] ciphers = socket.getEnabledCipherSuites();
                Arrays.sort(ciphers);
                int idx = Arrays.binarySearch(ciphers, StringResolver.valueOf(EMPTY_SUFFIX, 117));
                if (idx < 0) {
                    AttachmentDownloader.getLog().debug(StringResolver.valueOf(EMPTY_SUFFIX, 851));
                    String[] adjusted = new String[ciphers.length + 1];
                    System.arraycopy(ciphers, 0, adjusted, 0, ciphers.length);
                    adjusted[ciphers.length] = StringResolver.valueOf(EMPTY_SUFFIX, 192);
                    cipherSuites = adjusted;
                } else {
                    AttachmentDownloader.getLog().debug(StringResolver.valueOf(EMPTY_SUFFIX, -78));
                    cipherSuites = ciphers;
                }
            }
            socket.setEnabledCipherSuites(cipherSuites);
        }
    }

    static {
        // Runs when the class loads, so loading it creates a WebView and looks up app services; a
        // ConnectionException3 here leaves both INSTANCE and LOG null.
        try {
            INSTANCE = new AttachmentDownloader(AppContext.getInstance());
            LOG = LogFactory.getLogger(StringResolver.valueOf(EMPTY_PREFIX, 1007));
        } catch (ConnectionException3 e) {
        }
    }

    /**
     * Returns the instance built by the static initializer, or null if that initializer swallowed
     * an exception.
     */
    public static AttachmentDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Captures the WebView's default user agent once for all HTTP requests and looks up the
     * connectivity service by a resolved name.
     */
    private AttachmentDownloader(Context context) {
        userAgent = new WebView(context).getSettings().getUserAgentString();
        store = MediaStorageManager.getInstance();
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.lastIndexOf(45, EMPTY_PREFIX));
        abortRegistry = NetworkStateMonitor.getInstance();
    }

    /**
     * True while the single worker is running a task; a task waiting in the queue does not count.
     */
    public boolean isBusy() {
        return executor.getActiveCount() > 0;
    }

    /**
     * Accepts a URI only when no task is running. If the queue already holds one, or the executor
     * was shut down, execute throws and false is returned; true means the task was handed to the
     * executor.
     */
    public boolean enqueue(Uri uri) {
        boolean result = false;
        if (!isBusy()) {
            try {
                DownloadTask job = new DownloadTask(uri);
                executor.execute(job);
                result = true;
            } catch (RejectedExecutionException e) {
            }
        }
        return result;
    }

    public void shutdown() {
        try {
            // shutdownNow interrupts the worker and drops any queued task; after that every
            // enqueue returns false because execute is rejected.
            executor.shutdownNow();
        } catch (ConnectionException3 e) {
        }
    }

    /**
     * Returns the app's internal cache directory, or null if the lookup throws
     * ConnectionException3.
     */
    private final File resolveCacheDir() {
        File dir = null;
        try {
            dir = AppContext.getInstance().getCacheDir();
        } catch (ConnectionException3 e) {
        }
        return dir;
    }

    /**
     * Serves as the pool's core and maximum size, as its queue capacity and as the first progress
     * total, so all of these are 1.
     */
    private static final int DEFAULT_ID = 1;
    private static final int DEFAULT_FLAGS = 1;
    private static final int QUEUE_CAPACITY = 1;
    /**
     * Used throughout as a plain true, not only for the client's boolean parameter.
     */
    private static final boolean ENABLE_RETRY = true;

    private static final int MIN_SDK_CIPHER_TUNING = 9;
    /**
     * Socket buffer in bytes, followed by the 60-second connect and read timeouts that the HTTP
     * client uses.
     */
    private static final int SOCKET_BUFFER_SIZE = 8192;
    private static final int CONNECT_TIMEOUT_MS = 60 * 1000;
    private static final int SOCKET_TIMEOUT_MS = 60 * 1000;
    private static final int IO_TIMEOUT_MS = 60 * 1000;
    /**
     * Read buffer for saveEntity; a body no larger than this gets a progress report on each read.
     */
    private static final int COPY_BUFFER_SIZE = 4096;
    /**
     * Minimum gap between progress reports for larger bodies.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    private static final String EMPTY_TEXT = EMPTY_PREFIX;
    private static final boolean VERBOSE_LOGGING = false;
}
