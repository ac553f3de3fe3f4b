/*
 * Unchecked exception that TimeoutTimer.cancel catches and ignores.
 */
package jp.co.ixvano.carriermail;

public class TimerException extends RuntimeException{
}
