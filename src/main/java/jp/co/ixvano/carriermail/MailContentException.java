package jp.co.ixvano.carriermail;

// Javaでは未チェック例外と呼ばれるものにあたるらしい。
public class MailContentException extends RuntimeException {
}
