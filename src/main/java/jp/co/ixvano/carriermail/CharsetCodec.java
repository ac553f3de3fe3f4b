package jp.co.ixvano.carriermail;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public interface CharsetCodec {
    
    public String decodeBytes(byte[] bytes, int from, int to);

    /**
     * バイト列を文字列へデコードする。
     * @param in デコードされるバイト列
     * @return デコードされた文字
     */
    public CharBuffer decodeChars(ByteBuffer in);

    /**
     * 文字をエンコードしたバイト列を取得する。
     * @param in 文字列
     * @return encoded bytes
     */
    public ByteBuffer encodeChars(CharBuffer in);

    /**
     * 文字列をエンコードしたバイト配列を取得する。
     * @param string 文字列
     * @return encoded bytes 配列を返す。
     */
    public byte[] getBytes(String string);
    
}
