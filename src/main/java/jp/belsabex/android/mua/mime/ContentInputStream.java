/*
 * Byte-array input stream whose close drops its array reference instead of doing nothing.
 */
package jp.belsabex.android.mua.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ContentInputStream extends ByteArrayInputStream {
  @Override
  public void close() throws IOException {
    // 読み込み対象のバッファを解放する
    buf = null;
  }

  ContentInputStream(byte[] buf, int offset, int len) {
    super(buf, offset, len);
  }
}
