package jp.co.ixvano.carriermail;

/** {@link DownloadTask} の進捗通知で捕捉される例外。 */
public class ProgressException extends RuntimeException {

}
