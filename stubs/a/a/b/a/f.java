/*
 * Stand-in for an outside MIME parsing library that the mail library imports under obfuscated names (a.a.b.a):
 * the MIME stream parser. It hands on to apache-mime4j-core's MimeStreamParser and reports its events to a c_2.
 */
package a.a.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.ByteSequence;

public class f {

    /** The charset of raw 8-bit header bytes; null for UTF-8, else ISO-8859-1. */
    private String defaultCharset;

    private c_2 handler;

    /** Sets the charset that raw 8-bit header bytes are taken to be in. */
    public void a(String charset) {
        defaultCharset = charset;
    }

    public void a(c_2 handler) {
        this.handler = handler;
    }

    /** Parses the message, reporting each event to the handler. */
    public void a(d in) throws IOException {
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentHandler(new Adapter());
        try {
            parser.parse(in);
        } catch (MimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private String text(ByteSequence raw) {
        byte[] bytes = raw.toByteArray();
        Charset charset = StandardCharsets.UTF_8;
        if (defaultCharset != null && Charset.isSupported(defaultCharset)) {
            charset = Charset.forName(defaultCharset);
        }
        try {
            return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private class Adapter implements ContentHandler {

        @Override
        public void startMessage() {
            handler.a();
        }

        @Override
        public void endMessage() {
            handler.b();
        }

        @Override
        public void startBodyPart() {
            handler.f();
        }

        @Override
        public void endBodyPart() {
            handler.g();
        }

        @Override
        public void startHeader() {
            handler.c();
        }

        @Override
        public void field(Field field) {
            ByteSequence raw = field.getRaw();
            handler.a(raw != null ? text(raw) : field.getName() + ": " + field.getBody());
        }

        @Override
        public void endHeader() {
            handler.d();
        }

        @Override
        public void preamble(InputStream is) throws IOException {
            handler.b(is);
        }

        @Override
        public void epilogue(InputStream is) throws IOException {
            handler.a(is);
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            handler.a(new a_2());
        }

        @Override
        public void endMultipart() {
            handler.e();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws IOException {
            handler.a(new a_2(), is);
        }

        @Override
        public void raw(InputStream is) throws IOException {
            handler.c(is);
        }
    }
}
