/*
 * Binds one java.nio Charset to the CharCodec conversions between bytes and text in both
 * directions. The charset is fixed at construction, either looked up by name or passed in, and the
 * name the caller gave is kept beside the charset's canonical name. The buffer methods hand
 * straight off to Charset.decode and Charset.encode, which replace malformed or unmappable input
 * rather than throw. The byte-array and String methods wrap their input and copy out only the used
 * part of the result buffer.
 */
package jp.belsabex.android.mua.charcodec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * java.nio.charset.Charsetを用いたCharCodecの実装
 */
public final class SimpleCharCodec implements CharCodec {
    private final Charset charset;
    private final String charsetName;
    
    /**
     * コンストラクタ
     * @param charsetName 文字コード名
     * @throws UnsupportedEncodingException 
     */
    public SimpleCharCodec (String charsetName) throws UnsupportedEncodingException {
        
        if (charsetName == null) {
            throw new IllegalArgumentException("charsetName: " + charsetName + " is illegal.");
        }

        // Charset.forName throws unchecked exceptions for an illegal or unsupported name, so a bad
        // name fails here.
        this.charset = Charset.forName(charsetName);
        // This keeps the caller's spelling, which may be an alias that differs from the canonical
        // name getCanonicalCharsetName returns.
        this.charsetName = charsetName;
        
    }
    
    /**
     * コンストラクタ
     * @param friendly 文字コード
     */
    public SimpleCharCodec (Charset friendly) {

        if (friendly == null) {
            throw new IllegalArgumentException("charsetName: " + friendly + " is illegal.");
        }

        this.charset = friendly;
        // Built this way, both getters return the canonical name.
        this.charsetName = this.charset.name();


    }
    
    
    
    /** 正規の文字コード名を返す */
    public  String getCanonicalCharsetName() {
        return this.charset.name();
    }

    /** 指定された文字コード名を返す */
    public  String getCharsetName() {
        return this.charsetName;
    }
    
    /** {@inheritDoc} */
    @Override
    public  CharBuffer decode(ByteBuffer b) {
        return this.charset.decode(b);
    }

    /** {@inheritDoc} */
    @Override
    public  String decodeToStr(byte[] bytes, int offset, int length) {
        // ByteBuffer.wrap sets position to offset and limit to offset+length, so only that range
        // is decoded, and an out-of-range pair throws here.
        CharBuffer c = this.charset.decode(ByteBuffer.wrap(bytes, offset, length));
        final int clen = c.length();
        final String s;
        if (clen > 0) {
            assert (c.hasArray());
            // The backing array can hold spare capacity past the decoded text, so only the first
            // clen characters are copied.
            char[] cs = c.array();
            s = new String(cs, 0, clen);
        } else {
            s = "";
        }
        return s;
    }

    /** {@inheritDoc} */
    @Override
    public  ByteBuffer encode(CharBuffer c) {
        return this.charset.encode(c);
    }

    /** {@inheritDoc} */
    @Override
    public  byte[] encodeToBytes(String s) {
        ByteBuffer encoded = this.charset.encode(s);
        // The encoded buffer starts at position 0 and its limit marks the encoded length, so "abc"
        // in an ASCII-compatible charset gives a 3-byte array even if the backing array is longer.
        byte[] encodedBytes = new byte[encoded.limit()];
        encoded.get(encodedBytes); 
        return encodedBytes;
    }

}
