package jp.co.ixvano.carriermail;

public class MailNotifier {
}
