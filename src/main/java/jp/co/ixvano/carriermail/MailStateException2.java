package jp.co.ixvano.carriermail;

// Javaでは未チェック例外と呼ばれるものにあたるらしい。
public class MailStateException2 extends RuntimeException {
}
