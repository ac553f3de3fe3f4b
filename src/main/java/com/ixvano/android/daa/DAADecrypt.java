/*
 * Writes and loads a native library for the package derived from mPath, then calls a native
 * routine through it. makeCryption runs only when both createLibrary and loadLibrary return 0, and
 * it receives the permission bits that createLibrary collected in mDaaFlag. The method returns 1
 * unless that native call runs.
 */
package com.ixvano.android.daa;

public final class DAADecrypt {

    public static int cryption(String mPath, String mCryptedKey, String[] mKeyData) {
        int mResult = 1;
        int mResult_function = 1;

        // ライブラリパスの作成
        String mPackageName = DAADecryptCommon.createPackageName(mPath);
        if (mPackageName != null) {
            // ライブラリの作成
            mResult = DAADecryptCommon.createLibrary(mPackageName);
            if (mResult == 0) {
                // ライブラリの読み込み
                mResult = DAADecryptCommon.loadLibrary(mPackageName);
                if (mResult == 0) {
                    mResult_function = makeCryption(
                            mPath, mCryptedKey, mKeyData, DAADecryptCommon.mDaaFlag);
                    // Resetting on every path past package creation stops the bits recorded for
                    // this call from leaking into the next one.
                    DAADecryptCommon.mDaaFlag = DAADecryptCommon.PERMISSION_NOCHANGE;
                } else {
                    DAADecryptCommon.mDaaFlag = DAADecryptCommon.PERMISSION_NOCHANGE;
                }
            } else {
                DAADecryptCommon.mDaaFlag = DAADecryptCommon.PERMISSION_NOCHANGE;
            }
        }

        // Only the native result is returned; failures from the creation and loading steps are not
        // passed on, and all of them show as 1.
        return mResult_function;
    }

    /**
     * Bound from the library that loadLibrary passes to System.load; calling it before that load
     * succeeds throws UnsatisfiedLinkError.
     */
    private static native int makeCryption(String mPath, String mCryptedKey, String[] mKeyData,
            int mDaaFlag);
}
