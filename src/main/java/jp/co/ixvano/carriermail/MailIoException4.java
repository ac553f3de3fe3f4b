package jp.co.ixvano.carriermail;

public class MailIoException4 extends RuntimeException {

	public MailIoException4() {
	}

}
