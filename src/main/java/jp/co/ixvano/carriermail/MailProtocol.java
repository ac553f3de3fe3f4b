package jp.co.ixvano.carriermail;

public class MailProtocol {
    public static enum LineType {
        SUBJECT, BODY;
    }
    public static class MailMessage {
        public void getMailBody() {}
        public void getLine(Object a0) {}
    }
}
