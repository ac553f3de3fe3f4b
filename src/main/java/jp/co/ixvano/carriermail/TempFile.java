package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.IOException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Temporary file that will be deleted on {@link #finalize} if {@link #delete}
 * not already called.
 * 
 */
public class TempFile {

    /** Max number of attempts to make a file with unique name. */
    private static final int MAX_NAME_ATTEMPTS = 200;

    /** Instance of DcmPrettyLog for logging. */
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(9,
            ""));

    /** The underlying file. */
    private File file;

    /** Whether the file is deleted on finalize. */
    private boolean deleteOnFinalize = true;

    /**
     * Private constructor.
     * 
     * @param file
     *            the file
     */
    private TempFile(File file) {
        this.file = file;
        this.file.setReadable(true, false);
    }

    /**
     * Creates a file with caller specified name.
     * 
     * @param name
     *            the name
     * @return the temp file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static TempFile createFile(String name) throws IOException {
        File file = new File(name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException();
        }
        return new TempFile(file);
    }

    /**
     * Makes a temporary file with a given prefix and suffix.
     * 
     * @param prefix
     *            the prefix
     * @param suffix
     *            the suffix
     * @return the temp file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static TempFile createTempFile(String prefix, String suffix) throws IOException {
        TempFile tempFile = null;
        try {
            tempFile = new TempFile(File.createTempFile(prefix, suffix,
                    CarrierMailApplication.getAppInstance().getRunDirPath()));
        } catch (TempFileException ex) {
            // Fall through and return null
        }
        return tempFile;
    }

    /**
     * Finds a file name that doesn't exist in a given folder and is close to a
     * given file name.
     * 
     * @param name
     *            the name
     * @param folder
     *            the folder
     * @param key
     *            the key
     * @return the unique name
     */
    private static String findUniqueName(String name, File folder, String key) {
        String uniqueFilename;
        try {
            uniqueFilename = UniqueFileNames.removeMatches(name);

            if (new File(folder, uniqueFilename).exists()) {
                String prefix = FileNameUtil.getBaseName(uniqueFilename) + key;
                String suffix = FileNameUtil.getExtension(uniqueFilename);
                for (int i = 1; i < MAX_NAME_ATTEMPTS; i++) {
                    uniqueFilename = prefix + i + FileNameUtil.EXTENSION_SEPARATOR + suffix;
                    if (!new File(folder, uniqueFilename).exists()) {
                        break;
                    }
                    // Fall out
                    uniqueFilename = null;
                }
            }
        } catch (TempFileException ex) {
            // Fall through and return null
            uniqueFilename = null;
        }
        return uniqueFilename;
    }

    /**
     * Makes a file inside a folder that possibly uses a different name than
     * requested but guaranteed to be unique till {@link #delete} called.
     * 
     * @param name
     *            the name
     * @param folder
     *            the folder
     * @return the temp file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static TempFile createInFolder(String name, File folder) throws IOException {
        TempFile tmpFile = null;

        try {
            String uniqueFilename = findUniqueName(name, folder, "");
            File temp = new File(folder, uniqueFilename);

            if (temp != null && temp.createNewFile()) {
                tmpFile = new TempFile(temp);
            } else {
                throw new IOException();
            }
        } catch (TempFileException ex) {
            // Fall through and return null
        }

        return tmpFile;
    }

    /**
     * Returns the file which the caller may use.
     * 
     * @return the file
     */
    public File getFile() {
        File returnFile = null;
        try {
            logger.printMethodEnter(StringResolver.valueOf("", 705));
            logger.printMethodExit(StringResolver.valueOf("", 5));
            returnFile = file;
        } catch (TempFileException ex) {
            // Fall through and return null
        }
        return returnFile;
    }

    /**
     * Returns the path name string of the file represented by a temporary
     * object.
     * 
     * @return the path
     */
    public String getPath() {
        logger.printMethodEnter(StringResolver.valueOf("", -60));
        String result = (file != null) ? file.getPath() : null;
        logger.printMethodExit(StringResolver.valueOf("", 11));
        return result;
    }

    /**
     * Completes the normal life cycle work.
     */
    public void delete() {
        try {
            logger.printMethodEnter(StringResolver.valueOf("", -61));
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    logger.warn(StringResolver.valueOf("", 156));
                }

                file = null;
            }
            logger.printMethodExit(StringDecoder.lastIndexOf(35, ""));
        } catch (TempFileException ex) {
            // Fall through and exit
        }
    }

    /**
     * Set to false to defer deletion of the file if the life cycle completion
     * will be handled outside of this class.
     * 
     * @param delete
     *            the new auto delete
     */
    public void setAutoDelete(boolean delete) {
        try {
            deleteOnFinalize = delete;
        } catch (TempFileException ex) {
            // Fall through and exit
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() {
        try {
            logger.printMethodEnter(StringResolver.valueOf("", 6));
            // TempFile.delete() handles the non null file case ...
            if (file != null && deleteOnFinalize) {
                delete();
            }

            logger.printMethodExit(StringResolver.valueOf("", 715));
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {
                logger.error(StringDecoder.lastIndexOf(1083, ""), e);
            }
        }
    }
}
