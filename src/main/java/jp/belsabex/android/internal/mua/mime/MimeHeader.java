/*
 * Holds one message's header fields as an ordered list of name/value pairs and writes them in that
 * order. Lookups trim the name and match it case-insensitively; getHeader and getHeaders normalize
 * or decode values through MailHeaderCodec. getFoldedHeader and the write methods pass each value
 * through encodeFieldValue, which checks encoded words, rewrites filename parameters and encodes
 * by header kind, and then through encodeHeader, which folds the line and converts it to bytes.
 * Adding, setting and removing fields reset cachedLength to -1, and writeHeaderList sets it to a
 * byte total. Serialization stores all fields as one NUL-separated string after a format version
 * int.
 */
package jp.belsabex.android.internal.mua.mime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsabex.android.internal.mua.util.ArrayUtil;
import jp.belsabex.android.internal.mua.util.MailHeaderCodec;
import jp.belsabex.android.internal.mua.util.TextCodec;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.internal.mua.sharedutil.InternalConfiguration;
import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.MessagingException;

/**
 * MimeHeaderクラスは1通のメールのヘッダを格納する。
 * ヘッダの出力順は {@code fields}の順番通りになる。
 */
public class MimeHeader implements Serializable
{
    private static final long serialVersionUID = -2980951298676221048L;

    //
    // 各種ヘッダ
    //

    /** BASE64する必要のある1フレーズを持つヘッダ */
    public static final String[] ONE_PHRASE_HEADERS = { "Subject", "Content-Location" };
    /** BASE64する必要のあるアドレスを持つヘッダ */
    public static final String[] ADDRESS_HEADERS = { "From", "To", "Cc", "Bcc", "Reply-To" };
    /** パラメータを持つヘッダ */
    private static final String[] PARAMETERIZED_HEADERS = { "Content-Type", "Content-Disposition" };
    /** フォールディングを行わないヘッダ */
    private static final String[] ROUTING_HEADERS = { "Return-Path", "Received" };

    /** 内部のみで使用する(本体に出力しない)ヘッダ */
    private static final String[] INTERNAL_HEADERS
        = { "X-BelsabexLibmua-UID",
            "X-BelsabexLibmua-Defective",
            "X-BelsabexLibmua-ShouldFetchAgain",
            "X-BelsabexLibmua-Header-Transfer-Encoding",
            "X-BelsabexLibmua-Header-Charset",
            "X-Android-Attachment-StoreData" };

    // ロガー
    private static final String TAG = MimeHeader.class.getSimpleName();


    //=========================================================================
    //
    // ヘッダフィールドのフィールド
    //


    //
    // ヘッダフィールドのリスト
    //
    /** ヘッダフィールドのリスト */
    private transient ArrayList<Field> fields = new ArrayList<Field>();


    /**
     * 最後に出力したヘッダのバイト数。 {@code -1}は無効。
     * ヘッダの追加、削除の際はこの値を {@code -1}にして無効にする。
     */
    private transient int cachedLength = -1;


    //=========================================================================
    //
    // ヘッダフィールドのメソッド
    //

    //
    // シリアライズ関連
    //
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        Log.v(TAG, "readObject() begin");
        // The class has no non-transient instance fields, but defaultReadObject must still come
        // first, so that the reads follow the order writeObject used.
        s.defaultReadObject();

        // 形式バージョンのチェック
        int result = s.readInt();
        // Only format version 1, the value writeObject writes, is accepted; any other value aborts
        // with an IOException.
        if (result != 0x1) {
            throw new IOException("format version: " + result + " is illegal");
        }

        fields = readFields(s);

        Log.v(TAG, "readObject()   end");
    }

    private void writeObject(ObjectOutputStream s) throws IOException
    {
        Log.v(TAG, "writeObject() begin");

        // Stream order is default data, then the version int, then the field string; readObject
        // reads them back in this same order.
        s.defaultWriteObject();

        // バージョン情報
        s.writeInt(0x1);

        writeFields(s, fields);

        Log.v(TAG, "writeObject()   end");
    }

    private ArrayList<Field> readFields(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        String tmp = (String) s.readObject();

        ArrayList<Field> fieldList = new ArrayList<Field>();

        // Names and values alternate, so item 2*i is a name and item 2*i+1 is its value. For
        // example, "To\0a@b\0Subject\0hi\0" gives five items, the last one empty, and two fields.
        // The Field constructor turns NUL into a space, so NUL appears here only as a separator.
        String[] str = tmp.split("\0", -1);
        // Each field ends with a separator, and the -1 limit keeps the trailing empty item, so the
        // count is odd. An empty header was written as "", which splits into one empty item and
        // gives zero fields.
        assert (1 == (str.length % 2));

        // Integer division drops the trailing empty item. The Field constructor trims each name
        // again; values are kept as they are.
        for (int i = 0 ; i < str.length / 2 ; i ++) {
            fieldList.add(new Field(str[2 * i], str[2 * i + 1]));
        }

        return fieldList;
    }

    private void writeFields(ObjectOutputStream s, ArrayList<Field> fieldList) throws IOException
    {
        //
        // バッファを確保
        //
        int bufferLen = 0;
        // Each field needs its name, its value and two separators. For example "To" and "a@b" need
        // 2+3+2 = 7 chars; the total is only the initial capacity of the buffer.
        for (Field field : fieldList) {
            assert (null != field.name && null != field.value);
            bufferLen += (field.name.length() + field.value.length() + 2);
        }

        StringBuffer tmp = new StringBuffer(bufferLen);
        for (Field field : fieldList) {
            tmp.append(field.name);
            tmp.append('\0');
            tmp.append(field.value);
            tmp.append('\0');
        }

        // The whole list is written as a single String object, which readFields casts back and
        // splits.
        s.writeObject(tmp.toString());
    }

    //
    // 基本メソッド
    //==========================================================================

    //----------------------------------
    // ヘッダフィールド群の基本操作
    //----------------------------------

    /**
     * ヘッダフィールドの数を取得する。
     */
    public int size()
    {
        return fields.size();
    }

    /**
     * ヘッダフィールドの名前を取得する。
     * @throws IndexOutOfBoundsException indexが範囲外の場合
     */
    public String getName(int index)
    {
        // The index follows list order. setHeader replaces a value in place, so a replaced field
        // keeps its position.
        return fields.get(index).name;
    }

    /**
     * ヘッダの値を取得する。
     * @throws IndexOutOfBoundsException indexが範囲外の場合
     */
    public String getValue(int index)
    {
        return fields.get(index).value;
    }

    /**
     * ヘッダ群を空にする。
     */
    public void clear()
    {
        fields.clear();
        // Unlike the other mutators this sets 0 rather than -1, since an empty header has no bytes
        // to write.
        cachedLength = 0;
    }

    //----------------------------------
    // ヘッダフィールド個別の操作
    //----------------------------------

    /**
     * 指示されたヘッダを返す。
     * @param headerStr ヘッダの名前 前後に半角スペースがついていた場合はトリムする。
     * @return ヘッダ。無い場合はnull。
     */
    public String getHeader(String headerStr)
    {
        // ヘッダフィールド名のチェック
        if (null == headerStr) {
            // A null name is rejected before any lookup. trim then removes whitespace around the
            // name, so " To " finds "To".
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        }
        headerStr = headerStr.trim();

        // The first matching field wins and later duplicates are ignored; getHeaders returns all
        // of them.
        for (Field field : fields) {
            assert (null != field && null != field.name && null != field.value);

            // ヘッダ名の大文字小文字は無視してよい
            if (field.name.equalsIgnoreCase(headerStr)) {
                String value;
                // Subject values are decoded with the extra true flag; every other header is only
                // normalized.
                if (field.name.equalsIgnoreCase("subject")) {
                    value = MailHeaderCodec.decodeHeaderValue(field.value, true);
                }
                else {
                    value = MailHeaderCodec.normalizeHeaderValue(field.value);
                }

                return value;
            }
        }

        return null;
    }

    /**
     * 指示されたヘッダを転送形式にエンコードして返す。
     * @param headerStr ヘッダの名前 前後に半角スペースがついていた場合はトリムする。
     * @param unfoldFlg true to unfold
     * @param charset 文字エンコーディングの名前
     * @param transferEncoding 転送コード名
     * @return ヘッダ。無い場合はnull。
     */
    public String getFoldedHeader(String headerStr, boolean unfoldFlg, String charset, String transferEncoding)
    {
        //
        // ヘッダフィールド名のチェック
        //
        if (null == headerStr) {
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        }

        headerStr = headerStr.trim();

        // -1 tells encodeFieldValue not to fold; otherwise it folds with a target of 75 characters
        // per line.
        int maxLineLen = (unfoldFlg) ? -1 : 75;

        for (Field field : fields) {
            assert (null != field && null != field.name && null != field.value);

            // ヘッダ名の大文字小文字は無視してよい
            if (field.name.equalsIgnoreCase(headerStr)) {
                // rfc2047 is true here, so malformed encoded words are always normalized, whatever
                // the configuration. The result is then trimmed at both ends.
                String value = encodeFieldValue(field, charset, transferEncoding, maxLineLen, true);
                if (null != value) {
                    value = value.trim();
                }
                return value;
            }
        }

        return null;
    }

    /**
     * 指示されたヘッダを返す。
     * @param headerStr ヘッダの名前 前後に半角スペースがついていた場合はトリムする。
     * @return ヘッダ。無い場合はnull。
     */
    public String getDecodedHeader(String headerStr)
    {
        // ヘッダフィールド名のチェック
        if (null == headerStr)
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        headerStr = headerStr.trim();

        for (Field field : fields) {
            assert (null != field && null != field.name && null != field.value);

            // ヘッダ名の大文字小文字は無視してよい
            if (field.name.equalsIgnoreCase(headerStr)) {
                // Unlike getHeader, this fully decodes every header the same way, Subject
                // included.
                String value = MailHeaderCodec.decodeHeaderValue(field.value);

                return value;
            }
        }

        return null;
    }

    /**
     * ヘッダを追加する。
     * @param headerStr ヘッダ名 前後に半角スペースがついていた場合はトリムする。
     * @param value 値
     */
    public void addHeader(String headerStr, String value)
    {
        // ヘッダフィールド名のチェック
        if (null == headerStr) {
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        }
        headerStr = headerStr.trim();

        // 値のチェック
        if (null == value) {
            // Duplicates are allowed: the new field is appended at the end even if the name
            // already exists. The Field constructor turns NUL in the name or value into a space.
            throw new IllegalArgumentException("value: " + value + " is illegal");
        }

        fields.add(new Field(headerStr, value));
        // The list changed, so the last written length no longer applies.
        cachedLength = -1;
    }

    /**
     * ヘッダを設定する。
     * ヘッダの値がnullの場合は削除を意味する。
     * @param headerStr ヘッダ名 前後に半角スペースがついていた場合はトリムする。
     * @param value 値
     */
    public void setHeader(String headerStr, String value)
    {
        //
        // ヘッダフィールド名のチェック
        //
        if (null == headerStr) {
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        }

        headerStr = headerStr.trim();

        //
        // 値のチェック
        //
        final boolean isNullValue = (null == value);

        //
        // 対象のヘッダ値が無い場合は追加する。 ある場合は変更し、
        // 重複があったらそれは削除する。
        //

        boolean dealed = isNullValue; // 値が無効な場合は最初に処理したこととする
        ArrayList<Field> deleteList = new ArrayList<Field>();

        // For example, with fields To:a, Cc:b, To:c, setHeader("To", "x") sets the first To to x
        // at position 0 and deletes the second To, which leaves To:x, Cc:b.
        for (Field field : fields) {
            if (!field.name.equalsIgnoreCase(headerStr))
                continue;

            // 重複がある場合は後のものを削除リストに入れる
            if (dealed) {
                deleteList.add(field);
                continue;
            }

            // 新しい値で置換する
            Field newField = new Field(headerStr, value);
            field.name = newField.name;
            field.value = newField.value;
            dealed = true;
        }

        // Fields are removed only after the loop, because removing inside the for-each loop would
        // break the iteration.
        fields.removeAll(deleteList);

        // 無い場合は追加する
        if (!dealed) {
            // There was no match and the value is non-null, so the field is appended at the end.
            addHeader(headerStr, value);
        }

        cachedLength = -1;
    }

    /**
     * ヘッダの値の配列を返す。
     * @param headerStr ヘッダ名。前後に半角スペースがついていた場合はトリムする。
     * @return ヘッダの値の配列。1つも無い場合はnull
     */
    public String[] getHeaders(String headerStr)
    {
        // ヘッダフィールド名のチェック
        if (null == headerStr)
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        headerStr = headerStr.trim();

        ArrayList<String> list = new ArrayList<String>();

        for (Field field : fields) {
            assert (null != field && null != field.name && null != field.value);
            if (field.name.equalsIgnoreCase(headerStr)) {
                list.add(MailHeaderCodec.normalizeHeaderValue(field.value));
            }
        }

        // An empty result is returned as null, not as an empty array.
        return list.size() == 0 ? null : list.toArray(new String[list.size()]);
    }

    /**
     * ヘッダを削除する。
     * @param headerStr ヘッダ名 前後に半角スペースがついていた場合はトリムする。
     */
    public void removeHeader(String headerStr)
    {
        // ヘッダフィールド名のチェック
        if (null == headerStr)
            throw new IllegalArgumentException("name: " + headerStr + " is illegal");
        headerStr = headerStr.trim();

        ArrayList<Field> deleteList = new ArrayList<Field>();

        for (Field field : fields) {
            if (field.name.equalsIgnoreCase(headerStr)) {
                deleteList.add(field);
            }
        }

        // Every field whose name matches, ignoring case, is removed; a name with no match leaves
        // the list unchanged but still clears the cached length.
        fields.removeAll(deleteList);

        cachedLength = -1;
    }

    //----------------------------------
    // ヘッダ群の読み込み、書き込み
    //----------------------------------

    /**
     * ヘッダを文字列に変換した時の最後に計測したヘッダ長 - {@code -1}は無効
     */
    public int getCachedLength()
    {
        return cachedLength;
    }

    /**
     * 内部形式データをデータ転送形式に変換し、出力ストリームに書き込む。
     * @param out 出力ストリーム
     * @param alters 代替すべきフィールド
     * @param charsetName 文字セット
     * @param transferEncoding 転送エンコーディング
     * @return ヘッダの総バイト数
     * @throws IOException 書き込みエラーの場合
     */
    public int writeTo(
            OutputStream out,
            HashMap<String, Address[]> alters,
            String charsetName,
            String transferEncoding)
            throws IOException
    {
        // The internal headers are excluded here, so they never reach the output.
        return writeHeaderList(out, alters, null, INTERNAL_HEADERS, charsetName, transferEncoding);
    }

    /**
     * 内部形式データをデータ転送形式に変換し、出力ストリームに書き込む。
     * @param out 出力先ストリーム
     * @param alters 代替すべきフィールド
     * @param exclude { "From", "To", "Cc" }のような出力除外対象のヘッダ 必要なければnull
     * @param charsetName 文字セット
     * @param transferEncoding 転送エンコーディング
     * @return ヘッダの総バイト数
     * @throws IOException 書き込みエラーの場合
     */
    public int writeToExcluding(
            OutputStream out,
            HashMap<String, Address[]> alters,
            String[] exclude,
            String charsetName,
            String transferEncoding)
            throws IOException
    {
        return writeHeaderList(out, alters, exclude, INTERNAL_HEADERS, charsetName, transferEncoding);
    }

    /**
     * 内部形式データをデータ転送形式に変換し、出力ストリームに書き込む。
     * @param out 出力ストリーム
     * @return ヘッダの総バイト数
     * @throws IOException 書き込みエラーの場合
     */
    public int writeHeaders(OutputStream out)
            throws IOException
    {
        // With every option null, internal headers are also written. encode becomes false, the
        // charset comes from Content-Type, and the transfer encoding defaults to base64.
        return writeHeaderList(out, null, null, null, null, null);
    }

    /**
     * 内部形式データをデータ転送形式に変換し、出力ストリームに書き込む。
     * @param out 出力先ストリーム
     * @param alters 代替すべきフィールド
     * @param exclude { "From", "To", "Cc" }のような出力除外対象のヘッダ 必要なければnull
     * @param internal 内部でのみ使う、出力除外対象のヘッダ 必要なければnull
     * @param charset 文字セット
     * @param transferEncoding 転送エンコーディング
     * @return ヘッダの総バイト数
     * @throws IOException 書き込みエラーの場合
     */
    private int writeHeaderList(
            OutputStream out,
            HashMap<String, Address[]> alters,
            String[] exclude,
            String[] internal,
            String charset,
            String transferEncoding)
            throws IOException
    {
        if (null == out)
            throw new IllegalArgumentException("out: " + out + " is illegal");
        if (null == exclude)
            exclude = new String[0];
        if (null == internal)
            internal = new String[0];

        // encode is passed on as the rfc2047 flag, which controls whether malformed encoded words
        // are normalized. It is false when the configuration allows skipping re-encoding, or when
        // the caller gave neither a charset nor a transfer encoding.
        final boolean encode =
                InternalConfiguration.getInstance().isRfc822HeaderReencodeSkippable() == false
                && (null != charset || null != transferEncoding);

        //
        // 文字セット、変換規則の設定
        //
        if (null == charset) {
            // The charset falls back to the charset parameter of Content-Type. If that still
            // yields null, encodeHeader uses UTF-8 on the base64 path.
            String str = getHeader("Content-Type");
            charset = MailHeaderCodec.extractParameter(str, "charset");
        }

        final String charsetName = charset;

        if (null == transferEncoding) {
            // Because of this default, a null transfer encoding always takes the base64 encoding
            // and byte-conversion paths.
            transferEncoding = "base64";
        }

        int totalLen = 0;

        // 普通のヘッダ
        for (Field field : fields) {
            // Skipped fields are neither written nor counted in totalLen.
            if (ArrayUtil.contains((Object[])internal, field.name)
                 || ArrayUtil.contains(exclude, field.name))
            {
                // 内部処理してはいけないヘッダはスキップ
                continue;
            }

            String fieldBody;
            String ids = field.name.toLowerCase();
            // Keys of alters are compared with the lowercased field name, so they must be
            // lowercase. For example, a key "to" makes every To field be written from its Address
            // array instead of the stored value.
            if (null != alters && alters.containsKey(ids)) {
                fieldBody = encodeAddresses(
                           field.name, alters.get(ids), charsetName, transferEncoding, 75, encode);
            }
            else {
                fieldBody = encodeFieldValue(field, charsetName, transferEncoding, 75, encode);
            }

            byte[] line = encodeHeader(field.name, fieldBody, charsetName, transferEncoding);
            out.write(line);

            totalLen += line.length;
        }

        out.flush();

        // The cache starts from the bytes actually written. The loop below then adds the excluded
        // fields as if they had been written.
        this.cachedLength = totalLen;

        //
        // 除外したヘッダの長さもキャッシュ長に加える
        //
        for (Field field : fields) {
            // Excluded fields are encoded here only to measure them and are never sent to out. For
            // example, 300 written bytes plus a 40-byte Bcc line give a cachedLength of 340 and a
            // return value of 300. Internal headers count only if they are also in exclude.
            if (ArrayUtil.contains(exclude, field.name)) {
                String fieldBody;
                String fieldName = field.name.toLowerCase();
                if (null != alters && alters.containsKey(fieldName)) {
                    fieldBody = encodeAddresses(field.name, alters.get(fieldName),
                                                charsetName, transferEncoding, 75, encode);
                }
                else {
                    fieldBody = encodeFieldValue(field, charsetName, transferEncoding, 75, encode);
                }

                byte[] line = encodeHeader(field.name, fieldBody, charsetName, transferEncoding);

                this.cachedLength += line.length;
            }
        }

        return totalLen;
    }

    /**
     * ヘッダ値 {@code str}とヘッダフィールド {@code name}を 出力可能なヘッダ
     * 行のバイト配列に変換する。
     *
     * @param name ヘッダフィールド名
     * @param str 変換するヘッダ値
     * @param charset 文字セット
     * @param transferEncoding 転送エンコーディング
     * @return ヘッダ行のバイト配列
     * @throws UnsupportedEncodingException
     */
    private byte[] encodeHeader(String name, String str, String charset, String transferEncoding)
            throws UnsupportedEncodingException
    {
        byte[] bytes = null;

        // The folding offset is the name plus its colon. For "Subject: " the header is 9
        // characters and the offset is 8.
        String header = name + ": ";
        String line = header + str;

        if (containsName(name, ROUTING_HEADERS)) {
            // フォールディングを行わない
        }
        else {
            line = MailHeaderCodec.foldHeaderLine(line, header.length() - 1);
        }

        // CRLF is appended after folding so the folder never sees it.
        line += "\r\n";

        // On the base64 path the line is converted with Java's charset lookup. A null or
        // unsupported charset gives UTF-8 bytes, and an unsupported one is also logged as a
        // warning.
        if ("base64".equalsIgnoreCase(transferEncoding)) {
            if (null != charset) {
                try {
                    bytes = line.getBytes(charset);
                }
                catch (UnsupportedEncodingException e) {
                    Log.w(TAG, e.getClass().getName() + ": " + charset);
                    bytes = line.getBytes("UTF-8");
                }
            }
            else {
                bytes = line.getBytes("UTF-8");
            }
        }
        else {
            try {
                // Other transfer encodings go through TextCodec.encodeBytes; if the charset is
                // unsupported, the conversion is retried with UTF-8.
                bytes = TextCodec.encodeBytes(line, charset);
            }
            catch (UnsupportedEncodingException e) {
                Log.w(TAG, "", e);
                bytes = TextCodec.encodeBytes(line, "UTF-8");
            }
        }

        return bytes;
    }

    /**
     * 格納されているフィールドをデータ転送フォーマットに変換された文字列を返す。
     * @param charset 文字セット
     * @param transferEncoding 転送エンコーディング
     * @param maxLineLen 1行当たりの推奨文字数。-1の場合は折り返さない。
     * @param rfc2047 誤ったエンコード済み単語を正規化する場合はtrue
     */
    private String encodeFieldValue(Field field, String charset, String transferEncoding, int maxLineLen, boolean rfc2047)
    {
        String name = field.name;
        assert (null != name);
        // The asserts catch null only when assertions are enabled; otherwise a null name or value
        // becomes "" and encoding goes on.
        if (null == name) {
            name = "";
        }

        String str = field.value;
        assert (null != str);
        if (null == str) {
            str = "";
        }

        // フィールド名と値の間の ": "の2文字分を考慮
        int offset = name.length() + ": ".length();
        if (offset > 50) {
            // あまりに長いヘッダは推奨offsetを無視
            offset = 1;
        }


        // 含まれるエンコード済み単語の状態チェック

        EncodedWordState encodedWordState = checkEncodedWords(str, transferEncoding, charset);
        switch (encodedWordState) {
        case OK_NONMIMEBQ:
            // そのまま
            break;
        case OK_MIMEBQ:
            // The encoded words already fit the target charset with B encoding, so the value is
            // kept and only tab runs become single spaces.
            str = collapseTabs(str);
            break;
        case NG_MIMEBQ:
            // エンコード済みとして含まれているヘッダ値を正規化する。
            if (rfc2047) {
                // When rfc2047 is false, a malformed encoded word is left as it is.
                str = MailHeaderCodec.normalizeHeaderValue(str);
            }
            break;
        default:
            assert false;
            break;
        }

        //
        // 8bitの場合、Content-DispositionのRFC2231形式のfilenameパラメータを置き換える。
        if ("8bit".equalsIgnoreCase(transferEncoding)) {
            if ("Content-Disposition".equalsIgnoreCase(name)) {
                Matcher m = FILENAME_PARAM_PATTERN.matcher(str);
                if (m.find()) {
                    try {
                        String filename = MailHeaderCodec.extractFilename(str);
                        if (null != filename) {
                            final LinkedHashMap<String,String> params = new LinkedHashMap<String, String>();
                            do {
                                params.put(m.group(1), null);
                            } while (m.find());
                            params.put("filename", filename);
                            str = MailHeaderCodec.buildHeaderValue(str, null, params, false);
                        }
                    }
                    catch (MessagingException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        }

        // Only base64 encodes and folds here; other transfer encodings return the value after the
        // steps above. The first list the name matches picks the kind, and any other name is
        // encoded as PRIMITIVE.
        if ("base64".equalsIgnoreCase(transferEncoding)) {
            // ヘッダの種類に応じてエンコードとフォールディングを行う。

            if (containsName(name, ONE_PHRASE_HEADERS)) {
                str = MailHeaderCodec.encodeField(str, offset, charset, MailHeaderCodec.HeaderKind.ONEPHRASE, maxLineLen);
            }
            else if (containsName(name, ADDRESS_HEADERS)) {
                str = MailHeaderCodec.encodeField(str, offset, charset, MailHeaderCodec.HeaderKind.ADDRESSLIST, maxLineLen);
            }
            else if (containsName(name, PARAMETERIZED_HEADERS)) {
                str = MailHeaderCodec.encodeField(str, offset, charset, MailHeaderCodec.HeaderKind.PARAMETERIZED, maxLineLen);
            }
            else {
                str = MailHeaderCodec.encodeField(str, offset, charset, MailHeaderCodec.HeaderKind.PRIMITIVE, maxLineLen);
            }
        }

        return str;
    }

    /**
     * アドレスの表示名を {@code charset}の文字セットで エンコードし、
     * {@code Address}のコピーを返す。グループの場合はメンバーも同様に処理する。
     * @param addr エンコードするアドレス
     * @param charset 文字セット
     * @param transferEncoding 転送コード名
     * @param limit 出力文字数制限
     * @return エンコードされたアドレス
     */
    private Address encodeAddress(Address addr, String charset, String transferEncoding, int limit, boolean rfc2047)
    {
        // The display name is encoded as one phrase at offset 0. This method only reads addr and
        // returns a newly built Address.
        String personal = addr.getPersonal();

        if (null != personal) {
            personal = MailHeaderCodec.encodeField(
                    personal, 0, charset, MailHeaderCodec.HeaderKind.ONEPHRASE, limit);
        }

        Address encoded;

        // Groups recurse into their members, and the group's own display name is encoded as well.
        if (addr.isGroup()) {
            Address[] groupAddresses = addr.getGroup();

            Address[] copy = new Address[groupAddresses.length];

            for (int i = 0; i < groupAddresses.length; i ++) {
                copy[i] = encodeAddress(groupAddresses[i], charset, transferEncoding, limit, rfc2047);
            }

            encoded = new Address(copy, personal);
        }
        else {
            encoded = new Address(addr.getAddress(), personal);
        }

        return encoded;
    }

    private String encodeAddresses(String name, Address[] addresses, String charset, String transferEncoding, int offset, boolean rfc2047)
    {
        assert (null != name);

        String str;

        // Null or no addresses give an empty value, so the header line is still written with
        // nothing after the colon.
        if (null == addresses || addresses.length == 0) {
            str = "";
        }
        else {
            // Only base64 encodes display names; for other encodings the given addresses are
            // formatted as they are.
            if ("base64".equalsIgnoreCase(transferEncoding)) {
                // 各アドレスを個別にエンコードする

                Address[] copy = new Address[addresses.length];
                for (int i = 0; i < addresses.length; i ++) {
                    copy[i] = encodeAddress(addresses[i], charset, transferEncoding, offset, rfc2047);
                }

                addresses = copy;
            }

            str = Address.toString(addresses);
        }

        return str;
    }

    //=========================================================================
    //
    // ヘッダ情報を提供しているクラスで活用したいクラスメソッド群
    //

    /**
     * {@code loweredStr}が {@code controlArray}に含まれるかを
     *  大文字小文字を無視して調べる。
     */
    public static boolean containsName(String loweredStr, String[] controlArray)
    {
        // The comparison ignores case, so the first argument need not be lowercase; the first
        // match returns true.
        for (String str : controlArray) {
            if (str.equalsIgnoreCase(loweredStr)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Matches =?charset?B?text?= or =?charset?Q?text?= in any case. Group 1 is the charset and
     * group 2 the B or Q letter; for example "=?utf-8?Q?abc?=" gives "utf-8" and "Q".
     */
    private static final Pattern ENCODED_WORD_PATTERN
            = Pattern.compile("=\\?([^\\?]*)\\?([BQ])\\?[^\\?]*\\?=", Pattern.CASE_INSENSITIVE);

    private enum EncodedWordState {
        OK_NONMIMEBQ,
        OK_MIMEBQ,
        NG_MIMEBQ;

        public static EncodedWordState[] copyValues() {
            return values().clone();
        }
    }

    /**
     * No encoded word gives OK_NONMIMEBQ, and any encoded word under a non-base64 transfer
     * encoding gives NG_MIMEBQ. Under base64, each word must use B and a charset equal, ignoring
     * case, to the given one. For example, with charset "UTF-8", "=?utf-8?Q?x?=" is NG because of
     * Q. A null charset never matches, so any encoded word is then NG.
     */
    private static EncodedWordState checkEncodedWords(String str, String transferEncoding, String charset) {
        Matcher m = ENCODED_WORD_PATTERN.matcher(str);
        EncodedWordState result;
        if (m.find()) {
            if ("base64".equalsIgnoreCase(transferEncoding)) {
                do {
                    // B と、指定charset以外は誤り
                    final String encoding = m.group(2);
                    assert (null != encoding);
                    if (null == encoding) {
                        return EncodedWordState.NG_MIMEBQ;
                    }
                    if (!"B".equalsIgnoreCase(encoding.trim())) {
                        return EncodedWordState.NG_MIMEBQ;
                    }
                    final String cs = m.group(1);
                    assert (null != cs);
                    if (null == cs) {
                        return EncodedWordState.NG_MIMEBQ;
                    }
                    if (!cs.equalsIgnoreCase(charset)) {
                        return EncodedWordState.NG_MIMEBQ;
                    }
                } while (m.find());

                result = EncodedWordState.OK_MIMEBQ;
            }
            else {
                result = EncodedWordState.NG_MIMEBQ;
            }
        }
        else {
            result = EncodedWordState.OK_NONMIMEBQ;
        }
        return result;
    }

    /**
     * Matches filename*, filename*0 or filename*0* just before "=". Group 1 captures the parameter
     * name, and \b keeps a longer word such as xfilename* from matching.
     */
    private static final Pattern FILENAME_PARAM_PATTERN
            = Pattern.compile("\\b(filename\\*\\d*\\*?)\\s*=", Pattern.CASE_INSENSITIVE);

    private static final Pattern TAB_RUN_PATTERN = Pattern.compile("\t+");

    /**
     * 連続するTab符を空白１つにする。
     */
    public static String collapseTabs(String str) {
        // null returns null. find() runs first so that a string without tabs is returned unchanged
        // without building a new one; for example "a\t\tb" becomes "a b".
        if (null == str) {
            return null;
        }

        Matcher m = TAB_RUN_PATTERN.matcher(str);
        if (m.find()) {
            m.reset();
            return m.replaceAll(" ");
        }
        return str;
    }

    /** 一つのフィールド */
    private class Field
    {
        /** フィールド名 必須。 */
        private String name;
        /** フィールド値 必須 */
        private String value;

        /**
         * Used by copy(), which bypasses the null checks; name and value stay null until copy()
         * assigns them.
         */
        Field() { }
        /**
         * 生成
         * @param name フィールド
         * @param value 値
         */
        Field(String name, String value)
        {
            if (null == name)
                throw new IllegalArgumentException("name: " + name + " is illegal");
            if (null == value)
                throw new IllegalArgumentException("value: " + value + " is illegal");

            // NUL becomes a space in both name and value, so NUL is only ever the separator in the
            // serialized string. Only the name is trimmed afterwards.
            this.name = (name.indexOf(0) >= 0) ? name.replaceAll("\0", " ") : name ;
            this.value = (value.indexOf(0) >= 0) ? value.replaceAll("\0", " ") : value ;

            this.name = this.name.trim();
        }

        /**
         * フィールドを表す文字列を得る。
         */
        @Override public String toString()
        {
            return this.name + "=" + this.value;
        }

        /**
         * フィールドをコピーする。
         */
        public Field copy()
        {
            Field copy = new Field();
            if (this.name != null)
                copy.name = new String(this.name);
            // new String gives the copy its own String objects for the name and value.
            if (this.value != null)
                copy.value = new String(this.value);
            return copy;
        }
    }

    /**
     * MimeHeaderの内容をコピーする
     */
    public MimeHeader copy()
    {
        MimeHeader copy = new MimeHeader();
        // The copy keeps the cached length. Each Field is copied on its own, so an in-place
        // replacement by setHeader on one header does not change the other.
        copy.cachedLength = this.cachedLength;

        for (Field field : fields) {
            copy.fields.add(field.copy());
        }

        return copy;
    }
}
