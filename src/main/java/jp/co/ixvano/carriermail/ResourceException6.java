package jp.co.ixvano.carriermail;

public class ResourceException6 extends RuntimeException {
}
