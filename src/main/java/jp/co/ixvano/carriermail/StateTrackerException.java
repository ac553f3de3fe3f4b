package jp.co.ixvano.carriermail;

/*
 * Runtime exception caught internally by StateTracker.
 */
public class StateTrackerException extends RuntimeException {
}
