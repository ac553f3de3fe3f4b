/*
 * Builds an AlertDialogFragment through its nested builder and later turns the fragment's
 * arguments into an AlertDialog when the framework asks for the dialog. Both steps go through
 * inherited populate overloads: build passes the new fragment and an empty Bundle, and
 * onCreateDialog passes the arguments and an AlertDialog.Builder. If AlertDialogStateException is
 * thrown in either step it is caught, and build or onCreateDialog then returns null.
 */
package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アラートダイアログの表示を制御するダイアログフラグメント。
 */
public class AlertDialogFragment extends BaseDialogFragment2 {

  /** ユーティリティービルダー。 */
  public static class AlertDialogFragmentBuilder extends BaseDialogFragment2.DialogFragmentBuilder {

    /** サブクラスログ出力クラス。 */
    private final DcmPrettyLog logger =
            LogFactory.getLogger(
                TextDecoder.decode(3, ""));

    @Override
    public BaseDialogFragment2 build() {
      BaseDialogFragment2 result = null;
      try {
        logger.printMethodEnter(StringDecoder.decode("", 217));
        AlertDialogFragment dialog = new AlertDialogFragment();
        // populate gets the new fragment together with an empty Bundle; whatever ends up in the
        // fragment's arguments is what onCreateDialog reads back.
        populate(dialog, new Bundle());
        result = dialog;
        logger.printMethodExit(TextDecoder.decode(1887, ""));
      } catch (AlertDialogStateException e) {
        result = null;
      }
      return result;
    }
  }

  /** サブクラスログ出力クラス。 */
  private final DcmPrettyLog logger =
          LogFactory.getLogger(
              StringDecoder.decode("", 5));

  /**
   * コンストラクタ。
   */
  public AlertDialogFragment() {
    super();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog result = null;
    try {
      logger.printMethodEnter(StringDecoder.decode("", 533));
      Bundle args = getArguments();

      // Every alert built here uses the theme returned by RecordEntry.getDialogTheme().
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), RecordEntry.getDialogTheme());
      populate(args, builder);

      logger.printMethodExit(StringDecoder.decode("", 29));
      result = builder.create();
    } catch (AlertDialogStateException e) {
    }
    return result;
  }
}
