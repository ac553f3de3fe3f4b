/*
 * Unchecked exception that adds no fields or constructors beyond the default.
 */
package jp.co.ixvano.carriermail;

public class ResourceStateException
  extends RuntimeException
{
}
