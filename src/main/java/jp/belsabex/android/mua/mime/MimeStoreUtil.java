/*
 * Saves a MimeMessage tree as a flat sequence of Java-serialized parts plus a parallel array of
 * depths, and rebuilds the tree from that sequence. collectParts walks the tree, writeMessage
 * reverses the result into parent-before-child order and writes the version, the depth array and
 * then the parts, while a static flag tells MimeMultipart.writeObject to leave out its own part
 * list during that write. readMessage reads the same sequence back, and rebuildMessage re-links
 * each part under the right parent by comparing depths. A message sits one level below its
 * enclosing part and a body part two levels below, the multipart between them taking the extra
 * level.
 */
package jp.belsabex.android.mua.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;

/**
 * ネストされたＭＩＭＥパートをフラットな配列として保存・読み出しするユーティリティクラスです。
 * @category MUA API
 */
public class MimeStoreUtil {
    /**
     * ログ出力に使用するログタグです。
     */
    private static final String logTag = MimeStoreUtil.class.getSimpleName();

    /**
     * このクラスのロックオブジェクトです。
     * これにより保存処理は同時に動作しません。
     */
    private static final Object LOCK = new Object();

    /**
     * 保存処理中か否かを格納するフラグです。
     */
    private static boolean storingInProgress;

    /**
     * {@link jp.belsabex.android.mua.mime.MimeMultipart#writeObject(java.io.ObjectOutputStream)} からの使用を考慮してパッケージプライベートになっています。
     * @return 保存中ならばtrue。
     */
    static boolean isStoring() {
        // Read by MimeMultipart.writeObject; set only inside the LOCK block of writeMessage.
        return MimeStoreUtil.storingInProgress;
    }

    /**
     * MimeMessage をストリームに書き込みます。
     * @param message {@link MimeMessage}
     * @param out 出力先のOutputStream 
     * @throws IOException 入出力時にエラーが発生
     */
    public static void storeMessage(MimeMessage message, OutputStream out)
        throws IOException, MessagingException {
        try {
            writeMessage(message, out);
        } catch (RuntimeException e) {
            throw new IOException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link #storeMessage(MimeMessage, OutputStream)} の処理本体。
     * @param mimemessage {@link MimeMessage}
     * @param out 出力先のOutputStream 
     * @throws IOException
     * @throws MessagingException 
     */
    private static void writeMessage(MimeMessage mimemessage, OutputStream out)
        throws IOException, MessagingException {

        if (mimemessage == null)
            throw new IllegalArgumentException
                      ("mimemessage: " + mimemessage + " is illegal");
        if (out == null)
            throw new IllegalArgumentException
                      ("out: " + out + " is illegal");

        // 保存用リストを作成
        ArrayList<Part> parts = new ArrayList<Part>();
        // parts and depths grow in step, one entry per part, so index i of each describes the same
        // part.
        ArrayList<Integer> depths = new ArrayList<Integer>();

        // Part を解析して一次元配列にしてリストに入れる
        collectParts(parts, depths, mimemessage, 1);

        // リストのサイズを確認
        if (parts.size() != depths.size()) {
            Log.e(logTag, "list sizes differ: " + parts.size() + " vs. " + depths.size());
            assert false;
        }

        // 深さのリストを逆順の配列にする
        int[] depthsArray = new int[depths.size()];
        // collectParts records children before parents and visits siblings last-first; reversing
        // yields a pre-order with siblings in their original order and the root message first at
        // depth 1.
        for (int i=0; i<depthsArray.length; i++)
            depthsArray[i] = depths.get(depthsArray.length-i-1);

        // ストリームへの書き込み
        ObjectOutputStream oos = new ObjectOutputStream(out);

        // フォーマットバージョンを書き込む
        oos.writeInt(FORMAT_VERSION);

        // 保存用配列をストリームに書き出す
        oos.writeObject(depthsArray);

        // Part をストリームに書き出す
        synchronized (LOCK) {
            // The lock keeps two stores from overlapping on the static flag, and finally resets
            // the flag even when a write fails; only the parts are written under the lock, after
            // the version and depth array.
            assert !storingInProgress;
            try {
                storingInProgress = true;

                // Part リストを逆順に書き出す
                int count = parts.size();
                // Written in the same reversed order as depthsArray, so parts[i] on load pairs
                // with depths[i].
                for (int i=0; i<count; i++)
                    oos.writeObject(parts.get(count-i-1));
            } finally {
                storingInProgress = false;
            }
        }

        // バッファをフラッシュする
        oos.flush();
    }

    /**
     * MimeMessage を読み込みます。
     * @param in 読み出し元の InputStream 
     * @return 読み出した {@link MimeMessage} のインスタンスを返します。
     */
    public static MimeMessage loadMessage(InputStream in)
        throws IOException, MessagingException {
        try {
            return readMessage(in);
        } catch (RuntimeException e) {
            throw new IOException
                    (e.getClass().getSimpleName() + " ; " + e.getMessage());
        }
    }

    /**
     * {@link #loadMessage(InputStream)} の処理本体。
     * @param in 読み出し元の InputStream 
     * @return 読み出した {@link MimeMessage} のインスタンスを返します。
     * @throws IOException
     * @throws MessagingException 
     */
    private static MimeMessage readMessage(InputStream in)
        throws IOException, MessagingException {

        if (in == null)
            throw new IllegalArgumentException
                      ("in: " + in + " is illegal");

        // ストリームから読み出し
        ObjectInputStream ois = new ObjectInputStream(in);

        // フォーマットバージョンの確認
        int version = ois.readInt();
        // Reads back exactly what writeMessage wrote: the version int, the depth array, then one
        // object per depth entry.
        if (version != FORMAT_VERSION)
            throw new IOException("format version: " + version + " is illegal");

        // 配列の読み出し
        int[] depths;
        int count;
        Part[] parts;

        try {
            depths = (int[])ois.readObject();
            count = depths.length;
            parts = new Part[count];

            // パートの読み出し
            for (int i=0; i<count; i++) {
                // Each object is taken to be a Part; any other type raises ClassCastException,
                // which loadMessage turns into IOException.
                Part part = (Part)ois.readObject();
                parts[i] = part;
            }
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "", e);
            throw new IOException(e.getClass().getSimpleName() + "; " + e.getMessage());
        }

        // Message を再構成して返す
        return rebuildMessage(depths, parts, count);
    }

    /**
     * フォーマットバージョン。
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * フラットな Part 配列を作成します。
     * 保存処理内から再帰的に呼び出されます。
     * @param parts フラットに配置した Part 用リスト
     * @param depths 各 Part の深さを格納したリスト
     * @param part 処理対象の Part
     * @param depth カレントの深さ
     * @throws MessagingException 
     */
    private static void collectParts(ArrayList<Part> parts,
                                    ArrayList<Integer> depths,
                                    Part part, int depth)
        throws MessagingException {

        // サイズの確認
        assert parts.size() == depths.size();

        // Multipart 又は Message であれば再帰する
        Content content = part.getContent();
        // Children are collected before the part itself. E.g. message M whose multipart holds P0
        // and P1, with message N inside P1, gives parts [N,P1,P0,M] and depths [4,3,3,1].
        if (content != null) {
            if (content instanceof Multipart) {
                MimeMultipart mimeMultipart = (MimeMultipart)content;
                // Body parts go two levels deeper, one level standing for the multipart that holds
                // them; the multipart itself is never listed and is serialized along with its
                // owning part.
                for (int i=mimeMultipart.getCount()-1; i>=0; i--)
                    collectParts(parts, depths,
                                 (MimeBodyPart)mimeMultipart.getBodyPart(i),
                                 depth+2);
            } else if (content instanceof Message) {
                // A nested message sits one level below the part that contains it.
                collectParts(parts, depths,
                             (MimeMessage)content, depth+1);
            }
        }

        // Part を追加する
        parts.add(part);
        depths.add(depth);
    }

    /**
     * 読み出したフラットな Part 配列から元の構成にもどします。
     * @param depths Part の深さごとの配列
     * @param parts 読み出したフラットな Part 配列
     * @param count 配列の要素数
     * @return 作成された Message のインスタンス
     * @throws MessagingException 
     */
    private static MimeMessage rebuildMessage(int[] depths, Part[] parts, int count)
        throws MessagingException {

        // 各配列のサイズチェック
        assert depths.length == count; 
        assert parts.length == count;

        // 親 Part を作成する
        MimeBodyPart parent = new MimeBodyPart();
        // パートを順に親へ設定する
        int currentDepth = 0;
        // A throwaway MimeBodyPart acts as root at depth 0, so the first entry, the message at
        // depth 1, becomes its content and is what the method returns.
        Part currentParent = parent;
        for (int i=0; i<count; i++) {
            Part part = parts[i];
            assert part != null;

            // データの深さを確認
            int depth = depths[i];
            assert depth >= 1;

            // 深さの比較（結果で処理を変える）
            assert depth <= currentDepth + 2;
            // A depth at or above the current one closes the current subtree: climbing by
            // currentDepth-depth+2 lands on the node two levels above the new part. In the
            // example, reversed to [M,P0,P1,N] with [1,3,3,4], at P1 the current depth 3 gives a
            // climb of 2, from P0 up to M at depth 1.
            if (depth <= currentDepth) {
                int up = currentDepth - depth + 2;
                currentParent = ascendParents(currentParent, up);
                currentDepth -= up;
                assert currentParent != null;
                assert currentDepth >= 1;
            }

            // データの種類を判別
            if (depth == currentDepth + 2) {    // 子の Part

                // 親は MIME ボディパートのはずなので、Multipart を持つ
                Content content = currentParent.getContent();
                // Two levels below means a body part, added to the current node's multipart; that
                // multipart was deserialized with an empty list during storing, so these additions
                // rebuild it, and addBodyPart sets the parent links ascendParents later follows.
                // In the example P0 and P1 join M's multipart.
                assert content != null && content instanceof Multipart;

                // Part をボディパートとしてリストに追加する
                MimeMultipart multipart = (MimeMultipart)content;
                assert part instanceof BodyPart;
                multipart.addBodyPart((MimeBodyPart)part);
                currentParent = part;
                currentDepth = depth;
            } else if (depth == currentDepth + 1) {
                // Message は親 Part のコンテンツとして設定する
                MimeMessage message = (MimeMessage) part;
                // One level below means a message, installed as the content of the current part;
                // in the example N becomes P1's content.
                assert currentParent.getContent() == null;
                currentParent.setContent(message);
                currentParent = message;
                currentDepth = depth;
            } else {
                Log.w(logTag, "unexpected format");
                assert false;
            }
        }

        // parent のコンテンツ（＝MimeMessage）を返す
        return (MimeMessage)parent.getContent();
    }

    /**
     * Climbs count levels: a body part rises two, through its multipart to the owning part, and a
     * message rises one, to its part; this relies on the multipart's getParent returning the part
     * that owns it.
     */
    private static Part ascendParents(Part current, int count)
        throws MessagingException {

        Part retval = current;
        while (count > 0) {

            // 一つ上の場所を取得（種別に応じて処理を変える）
            if (retval instanceof BodyPart) {

                // 親は Multipart ，その親は Message or BodyPart
                retval = ((MimeBodyPart)retval).getParent().getParent();
                count -= 2;
            } else if (retval instanceof Message) {

                // 親は Message or BodyPart だけ
                retval = ((MimeMessage)retval).getParent();
                count -= 1;
            } else {
                // ありえない
                assert false;
            }
        }

        assert count == 0;
        return retval;
    }
}
