package jp.co.ixvano.carriermail;

public class MailException11 extends RuntimeException {
    public MailException11() { super(); }
    public MailException11(String message) { super(message); }
    public MailException11(IllegalArgumentException a0) { super(a0); }
    public MailException11(IllegalStateException a0) { super(a0); }
    public MailException11(java.io.IOException a0) { super(a0); }
    public MailException11(java.io.FileNotFoundException a0) { super(a0); }
    public MailException11(Exception a0) { super(a0); }
    public MailException11(String message, Throwable cause) { super(message, cause); }
    public MailException11(OutOfMemoryError a0) { super(a0); }
    public MailException11(jp.co.ixvano.carriermail.MailException10 a0) { super(a0); }
    public MailException11(Throwable cause) { super(cause); }
    public MailException11(String a0, java.io.UnsupportedEncodingException a1) { super(a0, a1); }
    public MailException11(java.io.UnsupportedEncodingException a0) { super(a0); }
    public MailException11(java.io.NotSerializableException a0) { super(a0); }
    public MailException11(ClassNotFoundException a0) { super(a0); }
}
