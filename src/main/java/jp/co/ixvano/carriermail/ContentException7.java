/*
 * A RuntimeException subclass with no members, so it carries no message of its own.
 */
package jp.co.ixvano.carriermail;

public class ContentException7 extends RuntimeException {}
