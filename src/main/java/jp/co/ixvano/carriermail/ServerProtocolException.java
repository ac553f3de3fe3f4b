package jp.co.ixvano.carriermail;

public class ServerProtocolException extends RuntimeException {
}
