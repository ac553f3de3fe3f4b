package jp.co.ixvano.carriermail;

public interface ResultCallback2 {
}
