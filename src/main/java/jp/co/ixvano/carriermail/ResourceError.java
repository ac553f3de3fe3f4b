package jp.co.ixvano.carriermail;

public class ResourceError extends Exception {
    public ResourceError() { super(); }
}
