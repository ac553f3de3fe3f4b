/*
 * Unchecked exception holding no state beyond the implicit no-argument constructor.
 */
package jp.co.ixvano.carriermail;

public class RenderException2 extends RuntimeException {
}
