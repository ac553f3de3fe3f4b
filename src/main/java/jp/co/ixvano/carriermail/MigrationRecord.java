package jp.co.ixvano.carriermail;

public class MigrationRecord {
    public Object getKind() { return null; }
    public String getName() { return null; }
    public int getCount() { return 0; }
    public void clearPending() {}
    public void markDone() {}
    public Object getId() { return null; }
}
