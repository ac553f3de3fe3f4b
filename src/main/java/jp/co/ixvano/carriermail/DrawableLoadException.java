/*
 * Unchecked exception with no fields, caught by ResourceFlashSpan.setDefaultDrawable.
 */
package jp.co.ixvano.carriermail;

public class DrawableLoadException extends RuntimeException {
}
