package jp.co.ixvano.carriermail;

public interface MailListener3 {
}
