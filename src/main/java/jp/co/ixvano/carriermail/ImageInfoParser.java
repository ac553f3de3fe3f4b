package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GIF画像の構造 (画面の大きさと、コメント・拡張・画像のブロック) を読む.
 * コメントブロック ({@link Marker#ENTRY}) はその文字列を名前として持つ。
 */
public class ImageInfoParser {

    /** ブロックの種別 */
    public enum Marker {
        /** コメント拡張 */
        ENTRY,
        /** そのほかの拡張 */
        EXTENSION,
        /** 画像 */
        IMAGE
    }

    /** ブロック */
    public static class Segment {
        private final Marker marker;
        private String name;

        Segment(Marker marker) {
            this.marker = marker;
        }

        public Marker getMarker() {
            return marker;
        }

        /** コメントの文字列 (読んだ場合のみ) */
        public String getName() {
            return name;
        }
    }

    /** どのブロックを読み、どれを結果に残すか */
    public interface SegmentFilter {
        boolean shouldRead(Segment segment);

        boolean shouldStore(Segment segment);
    }

    /** 読んだ結果 */
    public static final class ParseResult {
        public int width;
        public int height;
        private final List<Segment> stored = new ArrayList<Segment>();

        public Iterator<Segment> segments() {
            return stored.iterator();
        }
    }

    private static final int EXTENSION_INTRODUCER = 0x21;
    private static final int IMAGE_SEPARATOR = 0x2C;
    private static final int TRAILER = 0x3B;
    private static final int COMMENT_LABEL = 0xFE;

    public synchronized ParseResult parse(DataInputStream in, SegmentFilter filter) throws DataParseException {
        ParseResult result = new ParseResult();
        try {
            byte[] signature = new byte[6];
            in.readFully(signature);
            String text = new String(signature, "US-ASCII");
            if (!text.equals("GIF87a") && !text.equals("GIF89a")) {
                throw new DataParseException(text);
            }
            result.width = readShort(in);
            result.height = readShort(in);
            int packed = in.readUnsignedByte();
            in.skipBytes(2);
            if ((packed & 0x80) != 0) {
                skipFully(in, 3 << ((packed & 7) + 1));
            }
            for (;;) {
                int type = in.readUnsignedByte();
                Segment segment;
                if (type == TRAILER) {
                    break;
                } else if (type == EXTENSION_INTRODUCER) {
                    int label = in.readUnsignedByte();
                    segment = new Segment(label == COMMENT_LABEL ? Marker.ENTRY : Marker.EXTENSION);
                } else if (type == IMAGE_SEPARATOR) {
                    skipFully(in, 8);
                    int imagePacked = in.readUnsignedByte();
                    if ((imagePacked & 0x80) != 0) {
                        skipFully(in, 3 << ((imagePacked & 7) + 1));
                    }
                    in.readUnsignedByte();
                    segment = new Segment(Marker.IMAGE);
                } else {
                    throw new DataParseException(Integer.toHexString(type));
                }
                if (filter.shouldRead(segment)) {
                    segment.name = new String(readSubBlocks(in), "UTF-8");
                } else {
                    readSubBlocks(null, in);
                }
                if (filter.shouldStore(segment)) {
                    result.stored.add(segment);
                }
            }
        } catch (IOException e) {
            throw new DataParseException(e);
        }
        return result;
    }

    private static int readShort(DataInputStream in) throws IOException {
        int low = in.readUnsignedByte();
        return low | (in.readUnsignedByte() << 8);
    }

    private static void skipFully(DataInputStream in, int count) throws IOException {
        in.readFully(new byte[count]);
    }

    private static byte[] readSubBlocks(DataInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readSubBlocks(out, in);
        return out.toByteArray();
    }

    /** 長さ付きのサブブロックを長さ0まで読む (out が null なら読み捨てる) */
    private static void readSubBlocks(ByteArrayOutputStream out, DataInputStream in) throws IOException {
        for (int size; (size = in.readUnsignedByte()) != 0;) {
            byte[] block = new byte[size];
            in.readFully(block);
            if (out != null) {
                out.write(block);
            }
        }
    }
}
