/*
 * Renders one address item as a themed, padded label whose background follows the item's highlight
 * state. Every constructor attaches a logger and runs applyTheme, which sets the normal
 * background, the padding and vertical centring before any item is known. Callers then pass an
 * item to setAddressItem and call updateDisplay, which reads the item's text and highlight flag,
 * so an item must be set before updateDisplay runs.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.RecordEntry;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailNetworkException;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.activity.layout.AddressView;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AddressTextView extends TextView {

    private static final boolean debugEnabled = false;
    private AddressView.AddressItem addressItem;
    private final DcmPrettyLog logger;
    /**
     * Passed to every theme lookup; nothing in this class changes it, so the lookups use index 0.
     */
    private int themeIndex = 0;
    
    public int getThemeIndex() {
        return themeIndex;
    }

    public AddressTextView(Context context) {
        super(context);
        logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(8, ""));
        applyTheme();
    }

    public AddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 95));
        applyTheme();
    }

    public AddressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 5));
        applyTheme();
    }

    private final void applyTheme() {
        try {
        ThemeHelper.setTextColor2(this, RecordEntry.ThemeColors.TEXT_COLOR_KEY, this.getThemeIndex());
        // Same drawable as the non-highlighted branch of updateDisplay, so a view not yet updated
        // looks like an ordinary item.
        this.setBackgroundDrawable(ThemeHelper.createStateDrawable(RecordEntry.ThemeColors.NORMAL_BG_START, RecordEntry.ThemeColors.NORMAL_BG_END, this.getThemeIndex()));
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding with the drawable's own padding.
        int padding = this.getResources().getDimensionPixelSize(R.dimen.address_button_padding);
        this.setPadding(padding, padding, padding, padding);
        this.setGravity(Gravity.CENTER_VERTICAL);
        } catch (MailNetworkException e) {
        }
    }

    public void setAddressItem(AddressView.AddressItem item) {
    try {
        addressItem = item;
    } catch (MailNetworkException e) {
    }
    }

    public AddressView.AddressItem getAddressItem() {
        return addressItem;
    }

    public void updateDisplay(boolean shortenIfTooLong) {
    try {
        // If no item was set this throws a NullPointerException, which is not caught because only
        // MailNetworkException is handled.
        setText(addressItem.getDisplayText(shortenIfTooLong));
        // An empty label is hidden with INVISIBLE rather than GONE, so it still keeps its place in
        // the layout.
        if (this.getText().toString().isEmpty()) {
            this.setVisibility(View.INVISIBLE);
        }


    if (addressItem.isHighlighted()) {
        this.setBackgroundDrawable(ThemeHelper.createStateDrawable(RecordEntry.ThemeColors.SELECTED_BG_START, RecordEntry.ThemeColors.SELECTED_BG_END, this.getThemeIndex()));
            
    } else {
        this.setBackgroundDrawable(ThemeHelper.createStateDrawable(RecordEntry.ThemeColors.NORMAL_BG_START, RecordEntry.ThemeColors.NORMAL_BG_END, this.getThemeIndex()));
        }

    // Reapplied for the same reason as in applyTheme: swapping the background above may have reset
    // the padding.
    int padding = this.getResources().getDimensionPixelSize(R.dimen.address_button_padding);
        this.setPadding(padding, padding, padding, padding);
    } catch (MailNetworkException e) {
    }
    }
}
