/*
 * Declares what a mail template offers: rendering for an int mode, a sender and a form flag, token
 * replacement, a validity check, and access to body text and a table of string rows.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;

// メールテンプレートのインターフェース
public interface MailTemplate
{
    String BODY_FILE_NAME  = "body.html";

    int MODE_DEFAULT = 0;
    int MODE_PLAIN   = 1;
    int MODE_HTML    = 2;
    int MODE_MIXED   = 3;
    int MODE_OTHER   = 4;

    String render(int mode, String from, boolean viewForm) throws Exception;
    void replaceTokens(String[] anchors, String[] anchorLabels) throws Exception;

    boolean isValid();                              // 有効性チェック

    String getContent();                            // 本文を取得

    ArrayList<ArrayList<String>> getTable();  // テーブルの内容を取得

}
