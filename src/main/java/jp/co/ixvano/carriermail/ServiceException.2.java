package jp.co.ixvano.carriermail;

public class ServiceException extends RuntimeException {
}
