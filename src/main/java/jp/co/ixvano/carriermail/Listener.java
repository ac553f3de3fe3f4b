package jp.co.ixvano.carriermail;

public interface Listener {
}
