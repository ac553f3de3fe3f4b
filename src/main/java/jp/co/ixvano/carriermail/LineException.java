package jp.co.ixvano.carriermail;

public class LineException extends Exception {
    public LineException() { super(); }
}
