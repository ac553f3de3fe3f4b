package jp.co.ixvano.carriermail;

public class MailResponse {
    public static class ResponseHolder {
    }
}
