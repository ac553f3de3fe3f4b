package jp.co.ixvano.carriermail;

/** One sound setting: the ringtone's title, the notification light (colour, pattern, time) and the vibration. */
public class RingSettings {

    private String ringtoneTitle;
    private String illuminationColor;
    private int illuminationPattern;
    private int illuminationTimeId;
    private int vibrateMode = 1;
    private int vibratePatternIndex;
    private boolean vibrateEnabled;

    public String getRingtoneTitle() {
        return ringtoneTitle;
    }

    public void setRingtoneTitle(String ringtoneTitle) {
        this.ringtoneTitle = ringtoneTitle;
    }

    public String getIlluminationColor() {
        return illuminationColor;
    }

    public void setIlluminationColor(String illuminationColor) {
        this.illuminationColor = illuminationColor;
    }

    public int getIlluminationPattern() {
        return illuminationPattern;
    }

    public void setIlluminationPattern(int illuminationPattern) {
        this.illuminationPattern = illuminationPattern;
    }

    public int getIlluminationTimeId() {
        return illuminationTimeId;
    }

    public void setIlluminationTimeId(int illuminationTimeId) {
        this.illuminationTimeId = illuminationTimeId;
    }

    public int getVibrateMode() {
        return vibrateMode;
    }

    public void setVibrateMode(int vibrateMode) {
        this.vibrateMode = vibrateMode;
    }

    public int getVibratePatternIndex() {
        return vibratePatternIndex;
    }

    public void setVibratePatternIndex(int vibratePatternIndex) {
        this.vibratePatternIndex = vibratePatternIndex;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /** The setting as one stored line (fields split by tabs). */
    String encode() {
        return (ringtoneTitle == null ? "" : ringtoneTitle) + "\t" + (illuminationColor == null ? "" : illuminationColor)
                + "\t" + illuminationPattern + "\t" + illuminationTimeId + "\t" + vibrateMode + "\t" + vibratePatternIndex
                + "\t" + vibrateEnabled;
    }

    static RingSettings decode(String line) {
        String[] f = line.split("\t", -1);
        RingSettings s = new RingSettings();
        s.ringtoneTitle = f.length > 0 && f[0].length() > 0 ? f[0] : null;
        s.illuminationColor = f.length > 1 && f[1].length() > 0 ? f[1] : null;
        s.illuminationPattern = f.length > 2 ? Integer.parseInt(f[2]) : 0;
        s.illuminationTimeId = f.length > 3 ? Integer.parseInt(f[3]) : 0;
        s.vibrateMode = f.length > 4 ? Integer.parseInt(f[4]) : 1;
        s.vibratePatternIndex = f.length > 5 ? Integer.parseInt(f[5]) : 0;
        s.vibrateEnabled = f.length > 6 && Boolean.parseBoolean(f[6]);
        return s;
    }
}
