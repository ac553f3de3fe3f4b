/*
 * Search bar layout that connects an address button, a search image button and an inflated text
 * input to a single SearchBarListener. init must run after the layout's children exist. It finds
 * both buttons by id, builds the input through setupSearchInput and then styles everything with
 * applyTheme. A search can start from the search button, from the keyboard's search action or from
 * an Enter key release. The last two both go through the editor-action listener, which hides the
 * keyboard, calls onSearchClick and raises two static flags that every instance shares.
 */
package jp.co.ixvano.carriermail.activity.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ByteLengthInputFilter;
import jp.co.ixvano.carriermail.ControlCharFilter;
import jp.co.ixvano.carriermail.MailException26;
import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.ClickThrottle;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.ThemeResources;

	/**
	 * 検索バークラスです。
	 */
	public class SearchBar extends RelativeLayout {
		/**
		 * Limit passed as the first argument to ByteLengthInputFilter in setupSearchInput; the
		 * input also gets a ControlCharFilter.
		 */
		private static final int maxInputLength = 1024;
		/** 検索バー用ロガー */
		private final DcmPrettyLog log;

		/** Debug用フラグ。 */
		private static final boolean debugEnabled = false;

		/** リスナオブジェクト */
		private SearchBarListener listener = null;

		/** ボタン: アドレスへ */
		private Button addressButton = null;
		/** ボタン: 検索 */
		private ImageButton searchButton = null;

		/** 検索バーのテキスト入力ウィジェット */
		private EditText searchInput = null;

		/** 検索処理が保留中か */
		private static boolean pendingSearch;

		/** 検索要求を抑制するか */
		private static boolean suppressed;

		/**
		 * このウィジェット用スキン
		 */
		private int theme;

		static{
			try{
				// Both flags are static, so every SearchBar reads and writes the same pair.
				// setPendingSearch and setSuppressed on any instance change them for all
				// instances, and isSearchActive is true while either one is set.
				pendingSearch = false;
				suppressed = false;
			}catch(final MailException26 e){}
		}

		/**
		 * These static accessors read another instance's fields directly. Each returns null until
		 * init, or setListener for the listener, has filled the field.
		 */
		public static EditText getSearchInput(final SearchBar obj){
			return obj.searchInput;
		}

		public static SearchBarListener getListener(final SearchBar obj){
			return obj.listener;
		}

		public static ImageButton getSearchButton(final SearchBar obj){
			return obj.searchButton;
		}

		/**
		 * Returns the value it was given, or false if the assignment throws MailException26;
		 * setSuppressedFlag follows the same pattern.
		 */
		public static boolean setPendingSearchFlag(final boolean value){
			boolean retcd = value;
			try{
				pendingSearch = value;
			}catch(MailException26 e){
				retcd = false;
			}
			return retcd;
		}

		public static boolean setSuppressedFlag(final boolean value){
			boolean retcd = value;
			try{
				suppressed = value;
			}catch(MailException26 e){
				retcd = false;
			}
			return retcd;
		}

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 */
		public SearchBar(final Context context){
			// This constructor passes null attributes and does not go through the three-argument
			// constructor, so it obtains its logger on its own.
			super(context, null);
			log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 5));
		}

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs ウィジェットの属性
		 * @param defStyle スタイル
		 */
		public SearchBar(final Context context, final AttributeSet attrs, final int defStyle){
			super(context, attrs, defStyle);
			log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 3));
		}

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs ウィジェットの属性
		 */
		public SearchBar(final Context context, final AttributeSet attrs){
			// XML inflation takes this path, with defStyle 0.
			this(context, attrs, 0);
		}

		/**
		 * テーマIDを返します。
		 * @return テーマID
		 */
		public int getThemeId(){
			return theme;
		}

		/**
		 * 検索ボタン・アドレスボタンのリスナを設定します。
		 * @param listener リスナ
		 */
		public void setListener(final SearchBarListener listener){
			try{
				this.listener = listener;
			}catch(final MailException26 e){}
		}

		/**
		 * 検索バーを初期化します。
		 * XML表示後に処理されます。
		 */
		public void init(final int themeId){
			// Must be called after the layout's children are present, because both buttons and the
			// input container are found by id. theme is stored first because applyTheme reads it
			// through getThemeId.
			try{
				theme = themeId;
				// アドレスボタンの設定
				addressButton = (Button)findViewById(R.id.action_bar_address_button);
				addressButton.setOnClickListener(new DebouncedClickListener(){
					@Override
					public void onDebouncedClick(final View v){
						if(searchInput != null){
							// カーソル位置の保持
							searchInput.setText(searchInput.getText());
						}
						if(listener != null){
							listener.onAddressClick(v);
						}
					}
				});

				// 検索ボタンの設定
				searchButton = (ImageButton)findViewById(R.id.search_button);
				// A button tap reaches the listener only when one is set. Unlike the keyboard
				// search action, this path leaves the pending and suppressed flags unchanged.
				searchButton.setOnClickListener(new DebouncedClickListener(){
					@Override
					public void onDebouncedClick(final View v){
						if(listener != null){
							listener.onSearchClick(v);
						}
					}
				});

				// テキスト入力欄の設定
				setupSearchInput();
				// applyTheme runs last because it styles searchButton, addressButton and the newly
				// inflated searchInput.
				applyTheme();
			}catch(final MailException26 e){}
		}

		/**
		 * 検索ボックスのセットアップを行います。
		 */
		@SuppressWarnings("deprecation")
		private final void setupSearchInput(){
			try{
				// 既存の入力欄を取り除いてから初期化
				final LinearLayout searchTextInputContainer = (LinearLayout)findViewById(R.id.search_text_input_container);

				// Clearing the container means each call replaces the EditText with a new one, so
				// the filters and the editor-action listener below are attached again every time;
				// refreshInput relies on this.
				searchTextInputContainer.removeAllViews();
				// With a root given, View.inflate attaches the layout to the container and returns
				// the container, so the input is then looked up inside it.
				final View container = View.inflate(getContext(), R.layout.searchbar_edittext, searchTextInputContainer);
				searchInput = (EditText)container.findViewById(R.id.actionbar_search_text_input);

				// getInputExtras(true) creates the extras bundle if it does not exist yet, so the
				// flag can always be stored.
				searchInput.getInputExtras(true).putBoolean(StringDecoder.lastIndexOf(15, ""), true);

				// テキスト入力欄（バイト長制限・制御文字除去）
				searchInput.setFilters(new InputFilter[] { new ByteLengthInputFilter(maxInputLength, StringResolver.valueOf("", 1647)), new ControlCharFilter() });
				// Handles the IME search action and, through dispatchKeyEvent, the Enter key. Any
				// other action returns false, so default handling continues.
				searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					@Override
					public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event){
						boolean retcd = false;
						try{
							if(actionId == EditorInfo.IME_ACTION_SEARCH){
								// 連続実行を抑止しつつ検索を実行
								if(ClickThrottle.tryAcquire()){
									// The keyboard is hidden and the search dispatched only when
									// ClickThrottle grants the call. Otherwise false is returned
									// and the action is not consumed.
									setKeyboardVisible(false);
									if(listener != null){
										// searchButton is passed as the view so the listener sees
										// the same view as for a button tap. Both flags are raised
										// only when a listener exists.
										listener.onSearchClick(searchButton);
										setPendingSearchFlag(true);
										setSuppressedFlag(true);
									}
									// The action counts as consumed once the throttle allowed it,
									// even when no listener is set.
									retcd = true;
								}
							}
						}catch(MailException26 e){
						}
						return retcd;
					}
				});

			}catch(final MailException26 e){}
		}

		/**
		 * Enterキーを離したときに検索アクションを発行します。
		 * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
		 */
		@Override
		public boolean dispatchKeyEvent(final KeyEvent event){
			// The event goes to the children first. An Enter release then also fires the search
			// action, but the value returned is still the one from super.
			final boolean retcd = super.dispatchKeyEvent(event);
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
				searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
			return retcd;
		}

		/**
		 * テキストを末尾に追加
		 * @param text 文字列
		 */
		public void appendText(final String text){
			if(searchInput != null){
				searchInput.append(text);
			}
		}

		/**
		 * テキストを取得
		 * @return テキスト
		 */
		public String getText2(){
			// Returns an empty string rather than null before init has created the input.
			if(searchInput != null){
				return searchInput.getText().toString();
			}else{
				return "";
			}
		}

		public void refreshInput(){
			if(searchInput != null){
				setupSearchInput();
			}
			// After the input is rebuilt, the title text style is applied again, because
			// setupSearchInput creates a fresh EditText without theme styling.
			ThemeHelper.applyTitleTextStyle(searchInput, getThemeId());
		}

		/**
		 * Yields 0 before init; afterwards it is the selection start of the input.
		 */
		public int getCursorPosition(){
			int retcd = 0;
			if(searchInput != null){
				retcd = searchInput.getSelectionStart();
			}
			return retcd;
		}

		public void setCursorPosition(final int start){
			if(searchInput != null){
				searchInput.setSelection(start);
			}
		}

		/**
		 * テキストを設定
		 */
		public void setText2(final String text){
			if(searchInput != null){
				searchInput.setText(text);
			}
		}

		/**
		 * テキストの文字数
		 * @return テキストの文字数
		 */
		public int getTextLength(){
			int retcd = 0;
			if(searchInput != null){
				retcd = searchInput.getText().length();
			}
			return retcd;
		}

		/**
		 * テキスト内容をクリア
		 */
		public void clearText(){
			if(searchInput != null){
				searchInput.setText("");
			}
		}

		/**
		 * 検索入力のソフトキーボード表示を切り替えます。
		 * @param visible true=表示、false=非表示
		 */
		public void setKeyboardVisible(final boolean visible){
			// Focus is requested first so that the input is the focused view when showSoftInput or
			// hideSoftInputFromWindow is called.
			requestSearchFocus();
			final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(StringResolver.valueOf("", 1443));
			if(visible){
				imm.showSoftInput(searchInput, 0);
			}else{
				// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		/**
		 * 検索入力にフォーカスがあるかを返します。
		 */
		public boolean isInputFocused(){
			return searchInput != null && searchInput.isFocused();
		}

		/**
		 * 検索入力の候補一覧の表示を切り替えます(候補を出す入力欄の場合)。
		 */
		public void setDropDownVisible(final boolean visible){
			// Does nothing unless the inflated input is an AutoCompleteTextView, so with a plain
			// EditText this call has no effect.
			if(searchInput instanceof AutoCompleteTextView){
				final AutoCompleteTextView input = (AutoCompleteTextView)searchInput;
				if(visible){
					input.showDropDown();
				}else{
					input.dismissDropDown();
				}
			}
		}

		/**
		 * 検索入力にフォーカスを要求します。
		 */
		public void requestSearchFocus(){
			if(searchInput != null){
				searchInput.requestFocus();
			}
		}

		/**
		 * 色等をテーマに応じて設定する
		 */
		private final void applyTheme(){
			// The icon is replaced only when the theme yields a drawable; otherwise the layout's
			// own icon stays.
			final Drawable d = ThemeHelper.loadDrawable(ThemeResources.ThemeColors.searchButtonIcon, getThemeId());
			if(d != null){
				searchButton.setImageDrawable(d);
			}

			final Drawable addressBackground = ThemeHelper.createStateDrawable(ThemeResources.ThemeColors.addressButtonNormal, ThemeResources.ThemeColors.addressButtonPressed, getThemeId());
			// The background is built from the theme's normal and pressed entries, so the pressed
			// look also follows the theme.
			addressButton.setBackgroundDrawable(addressBackground);
			// インプットビューのテキストも連動
			ThemeHelper.applyTitleTextStyle(searchInput, getThemeId());
		}

		/**
		 * 検索リクエストが保留中かを返します。
		 */
		public boolean isPendingSearch(){
			return pendingSearch;
		}

		/**
		 * 検索リクエストの保留フラグを設定します。
		 * @param value 値
		 */
		public void setPendingSearch(final boolean value){
			pendingSearch = value;
		}

		/**
		 * 検索リクエストを抑制中かを返します。
		 */
		public boolean isSuppressed(){
			return suppressed;
		}

		/**
		 * 検索リクエストを抑制中かを設定します。
		 * @param value 値
		 */
		public void setSuppressed(final boolean value){
			suppressed = value;
		}

		/**
		 * 現在リクエストが処理中状態かを返します。
		 */
		public boolean isSearchActive(){
			boolean retcd = false;
			try{
				// Non-short-circuit OR of the two shared flags: true if a search is pending or
				// requests are suppressed.
				retcd = pendingSearch | suppressed;
			}catch(MailException26 e){}
			return retcd;
		}

		/**
		 * 検索バーのリスナ
		 */
		public static interface SearchBarListener{
			/**
			 * 検索ボタンクリック時呼び出し。
			 */
			public void onSearchClick(View v);

			/**
			 * アドレスクリック時呼び出し。
			 */
			public void onAddressClick(View v);
		}

	}
