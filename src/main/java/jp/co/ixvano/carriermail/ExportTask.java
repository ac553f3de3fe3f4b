package jp.co.ixvano.carriermail;

public class ExportTask {
    public static class Settings {
        public Object getOptions() { return null; }
        public boolean isCancelled() { return false; }
    }
}
