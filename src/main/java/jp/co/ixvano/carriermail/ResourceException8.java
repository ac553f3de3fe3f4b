package jp.co.ixvano.carriermail;

public class ResourceException8 extends RuntimeException {

}
