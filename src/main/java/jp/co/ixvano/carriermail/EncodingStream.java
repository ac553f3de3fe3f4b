package jp.co.ixvano.carriermail;

public class EncodingStream {
    public EncodingStream() {  }
    public EncodingStream(java.io.ByteArrayOutputStream a0) {  }
    public EncodingStream(java.io.BufferedOutputStream a0, java.nio.charset.CharsetEncoder a1) {  }
    public EncodingStream(java.io.BufferedOutputStream a0) {  }
    public static String decode(String a0) { return null; }
}
