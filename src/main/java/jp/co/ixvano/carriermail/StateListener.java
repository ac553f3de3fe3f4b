package jp.co.ixvano.carriermail;

public interface StateListener {
    void onClear();
}
