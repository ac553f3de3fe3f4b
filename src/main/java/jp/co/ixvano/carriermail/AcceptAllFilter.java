package jp.co.ixvano.carriermail;

import java.io.File;

/**
 * すべてのパスを通すフィルタ
 */
public final class AcceptAllFilter implements PathFilter {
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    private AcceptAllFilter() {
    }

    @Override
    public boolean accept(File pathname) {
        return true;
    }
}
