/*
 * Unchecked exception type adding no fields, messages or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class SettingsSafeException extends RuntimeException {}
