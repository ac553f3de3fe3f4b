package jp.co.ixvano.carriermail;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Writes a loaded mail message to an output file. When saving data, the
 * writer keeps the data in memory or in a temp file according to the mode.
 */
public class MailDataWriter {
    /** Logger.*/
    private static final DcmPrettyLog LOG = (DcmPrettyLog) LoggerFactory
            .getLogger(a1k.valueOf("", -74));

    private static final boolean DEBUG = false;

    /** Empty string.*/
    private static final String EMPTY = "";

    /** 
     * Pattern whose matches are removed from the body text.
     */
    private static final Pattern pattern = java.util.regex.Pattern
            .compile(a1k.valueOf("", 38));

    /**
     * A cache of recipient types.
     */
    private static final FolderType.RecipientType[] folderTypes = 
    		FolderType.RecipientType.values();

    /** The size of buffer.*/
    public static final int BUFFER_SIZE = 32 * 1024;

    /** 
     * The replacement value for unencodable characters.
     */
    private static final String replacementText = 
    		TempFileConverter.REPLACEMENT_TEXT;

    /** 
     * The maximum size of byte buffer.
     */
    public final int maxBytes = 512000;

    /** File output.*/
    private LimitedOutputStream fileOutput;

    /** File stream of output file.*/
    private FileOutputStream fileStream;

    /** File stream of temp file.*/
    private FileOutputStream appendStream;

    /** The memory buffer stream.*/
    private ByteArrayOutputStream memory;

    /** The flag for using memory.*/
    public final int MODE_MEMORY = 0;

    /** The flag for using file.*/
    public final int MODE_FILE = 1;

    /** The mode. (MODE_MEMORY or MODE_FILE).*/
    private int mode = MODE_MEMORY;

    /** The sink for EscapingStream.*/
    private LimitedOutputStream sink;

    /** The path where output file is saved.*/
    private String outputPath;

    /** The path of temp file.*/
    private String tempPath;

    /** The escaping stream that escapes file data string.*/
    private EscapingStream escapeOut;

    /** The account store.*/
    private AccountStore accountStore;

    /** The loaded message.*/
    private MailMessage message;

    /**
     * Charset encoder for validating strings and replacing unencodable
     * characters.
     */
    private CharsetEncoder encoder;

    /**
     * The export settings.
     */
    private final ExportTask.Settings settings;
	
	/**
     * Listener for the parts processed while the message is written.
     */
    private MessageListener listener = new MessageListener() {

        @Override
        public void onError(MultipartBody multipart) {
            convertMultipart(multipart);
        }

        @Override
        public void onItemChanged(MailPart part) {
            convertPart(part);
        }

        @Override
        public void onItemReceived(int index, MailPart part) {
            handleItemReceived(index, part);
        }
    };

    /**
     * MailDataWriter.
     * @param outputPath output path of the file on local storage.
     * @param tempPath path of temp file.
     * @param accountStore account store.
     * @param settings export settings.
     */
    public MailDataWriter(final String outputPath, final String tempPath,
            final AccountStore accountStore, final ExportTask.Settings settings) {
        this.outputPath = outputPath;
        this.tempPath = tempPath;
        this.accountStore = accountStore;
        byte[] replace;
        try {
            replace = replacementText
                    .getBytes(ip.lastIndexOf(1113, ""));
        } catch (UnsupportedEncodingException e) {
            replace = EMPTY.getBytes();
        }
        encoder = Charset.forName(ip.lastIndexOf(4, "")).newEncoder();
        encoder.replaceWith(replace);
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.settings = settings;
    }

    /**
     * Creates a new instance of FileOutputStream, regarding to the specified
     * File object, and an instance of BufferedOutputStream.
     * @throws FileNotFoundException if file is directory or target file cannot be
     *         created
     */
    public void openFile() throws FileNotFoundException {
        fileStream = new FileOutputStream(outputPath);
        fileOutput = new LimitedOutputStream(new BufferedOutputStream(
                fileStream, BUFFER_SIZE));
    }

    /**
     * Creates a new instance of ByteArrayOutputStream and prepares for file
     * writing.
     * @throws NullPointerException an error when specifying null as the
     *             argument of the constructor
     */
    public void openMemory() throws NullPointerException {
        memory = new ByteArrayOutputStream();
        sink = new LimitedOutputStream(memory);
        escapeOut = new EscapingStream(sink);
    }

    /**
     * Creates a FileOutputStream for the temp file and prepares for file writing.
     * @throws FileNotFoundException if file is a directory or target file
     *             cannot be created
     */
    public void openAppend() throws FileNotFoundException {
        appendStream = new FileOutputStream(tempPath);
        sink = new LimitedOutputStream(new BufferedOutputStream(appendStream,
                BUFFER_SIZE));
        escapeOut = new EscapingStream(sink);
    }

    /**
     * Writes the saved data (held in memory or in the temp file) to the output file.
     * @exception IOException if an I/O error occurs.
     */
    public void flushToFile() throws IOException {
        IOException tmpExc = null;

        if (isInMemory()) {
            fileOutput.write(toByteArray());
            fileOutput.flush();
        } else {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(tempPath);
                byte bytes[] = new byte[maxBytes];
                for (int len; (len = stream.read(bytes)) > 0;) {
                    fileOutput.write(bytes, 0, len);
                }
            } catch (IOException e) {
                LOG.warn(ip.lastIndexOf(6, "") + e);
                tmpExc = e;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        if (tmpExc == null) {
                            fileOutput.flush();
                        }
                    } catch (IOException e) {
                        LOG.warn(ip.lastIndexOf(23, "")
                                + e);
                        if (tmpExc == null) {
                            tmpExc = e;
                        }
                    }
                }
            }
            if (tmpExc != null) {
                throw tmpExc;
            }
        }
    }

    /**
     * Flushes the sink stream.
     * @exception IOException if an I/O error occurs.
     */
    public void flushSink() throws IOException {
        sink.flush();
    }

    /**
     * Returns the saved data (held in memory) as a byte array.
     * @return Data held in memory, as a byte array.
     */
    public byte[] toByteArray() {
        byte[] ret = null;
        ret = memory.toByteArray();
        return ret;
    }

    /**
     * Writes the byte array specified to the memory buffer.
     * @param data The byte array to write to the buffer
     * @throws IOException if an I/O error occurs
     */
    public void writeBytes(final byte[] data) throws IOException {
        memory.write(data);
        memory.flush();
    }

    /**
     * Appends the specified file data to the temp output stream.
     * @param path Path of the file that is to be appended.
     * @throws IOException if an I/O error occurs.
     */
    public void appendFile(final String path) throws IOException {
        IOException tmpExc = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            byte bytes[] = new byte[maxBytes];
            int len = 0;
            while ((len = stream.read(bytes)) > 0) {
                appendStream.write(bytes, 0, len);
            }
        } catch (IOException e) {
            LOG.warn(ip.lastIndexOf(110, "") + e);
            tmpExc = e;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    if (tmpExc == null) {
                        appendStream.flush();
                    }
                } catch (IOException e) {
                    LOG.warn(a1k.valueOf("", -71)
                            + e);
                    if (tmpExc == null) {
                        tmpExc = e;
                    }
                }
            }
        }
        if (tmpExc != null) {
            throw tmpExc;
        }
    }

    /**
     * Sets the output mode.
     * @param mode The output mode to set
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Gets whether the saved data is held in memory or in a file.
     * @return True if held in memory; otherwise false.
     */
    public boolean isInMemory() {
        boolean ret = false;
        if (mode == MODE_MEMORY) {
            ret = true;
        }
        return ret;
    }

    /**
     * Loads & parses the message data.
     * @param inputPath The path of the EML file to be loaded.
     * @param context Context of the plugin.
     * @return Status in the forms of an enumeration value. <UL>
     *         <LI>FAILED indicates a runtime error.</LI>
     *         <LI>SUCCESS indicates success.</LI>
     *         <LI>MAIL_ERROR indicates a MailException2.</LI>
     *         </UL>
     * @throws IOException If an I/O error occurs while opening the file
     */
    public Export.ExportEvent loadMessage(final String inputPath, Context context)
            throws IOException {
        Export.ExportEvent status = Export.ExportEvent.FAILED;
        MailMessage msg = null;
        try {
            try {
                msg = new MailMessage(inputPath, settings.getOptions(), accountStore);
            } catch (MailException2 e) {
                LOG.error(a1k.valueOf("", 10) + e.toString());
                status = Export.ExportEvent.MAIL_ERROR;
                return status;
            } catch (RuntimeException e) {
                LOG.error(ip.lastIndexOf(3, "") + e.toString());
                status = Export.ExportEvent.FAILED;
                return status;
            }
            if (msg.isEncapsulated()) {
                try {
                    if (3 == msg.getEncapsulatedType()) {
                        LOG.debug(a1k.valueOf("", 6) + inputPath);
                        throw new InvalidMessageException(a1k.valueOf("", -3));
                    }
                } finally {
                    msg.deleteTempFiles();
                }
                msg = new MailMessage(inputPath, settings.getOptions(),
                        accountStore);
            }
            msg.parse();
            {
                if (msg.isEncapsulated()
                        && 3 == msg
                                .getEncapsulatedType()) {
                    LOG.error(a1k.valueOf("", 1159));
                    msg.setContent(new MailContent(
                            a1k.valueOf("", 377)));
                    throw new MailException2(inputPath);
                }
            }
            message = msg;
            status = Export.ExportEvent.SUCCESS;
        } catch (MailException2 e) {
            LOG.error(a1k.valueOf("", 10) + e.toString());
            status = Export.ExportEvent.MAIL_ERROR;
        } catch (RuntimeException e) {
            LOG.error(ip.lastIndexOf(3, "") + e.toString());
            status = Export.ExportEvent.FAILED;
        } finally {
            if (status != Export.ExportEvent.SUCCESS) {
                if (null != msg) {
                    try {
                        msg.deleteTempFiles();
                    } catch (MailException2 e) {
                        LOG.warn(a1k.valueOf("", 101) + e.toString());
                    }
                }
            }
        }
        return status;
    }

    /**
     * Outputs the loaded MailMessage object as a single file.
     * @param outputPath Not used; the writer's own output is written.
     * @param context Context of the plugin.
     * @return Status in the forms of an enumeration value. <UL>
     *         <LI>FAILED indicates a runtime error.</LI>
     *         <LI>SUCCESS or SUCCESS_WITH_WARNINGS indicates success.</LI>
     *         <LI>MAIL_ERROR indicates a MailException2.</LI>
     *         <LI>CAST_ERROR indicates a ClassCastException.</LI>
     *         </UL>
     * @throws IOException If an I/O error occurs while writing the file
     */
    public Export.ExportEvent commit(final String outputPath, Context context)
            throws IOException {
        Export.ExportEvent status = Export.ExportEvent.FAILED;
        MailMessage msg = message;
        try {
            if (msg.hasAlternativeBodies()) {
                TextUtil.selectBody(msg, TextUtil.BodyMode.ALL);
            }
            normalizeHeaders(msg);
            writeMessage(msg);
            status = msg.hasWarnings() ? Export.ExportEvent.SUCCESS_WITH_WARNINGS
                    : Export.ExportEvent.SUCCESS;
        } catch (MailException2 e) {
            LOG.error(ip.lastIndexOf(2907, "") + e.toString());
            status = Export.ExportEvent.MAIL_ERROR;
        } catch (RuntimeException e) {
            if (e instanceof ClassCastException) {
                LOG.error(ip.lastIndexOf(138, "") + e.toString());
                status = Export.ExportEvent.CAST_ERROR;
            } else {
                LOG.error(ip.lastIndexOf(80, "") + e.toString());
                status = Export.ExportEvent.FAILED;
            }
        } finally {
            try {
                if (null != msg) {
                    msg.deleteTempFiles();
                }
            } catch (MailException2 e) {
                LOG.warn(ip.lastIndexOf(100, "") + e.toString());
            }
        }
        return status;
    }

    /**
     * Getter method for the path of the output file.
     * @return Output path as a java.lang.String object.
     */
    public String getFilePath() {
        return outputPath;
    }

    /**
     * Getter method for the path of the temp output file.
     * @return Temp output file name as a java.lang.String object.
     */
    public String getTempPath() {
        return tempPath;
    }

    /**
     * Get the number of bytes written to the output file.
     * @return Returns the size, or -1 if no output is open.
     */
    public long getOutputSize() {
        return (fileOutput != null) ? fileOutput.getCount() : -1;
    }

    /**
     * Get the number of bytes written to the sink.
     * @return Returns the size, or -1 if no sink is open.
     */
    public long getSinkSize() {
        return (sink != null) ? sink.getCount() : -1;
    }

    /**
     * Closes output writer.
     * @throws IOException if an I/O error occurs.
     */
    public void closeOutput() throws IOException {
        if (fileOutput != null) {
            fileOutput.close();
            fileOutput = null;
        }
    }

    /**
     * Closes the escaping stream and deletes the temporary file.
     * @throws IOException if closing the stream fails
     */
    public void deleteTemp() throws IOException {
        if (escapeOut != null) {
            escapeOut.close();
            escapeOut = null;
        }
        File file = new File(tempPath);
        if (null != file && file.exists() && file.isFile()) {
            if (file.delete()) {
            }
        }
    }

    /**
     * Get mail message's headers and normalize them, replacing characters
     * that cannot be encoded.
     */
    private final void normalizeHeaders(final MailMessage msg)
            throws MailException2 {
        String inReplyTo = msg.getInReplyTo();
        if (null != inReplyTo) {
            inReplyTo = EncodingStream.decode(inReplyTo);
            if (0 != inReplyTo.length()) {
                inReplyTo = encodeText(inReplyTo);
            }
        }
        msg.setInReplyTo(inReplyTo);
        msg.setMailer(a1k.valueOf("", 4));
        Address[] fromAddrs = msg.getFrom();
        if (null != fromAddrs) {
            if (0 < fromAddrs.length) {
                for (int i = 0; i < fromAddrs.length; i++) {
                    String name = TextUtil.decodeName(fromAddrs[i].getName());
                    String addr = fromAddrs[i].getAddress();
                    if (!TextUtils.isEmpty(addr)) {
                        addr = encodeText(addr);
                        addr = TextUtil.escape(addr, a1k.valueOf("", 66), true, true);
                    }
                    Address addr1 = new Address(name, addr);
                    fromAddrs[i] = addr1;
                }
                msg.setFrom(fromAddrs[0]);
            }
        }
        // Set recipient lists.
        for (FolderType.RecipientType folder : folderTypes) {
            Address[] toCcBccAddrs = msg.getRecipients(folder);
            if (null != toCcBccAddrs) {
                if (0 < toCcBccAddrs.length) {
                    for (int i = 0; i < toCcBccAddrs.length; i++) {
                        String name = TextUtil.decodeName(toCcBccAddrs[i].getName());
                        String addr = toCcBccAddrs[i].getAddress();
                        if (!TextUtils.isEmpty(addr)) {
                            addr = encodeText(addr);
                            addr = TextUtil.escape(addr, a1k.valueOf("", 5), true, true);
                        }
                        Address addr1 = new Address(name, addr);
                        toCcBccAddrs[i] = addr1;
                    }
                    if (null != folder) {
                        msg.setRecipients(folder, toCcBccAddrs);
                    }
                }
            }
        }
        msg.removeHeader(ip.lastIndexOf(6, ""));
        msg.removeHeader(a1k.valueOf("", 30));
    }

    /**
     * Function for writing the MailMessage object as a single file.
     * @throws IOException If an I/O error occurs writing the file.
     * @throws MailException2 If an error specific to this application occurs.
     */
    private final void writeMessage(final MailMessage msg)
            throws IOException, MailException2 {
        writeEncoded(
                ip.lastIndexOf(-65, ""),
                a1k.valueOf("", 4));
        writeHeaders(msg);
        writeBoundary();
        writeBody(msg);
        writeEncoded(
                ip.lastIndexOf(113, ""),
                ip.lastIndexOf(7, ""));
        fileOutput.flush();
    }

    /**
     * Sub-function of the writeMessage().
     * @throws IOException If an I/O error occurs writing the file.
     * @throws MailException2 If an error specific to this application occurs.
     */
    private final void writeHeaders(final MailMessage msg) throws IOException,
            MailException2 {
        AddressTypes senders = msg.getSenders();
        MailFlag flags[] = msg
                .getFlags();
        ContentStore.AccountType dataType = msg.getAccountType();
        writeEncoded(
                ip.lastIndexOf(6, ""),
                ip.lastIndexOf(-60, ""));
        if (MailFlag.contains(flags,
                MailFlag.FLAGGED)) {
            writeEncoded(
                    ip.lastIndexOf(75, ""),
                    a1k.valueOf("", -31));
        } else {
            writeEncoded(
                    a1k.valueOf("", 35),
                    ip.lastIndexOf(227, ""));
        }
        writeEncoded(
                a1k.valueOf("", 861),
                a1k.valueOf("", 1071));
        if (null != dataType) {
            switch (dataType) {
                case MAIN:
                    writeEncoded(
                            ip.lastIndexOf(6, ""),
                            a1k.valueOf("", 1961));
                    break;
                case SUB:
                    writeEncoded(
                            a1k.valueOf("", 3),
                            a1k.valueOf("", 3));
                    break;
                case EXTERNAL:
                    writeEncoded(
                            a1k.valueOf("", 134),
                            a1k.valueOf("", 969));
                    break;
                default:
                    break;
            }
        }
        if (null != senders) {
            String sender = senders.getSender();
            String otherSender = senders.getOtherSender();
            if (null != sender) {
                writeEncoded(
                        ip.lastIndexOf(169, "") + sender
                                + a1k.valueOf("", -17),
                        ip.lastIndexOf(4, ""));
            }
            if (null != otherSender) {
                writeEncoded(
                        ip.lastIndexOf(3, "") + otherSender
                                + ip.lastIndexOf(5, ""),
                        ip.lastIndexOf(3, ""));
            }
        }
        String mht = null;
        if (msg.hasAlternativeBodies()) {
            mht = getBoundary(msg,
                    TextUtil.BodyMode.MHT);
        }
        if (null != mht) {
            MailPart[] mainPart = XmlTreeSearcher.findAllWithOptions(msg,
                    true)[0];
            mht = BodyExtractor.extract(mainPart, mht);
            if (mht == null) {
                mht = msg.getBodyText();
            }
        } else {
            mht = msg.getBodyText();
        }
        if (null != mht) {
            final Matcher matcher = pattern.matcher(mht);
            if (matcher.find()) {
                mht = matcher.replaceAll(EMPTY);
            }
            mht = mht.replaceAll(ip.lastIndexOf(6, ""), " ");
            writeEncoded(
                    ip.lastIndexOf(73, "") + mht
                            + a1k.valueOf("", 935),
                    a1k.valueOf("", 111));
        }
    }

    /**
     * Sub-function of writeMessage().
     * @throws IOException If an I/O error occurs writing the file.
     * @throws MailException2 If an error specific to this application occur.
     */
    private final void writeBody(final MailMessage msg) throws IOException,
            MailException2 {
        writeEncoded(
                ip.lastIndexOf(85, ""),
                a1k.valueOf("", 475));
        writeBoundary();
        writeEncoded(
                ip.lastIndexOf(1081, ""),
                a1k.valueOf("", 1173));
        writeEncoded(
                ip.lastIndexOf(85, ""),
                ip.lastIndexOf(4, ""));
        TextUtil.processParts(msg, false, false, 0, 
        		listener);
        writePart(msg);
        writeEncoded(
                a1k.valueOf("", 79),
                ip.lastIndexOf(77, ""));
        writeEncoded(
                a1k.valueOf("", 2025),
                a1k.valueOf("", 1275));
        writeEncoded(
                ip.lastIndexOf(-91, ""),
                ip.lastIndexOf(4, ""));
    }

    /**
     * Writes the boundary line.
     * @throws IOException If an I/O error occurs writing the file.
     */
    private final void writeBoundary() throws IOException {
        writeEncoded(
                ip.lastIndexOf(54, ""),
                ip.lastIndexOf(2583, ""));
    }

    /**
     * Writes the string data to the sink after encoding as specified.
     * @param data the string to write
     * @param encoding the name of the encoding
     * @throws IOException if an I/O error occurs or the export is cancelled
     */
    private final void writeEncoded(final String data, final String encoding)
            throws IOException {
        byte[] byteData;
        try {
            byteData = data.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            byteData = EMPTY.getBytes();
        }
        if (settings.isCancelled()) {
            throw new IOException(ip.lastIndexOf(4, ""));
        }
        sink.write(byteData);
    }

    /**
     * Replaces characters of the specified string that cannot be encoded
     * with the replacement string.
     * @param target A string to be checked.
     * @return Result string.
     */
    private final String encodeText(final String target) {
        String ret = target;
        try {
            final ByteBuffer buf = encoder.encode(CharBuffer.wrap(target));
            ret = new String(buf.array(), 0, buf.limit(),
                    a1k.valueOf("", 26));
        } catch (CharacterCodingException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * Converts the children of a multipart of a matching type.
     * @param multipart MIME part contains children parts.
     */
    private final void convertMultipart(final MultipartBody multipart) {
        try {
            final String type = multipart.getContentType();
            if (null != type) {
                if (type.equals(a1k.valueOf("", 40))) {
                    int size = multipart.getPartCount();
                    for (int i = 0; i < size; i++) {
                        convertPart(multipart.getPart(i));
                    }
                }
            }
        } catch (MailException2 e) {
        }
    }

    /**
     * Converts the content of a MIME part of a matching type to a temp file.
     * @param part Target MIME part to be converted.
     */
    private final void convertPart(final MailPart part) {
        try {
            String contentType = part.getContentType();
            if (null == contentType) {
                return;
            }
            if (contentType.equals(ip.lastIndexOf(139, "")) || contentType.equals(a1k.valueOf("", 345))) {
                String transferEnc = part.getEncoding();
                if ((null == transferEnc) || !a1k.valueOf("", 52)
                        .equalsIgnoreCase(transferEnc)) {
                    final Attachment2 content = part.getBody();
                    if (null != content) {
                        final Attachment2 result = TempFileConverter.convertToTempFile(content, transferEnc, contentType.equals(a1k.valueOf("", 61)));
                        if (null != result) {
                            part.setBody(result);
                            part.setFileName(ip.lastIndexOf(3087, ""));
                            part.setHeader(a1k.valueOf("", 897), 
                                    ip.lastIndexOf(297, ""));
                            TextUtil.release(content);
                        }
                    }
                }
            }
        } catch (MailException2 e) {
        }
    }

    /**
     * Replaces the content of a part with the data of its saved file.
     * @param index Index of the part.
     * @param part Target part.
     */
    private final void handleItemReceived(final int index, 
    		final MailPart part) {
        FileInputStream raw = null;
        try {
            final String[] others = TextUtil.findSavedFile(part);
            if (null != others) {
                final String type = others[0];
                final String path = others[1];
                String transferEnc = part.getTransferEncoding();
                File file = new File(path);
                Attachment2 content = null;
                if (type.equals(ip.lastIndexOf(85, ""))) {
                    raw = new FileInputStream(file);
                    content = new ContentWriter(raw);
                } else {
                    content = new FileContent(file, type, transferEnc);
                }
                part.setBody(content);
            }
            return;
        } catch (MailException2 e) {
            return;
        } catch (IOException e) {
            return;
        } finally {
            if (raw != null) {
                try {
                    raw.close();
                } catch (IOException e) { /* ignore */
                }
            }
        }
    }

    /**
     * Write the main part to the escaping stream.
     * @param msg MailMessage object.
     * @throws MailException2 If an error specific to this application occur.
     * @throws IOException If an I/O error occurs writing the file.
     */
    private final void writePart(final MailMessage msg) throws MailException2,
            IOException {
        if (msg.hasUntypedLastPart()) {
            msg.setLastPartType(ip.lastIndexOf(6, ""));
        }
        msg.writeTo(wrapCancellable(escapeOut));
        escapeOut.flush();
    }

    /**
     * Reads the text of the first two child parts of the specified content
     * and returns one of them according to the given mode.
     * @param contentPart Content whose child parts are read.
     * @param type Selection mode.
     * @return The selected text, or null.
     */
    private final String getBoundary(final ContentWriter contentPart,
            final TextUtil.BodyMode type) {
        String mhtBoundary = null;
        String textBoundary = null;
        if (null != contentPart) {
            InputStream stream = null;
            try {
                MailPart[] children = XmlTreeSearcher.findAllWithOptions(contentPart,
                        true)[0];
                if (null != children[0]) {
                    stream = children[0].getBody().getInputStream();
                    if (null != stream) {
                        textBoundary = 
                        		AddressNormalizer.convert(AddressNormalizer.CryptoResult.PLAIN,
                                AddressNormalizer.read(stream, 
                                		a1k.valueOf("", 27)));
                    }
                }
                if (null != children[1]) {
                    if (null != stream) {
                        try {
                            stream.close();
                            stream = null;
                        } catch (IOException e) {
                        }
                    }
                    stream = children[1].getBody().getInputStream();
                    if (null != stream) {
                        mhtBoundary = 
                        		AddressNormalizer.convert(AddressNormalizer.CryptoResult.PLAIN,
                                AddressNormalizer.read(stream, 
                                		ip.lastIndexOf(197, "")));
                    }
                }
            } catch (MailException2 e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (type == TextUtil.BodyMode.TEXT) {
            // Prefer the first part's text when it is present.
            if (null != textBoundary) {
                mhtBoundary = textBoundary;
            }
        } else if (type == TextUtil.BodyMode.MHT && null == mhtBoundary) {
            mhtBoundary = textBoundary;
        }
        return mhtBoundary;
    }

    /**
     * Returns an OutputStream that can be cancelled.
     * @param os Connect to a given OutputStream.
     * @return Return OutputStream.
     */
    private final OutputStream wrapCancellable(final OutputStream os) {
        OutputStream cancellable = null;
        cancellable = new CancellableOutputStream(os);
        return cancellable;
    }

    /**
     * Cancellable output stream. Checks the settings for cancellation before
     * each write.
     */
    final class CancellableOutputStream extends FilterOutputStream {

        /**
         * Creates a FilterOutputStream to write data to the specified
         * underlying output stream.
         * @param out target stream
         */
        public CancellableOutputStream(final OutputStream out) {
            super(out);
        }

        /**
         * Checks if cancellation has been requested before executing the
         * specified write operation.
         * @throws IOException if cancellation has been requested
         */
        @Override
        public void write(final byte[] buffer, final int offset,
                final int length) throws IOException {
            if (settings.isCancelled()) {
                throw new CancelledException(ip.lastIndexOf(6, ""));
            }

            super.write(buffer, offset, length);
        }

        /**
         * Checks if cancellation has been requested before executing the
         * specified write operation.
         * @throws IOException if cancellation has been requested
         */
        @Override
        public void write(final int oneByte) throws IOException {
            if (settings.isCancelled()) {
                throw new CancelledException(ip.lastIndexOf(-23, ""));
            }

            super.write(oneByte);
        }

        /**
         * Checks if cancellation has been requested before executing the
         * specified write operation.
         * @throws IOException if cancellation has been requested
         */
        @Override
        public void write(final byte[] buffer) throws IOException {
            if (settings.isCancelled()) {
                throw new CancelledException(a1k.valueOf("", -43));
            }

            super.write(buffer);
        }

        /**
         * Thrown when the write is cancelled.
         */
        final class CancelledException extends IOException {
            private static final long serialVersionUID = 1L;

            /**
             * Method CancelledException.
             * @param detailMessage Message string.
             */
            public CancelledException(final String detailMessage) {
                super(detailMessage);
            }
        }
    }

    /**
     * Escapes control sequences in the data by inserting an extra slash
     * between the prefix and the suffix of each sequence.
     */
    private class EscapingStream extends OutputStream {

        /** Idle state. */
        private static final int STATE_IDLE = 0;

        /** Prefix matched, reading slashes. */
        private static final int STATE_SLASHES = 1;

        /** Matching state. */
        private static final int STATE_MATCHING = 2;

        /** Slash character. */
        private static final byte SLASH = '/';

        /** Escaping block prefix. */
        private byte[] prefix = a1k.valueOf("", 5).getBytes();

        /** Escaping block suffix. */
        private byte[] suffix = a1k.valueOf("", 4).getBytes();

        /**
         * Current state. It is needed when the data is split between writes.
         */
        private int state = STATE_IDLE;

        /** Current matched length. */
        private int matchIndex = 0;

        /** Number of read slashes. */
        private int slashCount = 0;

        /** Target output stream. */
        private OutputStream out;

        /**
         * Creates an escaping stream.
         * @param out The target output stream.
         */
        public EscapingStream(final OutputStream out) {
            if (null == out) {
                throw new NullPointerException(a1k.valueOf("", -48));
            }
            this.out = out;
        }

        @Override
        public void write(final int oneByte) throws IOException {
            byte b = (byte) oneByte;
            switch (state) {
            case STATE_IDLE:
                if (b == prefix[matchIndex]) {
                    // Match pending
                    ++matchIndex;
                    if (matchIndex == prefix.length) {
                        // Full match of the prefix
                        state = STATE_SLASHES;
                    }
                } else {
                    // Not a match, write the pending bytes out.
                    out.write(prefix, 0, matchIndex);
                    matchIndex = 0;
                    if (b == prefix[matchIndex]) {
                        // The current byte starts a new prefix match.
                        ++matchIndex;
                    } else {
                        out.write(b);
                    }
                }
                break;

            case STATE_SLASHES:
                if (b == SLASH) {
                    // Found yet another slash.
                    ++matchIndex;
                    ++slashCount;
                } else if (b == (byte) suffix[0]) {
                    // Starting character of a suffix.
                    ++matchIndex;
                    state = STATE_MATCHING;
                } else {
                    // Not a possible match, write bytes out
                    out.write(prefix);
                    for (int i = 0; i < slashCount; ++i) {
                        out.write(SLASH);
                    }
                    state = STATE_IDLE;
                    slashCount = 0;
                    matchIndex = 0;
                    if (b == prefix[matchIndex]) {
                        // Start new match
                        ++matchIndex;
                    } else {
                        out.write(b);
                    }
                }
                break;

            case STATE_MATCHING:
                if (b == suffix[(matchIndex - prefix.length) - slashCount]) {
                    // A match, continue parsing
                    ++matchIndex;
                    if ((matchIndex - prefix.length - slashCount) == 
                    			suffix.length) {
                        // Full match of both prefix and suffix: write it with one extra slash.
                        out.write(prefix);
                        for (int i = 0; i < slashCount + 1; ++i) {
                            out.write(SLASH);
                        }
                        out.write(suffix);
                        state = STATE_IDLE;
                        slashCount = 0;
                        matchIndex = 0;
                    }
                } else {
                    // No match, write bytes out
                    out.write(prefix);
                    for (int i = 0; i < slashCount; ++i) {
                        out.write(SLASH);
                    }
                    out.write(suffix, 0, (matchIndex - prefix.length) - slashCount);
                    state = STATE_IDLE;
                    slashCount = 0;
                    matchIndex = 0;
                    // Did not match current - maybe new match pending?
                    if (b == prefix[matchIndex]) {
                        ++matchIndex;
                    } else {
                        out.write(b);
                    }
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            for (int i = 0; i < length; ++i, ++offset) {
                write(buffer[offset]);
            }
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        /**
         * Writes out the pending bytes and flushes the target stream.
         */
        @Override
        public void flush() throws IOException {
            switch (state) {
            case STATE_IDLE:
                out.write(prefix, 0, matchIndex);
                matchIndex = 0;
                break;
            case STATE_SLASHES:
                out.write(prefix);
                for (int i = 0; i < slashCount; ++i) {
                    out.write(SLASH);
                }
                state = STATE_IDLE;
                slashCount = 0;
                matchIndex = 0;
                break;
            case STATE_MATCHING:
                out.write(prefix);
                for (int i = 0; i < slashCount; ++i) {
                    out.write(SLASH);
                }
                out.write(suffix, 0, (matchIndex - prefix.length) - slashCount);
                state = STATE_IDLE;
                slashCount = 0;
                matchIndex = 0;
                break;
            default:
                break;
            }
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }


    /**
     * Thrown when the size limit of the output is exceeded.
     */
    final class SizeLimitException extends IOException {

        private static final long serialVersionUID = 1L;

        /**
         * Method SizeLimitException.
         */
        public SizeLimitException() {
            super();
        }
    }

    /**
     * Output stream that counts the written bytes and limits the size.
     */
    private class LimitedOutputStream extends OutputStream {

        /** Output data length. */
        private long count = 0;

        /** Output stream. */
        private OutputStream target;

        /**
         * Creates a LimitedOutputStream to write data to the specified
         * underlying output stream.
         * @param out target stream
         */
        public LimitedOutputStream(final OutputStream out) {
            if (out == null) {
                throw new NullPointerException(
                        ip.lastIndexOf(1369, ""));
            }
            target = out;
        }

        /**
         * Checks the size limit before executing the specified write operation.
         * @throws IOException if the size limit is exceeded
         */
        @Override
        public void write(final int oneByte) throws IOException {
            long size = count + 1;
            if (exceeds(size)) {
                LOG.warn(ip.lastIndexOf(25, "") + size);
                throw new SizeLimitException();
            }
            target.write(oneByte);
            count = size;
        }

        /**
         * Checks the size limit before executing the specified write operation.
         * @throws IOException if the size limit is exceeded
         */
        @Override
        public void write(final byte[] buffer, final int offset,
                final int length) throws IOException {
            long size = count + length;
            if (exceeds(size)) {
                LOG.warn(ip.lastIndexOf(5, "") + size);
                throw new SizeLimitException();
            }

            target.write(buffer, offset, length);
            count = size;
        }

        /**
         * Checks the size limit before executing the specified write operation.
         * @throws IOException if the size limit is exceeded
         */
        @Override
        public void write(final byte[] buffer) throws IOException {
            long size = count + buffer.length;
            if (exceeds(size)) {
                LOG.warn(a1k.valueOf("", -36) + size);
                throw new SizeLimitException();
            }
            target.write(buffer);
            count = size;
        }

        @Override
        public void flush() throws IOException {
            target.flush();
        }

        @Override
        public void close() throws IOException {
            target.close();
        }

        /**
         * Returns the count.
         * @return the count field
         */
        public long getCount() {
            return count;
        }

        /**
         * Checks whether the size exceeds the limit.
         * @param size size in bytes.
         * @return True if the limit is exceeded.
         */
        private final boolean exceeds(final long size) {
            return size > 2147483648L;
        }
    }

}
