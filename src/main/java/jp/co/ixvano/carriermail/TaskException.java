package jp.co.ixvano.carriermail;

/** {@link ProgressTaskHolder} の処理で捕捉される例外。 */
public class TaskException extends RuntimeException {

}
