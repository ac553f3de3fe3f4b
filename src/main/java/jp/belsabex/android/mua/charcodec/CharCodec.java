package jp.belsabex.android.mua.charcodec;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * 少なくとも一度、ByteBufferからjava.nio.CharBuffer、
 * byte[]からjava.lang.Stringにのみ変換できる
 */
public interface CharCodec {
    /**
     * サーバから持ってきた生の情報からjava.lang.String
     * に変換
     * 
     * @param bytes 
     * @param offset 
     * @param length
     * @return String
     */
    public String decodeToStr(byte[] bytes, int offset, int length);

    /**
     * 文字列（java.lang.String）を
     * EUC-JPなど指定された文字コードのbyte配列に変換
     * 
     * @param text
     * @return byte[]
     */
    public byte[] encodeToBytes(String text);
    
    /**
     * EUC-JPなど指定された文字コードからユニコードに変換
     * @param b
     * @return CharBuffer
     */
    public CharBuffer decode(ByteBuffer b);
    
    /**
     * 文字列（java.lang.CharBuffer）を
     * EUC-JPなど指定された文字コードのbyteBufferに変換
     * @param c
     * @return ByteBuffer
     */
    public ByteBuffer encode(CharBuffer c);
}
