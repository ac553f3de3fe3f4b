package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The state of a connection (CONNECTED, AVAILABLE, DISCONNECTED), and the device facts the app checks before it
 * reads, saves or sends: the network ({@link NetworkStatus}) and the storage volumes (the primary shared storage,
 * and a secondary SD card where the device names one in SECONDARY_STORAGE).
 */
public enum ConnectionState {
    CONNECTED, AVAILABLE, DISCONNECTED;

    /** The network as an operation sees it. */
    public enum NetworkStatus {
        NONE, CONNECTED, DISCONNECTED, AVAILABLE, OFFLINE, UNAVAILABLE, PENDING, LIMITED
    }

    /** Storage kinds of {@link #getFreeSpace(int)} and {@link #getStatus(int)}. */
    private static final int KIND_DATA = 0;
    private static final int KIND_INTERNAL = 3;
    private static final int KIND_EXTERNAL = 4;

    // ---- network ----

    /** 0: usable as it is, 3: pending, 4: limited; any other code: disconnected. */
    public static NetworkStatus fromCode(int code) {
        switch (code) {
            case 0:
                return NetworkStatus.CONNECTED;
            case 3:
                return NetworkStatus.PENDING;
            case 4:
                return NetworkStatus.LIMITED;
            default:
                return NetworkStatus.DISCONNECTED;
        }
    }

    public static NetworkStatus parseStatus(int code) {
        return fromCode(code);
    }

    /** The status code of the storage that holds a path: 0 when it is full, 3 when it has room, -1 for no path. */
    public static int getStatus(String address) {
        if (address == null || address.trim().length() == 0) {
            return -1;
        }
        File file = new File(address).getAbsoluteFile();
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file.getUsableSpace() == 0 ? 0 : 3;
    }

    /** Whether the storage of the kind (0 data, 3 internal, 4 external SD) can be used: CONNECTED, or NONE. */
    public static NetworkStatus getStatus(int kind) {
        boolean ready;
        switch (kind) {
            case KIND_INTERNAL:
                ready = isInternalSdMounted();
                break;
            case KIND_EXTERNAL:
                ready = isExternalSdMounted();
                break;
            default:
                ready = Environment.getDataDirectory() != null;
                break;
        }
        return ready ? NetworkStatus.CONNECTED : NetworkStatus.NONE;
    }

    /** The network for a transfer: CONNECTED, or OFFLINE in flight mode, else UNAVAILABLE. */
    public static NetworkStatus getState(int kind) {
        if (isNetworkAvailable()) {
            return NetworkStatus.CONNECTED;
        }
        Context context = AppContext.getContext();
        boolean airplane = context != null
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return airplane ? NetworkStatus.OFFLINE : NetworkStatus.UNAVAILABLE;
    }

    private static NetworkInfo activeNetwork() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isMobileAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** With background data allowed, any network will do. */
    public static boolean canResumeWhenAllowed() {
        return isNetworkAvailable();
    }

    /** With background data restricted, only Wi-Fi will do. */
    public static boolean canResumeWhenRestricted() {
        return isWifiAvailable();
    }

    // ---- storage ----

    public static String getMainPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getRootPath() {
        return getMainPath();
    }

    public static String getPrimaryBaseDir() {
        return getMainPath();
    }

    public static String getInternalSdPath() {
        return getMainPath();
    }

    public static String getInternalSdLabel() {
        return new File(getMainPath()).getName();
    }

    /** The secondary SD card the device names, or null. */
    public static String getSecondaryPath() {
        String env = System.getenv("SECONDARY_STORAGE");
        if (env == null || env.length() == 0) {
            return null;
        }
        return env.split(":")[0];
    }

    /** Android's external storage: the primary shared storage (the secondary SD card is getSecondaryPath). */
    public static String getExternalPath() {
        return getMainPath();
    }

    public static String getOptionalPath() {
        return getSecondaryPath();
    }

    public static String getExternalSdPath() {
        return getSecondaryPath();
    }

    public static String getSecondaryBaseDir() {
        return getSecondaryPath();
    }

    public static String getExternalSdLabel() {
        String path = getSecondaryPath();
        return path == null ? null : new File(path).getName();
    }

    public static boolean isInternalSdMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasInternalStorage() {
        return isInternalSdMounted();
    }

    public static boolean isSdcardReady() {
        return isInternalSdMounted();
    }

    public static boolean isExternalSdMounted() {
        String path = getSecondaryPath();
        return path != null && new File(path).isDirectory() && new File(path).canWrite();
    }

    public static boolean hasExternalStorage() {
        return isExternalSdMounted();
    }

    /** Whether Android's external storage, the primary shared storage, is mounted. */
    public static boolean isExternalAvailable() {
        return isInternalSdMounted();
    }

    public static boolean isSecondaryAvailable() {
        return isExternalSdMounted();
    }

    public static boolean isOptionalAvailable() {
        return isExternalSdMounted();
    }

    /** Whether files may be saved at the top of the storage root. */
    public static boolean isTopLevelAllowed() {
        return isInternalSdMounted();
    }

    /** The free bytes of the storage kind (0 data, 3 internal, 4 external SD); -1 when it is not there. */
    public static long getFreeSpace(int kind) {
        String path;
        switch (kind) {
            case KIND_INTERNAL:
                path = isInternalSdMounted() ? getMainPath() : null;
                break;
            case KIND_EXTERNAL:
                path = isExternalSdMounted() ? getSecondaryPath() : null;
                break;
            default:
                path = Environment.getDataDirectory().getPath();
                break;
        }
        return path == null ? -1 : new File(path).getUsableSpace();
    }

    /** Hidden files and folders are left out of the app's walks over storage. */
    public static boolean isExcluded(File file) {
        return file == null || file.getName().startsWith(".");
    }

    public static boolean isEmpty(File dir) {
        String[] names = dir == null ? null : dir.list();
        return names == null || names.length == 0;
    }

    /** Writes the stream to the file of that name in dir; false when it cannot be written. */
    public static boolean saveStream(InputStream in, File dir, String name, boolean append) {
        if (in == null || dir == null || name == null) {
            return false;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name), append);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
