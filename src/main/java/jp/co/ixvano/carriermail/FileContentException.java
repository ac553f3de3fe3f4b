package jp.co.ixvano.carriermail;

/**
 * TempDirContent内部で捕捉される実行時例外。
 */
public class FileContentException extends RuntimeException {
}
