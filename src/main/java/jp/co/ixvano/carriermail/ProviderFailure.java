package jp.co.ixvano.carriermail;

public class ProviderFailure extends RuntimeException {
    public ProviderFailure() { super(); }
}
