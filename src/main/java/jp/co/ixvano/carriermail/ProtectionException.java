package jp.co.ixvano.carriermail;

/** Unchecked: the screens catch it around their steps where nothing declares it. */
public class ProtectionException extends RuntimeException {
}
