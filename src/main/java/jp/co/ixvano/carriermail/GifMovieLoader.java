/*
 * Loads an animated GIF from a raw resource or a file path into an android.graphics.Movie, after
 * lengthening frame delays that are too short. Both public methods read the whole stream into
 * memory with readStreamToBytes and pass the bytes to patchFrameDelays. That method walks the GIF
 * block structure and edits Graphic Control Extension delays in place. The patched array is
 * decoded only if the walk returns zero or more; otherwise, or if reading fails, the methods log
 * the outcome and return null. An opened stream is closed before the method returns or rethrows.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Movie;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifMovieLoader {

    private static final String logTag;
    /**
     * Shortest frame delay in milliseconds that is kept; GIF delays are stored in hundredths of a
     * second, so the check below multiplies the stored value by 10.
     */
    private static final int MIN_FRAME_DELAY = 500;
    
    static {
        try {
			logTag = GifMovieLoader.class.getCanonicalName();
		} catch (final MovieLoadException e) {
			throw e;
		}
    }

    public static Movie decodeMovieFromResource(Context context, int resId) {
        AppLog.trace(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", 52)).append(resId).append(StringDecoder.lastIndexOf(23, "")).toString());
        
        // リソースからストリームを開く
        InputStream is = null;
        Movie movie = null;
        // failure records a read or decode exception, and valid turns false when the bytes are not
        // a parsable GIF; together they pick the message logged if closing the stream fails.
        Exception failure = null;
        boolean valid = true;
        try {
            try {
                is = context.getResources().openRawResource(resId);
                byte[] data = readStreamToBytes(is);
                // The array is patched in place, so the decoder sees the lengthened delays; a
                // result of 0, meaning no control extensions, still decodes.
                if (patchFrameDelays(data, true) >= 0) {
                	movie = Movie.decodeByteArray(data, 0, data.length);
                } else {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(25, "")).append(resId).append(StringResolver.valueOf("", 45)).toString());
					valid = false;
                }
            } catch (Exception ex) {
                // Exceptions from opening, reading or decoding are logged and swallowed, leaving
                // movie null.
                failure = ex;
                AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(6, "")).append(resId).append(StringDecoder.lastIndexOf(19, "")).append(ex.toString()).toString());
            }
        } catch (Throwable t) {
            // 想定外のエラーでもストリームを閉じてから投げ直す
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", -30)).append(resId).append(StringResolver.valueOf("", -110)).append(e1.toString()).append(StringResolver.valueOf("", 3)).toString());
                }
            }
            // Every Exception is caught inside, so only Errors reach this rethrow, after the
            // stream is closed.
            throw t;
        }
        // ストリームを閉じる。失敗時のログは読み込み結果ごとに異なる
        if (is != null) {
            try {
                is.close();
            } catch (IOException e1) {
                if (failure != null) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(45, "")).append(resId).append(StringResolver.valueOf("", 3339)).append(e1.toString()).append(StringDecoder.lastIndexOf(99, "")).toString());
                } else if (!valid) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(20, "")).append(resId).append(StringDecoder.lastIndexOf(6, "")).append(e1.toString()).append(StringDecoder.lastIndexOf(325, "")).toString());
                } else {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(resId).append(StringResolver.valueOf("", 64)).append(e1.toString()).append(StringDecoder.lastIndexOf(158, "")).toString());
                }
           }
        }
        // GIF として不正なら結果のログを出さずに返す
        if (!valid) {
            return movie;
        }
		AppLog.trace(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", 4)).append(resId).append(StringDecoder.lastIndexOf(91, "")).append(movie).toString());
        return movie;


    }

    /**
     * Follows the same sequence as decodeMovieFromResource, but reads through a
     * BufferedInputStream over the file at filePath and logs read failures at info level; a
     * missing file raises FileNotFoundException, which is caught and yields null.
     */
    public static Movie decodeMovieFromFile(Context context, String filePath) {
		AppLog.trace(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", 109)).append(filePath).append(StringDecoder.lastIndexOf(-84, "")).toString());
        // ファイルからストリームを開く
        InputStream is = null;
        Movie movie = null;
        Exception failure = null;
        boolean valid = true;
        try {
            try {
                File file = new File(filePath);
                is = new BufferedInputStream(new FileInputStream(file));
                byte[] data = readStreamToBytes(is);
                if (patchFrameDelays(data, true) >= 0) {
                	movie = Movie.decodeByteArray(data, 0, data.length);
                } else {
					AppLog.info(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(37, "")).append(filePath).append(StringResolver.valueOf("", 46)).toString());
					valid = false;
                }
            } catch (Exception ex) {
                failure = ex;
				AppLog.info(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(3339, "")).append(filePath).append(StringDecoder.lastIndexOf(22, "")).append(ex.toString()).toString());
            }
        } catch (Throwable t) {
            // 想定外のエラーでもストリームを閉じてから投げ直す
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", 2867)).append(filePath).append(StringDecoder.lastIndexOf(66, "")).append(ex.toString()).append(StringDecoder.lastIndexOf(189, "")).toString());
                }
            }
            throw t;
        }
        // ストリームを閉じる。失敗時のログは読み込み結果ごとに異なる
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
                if (failure != null) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(filePath).append(StringDecoder.lastIndexOf(4, "")).append(ex.toString()).append(StringDecoder.lastIndexOf(74, "")).toString());
                } else if (!valid) {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringResolver.valueOf("", 171)).append(filePath).append(StringResolver.valueOf("", 4)).append(ex.toString()).append(StringDecoder.lastIndexOf(385, "")).toString());
                } else {
					AppLog.debug(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(filePath).append(StringResolver.valueOf("", 4)).append(ex.toString()).append(StringResolver.valueOf("", 315)).toString());
                }
            }
        }
        // GIF として不正なら結果のログを出さずに返す
        if (!valid) {
            return movie;
        }
		AppLog.trace(GifMovieLoader.logTag, new StringBuilder(StringDecoder.lastIndexOf(1925, "")).append(filePath).append(StringDecoder.lastIndexOf(1749, "")).append(movie).toString());
        
        return movie;
    }


    /**
     * 短すぎるフレーム遅延を置き換え、グラフィック制御拡張の数を返します。
     * GIF でないか解析に失敗した場合は -1 を返します。
     */
    private static int patchFrameDelays(byte[] gifBuf, boolean patchShortDelay) {
        // Stays -1 unless the block walk finishes without throwing.
        int result = -1;
        // Guarantees that index 10, the packed screen descriptor byte read below, exists.
        if (gifBuf == null || gifBuf.length <= 11) {
            return -1;
        }

        // ヘッダ【0～5】6バイト
        // GIF89a or GIF87a 識別用
        if ((gifBuf[0] == 71
                && gifBuf[1] == 73
                && gifBuf[2] == 70
                && gifBuf[3] == 56
                && (gifBuf[4] == 57 || gifBuf[4] == 55)
                && gifBuf[5] == 97) == false) {
            return -1;
        }

        int total = gifBuf.length;
        // Offset 10 is the packed field of the logical screen descriptor, after the 6-byte header
        // and the 2-byte width and height.
        int pos = 10;
        // Counts Graphic Control Extensions found; this count becomes the return value.
        int end = 0;

        // 論理画面記述子フィールド【6～12】7バイト
        // リトルエディアンで、2バイトずつ格納
        // bit7 が立っていれば global color table があり、bit0～2 がそのサイズ
        if ((gifBuf[pos] & 0x80) == 0x80) {
           // The global color table holds 2^(n+1) RGB entries, e.g. n = 7 gives 3 * 256 = 768
           // bytes to skip.
           pos += 3 * (1 << ((gifBuf[pos] & 0x07) + 1));
        }
        // Skips the packed byte, background color index and aspect ratio, so with no color table
        // pos becomes 13, the first block.
        pos += 3;

        try {
            // Any read past the end throws ArrayIndexOutOfBoundsException, which the catch below
            // turns into a -1 result.
            while (pos < total) {
                byte b = gifBuf[pos];
                if ((b & 0xff) == 0x21) {
                    ++pos;
                    b = gifBuf[pos];
                    switch (b & 0xff) {
                    case 0xf9:
                        ++pos;
                        // Block size byte of the extension, used below to jump over its data.
                        int label = gifBuf[pos];
                        ++pos;
                        ++end;

                        if (patchShortDelay) { 
                            // pos is at the packed byte, so pos+1 and pos+2 hold the little-endian
                            // delay; e.g. bytes 02 00 give 2, that is 20 ms.
                            int delay = ((gifBuf[pos + 2] & 0xff) << 8) | (gifBuf[pos + 1] & 0xff);
                            // With delay 2, 2 * 10 = 20 < 500, so it is rewritten; a delay of 0 is
                            // rewritten too.
                            if (delay * 10 < MIN_FRAME_DELAY) {
                                // フレーム遅延を500msくらいに置き換える
                                gifBuf[pos + 2] = (byte) 0x00;
                                // 0x32 is 50 hundredths, i.e. 500 ms, with the high byte cleared.
                                gifBuf[pos + 1] = (byte) 0x32;
                            }
                        }
                        // Lands on the block terminator, which the increment at the bottom of the
                        // loop skips.
                        pos = pos + (label & 0xff);
                        break;
                    default:
                        // Other extensions: skip the label, then data sub-blocks, each a length
                        // byte followed by that many bytes, until a zero length byte.
                        ++pos;
                        while (pos < total) {
                            b = gifBuf[pos];
                            if (b == 0) {
                                break;
                            } else {
                                ++pos;
                            }

                            pos += (b & 0xff);
                        }
                    }
                    
                } else if ((b & 0xff) == 0x2c) {
                    // 0x2c starts an image descriptor; skip the separator and the 8 bytes of left,
                    // top, width and height to reach its packed field.
                    ++pos;
                    pos += 8;
                    b = gifBuf[pos];
                    ++pos;
                    
                    // ローカルカラーテーブル有効なら、テーブルを読み飛ばす。
                    if ((b & 0x80) == 0x80) {
                        pos += 3 * (1 << ((b & 0x07) + 1));
                    }

                    // Skips the LZW minimum code size byte that precedes the image data
                    // sub-blocks.
                    pos++;
                    while (pos < total) {
                        if (gifBuf[pos] == 0) {
                            break;
                        } else {
                            b = gifBuf[pos];
                            ++pos;
                        }
                        pos += (b & 0xff);
                    }
                }
                // Steps past a block terminator, or moves on by one for any other byte such as the
                // 0x3B trailer.
                ++pos;
            }

            result = end;
        } catch (Throwable t) {
			// Logs the exception and the total, the offset where parsing stopped and the count so
			// far; result stays -1.
			AppLog.debug(GifMovieLoader.logTag,new StringBuilder(StringResolver.valueOf("", 1189)).append(t.toString()).toString());
			AppLog.debug(GifMovieLoader.logTag,new StringBuilder(StringDecoder.lastIndexOf(-70, "")).append(total).append(StringResolver.valueOf("", 5)).append(pos).append(StringDecoder.lastIndexOf(118, "")).append(end).toString());
        }
        return result;
    }

    /**
     * ストリームの内容をバイト配列として読み込みます。
     * @param src 元になる入力ストリーム
     * @return 読み込んだバイト列
     */
    private static byte[] readStreamToBytes(InputStream src) {
        // Reads until end of stream in 1024-byte chunks and does not close src, which the callers
        // close; an IOException stops reading and the bytes gathered so far are returned, so an
        // empty result is then rejected by patchFrameDelays.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        
        try {
            for (;;) {
                int length = src.read(buffer);
                if (length < 0) {
                    break;
                }
                baos.write(buffer, 0, length);
            }
        } catch (IOException ioe) {
            // 何もしない
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baos.toByteArray();
    }
}
