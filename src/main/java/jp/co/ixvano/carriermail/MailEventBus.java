package jp.co.ixvano.carriermail;

public class MailEventBus {
    private static MailEventBus instance;
    public static jp.co.ixvano.carriermail.MailEventBus getInstance() { if (instance == null) instance = new MailEventBus(); return instance; }
    public void registerListener(Object a0) {}
}
