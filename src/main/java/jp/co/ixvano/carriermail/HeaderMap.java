package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.belsabex.android.internal.mua.mime.MimeHeader;

/**
 * The header fields of a mail or MIME part, in the order they were given; names compare without case (RFC 822).
 * A name may stand more than once (addValue); get(int) gives the i-th field as {name, value}.
 */
public class HeaderMap {
    private final List<String[]> fields = new ArrayList<String[]>();

    public String getValue(String name) {
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    /** Replaces every field of the name with one holding the value. */
    public Object setValue(String name, String value) {
        removeValue(name);
        return addValue(name, value);
    }

    public Object addValue(String name, String value) {
        if (name != null && value != null) {
            fields.add(new String[] { name, value });
        }
        return null;
    }

    /** Every value of the name in order, or null when it has none. */
    public String[] getValues(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    public Object removeValue(String name) {
        for (Iterator<String[]> it = fields.iterator(); it.hasNext();) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        return null;
    }

    /**
     * Writes the fields as "Name: value" lines (CRLF) through the mail library's header codec (MimeHeader): a value
     * that is not ASCII is written as encoded words of the part's charset (the Content-Type's when null). The
     * content id is the part's, kept in its fields.
     */
    public Object writeTo(java.io.OutputStream out, String charset, String contentId) throws IOException {
        MimeHeader header = new MimeHeader();
        for (String[] field : fields) {
            header.addHeader(field[0], field[1]);
        }
        header.writeTo(out, null, charset, null);
        return null;
    }

    public String getHeader(String name) { return getValue(name); }
    public Object addHeader(String name, String value) { return addValue(name, value); }
    public String get(String name) { return getValue(name); }
    public int size() { return fields.size(); }
    public Object get(int index) { return fields.get(index).clone(); }
}
