/*
 * Unchecked exception declaring nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class RenderException extends RuntimeException {}
