/*
 * Supplies an attachment's bytes, name, declared content kind and size for storage.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;

public interface DownloadSource {

    InputStream openStream() throws IOException;

    String getFileName();

    ContentType getContentKind();

    long getSize();
}
