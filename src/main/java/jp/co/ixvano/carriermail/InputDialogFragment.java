/*
 * Shows an AlertDialog whose settings are packed into the fragment's argument Bundle by the nested
 * Builder and read back in onCreateDialog to set the icon, title, message, buttons, cancelability
 * and, chosen by an integer mode, a text-entry view. Input filters can cap the input's byte length
 * and turn line breaks into spaces. Both buttons share one click listener, and onButtonClicked
 * passes the result to the callback from getCallback. Between onResume and onPause a listener on
 * lifecycleTracker dismisses the dialog when a result arrives.
 */
package jp.co.ixvano.carriermail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アラートダイアログを表示するフラグメント
 */
public class InputDialogFragment extends BaseDialogFragment2{
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_MESSAGE = "";
    public static final String DEFAULT_POSITIVE_LABEL = "";
    public static final String DEFAULT_NEGATIVE_LABEL = "";
    
    /**
     * Used only for method enter/exit tracing.
     */
    private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 135));
    
    /** ライフサイクル判定に使う変数. */
    private ErrorCodes lifecycleTracker = new ErrorCodes();

    /**
     * Assigned only in modes 6, 7 and 9 of onCreateDialog; it stays unset otherwise, which is why
     * the filter setup and the positive-click text are guarded by null checks.
     */
    private EditText inputField;
    
    /**
     * Gathers settings in the inherited DialogBuilder fields and copies them into a new fragment's
     * arguments in build(); cancelable2 is its only field of its own.
     */
    public static class Builder extends BaseDialogFragment3.DialogBuilder {
        
        private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 945));
        private boolean cancelable2;

        @Override
        public InputDialogFragment build() {
            log.printMethodEnter(TextResolver.lastIndexOf(130, ""));
            
            final InputDialogFragment inputDialogFragment = new InputDialogFragment();
            
            // The target is set only when one was given; the cast requires targetFragment to be a
            // platform Fragment.
            if(targetFragment != null) {
                inputDialogFragment.setTargetFragment((Fragment) targetFragment, requestCode);
            }
            
            final Bundle argumentsForThisFragment = new Bundle();

            // -1 means no dialog id, so in that case the key is left out of the arguments.
            if(dialogId != -1) {
                argumentsForThisFragment.putInt(StringResolver.valueOf("", 5), dialogId);
            }
            
            argumentsForThisFragment.putString(StringResolver.valueOf("", 31), super.tag);
            argumentsForThisFragment.putString(StringResolver.valueOf("", -92), subTag);
            
            //タイトル.
            if(!TextUtils.isEmpty(title)) {
                argumentsForThisFragment.putString(StringResolver.valueOf("", 13), title);
            }
            //本文.
            if(!TextUtils.isEmpty(message)) {
                argumentsForThisFragment.putString(TextResolver.lastIndexOf(1323, ""), message);
            }
            //キャンセル可能かどうか.
            argumentsForThisFragment.putBoolean(TextResolver.lastIndexOf(216, ""), cancelable);
            
            //Thisフラグメント以外に渡す引数を投げる.
            if(extras != null) {
                argumentsForThisFragment.putBundle(StringResolver.valueOf("", 1925), extras);
            }
            
            //アイテムリスト
            argumentsForThisFragment.putStringArray(StringResolver.valueOf("", 1325), items);
            
            //アイコン
            argumentsForThisFragment.putInt(StringResolver.valueOf("", 125), icon);
            //チェックのキャプション
            argumentsForThisFragment.putString(StringResolver.valueOf("", 561), defaultCheckCaption);
            argumentsForThisFragment.putString(StringResolver.valueOf("", 5), buttonCaption);
            argumentsForThisFragment.putString(StringResolver.valueOf("", 5), transferType.getCode());
            argumentsForThisFragment.putBoolean(StringResolver.valueOf("", 957), cancelable2);
            // Only a positive buttonId is stored; 0 or a negative value leaves the key absent.
            if(buttonId > 0) {
            	argumentsForThisFragment.putInt(TextResolver.lastIndexOf(45, ""), buttonId);
            }
            argumentsForThisFragment.putBoolean(StringResolver.valueOf("", 5), enabled);
            
            // This Bundle is what onCreateDialog and onButtonClicked later read back through
            // getArguments.
            inputDialogFragment.setArguments(argumentsForThisFragment);
            
            log.printMethodExit(TextResolver.lastIndexOf(-27, ""));
            return inputDialogFragment;
        }

        /**
         * Returns this so calls can be chained with the inherited setters.
         */
        public Builder setCancelable2(final boolean cancelable){
            Builder result = this;
            try {
                this.cancelable2 = cancelable;
            } catch (GuardException3 e) {
                result = null;
            }
            return result;
        }
    };
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        log.printMethodEnter(StringResolver.valueOf("", 45));
        final Bundle bundleArguments = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener clickListener = createClickListener();
        
        View customView = null;
        // The icon is applied only when its key is present in the arguments.
        if(bundleArguments.containsKey(StringResolver.valueOf("", 207))) {
            builder.setIcon(bundleArguments.getInt(StringResolver.valueOf("", 1887)));
        }
        final String title = bundleArguments.getString(StringResolver.valueOf("", -66));
        if(title != null) {
            builder.setTitle(title);
        }
        final String message = bundleArguments.getString(TextResolver.lastIndexOf(2223, ""));
        if(message != null) {
            builder.setMessage(message);
        }
        
        // Each button is added only when its key exists; both share clickListener, and
        // onButtonClicked tells them apart by the which value.
        if(bundleArguments.containsKey(TextResolver.lastIndexOf(3, ""))) {
            final String buttonFirst = bundleArguments.getString(StringResolver.valueOf("", 4));
            builder.setPositiveButton(buttonFirst, clickListener);
        }
        if(bundleArguments.containsKey(TextResolver.lastIndexOf(6, ""))) {
            final String buttonSecond = bundleArguments.getString(StringResolver.valueOf("", 138));
            builder.setNegativeButton(buttonSecond, clickListener);
        }
        // getBoolean yields false for a missing key, so the dialog cannot be cancelled unless the
        // flag was stored as true.
        builder.setCancelable(bundleArguments.getBoolean(StringResolver.valueOf("", 609)));
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // The mode argument selects the custom view; any other value leaves customView null, so
        // setView(null) adds no content and inputField is not assigned.
        switch (bundleArguments.getInt(TextResolver.lastIndexOf(3, ""))) {

        // Mode 6: a plain edit box, pre-filled only when a default text was supplied.
        case 6:{
            customView = inflater.inflate(R.layout.edit_dialog, null);
            inputField = (EditText) customView.findViewById(R.id.edittext_in_dialog);
            
            final String defaultEdit = bundleArguments.getString(StringResolver.valueOf("", 150));
            if(defaultEdit != null) {
                inputField.setText(defaultEdit);
            }
        }
            break;
            
        // Mode 7: numeric password entry, masked by default, with a checkbox that reveals it.
        case 7:{
            customView = inflater.inflate(R.layout.input_password_dialog, null);
            
            inputField = (EditText) customView.findViewById(R.id.edittext_in_password_dialog);            
            final CheckBox showPassword = (CheckBox) customView.findViewById(R.id.check_show_password);

            inputField.setInputType(
            		android.text.InputType.TYPE_CLASS_NUMBER|
            		android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					log.printMethodEnter(StringResolver.valueOf("", -23));
					if(isChecked) {
						//パスワード表示 
					    inputField.setInputType(
				    		android.text.InputType.TYPE_CLASS_NUMBER|
				    		android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						//パスワード非表示 
					    inputField.setInputType(
				    		android.text.InputType.TYPE_CLASS_NUMBER|
				    		android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					}
				    // Moves the cursor to the end so typing continues after the last digit once
				    // the input type has switched.
				    inputField.setSelection(inputField.getText().length());
					log.printMethodExit(StringResolver.valueOf("", 4));
				}
            });
        }
            break;

        // Mode 9: the same edit layout as mode 6, plus a boolean put into the EditText's input
        // extras, which getInputExtras(true) creates if absent; control then reaches default's
        // break with no further effect.
        case 9:{
            customView = inflater.inflate(R.layout.edit_dialog, null);
            inputField = (EditText) customView.findViewById(R.id.edittext_in_dialog);
            final Bundle extras = inputField.getInputExtras(true);
            extras.putBoolean(TextResolver.lastIndexOf(60, ""), true);
            
            final String defaultEdit = bundleArguments.getString(TextResolver.lastIndexOf(5, ""));
            if(defaultEdit != null){
                inputField.setText(defaultEdit);
            }
        }
        default:
            break;
        }
        final ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();
        // Defaults to 0, meaning no byte limit; only a positive value adds ByteLengthInputFilter.
        final int inputMaxBytes = bundleArguments.getInt(StringResolver.valueOf("", -112), 0);
        if (inputMaxBytes > 0) {
			inputFilters.add(new ByteLengthInputFilter(inputMaxBytes, TextResolver.lastIndexOf(54, "")));
        }
        // Defaults to true, so the line-break filter is added only when the argument is explicitly
        // false.
        final boolean allowCR = bundleArguments.getBoolean(TextResolver.lastIndexOf(207, ""), true);
        if (!allowCR) {
            // 改行文字を空白に置き換えるフィルタ
            inputFilters.add(new InputFilter() {
                @Override
                public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest,
                        final int dstart, final int dend) {
                    // Scans the inserted range; at the first CR or LF it copies the whole range
                    // and turns every CR and LF into a space, e.g. pasting "a\r\nb" yields "a  b"
                    // with the same length of 4. Returning null keeps the source unchanged, as
                    // InputFilter defines.
                    for (int i = start; i < end; i++) {
                        try {
                            final char sourceChar = source.charAt(i);
                            if (sourceChar == '\r' || sourceChar == '\n') {
                                final char[] contents = new char[end - start];
                                TextUtils.getChars(source, start, end, contents, 0);

                                String filterdString = new String(contents);
                                filterdString = filterdString.replace("\r", " ").replace("\n", " ");

                                CharSequence formattedSource = filterdString;
                                // Because the replacement keeps the source's length, spans from a
                                // styled source can be copied onto it at the same offsets,
                                // starting at 0.
                                if (source instanceof Spanned) {
                                    final SpannableString sp = new SpannableString(filterdString);
                                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                                    formattedSource = sp;
                                }
                                return formattedSource;
                            }
                        } catch (GuardException3 e) {
                            return null;
                        }
                    }
                    return null;
                }
            });
        }
        // setFilters replaces the EditText's existing filters, so it runs only when there is a
        // field and at least one filter to install.
        if (inputField != null && inputFilters.size() > 0) {
            inputField.setFilters(inputFilters.toArray(new InputFilter[0]));
        }
        
        builder.setView(customView);
        log.printMethodExit(StringResolver.valueOf("", -86));
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
    
    /**
     * Returns early without a callback; the positive button sends a new Bundle with two strings
     * copied from the arguments plus the entered text, and the negative button sends a nested
     * Bundle taken from the arguments.
     */
    @Override
    public void onButtonClicked(final DialogInterface dialog, final int which) {
        try {
            log.printMethodEnter(StringResolver.valueOf("", 92) + which);
            //どのボタンがタップされたのかはwhichで取る.
        	
        	final BaseDialogFragment3.DialogCallback callback = getCallback();
        	if(callback == null) {
        		// Tracing exit is logged here because the method returns before reaching the
        		// switch.
        		log.printMethodExit(StringResolver.valueOf("", -39) + callback);
        		return;
        	}
        	
        	switch(which) {
        	case Dialog.BUTTON_POSITIVE: {//ポジティブ(肯定)ボタンが押されたら.
        		final Bundle bundleForCallback = new Bundle();

        		final Bundle originArguments = getArguments();
        		bundleForCallback.putString(StringResolver.valueOf("", 133), originArguments.getString(StringResolver.valueOf("", -89)));
        		bundleForCallback.putString(TextResolver.lastIndexOf(6, ""), originArguments.getString(StringResolver.valueOf("", 371)));
        		if(inputField != null){
        			bundleForCallback.putString(StringResolver.valueOf("", 9), inputField.getText().toString());
        		}
        		
        		callback.onPositiveClick(getTag(), bundleForCallback);
        		break;
        	}
        	case Dialog.BUTTON_NEGATIVE: {//ネガティブ(否定)ボタンが押された.
        		final Bundle argsBundle = getArguments();
        		//コールバックに投げる.
        		callback.onNegativeClick(getTag(), argsBundle.getBundle(TextResolver.lastIndexOf(4, "")));
        		break;
        	}
        	//ここにこないはず.
        	default: {
        		// Only the two buttons wired in onCreateDialog are expected; any other which value
        		// throws, and the catch below does not handle IllegalArgumentException.
        		throw new IllegalArgumentException(StringResolver.valueOf("", 125) + which);
        	}
        	}//swith
        	log.printMethodExit(StringResolver.valueOf("", 4));
        } catch (GuardException3 e) {}
    }
    
    /** {@inheritDoc} */
    @Override
    public void onResume() {
    	try {
			log.printMethodEnter(StringResolver.valueOf("", 5));
			super.onResume();
			// Any result dismisses the fragment, but only when getShowsDialog() is true, that is,
			// when it is shown as a dialog rather than embedded.
			lifecycleTracker.setListener(new ErrorCodes.ResultListener(){
			    @Override
			    public void onResult(final ErrorCodes.ResultListener.ResultType resultType) {
			        if(getShowsDialog()) {
			            dismiss();
			        }
			    }
			});
			log.printMethodExit(StringResolver.valueOf("", 141));
		} catch (GuardException3 e) {}
    }
    
    /** {@inheritDoc} */
    @Override
    public void onPause() {
    	try {
			log.printMethodEnter(StringResolver.valueOf("", 1375));
			super.onPause();
			// Pairs with onResume, so no dismissal fires while paused and each resume installs a
			// fresh listener.
			lifecycleTracker.removeListener();
			log.printMethodExit(TextResolver.lastIndexOf(5, ""));
		} catch (GuardException3 e) {}
    }
}
