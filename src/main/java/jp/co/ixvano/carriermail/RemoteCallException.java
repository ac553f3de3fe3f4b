package jp.co.ixvano.carriermail;

/**
 * リモートコールエラー例外。
 */
public class RemoteCallException extends RuntimeException {
}
