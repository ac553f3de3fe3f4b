package jp.co.ixvano.carriermail;

public class MessageParts {
    public static String[] getContentInfo(jp.belsabex.android.mua.Content a0) { return null; }
}
