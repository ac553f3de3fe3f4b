/*
 * Shows a progress dialog whose fixed settings travel in a fragment argument Bundle filled by the
 * nested builder, while its live progress state is kept in fields. onCreateDialog builds a
 * ProgressDialog2 either from those arguments or, after recreation, from the saved instance state.
 * updateProgress stores a new max, progress and message and pushes them to the dialog, and
 * onSaveInstanceState writes those fields out again. setDetailedProgress and setTitleStyle choose
 * the message format and title handling used by later updateProgress calls.
 */
package jp.co.ixvano.carriermail;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * プログレスダイアログの表示を制御するダイアログフラグメント。
 */
public class ProgressUpdateDialogFragment extends ProgressDialogFragment {

    /** ユーティリティーのビルダ */
    public static class ProgressDialogFragmentBuilder extends BaseDialogFragment3.DialogBuilder {

        @Override
        public ProgressUpdateDialogFragment build() {
            ProgressUpdateDialogFragment dialog = new ProgressUpdateDialogFragment();

            // The target fragment is set only when one was given, and requestCode is passed along
            // with it.
            if (targetFragment != null) {
                dialog.setTargetFragment((Fragment) targetFragment, requestCode);
            }

            Bundle args = new Bundle();
            // A dialogId of -1 means no id, so the key is left out of the arguments.
            if (dialogId != -1) {
                args.putInt(TextDecoder.decode(765, ""), dialogId);
            }

            args.putString(TextDecoder.decode(34, ""), tag);
            args.putString(TextDecoder.decode(231, ""), subTag);
            // A null or empty title or message is not stored, so the key is absent when
            // onCreateDialog reads the arguments.
            if (!TextUtils.isEmpty(title)) {
                args.putString(StringDecoder.decode("", 3), title);
            }

            if (!TextUtils.isEmpty(message)) {
                args.putString(TextDecoder.decode(107, ""), message);
            }

            args.putBoolean(TextDecoder.decode(99, ""), cancelable);
            // Extras are stored only when non-null.
            if (extras != null) {
                args.putBundle(TextDecoder.decode(6, ""), extras);
            }

            args.putStringArrayList(StringDecoder.decode("", 319), ids);
            args.putInt(StringDecoder.decode("", 435), resultValue);
            args.putInt(StringDecoder.decode("", 122), maxValue);
            args.putString(TextDecoder.decode(167, ""), defaultCheckCaption);
            args.putString(StringDecoder.decode("", 81), buttonCaption);
            // transferType must be non-null here because its code is read unconditionally.
            args.putString(TextDecoder.decode(-17, ""), transferType.getCode());

            if (dialog != null) {
                dialog.setArguments(args);
                dialog.setCancelable(cancelable);
            }

            return dialog;
        }
    }

    /** 空文字。 */
    public static final String EMPTY = "";

    /** サブクラスログ出力クラス。 */
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.decode("",
            13));

    /** プログレスダイアログの進捗表示に使用するメッセージ。 */
    private String message = null;

    /** プログレスダイアログ最大ステップ。 */
    private int maxProgress = 0;

    /** プログレスダイアログの現在ステップ。 */
    private int progress = 0;

    /** プログレスダイアログのタイトルスタイル。 */
    private int titleStyle = 0;

    /** プログレスダイアログのメッセージスタイル。 */
    private boolean detailedProgress;

    /**
     * コンストラクタ。
     */
    public ProgressUpdateDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // A single listener is created and shared by the positive and negative buttons.
        DialogInterface.OnClickListener listener = createPositiveListener();

        // 生成
        ProgressDialog2 dialog = new ProgressDialog2(getActivity());

        // The icon is set only when its key is present in the arguments.
        if (args.containsKey(TextDecoder.decode(150, ""))) {
            int icon = args.getInt(TextDecoder.decode(-77, ""));
            dialog.setIcon(icon);
        }

        // プロパティの設定
        if (savedInstanceState != null) {
            // After recreation, the message, max, progress, display mode and detail flag come from
            // saved state rather than the arguments, so the progress shown before recreation is
            // kept; a missing message becomes EMPTY.
            message = savedInstanceState.getString(TextDecoder.decode(2365, ""), EMPTY);
            dialog.setMessage(message);

            int rid = savedInstanceState.getInt(TextDecoder.decode(87, ""), -1);
            // -1 means no title resource was saved, so the title falls back to the argument
            // string; otherwise the resource is shown and kept in titleResId so the next save
            // writes it again.
            if (rid == -1) {
                dialog.setTitle(args.getString(TextDecoder.decode(-111, "")));
            } else {
                dialog.setTitle(rid);
                titleResId = rid;
            }

            maxProgress = savedInstanceState.getInt(StringDecoder.decode("", 3));
            dialog.setMax(maxProgress);

            progress = savedInstanceState.getInt(StringDecoder.decode("", 109));
            dialog.setProgress(progress);

            dialog.setDisplayMode(savedInstanceState.getInt(TextDecoder.decode(-58, "")));

            // 細分化設定プロパティ
            detailedProgress = savedInstanceState.getBoolean(StringDecoder.decode("", 6), false);
        } else {
            // On first creation the texts, max and display mode come from the arguments; progress
            // is not set on this path.
            dialog.setTitle(args.getString(StringDecoder.decode("", 157)));
            dialog.setMessage(args.getString(StringDecoder.decode("", 9), EMPTY));
            dialog.setMax(args.getInt(TextDecoder.decode(5, "")));
            dialog.setDisplayMode(args.getInt(TextDecoder.decode(4, "")));
        }
        // The cancelable flag is applied on both paths, always from the arguments.
        dialog.setCancelable(args.getBoolean(StringDecoder.decode("", 5)));

        // Each button is added only when its key is present in the arguments.
        if (args.containsKey(TextDecoder.decode(28, ""))) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    args.getString(StringDecoder.decode("", 84)), listener);
        }

        if (args.containsKey(TextDecoder.decode(5, ""))) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    args.getString(StringDecoder.decode("", 6)), listener);
        }

        logger.printMethodExit(StringDecoder.decode("", 10));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.printMethodEnter(StringDecoder.decode("", 5));
        // The superclass state is written first, and the progress values are added to the same
        // Bundle.
        super.onSaveInstanceState(outState);

        ProgressDialog2 dialog = (ProgressDialog2) getDialog();
        // Nothing extra is saved while no dialog exists, so a later restore reads its getter
        // defaults.
        if (dialog != null) {
            outState.putInt(TextDecoder.decode(-69, ""), maxProgress);
            outState.putInt(StringDecoder.decode("", -51), progress);
            outState.putInt(StringDecoder.decode("", 561), dialog.getDisplayMode());
            outState.putString(TextDecoder.decode(61, ""), message);

            // タイトルのリソースID
            if (titleResId != -1) {
                outState.putInt(StringDecoder.decode("", 46), titleResId);
            }

            // 細分化設定プロパティ
            outState.putBoolean(TextDecoder.decode(-11, ""), detailedProgress);
        }
        logger.printMethodExit(StringDecoder.decode("", 114));
    }

    @Override
    public void updateProgress(final int progress, final int max) {

        try {

            logger.printMethodEnter(StringDecoder.decode("", 6));
            ProgressDialog2 dialog = (ProgressDialog2) getDialog();
            // With no dialog shown, the call changes nothing, not even the stored fields.
            if (dialog != null) {

                this.maxProgress = max;
                this.progress = progress;

                // With detailedProgress true, progress 3 and max 10 both go into the body format;
                // otherwise only 3 goes into the header format.
                if (detailedProgress) {

                    message = String
                            .format(getString(R.string.progress_update_mail_body_getting_progress_message),
                                    progress, max);
                } else {

                    // メッセージの更新
                    message = String.format(
                            getString(R.string.progress_update_mail_header_getting_progress_message),
                            progress);
                }
                dialog.setMax(this.maxProgress);
                dialog.setProgress(this.progress);
                dialog.setMessage(message);

                // Only titleStyle 3 rewrites the title with the current progress; the default 0
                // and any other value keep the existing title.
                switch (titleStyle) {

                case 3:
                    dialog.setTitle(getString(R.string.progress_update_mail_getting_title, progress));
                    break;
                default:
                    break;
                }

                logger.trace(Integer.toString(max));
                logger.trace(Integer.toString(progress));
            }
            logger.printMethodExit(TextDecoder.decode(6, ""));

        } catch (DialogStateException e) {
        }

    }

    /**
     * 進捗状態の表示の細分化を設定します。
     * @param detailedProgress 進捗状態の表示の細分化を行う場合に true
     */
    public void setDetailedProgress(final boolean detailedProgress) {
        try {

            logger.printMethodEnter(StringDecoder.decode("", 567));
            // This takes effect on the next updateProgress call; the current message is not
            // rebuilt.
            this.detailedProgress =  detailedProgress;
            logger.printMethodExit(StringDecoder.decode("", 343));
        } catch (DialogStateException e) {
        }
    }

    /**
     * titleスタイルの指定
     * @param titleStyle タイトルスタイル
     */
    public void setTitleStyle(final int titleStyle) {
        try {
            // updateProgress reads this value, and only 3 has an effect there.
            this.titleStyle = titleStyle;
        } catch (DialogStateException e) {
        } 
    }
}
