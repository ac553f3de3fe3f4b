package jp.co.ixvano.carriermail;

/**
 * 保持用フラグメントの処理中に発生する実行時例外
 */
public class FragmentException3 extends RuntimeException {
  
}
