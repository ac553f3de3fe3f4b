package jp.co.ixvano.carriermail;

public class EventHub {
    private static EventHub instance;
    public static jp.co.ixvano.carriermail.EventHub getInstance() { if (instance == null) instance = new EventHub(); return instance; }
    public Object registerListener(Object a0) { return null; }
    public Object unregisterListener(Object a0) { return null; }
    public ChannelManager getNetwork() { return ChannelManager.getInstance(); }
    public String getAddress() { return null; }
}
