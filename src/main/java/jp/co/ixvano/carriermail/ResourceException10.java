package jp.co.ixvano.carriermail;

public class ResourceException10 extends RuntimeException {

}
