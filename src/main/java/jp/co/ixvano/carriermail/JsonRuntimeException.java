/*
 * Unchecked exception that JsonArray methods catch, returning default results instead.
 */
package jp.co.ixvano.carriermail;

public class JsonRuntimeException extends RuntimeException 
{
}
