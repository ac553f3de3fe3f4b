package jp.co.ixvano.carriermail;

public interface Cancellable {
}
