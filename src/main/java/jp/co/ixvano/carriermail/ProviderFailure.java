package jp.co.ixvano.carriermail;

public class ProviderFailure extends Exception {
    public ProviderFailure() { super(); }
}
