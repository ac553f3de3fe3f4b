package jp.co.ixvano.carriermail;

/**
 * リソース例外。
 */
public class ResourceException9 extends RuntimeException {
}
