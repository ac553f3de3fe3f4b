package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 画像に書かれたファイル名 (コメント) と、保存先のフォルダ.
 */
public final class FileNameUtil2 {

    private FileNameUtil2() {
    }

    /** 画像の保存先 */
    public static String getPictureDirectoryPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    /** そのほかのファイルの保存先 */
    public static String getOtherDirectoryPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /** 保存先のフォルダを作ったことをメディアスキャナに伝える */
    public static void onDirectoryCreated(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[] {getPictureDirectoryPath(), getOtherDirectoryPath()}, null, null);
    }

    /** コメントのバイト列 (UTF-8) からファイル名を取り出す */
    public static boolean extractFileNames(byte[] data, List<String> names) {
        if (data == null) {
            return false;
        }
        try {
            return extractFileNames(new String(data, "UTF-8"), names);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * コメント (1行に1つのファイル名) からファイル名を取り出す. 上のフォルダへ出る名前や絶対パスがあれば失敗。
     */
    public static boolean extractFileNames(String text, List<String> names) {
        if (text == null) {
            return false;
        }
        for (String line : text.split("[\r\n]+")) {
            String name = line.trim();
            if (name.length() == 0) {
                continue;
            }
            if (name.startsWith("/") || name.equals("..") || name.startsWith("../") || name.contains("/../")
                    || name.endsWith("/..")) {
                names.clear();
                return false;
            }
            names.add(name);
        }
        return true;
    }

    /** ファイルをまとめるキー: ファイル名の入っているフォルダ (ない場合は名前そのもの) */
    public static String getFolderKey(String fileName) {
        if (fileName == null) {
            return null;
        }
        int slash = fileName.lastIndexOf(File.separatorChar);
        return slash > 0 ? fileName.substring(0, slash) : fileName;
    }
}
