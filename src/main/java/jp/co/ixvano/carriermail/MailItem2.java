package jp.co.ixvano.carriermail;

import android.graphics.Bitmap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * {@link MailItem2} represents a mail item shown in a mail list row.
 */
public class MailItem2 {
    /**
     * Logging object.
     */
    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
            .getLogger(TextDecoder.lastIndexOf(4, ""));
    /***************************************************************************
     * MAIL ITEM DATA
     **************************************************************************/
    /**
     * MailItem2 title.
     */
    private String title;
    /**
     * MailItem2 subtitle.
     */
    private String subtitle;
    /**
     * MailItem2 address.
     */
    private String address;
    /**
     * Icon shown in the list row.
     */
    private Bitmap icon;

    /**
     * Set the title for this mail item.
     * @param title
     *            The title of the item.
     */
    public void setTitle(final String title) {
        try {
            this.title = title;
        } catch (ModelException e) {
        }
    }

    /**
     * Returns the title of the mail list item.
     * @return Title of the mail item.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the subtitle for this mail item.
     * @param subtitle
     *            The subtitle of the item.
     */
    public void setSubtitle(final String subtitle) {
        try {
            this.subtitle = subtitle;
        } catch (ModelException e) {
        }
    }
    /**
     * Returns the subtitle of the mail list item.
     * @return Subtitle of the mail item.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Set the address for this mail item.
     * @param address
     *            The address of the item.
     */
    public void setAddress(final String address) {
        try {
            this.address = address;
        } catch (ModelException e) {
        }
    }

    /**
     * Returns the address of the mail list item.
     * @return Address of the mail item.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Set the icon for this mail item.
     * @param icon
     *            The icon of the item.
     */
    public void setIcon(final Bitmap icon) {
        try {
            this.icon = icon;
        } catch (ModelException e) {
        }
    }

    /**
     * Returns the icon of the mail list item.
     * @return Icon of the mail item.
     */
    public Bitmap getIcon() {
        return icon;
    }
}
