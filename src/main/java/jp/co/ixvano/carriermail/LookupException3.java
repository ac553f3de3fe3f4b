package jp.co.ixvano.carriermail;

public class LookupException3 extends RuntimeException {
}
