package jp.co.ixvano.carriermail;

public class MigrationRecord {
    public void clearPending() {}
    public void markDone() {}
}
