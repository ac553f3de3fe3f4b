package jp.co.ixvano.carriermail;

/**
 * 許可・拒否リストのアドレス 1 件
 */
public class ListItem {

    /** リストの種類 */
    public enum ListKind {
        ALLOWED, BLOCKED
    }

    private final String address;
    private final String label;
    private final long timestamp;
    private final ListKind kind;

    public ListItem(String address, String label, long timestamp, ListKind kind) {
        this.address = address;
        this.label = label;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    /** 登録した時刻（ミリ秒） */
    public long getTimestamp() {
        return timestamp;
    }

    public ListKind getKind() {
        return kind;
    }

    /** 表示・照合に使う値（アドレス） */
    public String getValue() {
        return address;
    }
}
