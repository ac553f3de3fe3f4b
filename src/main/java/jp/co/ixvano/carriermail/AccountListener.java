package jp.co.ixvano.carriermail;

public interface AccountListener {
}
