package jp.co.ixvano.carriermail;

public class MailAttachment {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    private byte[] data;
    private int kind;
    private String name;
    private String mimeType;

    private MailAttachment() {
    }

    public MailAttachment(byte[] data, int kind, String name, String mimeType) {
        this.data = data;
        this.kind = kind;
        this.name = name;
        this.mimeType = mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        String s = null;
        try {
            Object[] param;
            param = new Object[]{data.length, kind, name, mimeType};
            s = String.format(StringResolver.valueOf("", -95), param);
        } catch (FormatException2 e) {
        }
        return s;
    }
}
