package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.belsabex.android.mua.util.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

/**
 * 1通のメール (RFC 822 形式): ヘッダと本文を持つ {@link MimePart}. ストリームから読み込み、ストリームへ書き出す。
 * 他のメールの本文 (添付されたメール) にもなる。
 */
public class ContentWriter extends MimePart implements Attachment2 {

    /** RFC 822 のヘッダ名 (メールの形式の一部) */
    private static final String SUBJECT = "Subject";
    private static final String FROM = "From";
    private static final String TO = "To";
    private static final String CC = "Cc";
    private static final String BCC = "Bcc";
    private static final String DATE = "Date";
    private static final String IN_REPLY_TO = "In-Reply-To";
    private static final String MESSAGE_ID = "Message-ID";
    private static final String MAILER = "X-Mailer";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CHARSET = "charset=";
    private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";

    private InputStream data;
    private String mailId;
    private String folderPath;
    private Object session;
    private int ttl;
    private final EnumSet<MailFlag> flags = EnumSet.noneOf(MailFlag.class);

    public ContentWriter() throws MailException10 {
        super();
    }

    /** ストリームからメールを読み込む */
    public ContentWriter(InputStream in) throws MailException10, IOException {
        super();
        parse(in);
    }

    /** 後で {@link #parse()} で読み込むデータを設定する */
    public void setData(InputStream source) throws MailException10, IOException {
        this.data = source;
    }

    /** {@link #setData(InputStream)} で設定したデータ (無ければ null) */
    public InputStream getData() throws MailException10 {
        return data;
    }

    /** {@link #setData(InputStream)} で設定したデータを読み込む */
    public void parse() throws MailException10, IOException {
        if (data != null) {
            parse(data);
        }
    }

    /**
     * ヘッダ (空行まで、折り返し行は前の行に続ける) と本文を読み込む. 本文は転送エンコーディング (base64, quoted-printable)
     * を解いて持つ. マルチパートの本文はパートに分ける.
     */
    public void parse(InputStream in) throws MailException10, IOException {
        String name = null;
        StringBuilder value = null;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && value != null) {
                value.append(' ').append(line.trim());
                continue;
            }
            if (name != null) {
                addHeader(name, value.toString());
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                name = null;
                value = null;
                continue;
            }
            name = line.substring(0, colon).trim();
            value = new StringBuilder(line.substring(colon + 1).trim());
        }
        if (name != null) {
            addHeader(name, value.toString());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String encoding = getTransferEncoding();
        StreamUtils2.copy("base64".equalsIgnoreCase(encoding) ? new Base64InputStream(in)
                : "quoted-printable".equalsIgnoreCase(encoding) ? new QuotedPrintableInputStream(in) : in, body);
        setBody(new MailContent(body.toByteArray(), getCharset(), encoding));
        if (boundary() != null) {
            splitParts();
        }
    }

    /** Splits a multipart mail's raw body at its boundary into parts, each read as a mail part of its own. */
    void splitParts() throws MailException10, IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        getBody().writeTo(raw);
        String delimiter = "--" + boundary();
        String[] sections = new String(raw.toByteArray(), "ISO-8859-1").split("\r?\n?" + Pattern.quote(delimiter));
        MultipartBody parts = new MultipartBody();
        for (int i = 1; i < sections.length; i++) {
            if (sections[i].startsWith("--")) {
                break;
            }
            parts.addPart(new ContentWriter(new ByteArrayInputStream(
                    sections[i].replaceFirst("^\r?\n", "").getBytes("ISO-8859-1"))));
        }
        body = parts;
        parts.setParent(this);
    }

    /** The boundary parameter of the Content-Type header, null when it has none. */
    String boundary() throws MailException10 {
        return MailUtils3.extractParameter(getHeader(CONTENT_TYPE), "boundary");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), "ISO-8859-1");
    }

    public String getSubject() throws MailException10 {
        return getHeader(SUBJECT);
    }

    public void setSubject(String subject) throws MailException10 {
        setHeader(SUBJECT, subject);
    }

    public Address[] getFrom() throws MailException10 {
        return getAddresses(FROM);
    }

    public void setFrom(Address from) throws MailException10 {
        setHeader(FROM, Address.formatAll(new Address[] {from}));
    }

    public Address[] getTo() throws MailException10 {
        return getAddresses(TO);
    }

    public void setTo(Address[] to) throws MailException10 {
        setHeader(TO, Address.formatAll(to));
    }

    public Address[] getCc() throws MailException10 {
        return getAddresses(CC);
    }

    public void setCc(Address[] cc) throws MailException10 {
        setHeader(CC, Address.formatAll(cc));
    }

    public Address[] getBcc() throws MailException10 {
        return getAddresses(BCC);
    }

    public void setBcc(Address[] bcc) throws MailException10 {
        setHeader(BCC, Address.formatAll(bcc));
    }

    private Address[] getAddresses(String name) throws MailException10 {
        String value = getHeader(name);
        return value != null ? Address.parseWithTimeout(value) : null;
    }

    public void setDate(Date date) throws MailException10 {
        setHeader(DATE, new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date));
    }

    /** Date ヘッダの日時. ない・読めない場合は null */
    public Date getReceivedDate() throws MailException10 {
        String value = getHeader(DATE);
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getInReplyTo() throws MailException10 {
        return getHeader(IN_REPLY_TO);
    }

    public void setInReplyTo(String messageId) throws MailException10 {
        setHeader(IN_REPLY_TO, messageId);
    }

    public void setMailer(String mailer) throws MailException10 {
        setHeader(MAILER, mailer);
    }

    /** 同じ名前のヘッダの値すべて */
    public String[] getHeaders(String name) throws MailException10 {
        return getHeaderValues(name);
    }

    /** 本文 */
    public Attachment2 getContent() throws MailException10 {
        return getBody();
    }

    public void setContent(Attachment2 content) throws MailException10 {
        setBody(content);
    }

    public void setContentType(String contentType) throws MailException10 {
        setHeader(CONTENT_TYPE, contentType);
    }

    /** Content-Type の charset パラメータ. ない場合は null */
    public String getCharset() throws MailException10 {
        String type = getHeader(CONTENT_TYPE);
        if (type == null) {
            return null;
        }
        int at = type.toLowerCase(Locale.US).indexOf(CHARSET);
        if (at < 0) {
            return null;
        }
        String value = type.substring(at + CHARSET.length());
        int end = value.indexOf(';');
        if (end >= 0) {
            value = value.substring(0, end);
        }
        value = value.trim();
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** ヘッダ全体 (書き出す形のまま) */
    public String getRawHeader() throws MailException10, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getHeaders().writeTo(out, getEncoding(), getContentId());
        return new String(out.toByteArray(), "ISO-8859-1");
    }

    /** The mail's Message-ID header (null when it has none or it cannot be read). */
    public String getId() {
        try {
            return getHeader(MESSAGE_ID);
        } catch (MailException10 e) {
            return null;
        }
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Object getSession() {
        return session;
    }

    public void setSession(Object session) {
        this.session = session;
    }

    public int getTtl() {
        return ttl;
    }

    /** メールの保持時間 (分) */
    public void setTtl(int minutes) {
        this.ttl = minutes;
    }

    /** 書き出したメール全体 */
    @Override
    public InputStream openStream() throws MailException10 {
        return new ByteArrayInputStream(toBytes());
    }

    /** 書き出したメール全体のバイト数 */
    @Override
    public long size() {
        try {
            return toBytes().length;
        } catch (MailException10 e) {
            return 0;
        }
    }

    private byte[] toBytes() throws MailException10 {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MailException10(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /** 本文をメールの文字コード (無ければ UTF-8) のテキストとして読む */
    public String readBody() throws MailException10, IOException {
        Attachment2 content = getBody();
        if (content == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        content.writeTo(out);
        String charset = getCharset();
        return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
    }

    /** 宛先の種類 (To, Cc, Bcc) のアドレス */
    public Address[] getAddresses(FolderType.Kind kind) throws MailException10 {
        switch (kind) {
            case KIND_ONE:
                return getTo();
            case KIND_TWO:
                return getCc();
            default:
                return getBcc();
        }
    }

    public void setFlag(MailFlag flag, boolean set) {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }

    public boolean hasFlag(MailFlag flag) {
        return flags.contains(flag);
    }

    public MailFlag[] getFlags() {
        return flags.toArray(new MailFlag[flags.size()]);
    }

    /** 本文のパートの数 (マルチパートでなければ 0) */
    public int getCount() throws MailException10 {
        return getBody() instanceof MultiPart ? ((MultiPart) getBody()).getCount() : 0;
    }

    /** 本文を外す */
    public void clear() {
        body = null;
    }

    /** 読み込み元のデータを閉じる */
    public void release() throws MailException10 {
        close();
    }

    public void close() throws MailException10 {
        StreamUtils2.closeQuietly(data);
        data = null;
    }
}
