package jp.co.ixvano.carriermail;

import java.io.FileFilter;

/**
 * ファイルツリー走査で使うパスのフィルタ
 */
public interface PathFilter extends FileFilter {
}
