package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.carriermail.ContentStore.Kind;
import jp.co.ixvano.carriermail.MailModel.MailBody;
import jp.co.ixvano.carriermail.MailModel.MailLine;
import jp.co.ixvano.carriermail.MailModel.MailParameter;
import jp.co.ixvano.carriermail.ContentStore.MailboxType;
import jp.co.ixvano.carriermail.ContentStore.MessageInfo;
import jp.co.ixvano.carriermail.ContentStore.State;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Mail reference object.
 * <p>
 * Overview<br>
 * class of mailbox.
 * </p>
 */
public final class MailMessage extends ContentWriter {

    private static final boolean               debugEnabled = false;

    private static final DcmPrettyLog log
    = (DcmPrettyLog)LogFactory.getLogger(
        StringDecoder.lastIndexOf(5, ""));

    /**
     * Constructor.
     * <p>
     * Create a MailMessage object.<br>
     *
     * @param mailId
     *        mail ID = Message-ID.
     * @param storage
     *        storage object on database.
     * @param session
     *        the current Session.
     * @throws MailException10
     *         if found illegal argument.
     */
    public MailMessage(String mailId, MailStore3 storage,
                StoreSession session) throws
      MailException10 {
        if (mailId == null || storage == null || session == null) {
            throw new MailException10(
                   StringDecoder.lastIndexOf(-76, "")
                           + mailId + StringResolver.valueOf(
                           "", -68) + storage + StringResolver.valueOf(
                           "", 104) + session);
        }

        this.source = session.getStore(mailId);
        this.remoteSource = null;
        this.storage = storage;
    }

    /**
     * Constructor.
     * <p>
     * Create a MailMessage object.<br>
     *
     * @param source
     *        inner data holder that use on Load.
     * @param session
     *        the current Session.
     */
    public MailMessage(MailModel.MailMessage source, Account2 session) throws MailException10 {
        this.source = null;
        this.remoteSource = source;
        this.storage = null;
        setSession(session);
    }

    /**
     * Check the existence of the content.
     * <p>
     * Check the existence of the content.<br>
     *
     * @return true when exists.
     */
    public boolean exists() {
        boolean exists = false;

        try {
            exists = MessageFetcher.hasContent(
                    this.source);
        } catch (MailRuntimeException5 ex) { /* Ignore */
        }

        return exists;
    }

    /**
     * Check not-shown stored count.
     * <p>
     * Check not-shown stored count.<br>
     *
     * @return count.
     * @throws MigrationStopException
     *        when Migration intercepted.
     */
    public int getStoredCount() throws MigrationStopException {
        int count = 0;

        try {
            count = MessageFetcher.countUnshown(
                    AppContext.getContext(), 
                                            this.source, false);
        } catch (MailRuntimeException5 ex) { /* Ignore */
        }

        return count;
    }

    /**
     * Load contents.
     * <p>
     * Load contents.<br>
     *
     * @throws MailException10
     *         problem occured.
     * @throws IOException
     *         I/O problem occured.
     */
    public void load() throws
      MailException10,
            IOException {
        if (this.source != null) { // Mail Center
            final ContentStore m = this.source;

            setMailId(m.getStoredMailId());
            final List<String> partIdList = m.getStoredPartIds();

            if (partIdList != null) {
                this.parts = new ArrayList<ContentStore.MessageInfo>(
                        partIdList.size());
                this.partsIncomplete = addPartIds(partIdList);
            }
            else {
                this.parts = new ArrayList<ContentStore.MessageInfo>(
                        0);
                this.partsIncomplete = false;
            }

            final int flagField =
                    ColumnIds.forStore(m)
                            .getInt(ColumnIds.Column.FLAG,
                                    1);

            if (flagField == 2) {
                this.flagged = true;
            }
            else {
                this.flagged = false;
            }

            InputStream in = null;

            try {
                in = getStorage()
                        .openContent(getMailId());

                if (in != null) {
                    final int size = in.available();
                    m.readContent(in);
                    m.setContentSize(
                            size);
                }
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException ex) { /* ignore */
                    }
                }
            }

            final boolean needSetDate =
                    m.getStoredKind() == ContentStore.Kind.FULL
                            && m.getStoredHeaderDate() == null;

            m.prepare();
            setFolderPath(m.getStoredFolderPath());
            setDescription(m.getStoredDescription());

            super.headers = m.getStoredHeaders();

            this.flags =
                    m.getStoredFlags();
            this.bodyType = m.getStoredBodyType();
            this.kind = m.getStoredKind();
            this.state = m.getStoredState();
            this.length = m.getStoredLength();
            this.messageId =
                    m.getStoredMessageId();
            this.folderName = m.getStoredFolderName();
            this.text = m.getStoredText();
            this.date = m.getStoredDate();
            setTtl(m.getStoredTtl());
            setSession(m.getStoredSession());

            if (needSetDate) {
                if (this.date == null) {
                    log.warn(StringDecoder.lastIndexOf(52, ""));
                }
                setDate(this.date);
            }

            setBody(m.getStoredBody());
        }
        else if (this.remoteSource != null) { // Mail Protocol
                                                           // (POP3, IMAP4)

            this.state = ContentStore.State.DOWNLOADED;

            switch (getSession().getProtocol()) {
            case PROTOCOL_RAPID:
                this.kind =
                        ContentStore.Kind.RAPID;
                break;

            case PROTOCOL_LITE:
                this.kind =
                        ContentStore.Kind.LITE;
                break;

            case PROTOCOL_STANDARD:
                this.kind =
                        ContentStore.Kind.STANDARD;
                break;

            case PROTOCOL_FULL:
                this.kind =
                        ContentStore.Kind.FULL;
                break;

            default:
                this.kind =
                        ContentStore.Kind.DEFAULT;
                break;
            }

            if (this.kind == ContentStore.Kind.RAPID
                    || this.kind == ContentStore.Kind.LITE
                    || 
                                     this.kind == ContentStore.Kind.STANDARD) {
                this.bodyType =
                        ContentStore.MailboxType.TEXT;
            }
            else {
                this.bodyType =
                        ContentStore.MailboxType.BINARY;
            }

            MailFlag[] flags =
                    { MailFlag.UNSEEN };

            final MailLine sbjLine =
                    this.remoteSource
                    .getHeader(MailModel.LineType.SUBJECT);

            if (sbjLine != null) {
                final String value = sbjLine
                        .getValue();

                if (value != null
                    && value
                    .equals(StringDecoder.lastIndexOf(
                            -98, ""))) {
                    flags = MailFlag.append(
                            flags, MailFlag.IMPORTANT);
                }
            }

            this.flags = flags;
            this.flagged = false;

            String bodyText = null;

            final MailLine bodyLine =
                    this.remoteSource.getHeader(
                            MailModel.LineType.BODY);

            if (bodyLine != null) {
                final MailParameter param =
                        bodyLine
                                .getParameter(
                                        MailParameter.Name.CHARSET);

                if (param != null) {
                    final String charsetName =
                            param.getParameterValue();
                    Charset charset = null;

                    try {
                        charset =
                                Charset.forName(charsetName);
                    }
                    catch (final Exception ex) {
                        // fall back to the platform charset on a bad or missing name
                        charset = Charset
                                .defaultCharset();
                    }

                    bodyText =
                            new String(
                                    bodyLine.getBytes(),
                                    charset);
                }
                else {
                    bodyText =
                            new String(bodyLine
                                    .getBytes());
                }
            }

            this.text = bodyText;

            this.parts = null;
            this.partsIncomplete = false;

            this.length = -1l;
            this.messageId = null;
            this.folderName = null;
            this.date = null;

            final MailBody body =
                    this.remoteSource
                            .getBody();

            if (body != null) {
                InputStream raw = null;
                BufferedInputStream in = null;

                try {
                    raw =
                            body.openStream();
                    in =
                            new BufferedInputStream(
                                    raw, 32768);

                    setData(in);
                }
                finally {
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (final IOException ex) { /* ignore */
                        }
                    }
                    else if (raw != null) {
                        try {
                            raw.close();
                        }
                        catch (final IOException ex) { /* ignore */
                        }
                    }
                }
            }
        }
    }

    /**
     * Release the resources.
     * <p>
     * Closes the stored content unless it is closed already.<br>
     *
     * @throws MailException10
     *         if no such file exists.
     */
    @Override
    public void release() throws
      MailException10 {
        try {
            super.release();

            if (this.source != null) {
                if (this.source.isClosed()) {
                    // nothing to do
                }
                else {
                    this.source.close();
                }
            }
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }
    }

    /**
     * Get Storage Module.
     * <p>
     * Get Storage Module.<br>
     *
     * @return the storage object.
     */
    private final MailStore3 getStorage() {
        return this.storage;
    }

    /**
     * Getter of the flag information.
     * <p>
     * Getter of the flag information.<br>
     *
     * @return the flag information of this object.
     */
    @Override
    public MailFlag[] getFlags() {
        return this.flags;
    }

    /**
     * Getter of the record storage media.
     * <p>
     * Getter of the record storage media.<br>
     *
     * @return [Numeric Constants] Record storage medium
     */
    public MailboxType getBodyType() {
        return this.bodyType;
    }

    /**
     * Getter of the acquisition method information.
     * <p>
     * Getter of the acquisition method information.<br>
     *
     * @return [Numeric Constants] Acquisition method
     */
    public Kind getKind() {
        return this.kind;
    }

    /**
     * Getter of mail status.
     * <p>
     * Getter of mail status.<br>
     *
     * @return [Numeric Constants] Download status
     */
    public State getState() {
        return this.state;
    }

    /**
     * Getter of the mail size.
     * <p>
     * Getter of the mail size.<br>
     *
     * @return the mail size.
     */
    public long getLength() {
        return this.length;
    }

    /**
     * Getter of Message-ID.
     * <p>
     * Getter of Message-ID.<br>
     *
     * @return Message-ID
     */
    public String getMessageId() {
        return this.messageId;
    }

    /**
     * Getter of the Folder ID.
     * <p>
     * Getter of the Folder ID.<br>
     *
     * @return Folder ID
     */
    public String getFolderName() {
        return this.folderName;
    }

    /**
     * Getter of the body.
     * <p>
     *
     * @return the body.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Getter of the mail date.
     * <p>
     * Getter of the mail date.<br>
     *
     * @return the mail date.
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Getter of Account2.
     * <p>
     *
     * @return Account2 object.
     */
    @Override
    public Account2 getSession() {
        Account2 session = null;

        try {
            session = (Account2) super.getSession();
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }

        return session;
    }

    /**
     * Setter of the data.
     * <p>
     * Setter of the data.<br>
     *
     * @param source
     *        the data stream.
     * @throws MailException10
     *         when detect unsupported message body type.
     * @throws IOException
     *         I/O problem occured.
     */
    @Override
    public void setData(InputStream source) throws MailException10,
            IOException {
        try {
            super.setData(source);
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }
    }

    /**
     * Setter of the mail time to live in minutes.
     *
     * @param min
     *        life time of mail in minutes.
     */
    @Override
    public void setTtl(int min) {
        try {
            super.setTtl(min);
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }
    }

    /**
     * Check if there are incomplete parts.
     * <p>
     * Check if there are incomplete parts.<br>
     *
     * @return true if incomplete parts found.
     */
    public boolean isPartsIncomplete() {
        return this.partsIncomplete;
    }

    /**
     * Check if there is any part.
     * <p>
     * Check if there is any part.<br>
     *
     * @return true if there is.
     */
    public boolean hasParts() {
        boolean has = false;

        try {
            has = this.source != null && this.parts != null
                    && this.parts.size() > 0;
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }

        return has;
    }

    /**
     * Flagged check.
     * <p>
     * Flagged check.<br>
     *
     * @return true flagged.
     */
    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Apply folder to the parts attached to this message.
     * <p>
     * Apply folder to the parts attached to this message.<br>
     *
     * @param sFolder
     *        the folder name.
     * @throws MailException10
     *         when problems occured.
     */
    public void applyFolder(String sFolder) throws MailException10 {
        if (this.source == null || this.parts == null) {
            log.warn(
                    StringResolver.valueOf(
                            "", -47) + this.source
                            + StringDecoder.lastIndexOf(
                            84, "")
                            + this.parts);
            return;
        }

        final int nParts = this.parts.size();

        if (nParts <= 0) {
            log.warn(
                    StringResolver.valueOf(
                            "", -47) + this.source
                            + StringDecoder.lastIndexOf(
                            84, "")
                            + this.parts);
            return;
        }

        if (AddressNormalizer.isValid(sFolder) == false) {
            log.warn(StringResolver.valueOf("", 3)
                    + sFolder);
            sFolder = StringDecoder.lastIndexOf(4, "");
        }

        // temporary list
        final List<MessageInfo> parts =
                this.parts;

        final Iterator<MessageInfo> it = parts.iterator();
        
        final boolean multiAlternative;
        if (this.state != State.DOWNLOADED) {
            multiAlternative = true;
        }
        else {
            multiAlternative = false;
        }
        
        final List<MailPart> mparts;
        final List<MailPart> leaves;
        if (multiAlternative) {
            // LONG
            final MailPart[] tree = XmlTreeSearcher.findFirst(this);
            mparts = toPartList(tree);

            leaves = new ArrayList<MailPart>();
            collectLeaves(this, leaves, 1);
        }
        else {
            // SHORT
            final MailPart[][] trees =
                    XmlTreeSearcher.findAll(this);
            assert trees.length == 3;

            mparts = toPartList(trees[0]);

            final MailPart[] shorts = trees[2]; // alternative
            assert shorts != null;

            leaves = Arrays.asList(shorts);
        }

        attachParts(leaves, nParts, it, mparts, sFolder, multiAlternative);

        if (it.hasNext()) {
            log.warn(
                    StringDecoder.lastIndexOf(87,
                    ""));

            try {
                attachRemaining(it, sFolder);
            }
            catch (MailException10 ex) {
                log.error(
                        StringDecoder.lastIndexOf(
                                -90, ""), ex);
            }
        }
    }

    /**
     * Add parts' ID to the header.
     * <p>
     * Add parts' ID to the header.<br>
     *
     * @param partIdList
     *        the list of MMM-ID.
     * @return true if incomplete found.
     * @throws MailException10
     *         when problems occured.
     */
    private final boolean addPartIds(List<String> partIdList)
        throws MailException10 {
        boolean incomplete = false;

        if (this.source == null) {
            log.warn(StringDecoder.lastIndexOf(
                    -46, "")
                    + this.source);
            return incomplete;
        }

        if (partIdList == null) {
            return incomplete;
        }

        if (this.parts == null) {
            log.warn(StringResolver.valueOf("",
                    5) + this.parts);
            return incomplete;
        }

        for (final String mmmId : partIdList) {
            if (mmmId == null) {
                log.warn(StringResolver.valueOf(
                        "", 10) + mmmId);

                this.parts.add(null);

                if (incomplete == false) {
                    incomplete = true;
                }
            }
            else {
                final MessageInfo info =
                        this.source.findPartInfo(mmmId);

                if (info == null) {
                    log.warn(StringResolver.valueOf(
                            "", 10) + mmmId);

                    this.parts.add(null);

                    if (incomplete == false) {
                        incomplete = true;
                    }
                }
                else {
                    if (info.isAvailable() == false) {
                        this.parts.add(null);

                        if (incomplete == false) {
                            incomplete = true;
                        }
                    }
                    else {
                        this.parts.add(info);
                    }
                }
            }
        }

        return incomplete;
    }

    /**
     * Collect the leaf parts of the given MultiPart.
     *
     * @param part
     *            target part.
     * @param leaves
     *            the target list for the leaves of part.
     * @param recursion
     *            the current nesting depth.
     * @throws MailException10
     *             when problems found.
     */
    private final void collectLeaves(
            MailPart part,
            List<MailPart> leaves,
            final int recursion) throws
            MailException10 {
        try {
            if (leaves == null) {
                log.warn(StringDecoder.lastIndexOf(621,"")
                        + leaves);
                return;
            }

            if (part == null) {
                log.warn(
                        StringResolver.valueOf("", -42)
                                + part);
                return;
            }

            final Attachment2 body = part.getBody();

            final boolean isMulti =
                    body != null && body instanceof MultiPart;

            if (isMulti) {
                final MultiPart mpart = (MultiPart) body;

                final int nMPart = mpart.getCount();

                for (int i = 0; i < nMPart; i++) {
                    final MailPart child = mpart.getPart(i);

                    collectLeaves(child, leaves, recursion + 1);
                }
            }
            else if (isEmptyPart(part)) {
                leaves.add(part);
            }
        }
        catch (MailRuntimeException5 ex) { /* Ignore */
        }
    }

    /**
     * Check the given MailPart.
     *
     * @param part
     *            should be an empty leaf part.
     * @return true if part is an empty leaf part.
     */
    private static boolean isEmptyPart(final MailPart part) {
        boolean empty = false;

        if (part == null) {
            return empty;
        }

        Attachment2 body = null;

        try {
            body = part.getBody();
        }
        catch (final MailException10 ex) {
            log.error(StringResolver.valueOf("", 30),
                    ex);
            return empty;
        }

        if (body == null) {
            empty = true;
        }
        else if (body.size() <= 0L) {
            empty = true;
        }

        return empty;
    }

    /**
     * Make the list from the 1st and 2nd elements of the array.
     *
     * @param trees The parts array., with the length of 2.
     *
     * @return List of non-null elements.
     */
    private static List<MailPart> toPartList(final MailPart[] trees) {
        List<MailPart> mparts = null;

        try {
            mparts
            = new ArrayList<MailPart>(2);

            assert trees != null;
            assert trees.length >= 2;

            if (trees != null) {
                final int len; {
                    final int trlen = trees.length;
                    len = trlen <= 2 ? trlen : 2;
                }

                for (int i = 0; i < len; i++) {
                    if (trees[i] != null) {
                        mparts.add(trees[i]);
                    }
                }
            }
        }
        catch (MailRuntimeException5 ex) {
            mparts = null;
        }

        return mparts;
    }

    /**
     * Attach the extended content files to the parts tree.
     *
     * @param leaves the leaf parts
     * @param nParts the number of parts.
     * @param it the elements of parts to add.
     * @param mparts the Attachment2 tree elements.
     * @param sFolder the folder name.
     * @param rfc822 true if rfc822 format.
     */
    private final void attachParts(final List<MailPart> leaves,
            final int nParts, final Iterator<MessageInfo> it,
            final List<MailPart> mparts, String sFolder, final boolean rfc822) {
        if (leaves == null || nParts <= 0 || it == null
                || mparts == null) {
            log.warn(
                    StringDecoder.lastIndexOf(129, ""));
            return;
        }

        {
            final int nLeaves = leaves.size();

            if (nParts != nLeaves) {
                MailMessage.log.warn(StringDecoder.lastIndexOf(5, "")
                         + nParts + StringDecoder.lastIndexOf(783, "")
                         + nLeaves);
            }

            final int startPoint;
            {
                final int diff = nLeaves - nParts;
                startPoint = diff < 0 ? 0
                        : diff;
            }

            for (int i = startPoint; i < nLeaves && it.hasNext(); i++) {
                final MailPart leaf = leaves.get(i);

                if (leaf == null) {
                    MailMessage.log.warn(StringDecoder.lastIndexOf(-38, "")
                                 + leaf);
                    continue;
                }

                final boolean empty = isEmptyPart(leaf);
                if (! empty) {
                    MailMessage.log.warn(
                            StringResolver.valueOf("", 1705) + empty);
                }
                if (mparts.contains(leaf)) {
                    MailMessage.log.warn(StringResolver.valueOf("", -20));
                }

                final MessageInfo info = it.next();

                if (info == null || info.isAvailable() == false) {
                    if (rfc822) {
                        if (leaf instanceof ContentHolder) {
                            final ContentHolder listItem = (ContentHolder) leaf;
                            final MultiPart Parent = listItem.getTarget();

                            if (Parent != null) {
                                try {
                                    final boolean removed = Parent.remove(listItem);
                                    if (removed == false) {
                                        MailMessage.log.warn(StringResolver.valueOf("",
                                                54) + removed);
                                    }
                                }
                                catch (final MailException10 ex) {
                                    MailMessage.log.error(StringDecoder.lastIndexOf(6, ""),
                                            ex);
                                }
                            }
                            else {
                                // this state is PROHIBITED.
                                MailMessage.log.warn(StringResolver.valueOf("", -90)
                                        + Parent);
                            }
                        }
                        else {
                            // Attachment2 is not a part of rfc822 multipart,
                            // but this won't be occured.
                            MailMessage.log.warn(StringDecoder.lastIndexOf(3, "")
                                   + leaf);
                        }

                        continue;
                    }
                    else {
                        MailMessage.log.warn(StringDecoder.lastIndexOf(6, "")
                             + leaf);
                        continue;
                    }
                }

                try {
                    attachFile(leaf, info, sFolder);
                }
                catch (final IOException ex) {
                    MailMessage.log.error(StringResolver.valueOf("", -50),
                            ex);
                }
                catch (final MailException10 ex) {
                    MailMessage.log.error(StringDecoder.lastIndexOf(31, ""), ex);
                }
            }
        }
    }

    /**
     * Attach the content file associated with the given MessageInfo to the part
     * object.
     *
     * @param part
     *            a part.
     * @param info
     *            a MessageInfo.
     * @param sFolder the foldername.
     * @throws MailException10
     *             when problems occured.
     * @throws IOException
     *             when problems occured.
     * @throws SyncFailedException
     *             when problems occured.
     */
    private final void attachFile(final MailPart part,
            final MessageInfo info, final String sFolder)
            throws MailException10, IOException,
            SyncFailedException {
        if (part == null || info == null) {
            return;
        }

        if (this.source == null) {
            MailMessage.log.warn(StringResolver.valueOf("", 621)
                     + this.source);
            return;
        }

        final InputStream inStream =
                this.source.openPartStream(
                        info.getPartId());

        if (inStream == null) {
            return;
        }

        // get a new file path under the temporary directory
        final File tmp;
        try {                    
            tmp = File.createTempFile(
                    StringResolver.valueOf("", 627),
                    null,
                    TempDirContent.getTempDirectory());

            final FileOutputStream outStream =
                    new FileOutputStream(tmp);

            try {
                // need for rebooting
                StreamUtils2.copy(inStream, outStream);
                outStream.flush();
                outStream.getFD().sync();
            }
            finally {
                outStream.close();
            }
        }
        finally {
            inStream.close();
        }

        // create a new file content object
        final TempDirContent newContent =
                new TempDirContent();

        newContent.setFile(tmp); // new content

        final Attachment2 oldAttachment2 = 
                part.getBody(); // old Attachment2

        // set the new Attachment2 to the part
        part.setBody(newContent);

        if (oldAttachment2 != null) {
            MessageCleaner.discard(oldAttachment2);
        }

        if (part instanceof MimePart) {
            ((MimePart) part).setFolder(sFolder);
        }
        else if (part instanceof ContentWriter) {
            log.warn(StringDecoder.lastIndexOf(5, ""));
            ((ContentWriter) part).setFolderPath(sFolder);
        }

        // set MIME types
        final String curContentType =
                part.getContentType(); // Content-Type
        final String newContentType =
                info.getMimeType();

        if (curContentType == null
            || curContentType.equalsIgnoreCase(newContentType) == false) {
            log.warn(StringResolver.valueOf("",
                    -94) + curContentType
                    + StringResolver.valueOf("", 105)
                    + newContentType);
        }

        if (newContentType != null && newContentType.length() > 0) {
            if (part instanceof MimePart) {
                ((MimePart) part)
                        .setFileName(newContentType);
            }
            else if (part instanceof ContentWriter) {
                log.warn(StringResolver.valueOf("", 3));
                ((ContentWriter) part)
                        .setContentType(newContentType);
            }
        }

        part.refreshHeaders();

        final String newContentEncoding =
                info.getEncoding();

        part
                .setTransferEncoding(newContentEncoding);

        part
                .setHeader(StringResolver.valueOf("", 88),
                        StringDecoder.lastIndexOf(3, ""));
    }

    /**
     * Attach files to the multipart body.
     *
     * @param it
     *            the iterator of the each part info.
     * @param sFolder
     *            the folder name.
     * @throws MailException10
     *             when any problem occured.
     */
    private final void attachRemaining(
            Iterator<MessageInfo> it, String sFolder)
            throws MailException10 {
        if (it == null || it.hasNext() == false) {
            return;
        }

        MultiPart mbody = null;

        final Attachment2 attachment2 =
                this.getBody();
        final String type = this.getContentType();

        if (attachment2 == null || attachment2 instanceof MultiPart == false
            || StringResolver.valueOf("", 2173)
                    .equalsIgnoreCase(type)) {
            log.warn(
                    StringDecoder.lastIndexOf(115, "")
                    + type + StringDecoder.lastIndexOf(627, "")
                    + attachment2);

            // for attributes such as CID
            final String cid =
                    getContentId();
            final String href =
                    getHref();
            final String transfer_encoding =
                    getTransferEncoding();

            mbody = new MultipartBody();

            if (attachment2 != null) {
                setBody((Attachment2) null);

                final MimePart mpart =
                        new MimePart(attachment2);

                if (cid != null) {
                    removeHeader(StringResolver.valueOf(
                            "", 26));
                    mpart.setHeader(
                            StringResolver.valueOf("", 3),
                            cid);
                }

                if (href != null) {
                    removeHeader(StringResolver.valueOf("", 117));
                    mpart.setHeader(StringResolver
                            .valueOf("", 265), href);
                }

                if (transfer_encoding != null) {
                    removeHeader(StringDecoder.lastIndexOf(13, ""));
                    mpart.setHeader(StringResolver
                            .valueOf("", 5),
                            transfer_encoding);
                }

                mbody.addPart(mpart);
            }

            setBody(mbody);
            removeHeader(StringDecoder.lastIndexOf(2091, ""));
        }
        else {
            mbody = (MultiPart) attachment2;
        }

        while (it.hasNext()) {
            // for additional attachment2s
            log.warn(StringResolver
                    .valueOf("", 1925));
            final MessageInfo info = it.next();

            if (info == null || info.isAvailable() == false) {
                continue;
            }

            final MimePart mpart = new MimePart();

            try {
                attachFile(mpart, info, sFolder);
            }
            catch (final IOException ex) {
                MailMessage.log.error(StringResolver.valueOf("",
                        -105), ex);
            }
            catch (final MailException10 ex) {
                MailMessage.log.error(StringDecoder.lastIndexOf(
                        3, ""), ex);
            }

            mbody.addPart(mpart);
        }
    }

    /**
     * inner Storage module.
     */
    private final MailStore3 storage;

    /**
     * inner data holder used on Load.
     */
    private final ContentStore source;

    /**
     * inner data holder used on Load.
     */
    private final MailModel.MailMessage remoteSource;

    /**
     * List for Parts.
     */
    private List<MessageInfo> parts;

    /**
     * whether this mail part is incomplete.
     */
    private boolean partsIncomplete;

    /**
     * flag state.
     */
    private boolean flagged;

    /**
     * flags.
     */
    private MailFlag[] flags;

    /**
     * body type, TEXT or BINARY.
     */
    private MailboxType bodyType;

    /**
     * kind of operation on mail Store.
     */
    private Kind kind;

    /**
     * mail body acquisition state of a mail.
     */
    private State state;

    /**
     * data size(byte).
     */
    private long length = -1l;

    /**
     * Message-ID.
     */
    private String messageId;

    /**
     * Folder ID.
     */
    private String folderName;

    /**
     * body text.
     */
    private String text;

    /**
     * Datetime.
     */
    private Date date;
}
