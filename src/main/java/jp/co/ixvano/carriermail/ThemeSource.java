package jp.co.ixvano.carriermail;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * One theme package: a zip archive (or a folder) holding the descriptor {@value #DESCRIPTOR} and the images it
 * names. The descriptor's root element {@code theme} carries the attributes {@code name}, {@code bitmap} and
 * {@code color} (a {@link BitmapTheme} and a {@link ColorTheme} name); its children {@code <image key file/>} name
 * the image of each key ({@value #MAIN_IMAGE} is the preview), and {@code <color key value/>} the colour of each
 * key ({@code #RRGGBB} or {@code #AARRGGBB}).
 */
public class ThemeSource {

    public static final String DESCRIPTOR = "theme.xml";
    public static final String MAIN_IMAGE = "main";

    /** The image set the theme is drawn for. */
    public enum BitmapTheme {
        DEFAULT, NONTXT, NATURAL, BLACK, CUTE
    }

    /** The colour set the theme is drawn for. */
    public enum ColorTheme {
        DEFAULT, NONTXT, NATURAL, BLACK, CUTE
    }

    private final File archive;
    private final File cacheDir;
    private final Element root;
    private ZipFile zip;

    public ThemeSource(String archivePath, String cacheDirPath)
            throws IOException, ParserConfigurationException, SAXException {
        archive = new File(archivePath);
        cacheDir = new File(cacheDirPath);
        InputStream in = readEntry(DESCRIPTOR);
        if (in == null) {
            root = null;
            return;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document doc = builder.parse(in);
            root = doc.getDocumentElement();
        } finally {
            in.close();
        }
    }

    /** Whether the package has a theme descriptor. */
    public boolean isValid() {
        return root != null && "theme".equals(root.getTagName());
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /** Keeps the archive open for a run of reads (if it can't be opened, each read opens it again). */
    public synchronized void open() {
        if (zip == null && archive.isFile()) {
            try {
                zip = new ZipFile(archive);
            } catch (IOException e) {
                zip = null;
            }
        }
    }

    public synchronized void close() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing more to do
            }
            zip = null;
        }
    }

    public String readName() throws SAXException, IOException {
        checkValid();
        return root.getAttribute("name");
    }

    public BitmapTheme getBitmapTheme() throws SAXException, IOException {
        checkValid();
        String value = root.getAttribute("bitmap");
        for (BitmapTheme theme : BitmapTheme.values()) {
            if (theme.name().equalsIgnoreCase(value)) return theme;
        }
        return BitmapTheme.DEFAULT;
    }

    public ColorTheme getColorTheme() throws SAXException, IOException {
        checkValid();
        String value = root.getAttribute("color");
        for (ColorTheme theme : ColorTheme.values()) {
            if (theme.name().equalsIgnoreCase(value)) return theme;
        }
        return ColorTheme.DEFAULT;
    }

    /** The image of the key, or null when the theme has none. */
    public InputStream openImage(String key) throws SAXException, IOException {
        Element item = find("image", key);
        return item == null ? null : readEntry(item.getAttribute("file"));
    }

    public InputStream openMainImage() throws SAXException, IOException {
        return openImage(MAIN_IMAGE);
    }

    /** The colour of the key as ARGB; 0 when the theme has none. */
    public long readColor(String key) throws SAXException, IOException {
        Element item = find("color", key);
        if (item == null) {
            return 0;
        }
        String value = item.getAttribute("value").trim();
        if (!value.startsWith("#")) {
            throw new SAXException("bad colour " + value + " for " + key);
        }
        try {
            long argb = Long.parseLong(value.substring(1), 16);
            return value.length() == 7 ? argb | 0xFF000000L : argb;
        } catch (NumberFormatException e) {
            throw new SAXException("bad colour " + value + " for " + key);
        }
    }

    private void checkValid() throws SAXException {
        if (!isValid()) {
            throw new SAXException("no theme descriptor in " + archive);
        }
    }

    private Element find(String tag, String key) throws SAXException {
        checkValid();
        NodeList list = root.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.getAttribute("key").equals(key)) {
                return e;
            }
        }
        return null;
    }

    /** The bytes of a file of the package, or null when it has none. */
    private synchronized InputStream readEntry(String name) throws IOException {
        if (name == null || name.length() == 0) {
            return null;
        }
        if (archive.isDirectory()) {
            File file = new File(archive, name);
            return file.isFile() ? new FileInputStream(file) : null;
        }
        if (!archive.isFile()) {
            return null;
        }
        ZipFile z = zip != null ? zip : new ZipFile(archive);
        try {
            ZipEntry entry = z.getEntry(name);
            if (entry == null) {
                return null;
            }
            InputStream in = z.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            if (z != zip) {
                z.close();
            }
        }
    }
}
