package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/** The app's storage places (internal files, cache, app data, external volumes) and whether each can be used now. */
public class PathProvider {
    /** The volumes a store can be kept on: internal, external (when one is there) and cache. */
    public static PathProvider.VolumeEntry[] listVolumes() {
        ArrayList<VolumeEntry> volumes = new ArrayList<VolumeEntry>();
        for (StorageKeys key : new StorageKeys[] {StorageKeys.KEY_INTERNAL, StorageKeys.KEY_EXTERNAL, StorageKeys.KEY_CACHE}) {
            if (dirOf(key) != null) {
                volumes.add(new VolumeEntry(key));
            }
        }
        return volumes.toArray(new VolumeEntry[0]);
    }
    /** Throws VolumeUnavailableException when the place is not there, VolumeBusyException when it is shared out. */
    public static void checkVolume(jp.co.ixvano.carriermail.PathProvider.StorageKeys a0) {
        File dir = dirOf(a0);
        if (dir == null) {
            throw new VolumeUnavailableException();
        }
        if (isExternal(a0)) {
            String state = Environment.getExternalStorageState(dir);
            if (Environment.MEDIA_SHARED.equals(state)) {
                throw new VolumeBusyException();
            }
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                throw new VolumeUnavailableException();
            }
        }
    }
    public static String getPath(jp.co.ixvano.carriermail.PathProvider.StorageKeys a0) {
        checkVolume(a0);
        return dirOf(a0).getAbsolutePath();
    }
    /** The bytes free on the place; -1 when it is not there. */
    public static long freeSpace(Object a0) {
        File dir = dirOf((StorageKeys) a0);
        return dir == null ? -1 : dir.getUsableSpace();
    }
    public static void verifyVolume(Object a0) { checkVolume((StorageKeys) a0); }
    public static void requireVolume(Object a0) { checkVolume((StorageKeys) a0); }
    /** The place's path without checking that it can be used now. */
    public static String resolve(Object a0) {
        File dir = dirOf((StorageKeys) a0);
        return dir == null ? null : dir.getAbsolutePath();
    }

    private static boolean isExternal(StorageKeys key) {
        return key == StorageKeys.KEY_EXTERNAL || key == StorageKeys.PRIMARY
                || key == StorageKeys.SECONDARY || key == StorageKeys.TERTIARY;
    }

    private static File dirOf(StorageKeys key) {
        Context context = AppContext.getContext();
        if (context == null || key == null) {
            return null;
        }
        switch (key) {
            case KEY_INTERNAL:
            case ROOT:
                return context.getFilesDir();
            case APP_DATA:
                return new File(context.getApplicationInfo().dataDir);
            case KEY_CACHE:
            case THUMBNAIL:
                return context.getCacheDir();
            case KEY_EXTERNAL:
            case PRIMARY:
                return context.getExternalFilesDir(null);
            default:
                File[] dirs = context.getExternalFilesDirs(null);
                int index = key == StorageKeys.SECONDARY ? 1 : 2;
                return dirs != null && dirs.length > index ? dirs[index] : null;
        }
    }

    public static enum StorageKeys {
        KEY_INTERNAL, KEY_EXTERNAL, KEY_CACHE, PRIMARY, SECONDARY, TERTIARY, THUMBNAIL, ROOT, APP_DATA;
    }
    public static class VolumeBusyException extends RuntimeException {
        public VolumeBusyException() { super(); }
    }
    public static class VolumeEntry {
        private final StorageKeys key;
        public VolumeEntry(StorageKeys key) { this.key = key; }
        public jp.co.ixvano.carriermail.PathProvider.StorageKeys getKey() { return key; }
    }
    public static class VolumeUnavailableException extends RuntimeException {
        public VolumeUnavailableException() { super(); }
    }
}
