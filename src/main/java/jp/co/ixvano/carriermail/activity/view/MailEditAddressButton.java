/*
 * LinearLayout that only stores the To, Cc, Bcc and subject strings plus an expanded flag and a
 * selectable flag for its owner. Nothing in it reads these values to change how the view looks or
 * behaves.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.ixvano.carriermail.AddressException2;

/**
 * メール編集画面のアドレス部分のボタンです。
 */
public class MailEditAddressButton extends LinearLayout {
    /**
     * Each string stays null until its setter is called. Setters store the value as given, without
     * validation, and getters return it unchanged.
     */
    private String to = null;

    private String cc = null;

    private String bcc = null;

    private String subject = null;

    /**
     * Both flags start false and are only stored and returned here. Any effect on expansion or
     * selection comes from code that reads them through isExpanded and isSelectable.
     */
    private boolean expanded = false;

    private boolean selectable = false;

    public MailEditAddressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTo(String to) {
        try {
            this.to = to;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public void setCc(String cc) {
        try {
            this.cc = cc;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public void setBcc(String bcc) {
        try {
            this.bcc = bcc;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public void setSubject(String subject) {
        try {
            this.subject = subject;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public void setExpanded(boolean expanded) {
        try {
            this.expanded = expanded;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSelectable(boolean selectable) {
        try {
            this.selectable = selectable;
        } catch (AddressException2 e) {
            // 例外処理不要
        }
    }

    public boolean isSelectable() {
        return selectable;
    }
}
