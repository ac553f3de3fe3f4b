package jp.co.ixvano.carriermail;

public class AuthException3 extends RuntimeException {
    public AuthException3() { super(); }
    public AuthException3(String message) { super(message); }
}
