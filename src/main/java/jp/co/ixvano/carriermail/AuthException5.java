package jp.co.ixvano.carriermail;

public class AuthException5 extends RuntimeException {
}
