package jp.co.ixvano.carriermail;

public class ContentStore {
    public ContentStore() {  }
    public ContentStore(jp.co.ixvano.carriermail.ContentStore.ContentType a0, jp.co.ixvano.carriermail.ContentStore.ContentKind a1, jp.co.ixvano.carriermail.MessageItem a2, jp.co.ixvano.carriermail.MailFlag[] a3, int a4) {  }
    public ContentStore(Object a0, Object a1, Object a2, jp.co.ixvano.carriermail.MailAccount a3, Object a4, Object a5) {  }
    public void load() throws MailException10 {}
    public java.util.List<java.lang.String> listIds() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo getInfo(String a0) { return null; }
    public String getDefaultKey() { return null; }
    public void setDirty(boolean a0) {}
    public Object countOf(String a0) { return null; }
    public String getLocalName() { return null; }
    public void close() throws MailException10 {}
    public java.io.InputStream openEntry(String a0) throws MailException10 { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo getMessageInfo(String a0) throws MailException10 { return null; }
    public String getStoredMailId() { return null; }
    public java.util.List<java.lang.String> getStoredPartIds() { return null; }
    public void readContent(java.io.InputStream a0) {}
    public Object setContentSize(int a0) { return null; }
    public jp.co.ixvano.carriermail.ContentStore.Kind getStoredKind() { return null; }
    public java.util.Date getStoredHeaderDate() { return null; }
    public void prepare() {}
    public String getStoredFolderPath() { return null; }
    public String getStoredDescription() { return null; }
    public jp.co.ixvano.carriermail.HeaderMap getStoredHeaders() { return null; }
    public jp.co.ixvano.carriermail.MailFlag[] getStoredFlags() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MailboxType getStoredBodyType() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.State getStoredState() { return null; }
    public long getStoredLength() { return 0; }
    public String getStoredMessageId() { return null; }
    public String getStoredFolderName() { return null; }
    public String getStoredText() { return null; }
    public java.util.Date getStoredDate() { return null; }
    public int getStoredTtl() { return 0; }
    public Object getStoredSession() { return null; }
    public jp.co.ixvano.carriermail.Attachment2 getStoredBody() { return null; }
    public boolean isClosed() { return false; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo findPartInfo(String a0) { return null; }
    public java.util.List<java.lang.String> getAttachmentIds() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo getAttachmentInfo(String a0) { return null; }
    public Object setFolder(jp.co.ixvano.carriermail.MailFolder a0) { return null; }
    public jp.co.ixvano.carriermail.Account2 getFolder() { return null; }
    public boolean markRead(jp.co.ixvano.carriermail.LabeledHolder a0, jp.co.ixvano.carriermail.CodedHolder a1) { return false; }
    public void release() {}
    public Object checkAvailable() throws jp.co.ixvano.carriermail.MailException10 { return null; }
    public jp.co.ixvano.carriermail.Account2 getAccount() { return null; }
    public String getMessageId() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo getPart(String a0) throws MailException10 { return null; }
    public java.util.List<java.lang.String> getPartIds() { return null; }
    public jp.co.ixvano.carriermail.ContentStore.MessageInfo getPartInfo(String a0) { return null; }
    public java.io.InputStream openPart(String a0) throws MailException10 { return null; }
    public String getUrl() { return null; }
    public Object getCarrierInfo() { return null; }
    public String getBody() { return null; }
    public android.content.Context getContext() { return null; }
    public Object getId() { return null; }
    public jp.co.ixvano.carriermail.Attachment2 getAttachment() { return null; }
    public Object setAttachment(Object a0) { return null; }
    public String getUid() { return null; }
    public void open() {}
    public String getContentText() { return null; }
    public Object setFlag(jp.co.ixvano.carriermail.MailFlag a0, boolean a1, Object a2) { return null; }
    public int getState() { return 0; }
    public void setContent(jp.co.ixvano.carriermail.MailContent a0) {}
    public boolean hasFlag(Object a0) { return false; }
    public jp.co.ixvano.carriermail.ContentStore.DownloadHandle downloadBody(jp.co.ixvano.carriermail.ContentStore.BodyListener a0) throws MailException10 { return null; }
    public boolean hasFlag(boolean a0) { return false; }
    public jp.co.ixvano.carriermail.ContentStore.DownloadHandle downloadPart(String a0, jp.co.ixvano.carriermail.ContentStore.PartListener a1) throws MailException10 { return null; }
    public java.io.InputStream openPartStream(Object a0) { return null; }
    public jp.co.ixvano.carriermail.Address[] getAddresses(Object a0) { return null; }
    public jp.co.ixvano.carriermail.Address[] getAddresses() { return null; }
    public MailFlag[] getFlags() { return null; }
    public static class AccountType {
    }
    public static interface BodyListener {
        void onBodyDownloaded(ContentStore store, jp.co.ixvano.carriermail.conn.task.MailBodyDownloadTask.Status result, String messageId);
    }
    public static enum ContentKind {
        PLAIN;
    }
    public static enum ContentType {
        TEXT, IMAGE, AUDIO, VIDEO, OTHER;
    }
    public static class DownloadHandle {
        public void cancel() {}
    }
    public static enum FolderKind {
        ALTERNATE, DEFAULT;
    }
    public static enum FolderState {
        INITIALIZED;
    }
    public static enum Kind {
        FULL, RAPID, LITE, STANDARD, DEFAULT, FIRST, SECOND, THIRD, FOURTH, FIFTH;
    }
    public static enum MailboxType {
        TEXT, BINARY, STANDARD;
    }
    public static class MessageInfo {
        public boolean isComplete() { return false; }
        public String getEncoding() { return null; }
        public String getDigest() { return null; }
        public long getSize() { return 0; }
        public String getPath() { return null; }
        public String getUrl() { return null; }
        public boolean hasContent() { return false; }
        public String getContentType() { return null; }
        public boolean isAvailable() { return false; }
        public Object getPartId() { return null; }
        public String getMimeType() { return null; }
        public boolean isPending() { return false; }
        public boolean isDownloaded() { return false; }
        public String getId() { return null; }
        public String getFileName() { return null; }
    }
    public static interface PartListener {
        void onProgress(int progress, int outOf);
        void onPartDownloaded(ContentStore store, String partId, jp.co.ixvano.carriermail.conn.task.MailBodyDownloadTask.Status reason, String path);
    }
    public static enum State {
        DOWNLOADED, INITIAL;
    }
}
