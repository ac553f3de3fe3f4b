package jp.co.ixvano.carriermail;

public class ServiceException5 extends RuntimeException {

}
