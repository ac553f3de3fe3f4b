package jp.co.ixvano.carriermail;

public enum State {
    DOWNLOADED;
}
