package jp.co.ixvano.carriermail;

/** {@link DownloadTask} の処理で捕捉される例外。 */
public class DownloadException extends RuntimeException {

}
