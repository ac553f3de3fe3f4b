package jp.co.ixvano.carriermail;

/** Thrown when an activity action cannot be carried out (unchecked, as the callers catch it where nothing declares it). */
public class ActivityActionException extends RuntimeException {
}
