package jp.co.ixvano.carriermail;

public class MailInfo {
    private long id;
    private long folderId;
    private long type;
    private String subject;
    private long date;
    private String mainAddress;
    private String mainNickname;
    private String bodyText;
    private String stateFlag;
    private long size;
    private long attachType;
    private long uid;

    private MailInfo() {
    }

    public MailInfo(long id, long folderId, long type, String subject, long date, String mainAddress, String mainNickname, String bodyText, String stateFlag, long size, long attachType, long uid) {
        this.id = id;
        this.folderId = folderId;
        this.type = type;
        this.subject = subject;
        this.date = date;
        this.mainAddress = mainAddress;
        this.mainNickname = mainNickname;
        this.bodyText = bodyText;
        this.stateFlag = stateFlag;
        this.size = size;
        this.attachType = attachType;
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public String getMainAddress() {
        return mainAddress;
    }

    public String getMainNickname() {
        return mainNickname;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getStateFlag() {
        return stateFlag;
    }

    public long getSize() {
        return size;
    }

    public long getAttachType() {
        return attachType;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public String toString() {
        String s = null;
        try {
            Object[] param;
            param = new Object[]{id, folderId, type, subject, date, mainAddress, mainNickname, bodyText, stateFlag, size, attachType, uid};
            s = String.format(StringResolver.valueOf("", 2583), param);
        } catch (LookupException3 e) {
        }
        return s;
    }
}
