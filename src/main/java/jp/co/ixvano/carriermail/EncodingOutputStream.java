package jp.co.ixvano.carriermail;

import java.io.OutputStream;

/**
 * base64 で符号化して書き出すストリーム.
 */
public class EncodingOutputStream extends Base64OutputStream2 {

    public EncodingOutputStream(OutputStream out) {
        super(out);
    }
}
