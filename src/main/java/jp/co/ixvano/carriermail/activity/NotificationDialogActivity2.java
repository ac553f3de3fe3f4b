package jp.co.ixvano.carriermail.activity;

/**
 * 通知ダイアログを表示する2つ目のActivity<br>
 *
 */
public class NotificationDialogActivity2 extends NotifyDialogActivity {

}
