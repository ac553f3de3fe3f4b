package jp.co.ixvano.carriermail;

public class EncodingStream extends java.io.OutputStreamWriter {
    public EncodingStream() { super(new java.io.ByteArrayOutputStream()); }
    public EncodingStream(java.io.ByteArrayOutputStream a0) { super(a0); }
    public EncodingStream(java.io.BufferedOutputStream a0, java.nio.charset.CharsetEncoder a1) { super(a0, a1); }
    public EncodingStream(java.io.BufferedOutputStream a0) { super(a0); }
    public static String decode(String a0) { return null; }
}
