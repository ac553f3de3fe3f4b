/*
 * Unchecked exception; HtmlRenderer.fromHtml catches it and returns null.
 */
package jp.co.ixvano.carriermail;

public class TagParseException extends RuntimeException {
}
