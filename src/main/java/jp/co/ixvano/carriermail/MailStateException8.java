package jp.co.ixvano.carriermail;

public class MailStateException8 extends RuntimeException {

	public MailStateException8() {
	}

	/** True when {@code value} is set (not empty) and is not {@code invalid}. */
	public static boolean isValid(String value, String invalid) {
		return value != null && value.length() > 0 && !value.equals(invalid);
	}

}
