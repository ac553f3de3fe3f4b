package jp.co.ixvano.carriermail;

import java.io.InputStream;
import java.util.ArrayList;

/** A multipart body: the parts that it holds, in order, and the part that holds it. */
public abstract class MultiPart implements Attachment2 {
    public ArrayList<ContentHolder> parts = new ArrayList<ContentHolder>();
    private ContentHolder parent;

    /** The Content-Type value of this multipart (with its boundary). */
    public abstract String getContent() throws MailException10;

    public abstract InputStream getInputStream() throws MailException10;

    public abstract long getLength();

    /** The parts' text as plain text, and encoded for writing out. */
    public abstract String getPlainText() throws MailException10;

    public abstract String getEncodedText() throws MailException10;

    public InputStream openStream() throws MailException10 {
        return getInputStream();
    }

    public long size() {
        return getLength();
    }

    public int getCount() {
        return parts.size();
    }

    public ContentHolder getPart(int index) {
        return parts.get(index);
    }

    public void addPart(ContentHolder part) {
        parts.add(part);
        part.setTarget(this);
    }

    /** Takes the part out of this multipart; false when it is not one of its parts. */
    public boolean remove(ContentHolder part) throws MailException10 {
        boolean removed = parts.remove(part);
        if (removed) {
            part.setTarget(null);
        }
        return removed;
    }

    public ContentHolder getParent() {
        return parent;
    }

    public void setParent(ContentHolder parent) {
        this.parent = parent;
    }
}
