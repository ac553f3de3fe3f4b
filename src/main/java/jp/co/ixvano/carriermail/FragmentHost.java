package jp.co.ixvano.carriermail;

/**
 * A screen that holds the {@link FolderLoader} its fragments and adapters read mails and folders through.
 */
public interface FragmentHost {

    FolderLoader getFolderLoader();

    /** The loader for a viewer type; the screen's own loader unless it keeps one per type. */
    default FolderLoader getFolderLoaderFor(int viewerType) {
        return getFolderLoader();
    }
}
