/*
 * Unchecked exception with no members; many XmlTreeSearcher lookups catch and swallow it.
 */
package jp.co.ixvano.carriermail;

public class ContentException8 extends RuntimeException   {
}
