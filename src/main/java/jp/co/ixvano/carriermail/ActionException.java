package jp.co.ixvano.carriermail;

public class ActionException extends RuntimeException {
}
