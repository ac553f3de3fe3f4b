package jp.co.ixvano.carriermail;

import java.util.HashMap;

/**
 * The settings of the mail viewer and the deco-mail composer: the carrier's text rules (a ClipboardFilter made by the
 * connection factory), the limits and thresholds of a mail, charsets, display flags and the types of parts allowed.
 * One shared instance (getInstance), made with the carrier rules that each set-up gives it (DefaultConnectionFactory, as
 * MailViewController, out of the build, and ByteLengthInputFilter set); editors work on copies.
 */
public class MailSettings4 {
    private static MailSettings4 instance;

    private MailSource connectionFactory;
    private ClipboardFilter config;
    private String accountId, accountName, accountPassword;
    private String smtpHost, popHost;
    private boolean sendReceipt, deliveryReport = true, lenient, autoScroll;
    private boolean enabled = true, verbose;
    /** The carrier's limits; -1 where none is set (the readers index them up to these lengths). */
    private int[] limits = unlimited(6);
    private boolean limitsStrict;
    private int[] thresholds = unlimited(9);
    private boolean thresholdsCustom;
    private int[] counters = new int[0];
    private int[] options = new int[0];
    private int[] spanArray = new int[0];
    private int[] colors = unlimited(3);
    private int[] signatureColors = new int[0];
    private int[] palette = new int[0];
    private int[] sizeLimits = unlimited(3);
    private int[] allowedCharsetIds = new int[0];
    private String allowedCharsets = "";
    private int textZoom = 100;
    private int displayFlags;
    private int bufferSize;
    private int fontScale = 100;
    private int timeout;
    private int escapeMode;
    private int tagFlags;
    private int quoteStyle;
    private String userAgent = "";
    private String signature = "";
    private String rawCharset;
    private String[] charsetNames = new String[0];
    private String[] keywords = new String[0], excludedWords = new String[0], includedWords = new String[0];
    private String[] allowedTypes = new String[0], blockedTypes = new String[0];
    private String[] imageTypes = new String[0], extraImageTypes = new String[0], backgroundImageTypes = new String[0];
    private String[] defaultNames = new String[0], emergencyNames = new String[0];
    private final HashMap<String, Boolean> values = new HashMap<String, Boolean>();

    public static synchronized MailSettings4 getInstance() {
        if (instance == null) {
            instance = new MailSettings4();
            instance.connectionFactory = new DefaultConnectionFactory();
        }
        return instance;
    }

    /** A copy that an editor may change without touching the shared settings. */
    public static MailSettings4 copy(MailSettings4 from) {
        MailSettings4 s = new MailSettings4();
        s.connectionFactory = from.connectionFactory;
        s.config = from.config;
        s.accountId = from.accountId; s.accountName = from.accountName; s.accountPassword = from.accountPassword;
        s.smtpHost = from.smtpHost; s.popHost = from.popHost;
        s.sendReceipt = from.sendReceipt; s.deliveryReport = from.deliveryReport; s.lenient = from.lenient;
        s.autoScroll = from.autoScroll; s.enabled = from.enabled; s.verbose = from.verbose;
        s.limits = from.limits.clone(); s.limitsStrict = from.limitsStrict;
        s.thresholds = from.thresholds.clone(); s.thresholdsCustom = from.thresholdsCustom;
        s.counters = from.counters.clone(); s.options = from.options.clone(); s.spanArray = from.spanArray.clone();
        s.colors = from.colors; s.signatureColors = from.signatureColors; s.palette = from.palette;
        s.sizeLimits = from.sizeLimits; s.allowedCharsetIds = from.allowedCharsetIds;
        s.allowedCharsets = from.allowedCharsets; s.textZoom = from.textZoom; s.displayFlags = from.displayFlags;
        s.bufferSize = from.bufferSize; s.fontScale = from.fontScale; s.timeout = from.timeout;
        s.escapeMode = from.escapeMode; s.tagFlags = from.tagFlags;
        s.quoteStyle = from.quoteStyle; s.userAgent = from.userAgent; s.signature = from.signature;
        s.rawCharset = from.rawCharset; s.charsetNames = from.charsetNames;
        s.keywords = from.keywords; s.excludedWords = from.excludedWords; s.includedWords = from.includedWords;
        s.allowedTypes = from.allowedTypes; s.blockedTypes = from.blockedTypes; s.imageTypes = from.imageTypes;
        s.extraImageTypes = from.extraImageTypes; s.backgroundImageTypes = from.backgroundImageTypes;
        s.defaultNames = from.defaultNames; s.emergencyNames = from.emergencyNames;
        s.values.putAll(from.values);
        return s;
    }

    public MailSettings4 duplicate() {
        return copy(this);
    }

    /** Drops what a copy holds of the carrier's rules; the next getConfig() makes them again. */
    public void release() {
        config = null;
    }

    public void setConnectionFactory(MailSource factory) {
        connectionFactory = factory;
        config = null;
    }

    /** The carrier's text rules, made once by the connection factory. */
    public synchronized ClipboardFilter getConfig() {
        if (config == null && connectionFactory != null) config = connectionFactory.createConnection();
        return config;
    }

    public void setAccount(String id, String name, String password) {
        accountId = id; accountName = name; accountPassword = password;
    }

    public void setHosts(String smtp, String pop) {
        smtpHost = smtp; popHost = pop;
    }

    public void setFlags(boolean sendReceipt, boolean deliveryReport, boolean lenient, boolean autoScroll) {
        this.sendReceipt = sendReceipt; this.deliveryReport = deliveryReport;
        this.lenient = lenient; this.autoScroll = autoScroll;
    }

    public boolean isSendReceipt() { return sendReceipt; }
    public boolean isDeliveryReport() { return deliveryReport; }
    public boolean isLenient() { return lenient; }
    public boolean isAutoScroll() { return autoScroll; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    public void setValueAt(String key, boolean value) { values.put(key, value); }

    private boolean valueOf(int flag) { return (displayFlags & flag) != 0; }

    public void setLimits(int[] limits, boolean strict) { this.limits = fill(limits, 6); limitsStrict = strict; }
    public int[] getLimits() { return limits; }
    public int[] getSizeLimits() { return sizeLimits; }

    public void setThresholds(int[] thresholds) { this.thresholds = fill(thresholds, 9); thresholdsCustom = true; }
    public int[] getThresholds() { return thresholds; }
    public boolean isThresholdsCustom() { return thresholdsCustom; }

    public void setCounters(int[] counters) { this.counters = counters.clone(); }
    public int getCounter(int index) { return index < counters.length ? counters[index] : 0; }

    public void setOptions(int[] options, boolean merge) { this.options = options.clone(); }

    public void setSpanArray(int[] spans, boolean copy) { spanArray = copy ? spans.clone() : spans; }
    public int[] getSpanArray() { return spanArray; }

    public void setAllowedCharsets(String names, int[] ids) { allowedCharsets = names; allowedCharsetIds = ids.clone(); }

    public String getCharsetName(int index) { return index < charsetNames.length ? charsetNames[index] : rawCharset; }
    public String getDefaultCharset(int index) { return getCharsetName(index); }
    public String getRawCharset() { return rawCharset; }

    /** The charset to write for the given one: itself unless the allowed charsets leave it out. */
    public String mapCharset(String charset) {
        if (charset == null || allowedCharsets.length() == 0) return charset;
        for (String name : allowedCharsets.split(",")) {
            if (name.trim().equalsIgnoreCase(charset)) return charset;
        }
        return rawCharset != null ? rawCharset : charset;
    }

    public void setTextZoom(int zoom, boolean refresh) { textZoom = zoom; }
    public int getTextZoom() { return textZoom; }

    /**
     * MailViewController sets three bits (1, 2, 4) from preferences whose keys are hidden strings; which getter each
     * bit serves is not in the tree, so the bits follow the order of the getters below.
     */
    public void setDisplayFlags(int flags, boolean refresh) { displayFlags = flags; }
    public boolean isGroupEnabled() { return valueOf(1); }
    public boolean isTitleEnabled() { return valueOf(2); }
    public boolean isGroupStyleEnabled() { return valueOf(4); }
    public boolean isTitleStyleEnabled() { return valueOf(8); }
    public boolean isQuoteColoringEnabled() { return valueOf(16); }
    public boolean isRetryEnabled() { return valueOf(32); }
    public boolean isStyleEnabled() { return valueOf(64); }

    public void setBufferSize(int size) { bufferSize = size; }

    public int getFontScale() { return fontScale; }
    public int getTimeout() { return timeout; }
    /** The text zoom in percent (PageLoader's font percent), as setTextZoom stored it. */
    public int getRetryCount() { return textZoom; }
    public int getEscapeMode() { return escapeMode; }
    public int getTagFlags() { return tagFlags; }
    public int getQuoteStyle() { return quoteStyle; }
    public String getUserAgent() { return userAgent; }
    public String getSignature() { return signature; }
    public int[] getColors() { return colors; }
    public int[] getSignatureColors() { return signatureColors; }
    public int[] getPalette() { return palette; }

    public String[] getKeywords() { return keywords; }
    public String[] getExcludedWords() { return excludedWords; }
    public String[] getIncludedWords() { return includedWords; }
    public String[] getAllowedTypes() { return allowedTypes; }
    public String[] getBlockedTypes() { return blockedTypes; }
    public String[] getImageTypes() { return imageTypes; }
    public String[] getExtraImageTypes() { return extraImageTypes; }
    public String[] getBackgroundImageTypes() { return backgroundImageTypes; }
    /** The extras the deco-mail editor hands to the input method (EditorInfo.extras); none unless set. */
    private android.os.Bundle extras;
    public android.os.Bundle getExtras() { return extras; }
    public void setExtras(android.os.Bundle extras) { this.extras = extras; }

    public boolean allowsInlineImages() { return imageTypes.length > 0; }
    public boolean allowsBackgroundImage() { return backgroundImageTypes.length > 0; }
    public String[] getDefaultNames() { return defaultNames; }
    public String[] getEmergencyNames() { return emergencyNames; }

    private static int[] unlimited(int length) {
        int[] values = new int[length];
        java.util.Arrays.fill(values, -1);
        return values;
    }

    /** The given values over an array of at least length entries, -1 (no limit) where none is given. */
    private static int[] fill(int[] given, int length) {
        int[] values = unlimited(Math.max(length, given.length));
        System.arraycopy(given, 0, values, 0, given.length);
        return values;
    }
}
