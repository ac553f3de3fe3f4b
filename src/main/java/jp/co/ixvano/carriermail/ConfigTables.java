package jp.co.ixvano.carriermail;

/**
 * The file selector's tables, by folder type (0 to 5, as AppContext.DEFAULT_PATHS): the pattern a file's name must
 * match to be listed, and the icon of its files (types 0 and 5 show none). Which kinds of file each type stands
 * for is not in the tree, so each type lists every file.
 */
public final class ConfigTables {

    public static final String[] FILTER_PATTERNS = {".*", ".*", ".*", ".*", ".*", ".*"};

    public static final int[] ICON_IDS = {0, R.drawable.ic_main_file, R.drawable.ic_main_file, R.drawable.ic_main_file,
            R.drawable.ic_main_file, 0};

    /** The folder whose files are sorted by the reverse priority; which one it is is not in the tree: none. */
    public static final String REVERSE_ORDER_PATH = null;

    private ConfigTables() {
    }
}
