/*
 * Unchecked exception that ThemePreviewFragment's lifecycle and handler methods catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class ThemePreviewException extends RuntimeException {
    
}
