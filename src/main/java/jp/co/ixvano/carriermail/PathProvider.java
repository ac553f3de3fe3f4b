package jp.co.ixvano.carriermail;

public class PathProvider {
    public static PathProvider.VolumeEntry[] listVolumes() { return null; }
    public static void checkVolume(jp.co.ixvano.carriermail.PathProvider.StorageKeys a0) {}
    public static String getPath(jp.co.ixvano.carriermail.PathProvider.StorageKeys a0) { return null; }
    public static long freeSpace(Object a0) { return 0; }
    public static void verifyVolume(Object a0) {}
    public static void requireVolume(Object a0) {}
    public static Object resolve(Object a0) { return null; }
    public static enum StorageKeys {
        KEY_INTERNAL, KEY_EXTERNAL, KEY_CACHE, PRIMARY, SECONDARY, TERTIARY, THUMBNAIL, ROOT, APP_DATA;
    }
    public static class VolumeBusyException extends RuntimeException {
        public VolumeBusyException() { super(); }
    }
    public static class VolumeEntry {
        public String getKey() { return null; }
    }
    public static class VolumeUnavailableException extends RuntimeException {
        public VolumeUnavailableException() { super(); }
    }
}
