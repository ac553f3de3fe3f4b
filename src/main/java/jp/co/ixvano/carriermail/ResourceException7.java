package jp.co.ixvano.carriermail;

public class ResourceException7 extends RuntimeException {
}
