package jp.co.ixvano.carriermail;

/**
 * テーマ適用（スキン適用）に関する例外
 */

public class ThemeException extends RuntimeException {

}
