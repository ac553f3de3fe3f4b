package jp.co.ixvano.carriermail;

public class DocomoMailProvider {
    public Object open() { return null; }
    public static Object buildUri(android.content.Context a0, String a1, String a2) { return null; }
}
