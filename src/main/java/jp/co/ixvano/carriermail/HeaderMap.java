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

    public String getValue(String a0) {
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(a0)) {
                return field[1];
            }
        }
        return null;
    }

    /** Replaces every field of the name with one holding the value. */
    public Object setValue(String a0, String a1) {
        removeValue(a0);
        return addValue(a0, a1);
    }

    public Object addValue(String a0, String a1) {
        if (a0 != null && a1 != null) {
            fields.add(new String[] { a0, a1 });
        }
        return null;
    }

    /** Every value of the name in order, or null when it has none. */
    public String[] getValues(String a0) {
        List<String> values = new ArrayList<String>();
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(a0)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    public Object removeValue(String a0) {
        for (Iterator<String[]> it = fields.iterator(); it.hasNext();) {
            if (it.next()[0].equalsIgnoreCase(a0)) {
                it.remove();
            }
        }
        return null;
    }

    /**
     * Writes the fields as "Name: value" lines (CRLF) through the mail library's header codec (MimeHeader): a value
     * that is not ASCII is written as encoded words of the part's charset (a1; the Content-Type's when null). The
     * content id (a2) is the part's, kept in its fields.
     */
    public Object writeTo(java.io.OutputStream a0, String a1, String a2) throws IOException {
        MimeHeader header = new MimeHeader();
        for (String[] field : fields) {
            header.addHeader(field[0], field[1]);
        }
        header.writeTo(a0, null, a1, null);
        return null;
    }

    public String getHeader(String a0) { return getValue(a0); }
    public Object addHeader(String a0, String a1) { return addValue(a0, a1); }
    public String get(String a0) { return getValue(a0); }
    public int size() { return fields.size(); }
    public Object get(int a0) { return fields.get(a0).clone(); }
}
