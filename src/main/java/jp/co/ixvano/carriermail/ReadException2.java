package jp.co.ixvano.carriermail;

public class ReadException2 extends RuntimeException {

}
