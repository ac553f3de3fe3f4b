package jp.co.ixvano.carriermail;

import java.io.File;

/**
 * PathFilter の組み合わせ
 */
public final class PathFilters {
    private PathFilters() {
    }

    /** ディレクトリには filter を適用し、ファイルはすべて通す */
    public static PathFilter directoryOnly(final PathFilter filter) {
        return new PathFilter() {
            @Override
            public boolean accept(File f) {
                return !f.isDirectory() || filter.accept(f);
            }
        };
    }

    /** ファイルには filter を適用し、ディレクトリはすべて通す */
    public static PathFilter fileOnly(final PathFilter filter) {
        return new PathFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || filter.accept(f);
            }
        };
    }

    /** どちらも通すものだけを通す */
    public static PathFilter combine(final PathFilter first, final PathFilter second) {
        return new PathFilter() {
            @Override
            public boolean accept(File f) {
                return first.accept(f) && second.accept(f);
            }
        };
    }
}
