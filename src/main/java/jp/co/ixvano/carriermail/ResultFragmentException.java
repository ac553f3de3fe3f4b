package jp.co.ixvano.carriermail;

/** Thrown inside a result fragment's callbacks (unchecked: the callbacks catch it where nothing declares it). */
public class ResultFragmentException extends RuntimeException {
}
