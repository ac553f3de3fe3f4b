/*
 * Holds integer constants only: three small groups of flag values nested as inner classes, and a
 * flat range of result codes from -14 to 3.
 */
package jp.co.ixvano.carriermail;

public class MailResultCodes {
	public class KindFlags {
		public static final int KIND_FIRST = 0;
		public static final int KIND_SECOND = 1;
		public static final int KIND_THIRD = 2;
	}
	public class ModeFlags {
		public static final int MODE_FIRST = 0;
		public static final int MODE_SECOND = 1;
	}
	public class StateFlags {
		public static final int STATE_CLEAR = 0;
		public static final int STATE_SET = 1;
	}
	/**
	 * CODE_FAILURE and CODE_NEG1 share the value -1, so a received -1 cannot be told apart by
	 * name.
	 */
	public static final int CODE_FAILURE = -1;
	public static final int CODE_NEG1 = -1;
	public static final int CODE_NEG2 = -2;
	public static final int CODE_NEG3 = -3;
	public static final int CODE_NEG4 = -4;
	public static final int CODE_NEG5 = -5;
	public static final int CODE_NEG6 = -6;
	public static final int CODE_NEG7 = -7;
	public static final int CODE_NEG8 = -8;
	public static final int CODE_NEG9 = -9;
	public static final int CODE_NEG10 = -10;
	public static final int CODE_NEG11 = -11;

	public static final int CODE_NEG12 = -12;

	public static final int CODE_NEG13 = -13;

	public static final int CODE_NEG14 = -14;

	/**
	 * Same value as CODE_0, so a zero result matches both names.
	 */
	public static final int CODE_SUCCESS = 0;

	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
}
