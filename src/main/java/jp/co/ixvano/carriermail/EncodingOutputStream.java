package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.OutputStream;

import jp.belsabex.android.mua.util.Base64OutputStream;

/**
 * base64 で符号化して書き出すストリーム (メールライブラリの符号化器).
 * 閉じると残りを書き出すが、書き出し先は閉じない (パートの後にも書き続けるため)。
 */
public class EncodingOutputStream extends Base64OutputStream {

    public EncodingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        finishAndFlush();
    }
}
