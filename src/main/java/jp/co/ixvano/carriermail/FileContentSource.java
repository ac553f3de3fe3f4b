/*
 * Serves a file on disk as a download source with a fixed content type. The reported name is the
 * override given at construction, or the file's own name when that is null. Size and stream are
 * taken from the file at each call, so they reflect its current state.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileContentSource implements DownloadSource {

    private final File file;
    private final String name;
    private final ContentType contentType;

    public FileContentSource (File f, ContentType type) {
        // A null name makes getFileName fall back to the file's own name.
        this(f, null, type);
    }

    public FileContentSource (File f, String n, ContentType type) {
        // Checked only when assertions are enabled; otherwise a null file fails later on first
        // use.
        assert (f != null && !f.isDirectory());

        file = f;
        name = n;
        contentType = type;
    }

    @Override
    public String getFileName() {
        String result = null;
        try {
            // Example: new File("a/b.txt") with no name gives "b.txt"; with name "x.pdf" gives
            // "x.pdf".
            result = (name != null) ? name : file.getName();
        } catch (FileReadException e) {
            // Do nothing
        }
        return result;
    }

    @Override
    public InputStream openStream() throws IOException {
        InputStream result = null;
        try {
            // Opens a new stream on each call; the caller owns it and must close it.
            result = new FileInputStream(file);
        } catch (FileReadException e) {
            // Do nothing
        }
        return result;
    }

    @Override
    public ContentType getContentKind() {
        return this.contentType;
    }

    @Override
    public long getSize() {
        long result = 0;
        try {
            // Reads the length live, so growth after construction is reported; a missing file
            // gives 0.
            result = file.length();
        } catch (FileReadException e) {
            // Do nothing
        }
        return result;
    }
}
