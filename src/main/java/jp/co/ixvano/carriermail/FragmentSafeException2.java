package jp.co.ixvano.carriermail;

/**
 * Unchecked exception type without its own members, caught by FixedEditFragment's callbacks.
 */
public class FragmentSafeException2 extends RuntimeException {
}
