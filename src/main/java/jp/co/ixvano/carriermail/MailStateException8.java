package jp.co.ixvano.carriermail;

public class MailStateException8 extends RuntimeException {

	public MailStateException8() {
	}

}
