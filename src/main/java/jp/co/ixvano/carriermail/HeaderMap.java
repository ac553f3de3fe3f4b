package jp.co.ixvano.carriermail;

public class HeaderMap {
    public String getValue(String a0) { return null; }
    public Object setValue(String a0, String a1) { return null; }
    public Object addValue(String a0, String a1) { return null; }
    public String[] getValues(String a0) { return null; }
    public Object removeValue(String a0) { return null; }
    public Object writeTo(java.io.OutputStream a0, String a1, String a2) { return null; }
    public String getHeader(String a0) { return null; }
    public Object addHeader(String a0, String a1) { return null; }
    public String get(String a0) { return null; }
    public int size() { return 0; }
    public Object get(int a0) { return null; }
}
