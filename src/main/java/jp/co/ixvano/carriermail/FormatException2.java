package jp.co.ixvano.carriermail;

public class FormatException2 extends RuntimeException {
}
