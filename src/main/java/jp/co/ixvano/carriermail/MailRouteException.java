/*
 * Unchecked exception without data; RouteCache catches it around each map operation.
 */
package jp.co.ixvano.carriermail;

public class MailRouteException extends RuntimeException {}
