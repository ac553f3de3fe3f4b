package jp.co.ixvano.carriermail;

public enum LineState {
    IDLE, COLLECTING, ACTIVE;
    public boolean canTransitionTo(jp.co.ixvano.carriermail.LineState a0) { return false; }
}
