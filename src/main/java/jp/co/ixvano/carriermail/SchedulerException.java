/*
 * Unchecked exception with no members, caught in TaskScheduler's schedule method.
 */
package jp.co.ixvano.carriermail;

public class SchedulerException extends RuntimeException {}
