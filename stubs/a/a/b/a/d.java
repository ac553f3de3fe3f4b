/*
 * Stand-in for an outside MIME parsing library that the mail library imports under obfuscated names (a.a.b.a):
 * the root input stream that the parser f reads a message from.
 */
package a.a.b.a;

import java.io.FilterInputStream;
import java.io.InputStream;

public class d extends FilterInputStream {

    public d(InputStream in) {
        super(in);
    }
}
