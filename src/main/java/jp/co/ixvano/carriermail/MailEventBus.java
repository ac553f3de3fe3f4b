package jp.co.ixvano.carriermail;

public class MailEventBus {
    public static jp.co.ixvano.carriermail.MailEventBus getInstance() { return null; }
    public void registerListener(Object a0) {}
}
