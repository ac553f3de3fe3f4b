package jp.co.ixvano.carriermail;

import org.apache.commons.codec.binary.Hex;

/** Writes bytes as lower-case hexadecimal digits (as the APOP digest wants them). */
public final class HexEncoder {

    private HexEncoder() {
    }

    public static char[] toHex(byte[] data) {
        return Hex.encodeHex(data);
    }
}
