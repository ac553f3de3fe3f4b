/*
 * Holds an ordered list of MIME body parts with an optional preamble and a multipart Content-Type
 * value, and writes or measures them as boundary-delimited MIME text. While the multipart is the
 * content of a parent part, Content-Type reads go to that parent's header; otherwise they use the
 * local contentType_ value built by updateContentType or taken from a parsed stream. Adding,
 * removing, deserializing and parsing all set each contained part's parent through attachPart, so
 * the parent links follow this list. Java serialization writes the fields and then a format
 * version, and leaves the parts out while MimeStoreUtil is storing, because that utility writes
 * each part separately.
 */
package jp.belsabex.android.mua.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;
import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;

/**
 * {@link jp.belsabex.android.mua.Multipart} を実装するクラスです。
 * @category MUA API
 */
public class MimeMultipart extends Multipart implements Serializable {
    /**
     * ログ出力に使用される TAG 文字列です。
     */
    private static final String logTag =
            MimeMultipart.class.getSimpleName();

    /**
     * 親 {@link Part}。<br>
     * BodyPart のコンテンツとして追加されない場合、null となります。
     * 親 Part はシリアライズ時に保持されません。
     */
    private transient Part parent;

    /**
     * バウンダリより前にあるデータ。
     */
    private String preamble_;

    /**
     * CONTENT_TYPE ヘッダの値。
     */
    private String contentType_;

    /**
     * BodyPart を保持するリスト。
     */
    private ArrayList<BodyPart> bodyparts_ = new ArrayList<BodyPart>();

    /**
     * このクラスにユニークな ID。
     */
    private static final long serialVersionUID = 9115818919525970503L;

    /* ======================================================================
     * シリアル処理
     * ====================================================================== */

    private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException {

        Log.v(logTag, "readObject() begin");

        // フィールドをデシリアライズ
        ois.defaultReadObject();

        // フォーマットバージョンの確認
        int version = ois.readInt();
        // The version int follows the default fields, matching the order writeObject uses; any
        // value other than FORMAT_VERSION rejects the stream with IOException.
        if (version != FORMAT_VERSION)
            throw new IOException("format version: " + version + " is illegal");

        // 親パートをセットする
        for (BodyPart bp : bodyparts_) {
            // The parent field is transient, so each deserialized part is pointed back at this
            // multipart here; a stream written by MimeStoreUtil carries an empty list, and those
            // parts are re-attached later through addBodyPart.
            attachPart(bp, this);
        }

        Log.v(logTag, "readObject()   end");
    }

    /**
     * Writes the non-transient fields and then FORMAT_VERSION; readObject must read them back in
     * this same order.
     */
    private void writeObject(ObjectOutputStream oos)
        throws IOException {

        // The id from MimeBodyPartHelper is used only to label the begin and end log lines.
        int id = MimeBodyPartHelper.getObjectId(this);
        Log.v(logTag, "writeObject() begin ; " + id);

        // Note: MimeStoreUtil による保存中は BodyPart をシリアライズしない。
        // BodyPart は MimeStoreUtil が個別に書き出す。
        ArrayList<BodyPart> tmp = bodyparts_;
        try {
            // During a MimeStoreUtil store the list is swapped for an empty one so
            // defaultWriteObject writes no parts; the utility writes each part as an object of its
            // own.
            if (MimeStoreUtil.isStoring())
                bodyparts_ = new ArrayList<BodyPart>();

            oos.defaultWriteObject();
        } finally {
            // Restored in finally, so the live list comes back even when defaultWriteObject
            // throws.
            bodyparts_ = tmp;
        }

        // このインスタンスのフォーマットバージョンを書き込む
        oos.writeInt(FORMAT_VERSION);

        Log.v(logTag, "writeObject()   end ; " + id);
    }

    /**
     * フォーマットバージョン。
     */
    private static final int FORMAT_VERSION = 1;

    /* ======================================================================
     * コンストラクタ
     * ====================================================================== */
    /**
     * サブタイプとして "mixed" を指定し、境界文字列は自動生成します。
     * @throws MessagingException
     */
    public MimeMultipart()
        throws MessagingException {
        // Delegates with a null boundary, which the three-argument constructor replaces with a
        // generated one.
        this("mixed", null);
    }

    /**
     * サブタイプを指定して ＭＩＭＥマルチパートオブジェクトを構築します。
     * 境界文字列は自動生成します。
     * @param subType サブタイプ
     * @throws MessagingException
     */
    public MimeMultipart(String subType)
        throws MessagingException {
        this(subType, null);
    }

    /**
     * サブタイプと「境界文字列」を指定して構築します。
     * @param subType サブタイプ
     * @param boundary 境界文字列
     * @throws MessagingException
     */
    public MimeMultipart(String subType, String boundary)
        throws MessagingException {

        // パラメータをチェックする
        if (subType == null)
            subType = "mixed";
        // A null subtype becomes "mixed" and a null boundary gets a generated 24-character value,
        // so the contentType_ built here always carries a boundary parameter.
        if (boundary == null)
            boundary = generateBoundary();

        // Content-Type フィールドの値を更新する
        try {
            updateContentType(subType, boundary);
        } catch (RuntimeException e) {
            // Runtime failures are rewrapped as MessagingException carrying the exception's simple
            // class name and message; the same wrapping is used by most methods of this class.
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ======================================================================
     * { public } [ Multipart ]
     * ====================================================================== */

    /**
     * プリアンブルを返します。
     */
    public String getPreamble()
        throws MessagingException {
        return preamble_;
    }

    /**
     * プリアンブルを設定します。
     */
    public void setPreamble(String preamble)
        throws MessagingException {
        preamble_ = preamble;
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#getContentType()} に同じ。
     */
    @Override
    public String getContentType()
        throws MessagingException {
        try {
            // While attached to a parent part, the parent's Content-Type is what every getter sees
            // and contentType_ is not consulted; a detached multipart reports the value last built
            // by updateContentType or copied in by parseStream.
            return (parent != null)? parent.getContentType(): contentType_;
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#getMimeType()} に同じ。
     */
    @Override
    public String getMimeType()
        throws MessagingException {
        try {
            return MailHeaderCodec.parseMimeType(getContentType(), null);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#getSubType()} に同じ。
     */
    @Override
    public String getSubType()
        throws MessagingException {
        try {
            String contentType = getContentType();
            // A null Content-Type, as after reset or when the parent has none, yields null without
            // reaching the parser.
            return (contentType == null)
                   ? null: MailHeaderCodec.parseSubType(contentType);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * サブタイプを設定します。
     */
    public void setSubType(String subType)
        throws MessagingException {

        // Content-Type フィールドの値を更新
        try {
            // Keeps the current boundary, read back through getContentType, and rebuilds
            // contentType_ with the new subtype; a null subtype raises IllegalArgumentException,
            // surfaced as MessagingException.
            updateContentType(subType, getBoundary());
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#getBoundary()} に同じ。
     */
    @Override
    public String getBoundary()
        throws MessagingException {
        try {
            String contentType = getContentType();
            // The boundary is parsed from whatever getContentType returns, so an attached
            // multipart reports the boundary in its parent's header.
            return (contentType == null)
                   ? null: MailHeaderCodec.parseBoundary(contentType);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * 境界文字列を設定します。
     */
    public void setBoundary(String boundary)
        throws MessagingException {
        try {
            // Keeps the current subtype; a null boundary produces a value with no boundary
            // parameter, such as "multipart/mixed".
            updateContentType(getSubType(), boundary);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#writeTo(OutputStream)} に同じ。
     */
    @Override
    public int writeTo(OutputStream out)
        throws IOException, MessagingException {
        try {

            // Counts bytes by the default-charset length of each string, mirroring the arithmetic
            // in getSize.
            int retval = 0;

            // MIME 形式のデータを出力ストリームに書き出す

            // Preamble 部分を出力
            if (preamble_ != null) {
                // The preamble is followed by CRLF before the first boundary line.
                String preamble = preamble_ + "\r\n";
                out.write(preamble.getBytes());
                retval += preamble.getBytes().length;
            }

            // BodyPart ごとの出力
            int count = bodyparts_.size();
            // Each part is framed as "--" plus boundary plus CRLF, the part's own bytes, then
            // CRLF; getBoundary is read again for every part.
            for (int i=0; i<count; i++) {
                BodyPart bp = bodyparts_.get(i);

                // バウンダリ部分の出力
                String boundary = "--" + getBoundary() + "\r\n";
                out.write(boundary.getBytes());
                retval += boundary.getBytes().length;
                // Flushing here pushes the boundary line out before the part writes its own bytes.
                out.flush();

                // ＭＩＭＥボディパートを出力する
                retval += bp.writeTo(out);

                // 区切りの CRLF の出力
                out.write("\r\n".getBytes());
                // The separating CRLF counts as two bytes.
                retval += 2;
            }

            // 最後のバウンダリ部分を出力
            String boundary = "--" + getBoundary() + "--\r\n";
            // The closing delimiter adds "--" after the boundary; with a generated 24-character
            // boundary it is 30 bytes, and with no parts only the preamble and this line are
            // written.
            out.write(boundary.getBytes());
            retval += boundary.getBytes().length;
            out.flush();

            // マルチパート全体のバイト数を返す
            return retval;
        } catch (RuntimeException e) {
            // In this method runtime errors become IOException rather than MessagingException.
            throw new IOException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#readFrom(InputStream)} に同じ。
     */
    @Override
    public int readFrom(InputStream in)
        throws IOException {
        // A plain read always clears the existing content before parsing.
        return readFrom(in, false);
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#readFrom(java.io.InputStream)} 及び {@link jp.belsabex.android.mua.mime.MimeMultipart#readFrom(java.io.InputStream)} が呼び出します。
     */
    public int readFrom(InputStream in, boolean isStoring)
        throws IOException {
        try {

            // リセット
            if (!isStoring) {
                // With isStoring false the preamble, Content-Type and all parts are cleared, so
                // parseStream creates a fresh MimeBodyPart for every parsed part; with true the
                // existing parts stay and are overwritten in place by index.
                reset();
            }

            // 入力ストリームからパースする
            try {
                // Parsing computes no byte count, so the method reports -1 on success.
                parseStream(in);
            } catch (MessagingException e) {
                Log.e(logTag, "", e);
                // Parse failures are logged and rethrown as IOException with the original message.
                throw new IOException(e.getMessage());
            }

            // バイト数は算出しない
            return -1;
        } catch (RuntimeException e) {
            throw new IOException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }

    }

    /**
     * 常に null を返します。<p>
     * Multipart オブジェクト全体の内容を読み取る InputStream は提供しません。
     * {@link jp.belsabex.android.mua.Multipart#writeTo(java.io.OutputStream)} などをご使用ください。
     */
    @Override
    public InputStream getInputStream() {
        return null;
    }

    /**
     * {@link jp.belsabex.android.mua.Multipart#addBodyPart(jp.belsabex.android.mua.BodyPart)} に同じ。
     */
    @Override
    public void addBodyPart(BodyPart part)
        throws MessagingException {
        try {

            // 引数チェック
            if (part == null)
                throw new IllegalArgumentException
                          ("part: " + part + " is illegal");

            // パートをリストに追加
            bodyparts_.add(part);

            // 古い親をこのパートから取り外す
            Multipart oldOne = part.getParent();
            // The part is appended before it leaves its old parent: if that parent is this
            // multipart, removeBodyPart deletes the first matching element, the earlier slot, so
            // re-adding moves the part to the end, e.g. [A,B] plus A gives [A,B,A] and then [B,A];
            // because removeBodyPart sets the parent to null, attachPart must run last.
            if (oldOne != null)
                oldOne.removeBodyPart(part);

            // 新しい接続ができるようにする
            attachPart(part, this);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#addBodyPart(jp.belsabex.android.mua.BodyPart, int)} に同じ。
     */
    @Override
    public void addBodyPart(BodyPart part, int index)
        throws MessagingException {
        // An index outside 0..size is rejected by ArrayList.add before any change. When the part
        // already belongs here the list briefly holds it twice, and the stale copy is found by
        // indexOf, falling back to lastIndexOf when the first hit is the slot just inserted.
        try {

            // 引数チェック
            if (part == null)
                throw new IllegalArgumentException
                          ("part: " + part + " is illegal");

            // パートをリストに追加
            bodyparts_.add(index, part);

            // 古い親をこのパートから取り外す
            Multipart oldOne = part.getParent();
            if (oldOne == this) {
                int oldIndex = bodyparts_.indexOf(part);
                if (oldIndex == index)
                    oldIndex = bodyparts_.lastIndexOf(part);
                // E.g. moving C to 0 in [A,B,C]: add gives [C,A,B,C], indexOf is 0 and equals
                // index, so slot 3 goes, leaving [C,A,B]; moving A to 2 gives [A,B,A,C], indexOf 0
                // differs from 2, so slot 0 goes, leaving [B,A,C].
                bodyparts_.remove(oldIndex);
            } else if (oldOne != null)
                oldOne.removeBodyPart(part);

            // 新しい接続ができるようにする
            attachPart(part, this);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#getBodyPart(int)} に同じ。
     */
    @Override
    public BodyPart getBodyPart(int index)
        throws MessagingException {
        try {
            // An index outside 0..size-1 raises IndexOutOfBoundsException, reported as
            // MessagingException.
            return bodyparts_.get(index);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#getCount()} に同じ。
     */
    @Override
    public int getCount()
        throws MessagingException {
        try {
            return bodyparts_.size();
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#removeBodyPart(jp.belsabex.android.mua.BodyPart)} に同じ。
     */
    @Override
    public boolean removeBodyPart(BodyPart part)
        throws MessagingException {
        try {
            // ArrayList.remove(Object) drops only the first equal element, and the parent link is
            // cleared only when something was removed, so a part not held here keeps its parent.
            boolean removed =  bodyparts_.remove(part);

            // 削除できた場合は接続をリセットする
            if (removed)
                attachPart(part, null);

            return removed;
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#removeBodyPart(int)} に同じ。
     */
    @Override
    public void removeBodyPart(int index)
        throws MessagingException {
        try {
            // The part is fetched first so it can be detached after removal; a bad index fails
            // before the list changes.
            BodyPart part = bodyparts_.get(index);
            bodyparts_.remove(index);
            attachPart(part, null);
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#getParent()} に同じ。
     */
    @Override
    public Part getParent() {
        return parent;
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#setParent(jp.belsabex.android.mua.Part)} に同じ。
     */
    @Override
    public void setParent(Part parent)
        throws MessagingException {
        // Only stores the reference and leaves contentType_ as it is, yet from now on every
        // Content-Type read goes to this part.
        this.parent = parent;
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#getContentByteCount()} に同じ。
     */
    @Override
    public int getContentByteCount()
        throws MessagingException {
        try {
            // Same value as getSize, including -1 when any part's size is unknown.
            return getSize();
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#getSize()} に同じ。
     */
    @Override
    public int getSize()
        throws MessagingException {
        try {

            // Adds up the pieces writeTo emits without writing them. E.g. preamble "abc" gives 5
            // bytes, each part under a generated 24-character boundary adds 28 for its boundary
            // line plus its own size plus 2, and the closing line adds 30.
            int retval = 0;

            // Preamble 部分のバイト数を取得
            if (preamble_ != null) {
                String preamble = preamble_ + "\r\n";
                retval += preamble.getBytes().length;
            }

            // BodyPart ごとの処理
            int count = bodyparts_.size();
            for (int i=0; i<count; i++) {
                BodyPart bp = bodyparts_.get(i);

                // バウンダリ部分のバイト数を取得
                String boundary = "--" + getBoundary() + "\r\n";
                retval += boundary.getBytes().length;

                // ボディパートのバイト数を取得する
                int partSize = bp.getSize();
                if (partSize < 0)
                    return -1;  // 一つでも判別できない BodyPart があれば全体は判別できない
                retval += partSize;

                // 区切りの CRLF 分を計算に入れる
                retval += 2;
            }

            // 最後のバウンダリ部分のバイト数を取得
            String boundary = "--" + getBoundary() + "--\r\n";
            retval += boundary.getBytes().length;

            // マルチパート全体のバイト数を返す
            return retval;
        } catch (RuntimeException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /* ====================================================================== */
    /**
     * {@link jp.belsabex.android.mua.Multipart#dup()} に同じ。
     */
    @Override
    public Content dup()
        throws MessagingException {

        // 複製後の MimeMultipart を生成
        MimeMultipart newOne;
        try {
            // Needs a public no-argument constructor on the runtime class; that constructor
            // generates its own boundary and contentType_, which the copy below replaces when this
            // one is non-null, and the new multipart starts with no parent.
            newOne = (MimeMultipart)getClass().newInstance();
        } catch (InstantiationException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new MessagingException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }

        // -------------------------------------------------------------------
        // 新しい MimeMultipart のフィールドを作成する

        // BodyPart をリスト複製
        if (bodyparts_ != null) {
            int count = bodyparts_.size();
            for (int i=0; i<count; i++) {
                // Each part is copied through its own dup and pointed at the new multipart, so the
                // original parts stay attached here.
                BodyPart bp = bodyparts_.get(i).dup();
                bp.setParent(newOne);
                newOne.bodyparts_.add(i, bp);
            }
        }

        // The preamble and contentType_ are copied as new String objects; the parent link is not
        // copied.
        newOne.preamble_ = (preamble_ != null)? new String(preamble_): null;
        newOne.contentType_ = (contentType_ != null)? new String(contentType_): null;

        // 複製完了
        return newOne;
    }

    /* ====================================================================== */
    /**
     * 指定された BodyPart と指定された Container（親 Multipart）を関連づけます。<p>
     * このメソッドは BodyPart の追加・削除時及びデシリアライズ時に呼び出されます。
     * 自分のサブクラスによって作成された {@link jp.belsabex.android.mua.Part}
     * に親を接続したい場合、サブクラスでこのメソッドをオーバーライドしてください。
     * @param bpart 接続される {@link BodyPart}
     * @param parent 接続する親 {@link Multipart}
     */
    protected void attachPart(BodyPart bpart, Multipart parent) {
        // The single place where child parent links are set, and called with null to detach.
        bpart.setParent(parent);
    }

    /**
     * 内部で保持されている Body Part で、回復可能なものが存在するかどうかを返します。
     * @return 回復可能な Body Part があれば true を返します。
     */
    boolean anyPartCanFetchMore()
        throws MessagingException {

        // BodyPart をチェック
        for (BodyPart bp: bodyparts_)
            if (bp.canFetchMore())
                return true;

        // 回復可能な Body Part は存在しない
        return false;
    }

    /**
     * 内部で保持されている Body Part に、破損しているものが存在するかどうかを返します。
     * @return 破損している Body Part があれば true を返します。
     */
    boolean anyPartDefective()
        throws MessagingException {

        // BodyPart をチェック
        for (BodyPart bp: bodyparts_)
            if (bp.isDefective())
                return true;

        // 破損している Body Part は存在しない
        return false;
    }

    /* ======================================================================
     * 内部処理
     * ====================================================================== */
    /**
     * 境界文字列を自動生成します。
     * @return 境界文字列
     */
    private String generateBoundary() {
        // Builds "----" followed by 20 random base-36 digits, each drawn from 0 to 34, and
        // uppercases the result, giving a 24-character boundary.
        StringBuffer boundary = new StringBuffer();
        boundary.append("----");
        for (int i=0; i<20; i++)
            boundary.append(Integer.toString((int)(Math.random()*35), 36));
        return boundary.toString().toUpperCase();
    }

    /**
     * Content-Type フィールドの値を更新します。
     * @param subType サブタイプ
     * @param boundary 境界文字列
     */
    private void updateContentType(String subType, String boundary) {

        // A null subtype is rejected, while a null boundary is allowed and omits the parameter.
        // E.g. ("alternative", "XYZ") yields multipart/alternative; boundary="XYZ".
        if (subType == null)
            throw new IllegalArgumentException
                      ("subType: " + subType + " is illegal");

        if (boundary != null)
            contentType_ =
                    String.format("multipart/%s; boundary=\"%s\"",
                                    subType, boundary);
        else
            contentType_ =
                    String.format("multipart/%s", subType);
    }

    private void reset() {

        // プリアンブル及び Content-Type を初期化
        preamble_ = null;
        contentType_ = null;

        // Parts are removed from the last index down so the remaining indices stay valid, and each
        // removed part is detached; the checked exception is wrapped so readFrom can report it as
        // IOException.
        try {

            // ボディパートを全て削除
            for (int i=getCount()-1; i>=0; i--)
                removeBodyPart(i);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the whole stream as a MIME message and requires that message's content to be a
     * multipart.
     */
    private void parseStream(InputStream in)
        throws IOException, MessagingException {

        // 入力ストリームから Message をパースする
        MimeMessage message = new MimeMessage(in);

        // Multipart を取得する
        if (message.getContent() == null
             || !(message.getContent() instanceof Multipart))
            throw new MessagingException("failed to parse Multipart");

        // The cast assumes the parsed content is a MimeMultipart; at the end the parent's
        // Content-Type header is set to the parsed value, so getContentType, which reads through
        // the parent, reports the parsed boundary.
        MimeMultipart mimeMultipart = (MimeMultipart)message.getContent();

        // 各フィールドを作成する
        preamble_ = mimeMultipart.preamble_;
        // The preamble and Content-Type are taken over from the parsed multipart.
        contentType_ = mimeMultipart.contentType_;

        // BodyPart をリストにセットしなおす
        for (int i=0; i<mimeMultipart.bodyparts_.size(); i++) {
            MimeBodyPart src = (MimeBodyPart)mimeMultipart.bodyparts_.get(i);
            MimeBodyPart dest = null;

            // An existing part at the same index is reused and overwritten by copyTo; only when
            // the list is shorter is a new MimeBodyPart created, appended and attached. Parts are
            // cast to MimeBodyPart, so any other BodyPart type raises ClassCastException, which
            // readFrom reports as IOException.
            if (i < bodyparts_.size()) {
                dest = (MimeBodyPart)bodyparts_.get(i);
            } else {
                dest = new MimeBodyPart();
                bodyparts_.add(dest);
                attachPart(dest, this);
            }

            // BodyPart をコピーする
            src.copyTo(dest);
        }

        // 親 Part の Content-Type ヘッダを更新する
        if (parent != null)
            parent.setHeader("Content-Type", contentType_);
    }
}
