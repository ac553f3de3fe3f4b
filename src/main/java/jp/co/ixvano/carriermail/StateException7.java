package jp.co.ixvano.carriermail;

public class StateException7 extends RuntimeException {
}
