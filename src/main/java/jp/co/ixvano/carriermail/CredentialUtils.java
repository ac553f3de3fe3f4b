/*
 * Static helpers for reading a credential from remote services and for checking a password's
 * format. readCredential queries a string service, decrypts the answer with DAADecrypt, and
 * returns the plaintext or null. queryCount wraps a count query and turns a remote, security or
 * runtime exception into 0. isValidPassword checks the length and the allowed characters.
 */
package jp.co.ixvano.carriermail;

import android.os.RemoteException;

import com.ixvano.android.daa.DAADecrypt;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class CredentialUtils {
	
	private static final DcmPrettyLog LOG;
	private static final boolean DEBUG = false;
	
	static {
		String name = "";
		LOG = LogFactory.getLogger(StringResolver.valueOf(name, 47));
	}
	
	private CredentialUtils() {
		// do nothing
	}
	
	public static String readCredential(IStringPairService stringService) {
		
		String result = null;
		
		/*
		 * 認証情報文字列の取得
		 */
		String credential = null;
		// A RemoteException leaves credential null, so the method returns null without trying to
		// decrypt.
		try {
			credential = stringService.query(StringDecoder.lastIndexOf(1767, ""), StringDecoder.lastIndexOf(86, ""));
		} catch (RemoteException e) {
			// do nothing
		}
		
		if (credential != null) {
			
			/*
			 * 取得した暗号化文字列の復号
			 */
			String[] decrypted = new String[] {""};
			// The decrypted text comes back through the one-element array; it is returned only
			// when cryption's return code is -1, and otherwise the method returns null.
			int retcode = DAADecrypt.cryption(StringDecoder.lastIndexOf(33, ""), credential, decrypted);
			if (retcode == -1) {
				result = decrypted[0];
			}
		}
		
		return result;
	}
	
	/**
	 * カウント値のクエリ
	 * 
	 * @param iCountService クエリ先サービス
	 * @return 取得した値, 例外発生時は 0
	 */
	public static int queryCount(ICountService iCountService) {
		
		// Starts at 0, so any caught exception returns 0, which AsyncRequest treats as no
		// credential because it requires -1.
		int count = 0;
		try {
			count = iCountService.count(StringResolver.valueOf("", 5));
		} catch (RemoteException e) {
			LOG.warn(StringResolver.valueOf("", 4), e);
		} catch (SecurityException e) {
			LOG.error(StringDecoder.lastIndexOf(4, ""), e);
		} catch (RuntimeException e) {
			LOG.error(StringResolver.valueOf("", -73), e);
		}
		
		return count;
	}
	
	public static boolean isValidPassword(String string) {
		if (string == null) {
			return false;
		} else {
			int length = string.length();
			// Length must be 8 to 20 inclusive: a 7-character string returns false here, while a
			// 20-character one goes on to the character check.
			if (length < 8
					|| length > 20) {
				return false;
			}
			for (int i = 0; i < length; i++) {
				char c = string.charAt(i);
				// Each character must be an ASCII letter, a digit or one of the listed symbols;
				// "abc 1234" returns false at the space, while "abc-1234" passes.
				if (!(c >= 'a' && c <= 'z'
						|| c >= 'A' && c <= 'Z'
						|| c >= '0' && c <= '9'
						|| (c == '#' || c == '$' || c == '%'
						|| c == '(' || c == ')' || c == '*' || c == '+'
						|| c == '-' || c == '.' || c == '/' || c == ':'
						|| c == ';' || c == '?' || c == '@' || c == '['
						|| c == ']' || c == '_' || c == '{' || c == '}' || c == '~'))) {
					return false;
				}
			}
		}
		return true;
	}
}
