/*
 * Re-encodes an attachment's character content into a new temporary file and returns that file
 * wrapped as an attachment, or null when it cannot. The public overload supplies the output
 * encoding itself and turns ResourceException6 into a null result, while the private overload does
 * the work. It decodes the attachment stream with the source charset and optionally rewrites the
 * first block read. It then writes through an encoder that substitutes REPLACEMENT_STRING for
 * characters the target charset cannot express. The temporary file is kept only when the copy
 * completes; otherwise it is deleted before returning.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class TempFileConverter {

    // ==================== Configuration Flags ====================

    private static final boolean debug = false;

    public static final String EMPTY = "";
    public static final int MODE_PLAIN = 1;
    public static final int MODE_STRICT = 2;

    public static final String REPLACEMENT_STRING = TextNormalizer.DEFAULT_REPLACEMENT;
    private static final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(47, EMPTY));

    private TempFileConverter() { }

    /**
     * Public entry point for converting an attachment to a temporary file.
     */
    public static Attachment2 convertToTempFile(Attachment2 attachment, String encoding,
                                                boolean fixBrokenLinks) throws MailException10 {
        Attachment2 result = null;
        try {
            // The target encoding is not chosen by the caller of this overload.
            String outputEncoding = StringDecoder.lastIndexOf(4, EMPTY);
            result = convertToTempFile(attachment, encoding, outputEncoding, fixBrokenLinks);
        } catch (ResourceException6 e) {
            // suppressed
        }
        return result;
    }

    /**
     * Converts an attachment's content stream from sourceEncoding to outputEncoding,
     * writing the result into a temporary file.
     */
    private static Attachment2 convertToTempFile(Attachment2 attachment, String sourceEncoding, String outputEncoding, boolean fixBrokenLinks) throws MailException10 {
        Attachment2 result = null;

        // A null attachment or output encoding returns null without creating a file, while a null
        // source encoding is replaced by a default instead of being rejected.
        if (attachment != null && outputEncoding != null) {
            if (sourceEncoding == null) {
                sourceEncoding = StringDecoder.lastIndexOf(-63, EMPTY);
            }

            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            BufferedWriter writer = null;
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            File tempFile = null;

            try {
                // Encoder that replaces malformed or unmappable input
                Charset targetCharset = Charset.forName(outputEncoding);
                // Charset.forName runs before the temporary file is created, so an unknown output
                // charset name throws its unchecked exception without leaving a file behind.
                CharsetEncoder charsetEncoder = targetCharset.newEncoder();
                // replaceWith accepts only bytes legal in the target charset, so the replacement
                // text is encoded with that same charset.
                charsetEncoder.replaceWith(REPLACEMENT_STRING.getBytes(outputEncoding));
                charsetEncoder.onMalformedInput(CodingErrorAction.REPLACE);
                charsetEncoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

                // Extract attachment content to temporary file
                tempFile = File.createTempFile(StringDecoder.lastIndexOf(3, EMPTY), null, TempDirContent.getTempDirectory());
                // The wrapper is built early but becomes the result only after the copy finishes.
                TempDirContent tempDirContent = new TempDirContent();
                tempDirContent.setFile(tempFile);

                fileOutputStream = new FileOutputStream(tempFile);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                inputStream = attachment.openStream();

                // A null stream leaves result null, so the finally block deletes the empty temp
                // file.
                if (inputStream != null) {
                    // An unsupported source encoding name makes InputStreamReader throw
                    // UnsupportedEncodingException, an IOException, which is logged and leads to
                    // the file being deleted.
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, sourceEncoding), 16384);

                    // The output encoding name is compared case-insensitively to pick a writer. A
                    // match writes through EncodingStream, passing the encoder only when a
                    // replacement string exists; any other encoding uses OutputStreamWriter with
                    // the same encoder.
                    boolean usesEncodingStream = StringDecoder.lastIndexOf(138, EMPTY).equalsIgnoreCase(outputEncoding);
                    boolean hasReplacement = (REPLACEMENT_STRING != null);

                    if (usesEncodingStream) {
                        if (hasReplacement) {
                            writer = new BufferedWriter(new EncodingStream(bufferedOutputStream, charsetEncoder), 8192);
                        } else {
                            writer = new BufferedWriter(new EncodingStream(bufferedOutputStream), 8192);
                        }
                    } else {
                        writer = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, charsetEncoder), 8192);
                    }

                    // Read and write loop
                    boolean isFirstBlock = fixBrokenLinks;
                    char[] buffer = new char[8192];
                    int bytesRead = 0;

                    // read returns the number of chars actually read, which may be fewer than
                    // 8192, so each write uses that count, and -1 ends the loop.
                    while ((bytesRead = bufferedReader.read(buffer)) != -1) {
                        // fixBrokenLinks affects only the first chunk read: at most 8192 chars are
                        // checked for a marker and, if it is present, every occurrence of one text
                        // in that chunk is replaced by another before writing.
                        if (isFirstBlock) {

                            String sectionOutput = new String(buffer, 0, bytesRead);
                            // results unused
                            StringDecoder.lastIndexOf(525, EMPTY);
                            StringResolver.valueOf(EMPTY, 6);
                            int posStart = sectionOutput.indexOf(StringDecoder.lastIndexOf(67, EMPTY));

                            if (posStart >= 0) {
                                // The replacement covers only this chunk's characters, and later
                                // chunks pass through unchanged.
                                String correctedContent = sectionOutput.replace(StringResolver.valueOf(EMPTY, 59), StringDecoder.lastIndexOf(20, EMPTY));
                                char[] correctedBuffer = correctedContent.toCharArray();
                                writer.write(correctedBuffer, 0, correctedBuffer.length);
                            } else {
                                // Without the marker the chunk is written as read, after a warning
                                // is logged.
                                logger.warn(StringDecoder.lastIndexOf(15, EMPTY));
                                writer.write(buffer, 0, bytesRead);
                            }
                            isFirstBlock = false;
                        } else {
                            writer.write(buffer, 0, bytesRead);
                        }
                    }

                    // Flushing before setting result means a write error surfaces as IOException
                    // while result is still null, so the temp file is removed.
                    writer.flush();
                    result = tempDirContent;
                }

            } catch (IOException e) {
                // Open, read and write failures end here: they are logged and the method returns
                // null.
                logger.warn(StringDecoder.lastIndexOf(1007, EMPTY), e);
            } finally {
                // Close everything; the temp file is kept only on success
                if (fileOutputStream != null) {
                    // Each close sits in its own try, so one failing close does not prevent the
                    // others or the deletion below.
                    try { fileOutputStream.close(); }
                    catch (IOException ex) { logger.warn(StringDecoder.lastIndexOf(225, EMPTY), ex); }
                }
                if (bufferedOutputStream != null) {
                    try { bufferedOutputStream.close(); }
                    catch (IOException ex) { logger.warn(StringResolver.valueOf(EMPTY, 14), ex); }
                }
                if (writer != null) {
                    try { writer.close(); }
                    catch (IOException ex) { logger.warn(StringDecoder.lastIndexOf(3, EMPTY), ex); }
                }
                if (inputStream != null) {
                    try { inputStream.close(); }
                    catch (IOException ex) { logger.warn(StringDecoder.lastIndexOf(4, EMPTY), ex); }
                }
                if (bufferedReader != null) {
                    try { bufferedReader.close(); }
                    catch (IOException ex) { logger.warn(StringDecoder.lastIndexOf(-10, EMPTY), ex); }
                }
                // Runs on every exit path, including unchecked exceptions, so a partly written
                // file is deleted whenever no result is returned.
                if (result == null && tempFile != null) {
                    tempFile.delete();
                }
            }
        }

        return result;
    }
}
