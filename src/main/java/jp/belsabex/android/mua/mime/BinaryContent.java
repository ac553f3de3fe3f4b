/*
 * Holds a MIME body's decoded bytes in a ContentBuffer and converts them to and from the transfer
 * encoding named by the parent Part. The constructors and readFrom fill the buffer, and readFrom
 * first decodes base64 or quoted-printable input when a parent is set. getInputStream hands the
 * decoded bytes back, and writeTo re-encodes them, caching the written size and encoding so that
 * getSize can reuse them. The buffer is transient, so custom serialization appends its bytes after
 * the default fields.
 */
package jp.belsabex.android.mua.mime;

import jp.co.ixvano.carriermail.StreamUtils2;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Part;
import jp.belsabex.android.mua.util.Arrays;
import jp.belsabex.android.mua.util.Base64InputStream;
import jp.belsabex.android.mua.util.Base64OutputStream;

public class BinaryContent implements Serializable, Content {
  private static final long serialVersionUID = 8717151292299856770L;

  /** Log用タグ */
  private static final String TAG = BinaryContent.class.getSimpleName();

  /** 親Part */
  private transient Part parent;

  /** MIME Type */
  private String mimeType_;

  /** 内容バイナリデータ */
  private byte[] bytes_;
  /**
   * Count of decoded bytes in buffer; it is serialized with the default fields and is also the
   * byte count that writeObject copies out.
   */
  private int byteSize_;
  private transient ContentBuffer buffer;
  private int rfc822TempSize_;
  private byte[] rfc822TempBytes_;

  /** キャッシュ */
  private int cacheSize_ = -1;  // サイズキャッシュ
  /**
   * Pairs with cacheSize_, which is -1 when nothing is cached. writeTo sets both, and getSize
   * reuses the size only while the current encoding equals this string.
   */
  private String cacheXferEncoding_;  // サイズキャッシュした際の接続符号化方式


  public BinaryContent() {
  }

  
  public BinaryContent(byte[] bytes, String mimeType) throws IOException {
    this(bytes, 0, bytes.length, mimeType);
  }

  /**
   * Copies size bytes, starting at offset, into a buffer of exactly that size. When size is 0 or
   * below, no buffer is made, so getInputStream later returns an empty stream.
   */
  public BinaryContent(byte[] bytes, int offset, int size, String mimeType)
      throws IOException {
    try {
      if (size > 0) {
        buffer = new ContentBuffer(null, size);
        buffer.writeBytes(bytes, offset, 0, size);
      }
      byteSize_ = size;
      mimeType_ = mimeType;
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  public BinaryContent(InputStream in, String mimeType) throws IOException {
    try {
      {
        byte[] spillOverBuf = new byte[65536];
        // Input of unknown length is first staged 64 KiB at a time. Reading stops at end of stream
        // or once 19922944 bytes or more have been gathered, and the staged data is then copied
        // chunk by chunk into a buffer of exactly the size read.
        ContentBuffer os = new ContentBuffer(null, 19922944);
        try {
          int size = 0;
          int rlen;
          while (size < 19922944 && (rlen = in.read(spillOverBuf)) >= 0) {
            if (rlen > 0) {
              os.writeBytes(spillOverBuf, 0, size, rlen);
            }
            size += rlen;
          }
          byteSize_ = 0;
          if (size > 0) {
            buffer = new ContentBuffer(null, size);
            int len;
            for (;byteSize_ < size; byteSize_ += len) {
              if (size - byteSize_ < spillOverBuf.length) {
                len = size - byteSize_;
              } else {
                len = spillOverBuf.length;
              }
              os.readBytes(spillOverBuf, byteSize_, 0, len);
              buffer.writeBytes(spillOverBuf, 0, byteSize_, len);
            }
          }
        } finally {
          os.close();
        }
      }
      mimeType_ = mimeType;
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }
  
  public BinaryContent(InputStream in, int inputSize, String mimeType)
      throws IOException {
    try {
      int size = inputSize;
      // A negative length is treated as 0, which gives empty content with no buffer.
      if (size < 0) {
        size = 0;
      }
      byte[] b = new byte[65536];
      int newSize = 0;
      if (size > 0) {
        buffer = new ContentBuffer(null, size);
        int rlen;
        for (; newSize < size; newSize += rlen) {
          if (size - newSize > b.length) {
            rlen = b.length;
          } else {
            rlen = size - newSize;
          }
          rlen = in.read(b, 0, rlen);
          // End of stream before inputSize bytes ends the loop early. byteSize_ then records only
          // the bytes actually read, for example 1000 when a 1000-byte stream is given an
          // inputSize of 4096.
          if (rlen < 0) {
            break;
          }
          buffer.writeBytes(b, 0, newSize, rlen);
        }
      }
      byteSize_ = newSize;
      mimeType_ = mimeType;
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }


  @Override
  protected void finalize() {
    // Closes the buffer when the object is collected.
    if (buffer != null) {
      buffer.close();
      buffer = null;
    }
  }

  @Override
  public InputStream getInputStream() throws IOException, MessagingException {
    try {
      // Empty content also forces byteSize_ to 0, so that sizes reported later match the empty
      // stream.
      if (buffer == null) {
        // 見つからない場合は、空の入力ストリーム
        byteSize_ = 0;
        return new ContentInputStream(new byte[0], 0, byteSize_);
      } else {
        return buffer.getInputStream();
      }
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  @Override
  public int writeTo(OutputStream outputStream)
      throws IOException, MessagingException {
    try {
      // Content-Transfer-Encodingに基づいたエンコード後のデータを書き出す
      String enc = MimeBodyPartHelper.getTransferEncoding(parent);
      InputStream in = getInputStream();  // デコード済みのストリーム
      int size;
      try {
        // Encoding names are matched ignoring case. The base64 size comes from the encoder's own
        // written-byte count, while the plain branch reports byteSize_ because the bytes pass
        // through unchanged.
        if ("base64".equalsIgnoreCase(enc)) {
          Base64OutputStream bo = new Base64OutputStream(outputStream);
          StreamUtils2.copy(in, bo);
          bo.finishAndFlush();
          size = bo.getWroteByteCount();
        } else if ("quoted-printable".equalsIgnoreCase(enc)) {
          // TODO: quoted-printableはとりあえず無視
          size = 0;
        } else {
          StreamUtils2.copy(in, outputStream);
          size = byteSize_;
          outputStream.flush();
        }
      } finally {
        in.close();
      }
      // Recorded only after a successful write, so that getSize answers with the same figure while
      // the encoding stays the same.
      cacheXferEncoding_ = enc;
      cacheSize_ = size;
      return size;
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  @Override
  public int readFrom(InputStream in) throws IOException {
    try {
      // reset also clears mimeType_, so afterwards getMimeType returns the parent's type or null.
      reset();
      // Only when a parent is set is the input decoded; without one, the bytes are stored exactly
      // as read.
      if (parent != null) {
        String enc;
        try {
          enc = MimeBodyPartHelper.getTransferEncoding(parent);
        } catch (MessagingException e) {
          Log.e(TAG, "", e);
          throw new IOException(e.getMessage());
        }
        if ("base64".equalsIgnoreCase(enc)) {
          in = new Base64InputStream(in);
        } else if ("quoted-printable".equalsIgnoreCase(enc)) {
          in = new QuotedPrintableInputStream(in);
        }
      }
      byte[] spillOverBuf = new byte[65536];
      // Uses the same two-step copy as the stream constructor: stage up to the limit, then move
      // the data into a buffer of exact size.
      ContentBuffer os = new ContentBuffer(null, 19922944);
      int size;
      try {
        size = 0;
        int ilen;
        while (size < 19922944 && (ilen = in.read(spillOverBuf)) >= 0) {
          if (ilen > 0) {
            os.writeBytes(spillOverBuf, 0, size, ilen);
          }
          size += ilen;
        }
        if (size > 0) {
          buffer = new ContentBuffer(null, size);
          int len;
          for (int i = 0;i < size; i += len) {
            if (size - i < spillOverBuf.length) {
              len = size - i;
            } else {
              len = spillOverBuf.length;
            }
            os.readBytes(spillOverBuf, i, 0, len);
            buffer.writeBytes(spillOverBuf, 0, i, len);
          }
        }
      } finally {
        os.close();
      }
      byteSize_ = size;
      return size;
    } catch(RuntimeException e) {
      throw new IOException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  @Override
  public String getMimeType() throws MessagingException {
    try {
      // A parent's MIME type takes precedence over the one stored here.
      if (parent != null) {
        return parent.getMimeType();
      }
      return mimeType_;
    } catch(RuntimeException e) {
      throw new MessagingException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  public void setMimeType(String mimeType) {
    mimeType_ = mimeType;
  }

  @Override
  public Part getParent() {
    return this.parent;
  }

  @Override
  public int getContentByteCount() throws MessagingException {
    try {
      int size = rfc822TempSize_;
      byte[] b = rfc822TempBytes_;
      // When rfc822TempBytes_ is set, its first rfc822TempSize_ bytes are measured by the decoder
      // for the encoding cached by writeTo. Any other encoding returns rfc822TempSize_ as is, and
      // with no such bytes the result is byteSize_.
      if (b == null) {
        size = byteSize_;
      } else if ("base64".equalsIgnoreCase(cacheXferEncoding_)) {
        size = Base64Utility.getDecodedSize(b, size);
      } else if ("quoted-printable".equalsIgnoreCase(cacheXferEncoding_)) {
        size = QuotedPrintableUtility.getDecodedSize(b, size);
      }
      return size;
    } catch(RuntimeException e) {
      throw new MessagingException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  @Override
  public void setParent(Part parent) {
    this.parent = parent;
    // The transfer encoding may differ under the new parent, so the cached size is dropped.
    cacheSize_ = -1;
  }

  @Override
  public int getSize() throws MessagingException {
    try {
      // 接続符号化方式(Content-Transfer-Encoding)
      String enc = MimeBodyPartHelper.getTransferEncoding(parent);
      // 実際のバイト数を取得
      int size;
      // The cached size applies only when writeTo last used exactly this encoding string.
      if (cacheSize_ >= 0 && enc.equals(cacheXferEncoding_)) {
        size = cacheSize_;
      } else if (buffer == null || (size = buffer.length()) == 0) {
        size = 0;
      } else if ("base64".equalsIgnoreCase(enc)) {
        // Estimates the encoded length as 4 chars per 3 bytes, rounded up to a multiple of 4, plus
        // two bytes per 76-char line and two more. Example: 100 bytes give 133, rounded up to 136,
        // plus (136/76 + 1) * 2 = 4, so 140. Other encodings return the raw buffer length.
        size = size * 4 / 3;
        int mod = size % 4;
        if (mod != 0) {
          size = (size + 4) - mod;
        }
        final int MAX_LINE_LEN = 76;
        size += ((size / MAX_LINE_LEN) + 1) * 2;
      }
      return size;
    } catch(RuntimeException e) {
      throw new MessagingException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
  }

  @Override
  public Content dup() throws MessagingException {
    // The buffer contents are copied in 4 KiB chunks into a new ContentBuffer rather than shared.
    // The parent is not carried over, so the copy reports its stored MIME type until setParent is
    // called.
    BinaryContent dst = new BinaryContent();
    dst.rfc822TempBytes_ = Arrays.copyOf(rfc822TempBytes_);
    dst.rfc822TempSize_ = rfc822TempSize_;
    dst.bytes_ = Arrays.copyOf(bytes_);
    dst.byteSize_ = byteSize_;
    try {
      dst.mimeType_ = (mimeType_ != null) ? new String(mimeType_) : null;
      dst.cacheSize_ = cacheSize_;
      dst.cacheXferEncoding_ =
          cacheXferEncoding_ != null ? new String(cacheXferEncoding_) : null;
      if (buffer != null && buffer.length() > 0) {
        byte[] b = new byte[4096];
        int size = buffer.length();
        dst.buffer = new ContentBuffer(null, size);
        int len;
        for (int i = 0; i < size; i += len) {
          if (size - i < b.length) {
            len = size - i;
          } else {
            len = b.length;
          }
          buffer.readBytes(b, i, 0, len);
          dst.buffer.writeBytes(b, 0, i, len);
        }
      }
    } catch(IOException e) {
      throw new MessagingException(
          e.getClass().getSimpleName() + " ; " + e.getMessage());
    }
    return dst;
  }

  /**
   * シリアライズ処理用の、おまじないメソッド。
   * @serialData 先にObjectOutputStream.defaultWriteObject();を読み込んだデータとし、その続きのデータをここに記入します。
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    Log.v(TAG, "writeObject() begin");
    s.defaultWriteObject();
    // 本Objectのシリアライズフォーマットのバージョン。
    // 将来、メンバの追加や削除があったとき、この値を変えることで読み書きの挙動を変えることができる。
    final int FORMAT_VERSION = 1;
    // After the default fields come a version int and a flag for whether buffer exists. If it
    // does, byteSize_ follows, then that many bytes, and readObject reads them back in this same
    // order.
    s.writeInt(FORMAT_VERSION);

    // 各メンバのデータを追記する。

    // buffer
    if (buffer != null) {
      s.writeBoolean(true);
      s.writeInt(byteSize_);
      byte[] b = new byte[4096];
      int len;
      for (int i = 0; i < byteSize_; i += len) {
        if (byteSize_ - i < b.length) {
          len = byteSize_ - i;
        } else {
          len = b.length;
        }
        buffer.readBytes(b, i, 0, len);
        s.write(b, 0, len);
      }
    } else {
      s.writeBoolean(false);
    }

    s.flush();
    Log.v(TAG, "writeObject()   end");
  }

  /**
   * デシリアライズ処理用の、おまじないメソッド。
   */
  private void readObject(ObjectInputStream s) throws IOException,
        ClassNotFoundException {
    Log.v(TAG, "readObject() begin");
    s.defaultReadObject();

    // Read/initialize additional fields
    // FORMAT_VERSION
    int version = s.readInt();
    final int FORMAT_VERSION = 1;
    // Any version other than 1 is rejected, so data in another layout fails to load instead of
    // being misread.
    if (version != FORMAT_VERSION) {
      throw new IOException("format version: " + version + " is illegal");
    }

    // 各メンバのデータを（writeした順に）読み込む。
    // buffer
    if (s.readBoolean()) {
      // The stored length sizes the new buffer. A stream that ends early stops the loop with only
      // the bytes received.
      int length = s.readInt();
      buffer = new ContentBuffer(null, length);
      byte[] b = new byte[4096];
      int l;
      for (int i = 0; i < length && (l = s.read(b, 0, length - i <
                                     b.length ? length - i : b.length)) >= 0;
           i += l) {
        buffer.writeBytes(b, 0, i, l);
      }
    }

    Log.v(TAG, "readObject()   end");
  }

  
  /**
   * 変数クリア
   */
  private void reset() {
    // Closes and drops the buffer and returns every other field to its default-constructed value,
    // including cacheSize_ back to -1. The parent is kept.
    if (buffer != null) {
      buffer.close();
      buffer = null;
    }
    rfc822TempBytes_ = null;
    rfc822TempSize_ = 0;
    bytes_ = null;
    byteSize_ = 0;
    mimeType_ = null;
    cacheSize_ = -1;
    cacheXferEncoding_ = null;
  }
}
