/*
 * Stand-in for an outside MIME parsing library that the mail library imports under obfuscated names (a.a.b.a):
 * a stream that decodes quoted-printable; hands on to apache-mime4j-core's.
 */
package a.a.b.a.b;

import java.io.InputStream;

import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

public class c extends QuotedPrintableInputStream {

    public c(InputStream in) {
        super(in);
    }
}
