/*
 * Unchecked exception with no members, caught around field writes in the text watcher.
 */
package jp.co.ixvano.carriermail;

public class RenderException3 extends RuntimeException {
}
