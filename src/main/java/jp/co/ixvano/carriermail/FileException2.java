package jp.co.ixvano.carriermail;

/**
 * ファイル操作用タスクの処理中に発生する実行時例外
 */
public class FileException2 extends RuntimeException {

}
