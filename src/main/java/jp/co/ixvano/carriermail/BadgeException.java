/*
 * Unchecked exception with no message or fields, extending RuntimeException.
 */
package jp.co.ixvano.carriermail;

/**
 * BadgeTextHelper catches it around its badge text updates.
 */
public class BadgeException extends RuntimeException {}
