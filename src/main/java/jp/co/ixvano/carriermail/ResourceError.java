package jp.co.ixvano.carriermail;

public class ResourceError extends RuntimeException {
    public ResourceError() { super(); }
}
