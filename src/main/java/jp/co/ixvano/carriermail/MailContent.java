/*
 * Holds mail content as a byte array together with a media type, charset and transfer encoding,
 * each starting from a resolved default. The bytes come either from text encoded with the default
 * charset, or from a given array that is transfer-decoded first when the charset has certain
 * prefixes. openStream reads the array directly, and writeTo sends that stream through an encoder
 * chosen by the transfer encoding, so a subclass that overrides openStream changes what writeTo
 * sends.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * バイト配列でデータを保持するContent。
 */
public class MailContent implements Attachment2 {

    private String mediaType;
    private String charset;
    private String encoding;
    private byte[] data;

    public MailContent(String text) {
        mediaType = StringDecoder.lastIndexOf(-23, "");
        charset = StringDecoder.lastIndexOf(2793, "");
        encoding = StringResolver.valueOf("", 5);
        // The defaults are assigned before this check, but a null text still aborts construction
        // with IllegalArgumentException.
        if (text == null) {
            throw new IllegalArgumentException();
        }
        try {
            data = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // If the JVM does not know the default charset name, the text is encoded with the
            // platform charset, while charset still holds the unknown name.
            data = text.getBytes();
        }
    }

    public MailContent(byte[] newData, String charset, String encoding) {
        this.mediaType = StringResolver.valueOf("", -26);
        this.charset = StringDecoder.lastIndexOf(4, "");
        this.encoding = StringResolver.valueOf("", 99);

        if (newData == null) {
            throw new IllegalArgumentException();
        }

        // Only non-null arguments replace the defaults.
        if (charset != null) {
            this.charset = charset;
        }
        if (encoding != null) {
            this.encoding = encoding;
        }
        // Bytes go through TransferDecoder.decode only when the charset argument starts with one
        // of two resolved prefixes; a null charset argument keeps the bytes as given.
        if (charset != null
                && (charset.startsWith(StringResolver.valueOf("", 945))
                        || charset.startsWith(StringDecoder.lastIndexOf(3021, "")))) {
            this.data = TransferDecoder.decode(newData);
        } else {
            // The caller's array is kept without copying, so later changes to it alter this
            // content; getData likewise returns this same array.
            this.data = newData;
        }
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {

        try {
            // A null media type is rejected with IllegalArgumentException, which reaches the
            // caller because the handler below catches a different type.
            if (mediaType == null) {
                throw new IllegalArgumentException();
            }
            this.mediaType = mediaType;
        } catch (ContentException4 e) {
        }
    }

    public String getContentType() {

        String str = null;
        try {
            // charset is lowercased here, so after setCharset(null) this call throws
            // NullPointerException.
            str = String.format(StringResolver.valueOf("", -38), mediaType, charset.toLowerCase());
        } catch (ContentException4 e) {
        }

        return str;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {

        try {
            this.encoding = encoding;
        } catch (ContentException4 e) {
        }
    }

    @Deprecated
    public String getText() {
        String str;

        try {
            // Decodes with the stored charset name; an unknown name falls back to the platform
            // charset.
            str = new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            str = new String(data);
        }
        return str;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {

        try {
            this.data = data;
        } catch (ContentException4 e) {
        }
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {

        try {
            this.charset = charset;
        } catch (ContentException4 e) {
        }
    }

    @Override
    public long size() {
        long size = 0;

        try {
            // Null data, possible after setData(null), counts as size 0.
            if (data != null) {
                size = data.length;
            }
        } catch (ContentException4 e) {
        }

        return size;
    }

    public final void writeTo(final OutputStream outputStream, final String encoding)
            throws IOException, MailException10 {
        OutputStream out = null;
        String enc = encoding;

        // A null encoding selects a resolved default name before the encoders are matched.
        if (enc == null) {
            enc = StringResolver.valueOf("", 2475);
        }

        InputStream is = null;
        is = openStream();

        try {
            // コンテンツのエンコードに従う
            if (StringResolver.valueOf("", 38).equalsIgnoreCase(enc)) {
                out = new EncodingOutputStream(outputStream);
                StreamUtils2.copy(is, out);
                out.close();
            } else if (StringDecoder.lastIndexOf(232, "").equalsIgnoreCase(enc)) {
                out = new ConvertingOutputStream(outputStream, true);
                StreamUtils2.copy(is, out);
                out.close();
            } else {
                // エンコードを行わない
                StreamUtils2.copy(is, outputStream);
            }
            // The input is closed both on success and, in the catch, on any failure, after which
            // the original Throwable is rethrown unchanged.
            is.close();
        } catch (Throwable e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
            throw e;
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MailException10 {

        try {
            // Uses the current encoding; after setEncoding(null), the resolved default from
            // writeTo(out, null) applies.
            writeTo(out, getEncoding());
        } catch (ContentException4 e) {
        }
    }

    @Override
    public InputStream openStream() throws MailException10 {
        InputStream input = null;

        try {
            // Wraps the array itself rather than a copy, so each call gives an independent reader
            // over the same bytes.
            input = new ByteArrayInputStream(data);
        } catch (ContentException4 e) {
        }

        return input;
    }
}
