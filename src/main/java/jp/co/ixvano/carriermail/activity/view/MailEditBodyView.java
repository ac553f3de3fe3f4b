/*
 * Rich-text body editor that reports attributes of the text at the selection end as small integer
 * codes. With a selection, each query reads an attribute from the current RichTextChain over the
 * one-character range before the selection end. With no selection, it uses the editor's own
 * current setting from the inherited getters.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fenvidex.emblend.view.HtmlCompose;

import jp.co.ixvano.carriermail.ColorException;
import jp.co.ixvano.carriermail.RichTextChain;

/**
 * Rich text オプションへの拡張です。
 *
 */
public class MailEditBodyView extends HtmlCompose {
    public MailEditBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MailEditBodyView(Context context) {
        super(context);
        initAttributes((AttributeSet) null);
    }

    /**
     * Empty hook that both constructors call once the superclass is set up; attrs is null for the
     * one-argument constructor.
     */
    public void initAttributes(AttributeSet attrs) {
    }

    /**
     * 選択範囲位置のテキスト配置を取得します。
     */
    public int restoreClipboardCache() {
    	final int alignment;
        if (hasSelection()) {
            final RichTextChain chain = getCurrentRoot();
            if (chain != null) {
                // Taking the max of start and end handles a backwards selection: selection 7..3
                // gives end 7 and the range 6..7, while an end of 0 is clamped to the range 0..0.
                final int end = Math.max(getSelectionStart(), getSelectionEnd());
                final Object value = chain.getAttributeValue(5, Math.max(0, end - 1), end);
                if (value != null) {
                    alignment = (Integer) value;
                } else {
                    alignment = 4;
                }
            } else {
                alignment = 4;
            }
        } else {
            alignment = getAlignment();
        }
    	final int retcd;
        // Maps the value: 2 stays 2, 8 becomes 0, and anything else becomes 1, including the 4
        // used when no value was found.
        switch (alignment) {
            case 2:
            	retcd = 2;
                break;
            case 8:
            	retcd = 0;
                break;
            default:
            	retcd = 1;
                break;
        }
        return retcd;
    }

    /**
     * 選択範囲位置のテキスト色を取得します。
     */
    public int loadCachedText() {
    	int retcd = 0;
        try{
            if (hasSelection()) {
                final RichTextChain chain = getCurrentRoot();
                if (chain != null) {
                    final int end = Math.max(getSelectionStart(), getSelectionEnd());
                    final Object value = chain.getAttributeValue(3, Math.max(0, end - 1), end);
                    if (value != null) {
                        // Returns the stored value directly. A missing value or chain falls
                        // through to Color.BLACK, and a ColorException leaves 0.
                        return (Integer) value;
                    }
                }
                // 色指定がなければ黒
                retcd = Color.BLACK;
            } else {
                retcd = getTextColor();
            }
        }catch(ColorException e){
        }
        return retcd;
    }

    /**
     * 選択範囲位置のテキストの太字状態を取得します。
     */
    public int toggleCursor() {
    	int retcd = 0;
        final int style;
        if (hasSelection()) {
            final RichTextChain chain = getCurrentRoot();
            if (chain != null) {
                final int end = Math.max(getSelectionStart(), getSelectionEnd());
                // Only the presence of the attribute matters, not its value. Presence maps to
                // 4096, which the switch turns into 1; everything else gives 0.
                if (chain.getAttributeValue(2, Math.max(0, end - 1), end) != null) {
                    style = 4096;
                } else {
                    style = 0;
                }
            } else {
                style = 0;
            }
        } else {
            style = getBoldFlag();
        }
        switch (style) {
            case 4096:
            	retcd = 1;
                break;
            default:
                break;
        }
        return retcd;
    }

    /**
     * 現在の入力中状態を取得します。
     */
    public boolean cancelComposition() {
        // True when getInputAttribute(3) returns any non-null value.
        return getInputAttribute(3) != null;
    }
}
