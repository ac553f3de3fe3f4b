/*
 * Writes a byte array from DAAResource0 to a file in the app's data directory and loads it as a
 * native library. createLibrary makes sure the directory exists and deletes older files that match
 * the name prefix and suffix. It keeps the current file if checkBinary finds it identical byte for
 * byte, and otherwise writes the bytes out again. Along the way it ORs bits into mDaaFlag for what
 * it created, and DAADecrypt passes those bits to native code. Every helper returns 0 for success
 * and 1 for failure.
 */
package com.ixvano.android.daa;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DAADecryptCommon {
    // 共通の文字列
    static final String LIBRARY_DAAINCLUDE_PATH_FRONT = "/data/data/";
    static final String LIBRARY_DAAINCLUDE_PATH_BACK = "";
    static final String LIBRARY_DAAINCLUDE_NAME = "";
    static final String LIBRARY_FIRST_NAME = "";
    static final String LIBRARY_SECOND_NAME = "";
    static final String LIBRARY_NEW_VERSION = "";

    static final int HOLD_LIBRARY = 0;
    static final int NOT_HOLD_LIBRARY = 1;
    static final int RESULT_FIRST_USER = 1;
    static final int RESULT_NG = 1;
    static final int RESULT_OK = 0;

    // アクセス権(パーミッション)に関する設定のための定数
    static final int PERMISSION_NOCHANGE = 0x0;   // 設定変更なし
    static final int LIBRARY_CREATE_FLAG_OFF = 0x0;   // ライブラリ作成しない
    static final int LIBRARY_CREATE_FLAG_ON = 0x1;    // ライブラリ作成する
    static final int PERMISSION_CHANGE_LIB_DAA_DIRECTORY = 0x1;   // ライブラリディレクトリ設定を変更する
    static final int PERMISSION_CHANGE_LIBRARY = 0x2;     // ライブラリ設定を変更する

    /**
     * Bitmask built from the PERMISSION_CHANGE_* bits: 0x1 when the directory was created, 0x2
     * when the library file was created. The caller clears it.
     */
    public static int mDaaFlag = PERMISSION_NOCHANGE;

    /**
     * Busy marker: set at entry and cleared on every exit path, so a call that arrives while it is
     * set returns 1 at once.
     */
    private static int mDaaLibraryFlag = 0;

    /**
     * ライブラリを作成する.
     * 
     * @param mPackageName
     * @return ライブラリ作成結果
     */
    static int createLibrary(String mPackageName) {
        // Also serves as the create flag: it becomes LIBRARY_CREATE_FLAG_OFF (0) only when an
        // existing library passes checkBinary, and that skips the write below.
        int mResult = 1;
        int mResult_check = 1;

        if (mPackageName == null) {
            return mResult;
        }

        if (mDaaLibraryFlag != 0) {
            return mResult;
        }

        mDaaLibraryFlag = 1;

        // ライブラリディレクトリの作成
        try {
            String[] mDirectoryList;
            File mLibraryDirectory = new File(LIBRARY_DAAINCLUDE_PATH_FRONT
                    + mPackageName + LIBRARY_DAAINCLUDE_PATH_BACK);
            boolean mResult_function = false;
            if (mLibraryDirectory.exists()) {
                mDirectoryList = mLibraryDirectory.list();
                for (String mFileName : mDirectoryList) {
                    boolean mResultStarts = mFileName.startsWith(
                            LIBRARY_FIRST_NAME);
                    boolean mResultEnds = mFileName.endsWith(
                            LIBRARY_SECOND_NAME);
                    // The exact target name is tested first, so the current library is checked
                    // before the prefix/suffix rule, which would otherwise delete it.
                    if (mFileName.equals(LIBRARY_NEW_VERSION)) {
                        if (checkBinary(mPackageName) == 0) {
                            mResult = LIBRARY_CREATE_FLAG_OFF;
                        } else {
                            File mLibraryBroken = new File(
                                    LIBRARY_DAAINCLUDE_PATH_FRONT
                                    + mPackageName + LIBRARY_DAAINCLUDE_PATH_BACK
                                    + mFileName);
                            // A file that fails verification is deleted so that createNewFile
                            // below can make it again; if the delete fails, the call returns 1.
                            mResult_function = mLibraryBroken.delete();
                            if (!mResult_function) {
                                mDaaLibraryFlag = 0;
                                return 1;
                            }
                        }
                    } else if ((mResultStarts == true) && (mResultEnds == true)) {
                        File mLibraryOld = new File(
                                LIBRARY_DAAINCLUDE_PATH_FRONT
                                + mPackageName + LIBRARY_DAAINCLUDE_PATH_BACK
                                + mFileName);
                        mResult_function = mLibraryOld.delete();
                        if (!mResult_function) {
                            mDaaLibraryFlag = 0;
                            return 1;
                        }
                    }
                }
            } else {
                // Records bit 0x1 only when this call made the directory, not when it was already
                // there.
                mResult_function = mLibraryDirectory.mkdir();
                if (!mResult_function) {
                    mDaaLibraryFlag = 0;
                    return 1;
                }
                mDaaFlag |= PERMISSION_CHANGE_LIB_DAA_DIRECTORY;
            }

            // A verified existing library returns 0 without rewriting it and without setting
            // PERMISSION_CHANGE_LIBRARY.
            if (mResult == LIBRARY_CREATE_FLAG_OFF) {
                mResult_check = 0;
                mDaaLibraryFlag = 0;
                return mResult_check;
            }

            // ライブラリの作成
            File mLibrary = new File(LIBRARY_DAAINCLUDE_PATH_FRONT
                    + mPackageName + LIBRARY_DAAINCLUDE_PATH_BACK
                    + LIBRARY_NEW_VERSION);
            // createNewFile returns false when the file already exists, and this path treats that
            // as failure.
            mResult_function = mLibrary.createNewFile();
            if (!mResult_function) {
                mDaaLibraryFlag = 0;
                return 1;
            }

            mDaaFlag |= PERMISSION_CHANGE_LIBRARY;

            // From here the result starts at 0 and becomes 1 on any write or close failure. The
            // file, possibly partial, is left on disk.
            mResult_check = 0;
            FileOutputStream mOutputStream = null;
            BufferedOutputStream mOutBuffer = null;
            try {
                mOutputStream = new FileOutputStream(mLibrary);
                mOutBuffer = new BufferedOutputStream(mOutputStream);
                int mlength = DAAResource0.LIBRARY_BINARY_0.length;
                for (int i = 0; i < mlength; i++) {
                    // OutputStream.write(int) keeps only the low 8 bits of each value. checkBinary
                    // compares the unsigned byte it reads back with the element, so a file counts
                    // as verified only if each element equals that unsigned byte.
                    mOutBuffer.write(DAAResource0.LIBRARY_BINARY_0[i]);
                }
            } catch (IOException e) {
                mResult_check = 1;
            } finally {
                // Closing the buffered stream flushes it and also closes mOutputStream, so the
                // second close below finds that stream already closed.
                if (mOutBuffer != null) {
                    try {
                        mOutBuffer.close();
                    } catch (IOException e) {
                        mResult_check = 1;
                    }
                }

                if (mOutputStream != null) {
                    try {
                        mOutputStream.close();
                    } catch (IOException e) {
                        mResult_check = 1;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            mDaaLibraryFlag = 0;
            return 1;
        } catch (IOException e) {
            mDaaLibraryFlag = 0;
            return 1;
        } catch (SecurityException e) {
            mDaaLibraryFlag = 0;
            return 1;
        } catch (Throwable e) {
            mDaaLibraryFlag = 0;
            throw e;
        }
        mDaaLibraryFlag = 0;
        return mResult_check;
    }

    /**
     * ライブラリを読み込む.
     * 
     * @param mPackageName
     * @return ライブラリ読み込み結果
     */
    static int loadLibrary(String mPackageName) {
        // System.load needs an absolute path. UnsatisfiedLinkError is turned into 1; other errors
        // propagate to the caller.
        int mResult = 1;

        if (mPackageName != null) {
            try {
                System.load(LIBRARY_DAAINCLUDE_PATH_FRONT + mPackageName
                        + LIBRARY_DAAINCLUDE_PATH_BACK + LIBRARY_NEW_VERSION);
                return 0;
            } catch (UnsatisfiedLinkError e) {
                return mResult;
            }
        } else {
            return mResult;
        }
    }

    /**
     * パッケージ名を作成する.
     * 
     * @param mClassName
     * @return パッケージ名
     */
    static String createPackageName(String mClassName) {
        String mPackageName = null;
        // A null argument gives null, which makes DAADecrypt skip every step. Otherwise the result
        // is the prefix of mClassName up to the found index, or "" when the search returns -1, and
        // DAADecrypt still goes on with that.
        if (mClassName == null) {
            return mPackageName;
        } else {
            mPackageName = "";
            int index = mClassName.lastIndexOf("");
            if (index != -1) {
                mPackageName = mClassName.substring(0, index);
            }
            return mPackageName;
        }
    }

    /**
     * バイナリチェック.
     * 
     * @param mPackageName
     * @return バイナリチェック結果
     */
    static int checkBinary(String mPackageName) {
        int mResult_return = 1;

        if (mPackageName == null) {
            return mResult_return;
        }

        File mLibrary = new File(LIBRARY_DAAINCLUDE_PATH_FRONT + mPackageName
                + LIBRARY_DAAINCLUDE_PATH_BACK + LIBRARY_NEW_VERSION);

        // A size mismatch returns 1 without opening the file. For example, a missing file has
        // length 0 and fails here unless the resource is empty.
        if ((int) mLibrary.length() != DAAResource0.LIBRARY_BINARY_0.length) {
            return mResult_return;
        } else {
            mResult_return = 0;
        }

        // バイナリチェック
        FileInputStream mInputStream = null;
        // The buffer is sized from the file length, which the check above proved equal to the
        // resource length, so the loop below stays within bounds.
        byte[] mFiles = new byte[(int) mLibrary.length()];
        try {
            mInputStream = new FileInputStream(mLibrary);
            mInputStream.read(mFiles);
        } catch (FileNotFoundException e) {
            mResult_return = 1;
        } catch (IOException e) {
            mResult_return = 1;
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    mResult_return = 1;
                }
            }
        }

        // Compares byte by byte and returns 1 at the first mismatch; 0 means equal size, no read
        // error and every byte matching.
        if (mResult_return == 0) {
            int mlength = DAAResource0.LIBRARY_BINARY_0.length;
            for (int i = 0; i < mlength; i++) {
                if ((mFiles[i] & 0xff) != DAAResource0.LIBRARY_BINARY_0[i]) {
                    return 1;
                }
            }
        }
        return mResult_return;
    }
}
