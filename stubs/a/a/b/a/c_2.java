/*
 * Stand-in for an outside MIME parsing library that the mail library imports under obfuscated names (a.a.b.a):
 * the handler that the stream parser f calls for each event of a message. Written from its one caller
 * (MimeMessage's ParseHandler); f hands on to apache-mime4j-core's parser.
 */
package a.a.b.a;

import java.io.IOException;
import java.io.InputStream;

public interface c_2 {

    /** A message starts. */
    void a();

    /** A message ends. */
    void b();

    /** A header starts. */
    void c();

    /** One raw header field, "Name: value" (folded as it came). */
    void a(String field);

    /** A header ends. */
    void d();

    /** A multipart body starts. */
    void a(a_2 descriptor);

    /** A body that is no multipart, still in its transfer encoding. */
    void a(a_2 descriptor, InputStream in) throws IOException;

    /** A multipart body ends. */
    void e();

    /** A body part of a multipart starts. */
    void f();

    /** A body part ends. */
    void g();

    /** The epilogue of a multipart. */
    void a(InputStream in) throws IOException;

    /** The preamble of a multipart. */
    void b(InputStream in) throws IOException;

    /** A raw entity. */
    void c(InputStream in) throws IOException;
}
