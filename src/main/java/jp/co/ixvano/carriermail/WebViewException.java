package jp.co.ixvano.carriermail;

public class WebViewException extends RuntimeException {
}
