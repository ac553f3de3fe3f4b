package jp.co.ixvano.carriermail.service.api;

public class QueryVersion2Api {
    public String name() { return null; }
    public static jp.co.ixvano.carriermail.service.api.QueryVersion2Api[] values() { return null; }
    public String getUri() { return null; }
    public Object getApiNum() { return null; }
}
