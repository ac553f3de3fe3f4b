package jp.co.ixvano.carriermail;

import java.io.OutputStream;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

/**
 * quoted-printable で符号化して書き出すストリーム (apache-mime4j の符号化器).
 */
public class ConvertingOutputStream extends QuotedPrintableOutputStream {

    /**
     * @param out 書き出し先
     * @param binary 改行もデータとして符号化する場合は true
     */
    public ConvertingOutputStream(OutputStream out, boolean binary) {
        super(out, binary);
    }
}
