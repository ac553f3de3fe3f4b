package jp.co.ixvano.carriermail;

/**
 * ライフサイクルイベント待機例外。
 */
public class LifecycleException extends RuntimeException {
}
