package jp.co.ixvano.carriermail;

public class EventHub {
    public static jp.co.ixvano.carriermail.EventHub getInstance() { return null; }
    public Object registerListener(Object a0) { return null; }
    public Object unregisterListener(Object a0) { return null; }
    public Object getNetwork() { return null; }
    public String getAddress() { return null; }
}
