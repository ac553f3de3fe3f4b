package jp.co.ixvano.carriermail;

public class AppContext2 {
    private Object configStoreValue;
    public static jp.co.ixvano.carriermail.AppContext2 getAppInstance() { return null; }
    public boolean isInitialized() { return false; }
    public boolean isShuttingDown() { return false; }
    public boolean isRunning() { return false; }
    public String getPathShared() { return null; }
    public android.content.res.AssetManager getAssets() { return null; }
    public String getPathSharedAlt() { return null; }
    public jp.co.ixvano.carriermail.AppContext2.CacheDirectory getCacheDirectory() { return null; }
    public Object getConfigStore() { return configStoreValue; }
    public void setConfigStore(Object a0) { this.configStoreValue = a0; }
    public String getDataDirPath() { return null; }
    public static class CacheDirectory {
        public String getPath() { return null; }
    }
}
