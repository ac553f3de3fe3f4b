package jp.co.ixvano.carriermail;

public class ValueRange {
    public int getFirst() { return 0; }
    public int getSecond() { return 0; }
    public int getThird() { return 0; }
    public int getFourth() { return 0; }
    public int getFifth() { return 0; }
    public int getSixth() { return 0; }
}
