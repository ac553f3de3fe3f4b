/*
 * RuntimeException subclass declaring no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class SyncException5 extends RuntimeException {}
