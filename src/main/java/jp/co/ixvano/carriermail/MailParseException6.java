package jp.co.ixvano.carriermail;

public class MailParseException6 extends RuntimeException {

	public MailParseException6() {
	}

}
