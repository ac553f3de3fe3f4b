package jp.co.ixvano.carriermail;

public class ValueRange {
    public boolean getFirst() { return false; }
    public boolean getSecond() { return false; }
    public boolean getThird() { return false; }
    public boolean getFourth() { return false; }
    public boolean getFifth() { return false; }
    public boolean getSixth() { return false; }
}
