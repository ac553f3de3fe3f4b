package jp.co.ixvano.carriermail;

public class LineException extends RuntimeException {
    public LineException() { super(); }
}
