package com.ixvano.android.daa;

/**
 * Stand-in for the carrier's native decryption library (the app-authentication check that DAADecrypt loads).
 * The library's binary is not available, so this holds none: the library that DAADecryptCommon writes is empty,
 * loading it fails, and DAADecrypt.cryption refuses (returns 1), as the check does when the library is missing.
 */
final class DAAResource0 {
    static final int[] LIBRARY_BINARY_0 = new int[0];

    private DAAResource0() {
    }
}
