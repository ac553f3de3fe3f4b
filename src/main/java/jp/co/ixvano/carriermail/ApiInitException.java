package jp.co.ixvano.carriermail;

public class ApiInitException extends RuntimeException {
}
