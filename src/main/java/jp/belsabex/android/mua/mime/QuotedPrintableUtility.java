/*
 * Provides Quoted-Printable helpers for this package: sizing decoded data, natively when the
 * library loads and in Java otherwise, and encoding a byte range line by line onto a stream.
 * encode splits the input at CRLF, has Commons Codec escape each line with a printable set that
 * keeps tab, space and line breaks literal, and hands each line to writeLine, which escapes a
 * trailing blank and cuts the line with soft breaks so no output line exceeds 76 characters. Each
 * step returns the bytes it wrote so encode can report the total.
 */
package jp.belsabex.android.mua.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.apache.commons.codec.net.QuotedPrintableCodec;

import jp.belsabex.android.internal.mua.util.NativeLibraryLoader;
import jp.belsabex.android.internal.mua.log.Log;

/**
 * QuotedPrintable オブジェクトのためのユーティリティクラス群です。<p>
 * このクラスはパッケージ内部向け実装ユーティリティです。公開APIではありません。
 */
class QuotedPrintableUtility {

    /**
     * ログ出力に使用するＴＡＧ文字列です。
     */
    private static final String logTag =
            QuotedPrintableUtility.class.getSimpleName();

    static {
        // ネイティブライブラリのロード
        boolean available = true;

        // If the native library cannot be linked, the warning is logged and getDecodedSize uses
        // computeDecodedSize for the life of the class.
        try {
            NativeLibraryLoader.load();
        } catch (UnsatisfiedLinkError e) {
            Log.w(logTag, e.getClass().getSimpleName() + " ; " + e.getMessage());
            available = false;
        }

        nativeAvailable = available;
    }

    /**
     * Quoted-Printable デコード時の、デコード後のデータサイズを返します。
     * @param data エンコードされたデータ
     * @param size データのサイズ
     * @return デコード後のデータのサイズ
     */
    static int getDecodedSize(byte[] data, int size) {
        return (nativeAvailable)? nativeGetDecodedSize(data, size)
                               : computeDecodedSize(data, size);
    }

    /**
     * ネイティブで利用可能か否かです。
     */
    private static final boolean nativeAvailable;

    /**
     * Quoted-Printable デコード時の、デコード後のデータサイズを返します。
     * @param data エンコードされたデータ
     * @param size データのサイズ
     * @return デコード後のデータのサイズ
     */
    static int computeDecodedSize(byte[] data, int size) {

        // Starts from the encoded length and subtracts the bytes each escape removes. E.g. "a=3Db"
        // (5 bytes) drops 2 for =3D, giving 3; "ab=\r\n" drops 3 for the soft break, giving 2.
        int decodedSize = size;

        if (size > 2) {
            // The loop stops two bytes before the end so both lookahead bytes exist; an '=' in the
            // last two positions, or one followed by non-hex bytes, counts as a literal byte, and
            // sizes of 2 or less come back unchanged.
            for (int i=0; i<size-2; i++) {

                // '=' で始まる部分だけ確認
                if (data[i] != '=')
                    continue;

                // 次の 2 文字を取得
                byte c1 = data[i+1];
                byte c2 = data[i+2];
                if (c1 == '\r' && c2 == '\n') {        // soft line break
                    decodedSize -= 3;
                    // Skipping the two consumed bytes keeps an '=' inside an escape from being
                    // read again.
                    i += 2;
                } else if ((('0' <= c1 && c1 <= '9')
                             || ('A' <= c1 && c1 <= 'F')
                             || ('a' <= c1 && c1 <= 'f'))
                            && (('0' <= c2 && c2 <= '9')
                                 || ('A' <= c2 && c2 <= 'F')
                                 || ('a' <= c2 && c2 <= 'f'))) {

                    decodedSize -= 2;
                    i += 2;
                }
            }
        }

        // デコード後のデータサイズを返す
        return decodedSize;
    }

    /**
     * CRLFを表すバイト列。
     */
    private static final byte[] crlfBytes = "\r\n".getBytes();

    /**
     * タブ文字を 16 進数表現したバイト列。
     */
    private static final byte[] tabEscape = "=09".getBytes();

    /**
     * スペースを 16 進数表現したバイト列。
     */
    private static final byte[] spaceEscape = "=20".getBytes();

    /**
     * データサイズ（バイト）で与えられたバイト列の指定範囲を Quoted-Printable （= QP）
     * エンコードして，データを指定された Output Stream に書き出します。<p>
     * 尚、出力更新（フラッシュ）は適宜に行われます。
     * @param out QP エンコードされたデータが書き出される Output Stream。
     * @param data バイト配列。
     * @param size エンコードされるバイト数。
     * @return 書き出された QP エンコード済みデータのバイト数。
     * @throws IOException
     */
    static int encode(OutputStream out, byte[] data, int size)
        throws IOException {

        // The set is rebuilt on each call; current marks the start of the pending line and lastPos
        // holds the previous byte.
        final BitSet printable = createPrintableSet();
        int retval = 0;
        int current = 0;
        int lastPos = 0;
        int c;
        for (int i=0; i < size; i++) {        // 一行を終了するまでループ

            c = data[i];

            // A line ends at an LF preceded by CR, and its bytes run from current up to, but not
            // including, the CR at i-1. E.g. "ab\r\ncd" ends its first line at i=3 with the 2
            // bytes "ab", and current moves to 4.
            if (c=='\n' && lastPos=='\r') {        // '\r\n' は改行

                // ひとつの行分のバッファを作成
                byte[] encoded = new byte[i-1-current];
                System.arraycopy(data, current, encoded, 0, i-1-current);

                // encoded の値を変換する
                encoded = QuotedPrintableCodec.encodeQuotedPrintable(printable, encoded);
                current = i+1;

                // 空でなければ出力する
                if (encoded.length != 0)
                    retval += writeLine(out, encoded);

                // 一行の出力終了
                out.write(crlfBytes);
                // An empty line still gets its CRLF, which counts 2 toward the total.
                retval += crlfBytes.length;
                out.flush();
            }

            lastPos = c;
        }

        // 末尾が \r\n で終わっていない場合
        if (current < size) {

            // ひとつの行分のバッファを作成
            byte[] encoded = new byte[size-current];
            // Bytes after the last CRLF form a final line written with no line break; in
            // "ab\r\ncd" that is "cd", bringing the total to 4+2=6.
            System.arraycopy(data, current, encoded, 0, size-current);

            // encoded の値を変換する
            encoded = QuotedPrintableCodec.encodeQuotedPrintable(printable, encoded);

            // 空でなければ出力する
            if (encoded.length != 0)
                retval += writeLine(out, encoded);
            out.flush();
        }

        return retval;
    }

    /**
     * エンコード済みの一行分のバッファを書き出します。<p>
     * 必要ならばソフト改行を挿入して出力します。
     * @param out QP エンコードされたデータが書き出される Output Stream。
     * @param buf バイト配列。
     * @return 書き出されたバイト数。
     * @throws IOException
     */
    private static int writeLine(OutputStream out, byte[] buf)
        throws IOException {

        int written = 0;        // buf が書き出された位置
        int retval = 0;         // 書き出されたバイト数（ソフト改行を含む）

        // 末尾の空白をエスケープする
        buf = escapeTrailingWhitespace(buf);

        int remaining = buf.length;
        while (remaining > 0) {
            // ソフト改行を入れる位置までを書き出す
            int len = findSoftBreak(buf, written, remaining)-written+1;
            // Each pass writes up to and including the index findSoftBreak returns; every chunk
            // but the last is followed by "=" and CRLF, 3 more bytes counted in retval.
            out.write(buf, written, len);
            written += len;
            remaining -= len;
            retval += len;

            // 残りがあればソフトの改行を入れる
            if (remaining > 0)
                retval += writeSoftLineBreak(out);
        }

        out.flush();

        // 書き出し終了
        return retval;
    }

    /**
     * 最後が空白又はタブならば、それをエスケープします。
     */
    private static byte[] escapeTrailingWhitespace(byte[] line) {
        // Needs a non-empty line, which both paths in encode check before calling writeLine. E.g.
        // "ab " becomes "ab=20", growing from 3 to 5 bytes.
        byte last = line[line.length-1];

        if (last == '\t' || last == ' ') {
            byte[] escaped = new byte[line.length+2];

            // 最初の本体の部分をコピー (先頭から length-1)
            System.arraycopy(line, 0, escaped, 0, line.length-1);

            // タブ， もしくはスペースの場合はエスケープ文字を入れる
            System.arraycopy(last == '\t'? tabEscape: spaceEscape, 0,
                                 escaped, line.length-1, 3);

            line = escaped;
        }

        return line;
    }

    /**
     * Printable と定義される文字群を設定した BitSet を作成します。
     */
    private static BitSet createPrintableSet() {
        // Marks every visible ASCII character except '=' plus tab, space, CR and LF, so the codec
        // escapes '=' and all other bytes but leaves blanks literal; a trailing blank is handled
        // afterwards by escapeTrailingWhitespace.
        BitSet printable = new BitSet(256);

        for (int c=(int)'!'; c<=(int)'<'; c++)
            printable.set(c);
        for (int c=(int)'>'; c<=(int)'~'; c++)
            printable.set(c);
        printable.set((int)'\t');       // horizontal tab
        printable.set((int)' ');        // space
        printable.set((int)'\r');       // CR
        printable.set((int)'\n');       // LF

        return printable;
    }

    /**
     * ソフトラインブレークの直前となる位置を探します。
     */
    private static int findSoftBreak(byte[] buf, int start, int len) {
        // Returns the inclusive end index of the next chunk, where len is the number of bytes left
        // from start; 76 or fewer remaining bytes go out whole, ending at buf.length-1.
        int found = 0;

        if (len > 76) {
            // For longer input the chunk normally ends at start+74, 75 bytes, leaving room for the
            // soft-break '='; an '=' found in start+73..start+75 ends the chunk just before it so
            // a three-byte escape is never split, e.g. '=' at start+74 gives a 74-byte chunk.
            int enough = start+73;
            // '=' で始まるエスケープを分断しないよう '=' を探す
            for (int i=enough; i<enough+3; i++)
                if (buf[i] == '=') {
                    found = i-1;
                    break;
                }
            if (found == 0)
                found = enough+3-2;
        } else {
            found = buf.length-1;
        }

        return found;
    }

    /**
     * ソフトラインブレークを出力します。<p>
     * ソフトラインブレークは \r\n の前にエスケープ文字 '=' を持つバイト列です。
     */
    private static int writeSoftLineBreak(OutputStream out)
        throws IOException {

        out.write((int)'=');
        out.write(crlfBytes);

        // Always 3: the '=' plus CRLF.
        return 1 + crlfBytes.length;
    }

    /* ======================================================================
     * ネイティブ実装
     * ====================================================================== */

    /**
     * Quoted-Printable デコード時の、デコード後のデータサイズを返します。
     * @param data エンコードされたデータ
     * @param size データのサイズ
     * @return デコード後のデータのサイズ
     */
    static native int nativeGetDecodedSize(byte[] data, int size);
}
