package jp.co.ixvano.carriermail;

public class EncodingException3 extends RuntimeException {

}
