package jp.co.ixvano.carriermail;

public class StyleException2 extends RuntimeException {

}
