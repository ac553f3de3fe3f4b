package jp.co.ixvano.carriermail;

public class MailException10 extends Exception {
    public MailException10() { super(); }
    public MailException10(String message) { super(message); }
    public MailException10(String a0, Exception a1) { super(a0, a1); }
    public MailException10(String a0, java.io.IOException a1) { super(a0, a1); }
    public int getErrorCode() { return 0; }
    public int getErrorType() { return 0; }
}
