/*
 * A keyboard-area panel for picking decorated-mail images. A ViewPager shows one DecoListFragment
 * page per fixed category and then one page per installed emoji package, with prev/next buttons
 * that wrap around and a pull-down list for jumping to any page. Background threads refresh the
 * image cache or the emoji database and post back to pageHandler, which rebuilds the page set and
 * hides the loading spinner. A separate combo strip reads a decorated GIF file and shows the
 * images it references; tapping one reports its name to the DecoSelectionListener.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import jp.co.ixvano.carriermail.ComboItemView;
import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.DecoFileReader;
import jp.co.ixvano.carriermail.DecoListFragment;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailException2;
import jp.co.ixvano.carriermail.MailImageCache;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.activity.util.EmojiPkgUtil;
import jp.co.ixvano.carriermail.FragmentStatePagerAdapter;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * デコメール表示ビュー。
 */
public class MailEditOperateDecomail extends LinearLayout implements MailEditOperateDecomailCategoryViewPager.SizeChangeListener {

    /**
     * Combo items are drawn at twice their size, and each gets a margin of density × ITEM_SCALE ×
     * ITEM_SPACING pixels on every side.
     */
    public static final float ITEM_SCALE = 2.0f;
    public static final int ITEM_SPACING = 4;

    private final DcmPrettyLog logger;

    public interface DecoSelectionListener {
        /**
         * Receives the name stored as the tag of the tapped combo item.
         */
        void onDecoSelected(String val);
        void onDecoDismissed(String imageName);
    }

    /**
     * Values for the reason argument of onEmojiStateChanged, which decides whether to reload, hide
     * the combo or clear the loading flag.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_RETRY = 2;
    public static final int STATE_RESET = 3;

    /**
     * Message codes posted to pageHandler by EmojiLoaderThread and CategoryLoaderThread.
     */
    private static final int MSG_EMOJI_LOADED =     0;
    private static final int MSG_CATEGORIES_LOADED =1;

    private static final boolean DEBUG = false;

    private LayoutInflater inflater;
    private Activity activity;
    private Button listButton;
    private Button prevButton;
    private Button nextButton;
    private Button comboCloseButton;
    private MailEditOperateDecomailCategoryViewPager viewPager;
    private View comboPanel;
    private View progressBar;
    private View progressCaption;
    /**
     * Pager position currently shown. Positions below categoryNames.size() are fixed categories;
     * the rest index into emojiPackages.
     */
    private int currentIndex;
    /**
     * Last nonzero pager width reported through onSizeChanged2. It is passed to each page fragment
     * as its columns argument.
     */
    private int currentPage;
    /**
     * Number of pager pages, equal to categoryNames.size() plus emojiPackages.size(). It is
     * recomputed only by loadCategories.
     */
    private int itemCount;
    /**
     * Set when a load is started. onEmojiStateChanged uses it to choose between a full emoji
     * reload and a cache-only refresh.
     */
    private boolean loading = false;
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<EmojiPkgUtil.DecoInfo> emojiPackages = new ArrayList <>();
    private DecoPagerAdapter pagerAdapter;
    private PopupWindow popupWindow;
    private DecoSelectionListener listener;
    /**
     * Re-enables the list button through a posted message, so that it happens on a later turn of
     * the message loop rather than inside the popup's dismiss callback.
     */
    private final Handler enableHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                listButton.setEnabled(true);
            } catch (MailException2 e) {}
        }
    };
    /**
     * Created with no Looper argument, so it runs on the thread that constructed the view. This
     * lets the loader threads hand their results back to the UI thread.
     */
    private final Handler pageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                // The cache was refreshed in place. The existing adapter is kept, and because
                // getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
                // recreate every page with the new lists.
                case MSG_CATEGORIES_LOADED:
                    loadCategories();
                    pagerAdapter.notifyDataSetChanged();
                    updateListButtonText();
                    hideLoading();
                    break;
                // The emoji package list may have changed, so a new adapter replaces the old one
                // and the previous currentIndex is restored without animation.
                case MSG_EMOJI_LOADED:
                    loadCategories();
                    pagerAdapter = new DecoPagerAdapter(activity.getFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOnPageChangeListener(pagerAdapter);
                    viewPager.setCurrentItem(currentIndex, false);
                    hideLoading();
                    break;
                }
            } catch (MailException2 e) {}
        }
    };

    /**
     * Supplies page fragments from the outer view's lists and also acts as the pager's page-change
     * listener. It keeps track of live fragments so that column and refresh changes can reach
     * them.
     */
    private class DecoPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Fragments currently instantiated, keyed by pager position. Entries are added in
         * instantiateItem and removed in destroyItem.
         */
        private SparseArray<Fragment> fragments2 = new SparseArray<>();

        public DecoPagerAdapter(FragmentManager fm) { super(fm); }

        /**
         * Pushes a new columns value into every live page. Pages created later get it through
         * getItem, which reads currentPage.
         */
        public void updateFragmentPages(int currentPage) {
            try {
                int cnt = fragments2.size();
                for (int i = 0; i < cnt; i++) {
                    DecoListFragment fragment = (DecoListFragment)fragments2.valueAt(i);
                    if (fragment != null) {
                        fragment.setColumns(currentPage);
                    }
                }
            } catch (MailException2 e) {}

        }

        /**
         * Example: with 2 categories and 3 packages, itemCount is 5. Position 1 gives a category
         * page with deco id 0, and position 3 uses emojiPackages.get(1).decoId.
         */
        @Override public Fragment getItem(int position) {
            int categoryCount = categoryNames.size();
            int columns = currentPage;
            if (position > categoryCount-1) {
                EmojiPkgUtil.DecoInfo decoInfo = emojiPackages.get(position-categoryCount);
                return DecoListFragment.newInstance(position, categoryCount, decoInfo.decoId, columns);
            }
            return DecoListFragment.newInstance(position, categoryCount, 0, columns);
        }

        @Override public int getCount() {
            try {
                return itemCount;
            } catch (MailException2 e) {}
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. It makes every existing page be treated as removed
            // whenever notifyDataSetChanged is called.
            return -2;
        }

        /**
         * Records the fragment under its position so that onPageSelected and updateFragmentPages
         * can reach it. If a MailException2 occurs, null is returned and nothing is recorded.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment;
            try {
                fragment = (Fragment) super.instantiateItem(container, position);
                fragments2.put(position, fragment);
            } catch (MailException2 e) {
                fragment = null;
            }
            return fragment;
        }

        /**
         * Drops the position from fragments2 so that stale fragments are not refreshed or resized
         * later.
         */
        @Override public void destroyItem(ViewGroup container, int position,
                Object object) {
            try {
                super.destroyItem(container, position, object);
                fragments2.remove(position);
            } catch (MailException2 e) {}
        }

        /** ViewPager.OnPageChangeListener インターフェース */

        @Override
        public void onPageScrolled(int position, float offset, int pixels) {
            // Do nothing.
        }

        /**
         * Runs only when the page actually changes. It updates currentIndex before touching
         * fragments, so updateListButtonText shows the new page's name.
         */
        @Override
        public void onPageSelected(int newPosition) {
            int oldidx = currentIndex;
            currentIndex = newPosition;
            if (oldidx != newPosition) {
                // Page 0 is refreshed every time it becomes visible again, if its fragment is
                // still alive.
                if (currentIndex == 0) {
                    DecoListFragment fragment = (DecoListFragment)fragments2.get(currentIndex);
                    if (fragment != null) {
                        fragment.refresh();
                    }
                }
                // The page being left gets a chance to apply any deferred refresh.
                DecoListFragment fragment = (DecoListFragment)fragments2.get(oldidx);
                if (fragment != null) {
                    fragment.refreshIfPending();
                }
                updateListButtonText();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing.
        }
    }

    public MailEditOperateDecomail(Context context) {
        super(context);
        logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(46, ""));
        initViews(null);
    }

    public MailEditOperateDecomail(Context context, AttributeSet attrs) {
        super(context, attrs);
        logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 119));
        initViews(attrs);
    }

    /**
     * Inflates the layout into this view and wires the buttons. Everything after the inflate
     * depends on these ids being present in mail_edit_operate_deco.
     */
    private final void initViews(AttributeSet attrs) {
        try {
            inflate(getContext(), R.layout.mail_edit_operate_deco, this);
            inflater = (LayoutInflater)getContext().getSystemService(StringDecoder.lastIndexOf(1953, ""));

            listButton = (Button)findViewById(R.id.mailedit_operate_deco_list_button);
            prevButton = (Button)findViewById(R.id.mailedit_operate_deco_prev_button);
            nextButton = (Button)findViewById(R.id.mailedit_operate_deco_next_button);
            viewPager = (MailEditOperateDecomailCategoryViewPager)findViewById(R.id.mailedit_operate_deco_viewpager);
            comboPanel = (LinearLayout)findViewById(R.id.mailedit_operate_deco_combo);
            comboCloseButton = (Button)findViewById(R.id.mailedit_operate_deco_combo_close_button);
            progressBar = (ProgressBar)findViewById(R.id.mailedit_operate_deco_progressbar);
            progressCaption = (TextView)findViewById(R.id.mailedit_operate_deco_progressbar_caption);

            viewPager.setSizeChangeListener(this);

            /** 次ボタン */
            nextButton.setOnClickListener(new DebouncedClickListener(0L) {

                @Override
                public void onDebouncedClick(View v) {
                    try {
                        if(pagerAdapter == null) {
                            logger.warn(StringDecoder.lastIndexOf(6, ""));
                            return;
                        }

                        // Next wraps around. For example, at index 4 of 5 pages it goes to 0.
                        // Without an adapter (before setActivity has loaded anything) it only logs
                        // a warning.
                        if (currentIndex < itemCount-1){
                            viewPager.setCurrentItem(currentIndex+1, false);
                        } else {
                            viewPager.setCurrentItem(0, false);
                        }
                    } catch (MailException2 e) {}
                }
            });
            /** 前ボタン */
            prevButton.setOnClickListener(new DebouncedClickListener(0L) {

                @Override
                public void onDebouncedClick(View v) {
                    if(pagerAdapter == null) {
                        logger.warn(StringDecoder.lastIndexOf(609, ""));
                        return;
                    }
                    // Prev wraps the other way: from index 0 it jumps to the last page, itemCount
                    // - 1.
                    if (currentIndex > 0){
                        viewPager.setCurrentItem(currentIndex-1, false);
                    } else {
                        viewPager.setCurrentItem(itemCount-1, false);
                    }
                }
            });
            /** リストボタン */
            listButton.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    try {
                        buildPopupList(currentIndex);
                    } catch (MailException2 e) {}
                }
            });
            
            /** コンボを閉じる */
            comboCloseButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        hideCombo();
                    } catch (MailException2 e) {}
                }
            });
        } catch (MailException2 e) {}

    }

    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        try {
            if (w > 0 && w != oldw) {
                if (currentPage != w) {
                    currentPage = w;
                    if (pagerAdapter != null) {
                        pagerAdapter.updateFragmentPages(currentPage);
                    }
                }
            }
        } catch (MailException2 e) {}
    }

    /**
     * Activityオブジェクトをセットする。
     *
     * @param activity Activityオブジェクト
     */
    public void setActivity(Activity activity) {
        this.activity = activity; /** Activityセット */

        // Nothing is built until the image cache and the emoji utility are ready and at least one
        // emoji exists. In those cases the view waits for onEmojiStateChanged to start loading
        // instead.
        if(!MailImageCache.isReady()) {
            return;
        }
        if (!EmojiPkgUtil.isReady()) {
            return;
        }
        if (EmojiPkgUtil.getEmojiCount() < 1) {
            return;
        }

        // Marks a load as started and fills the category and package lists before the adapter is
        // created, because getCount reads itemCount.
        loading = true;
        loadCategories();


        FragmentManager fm = this.activity.getFragmentManager(); /** FragmentManagerセット */
        pagerAdapter = new DecoPagerAdapter(fm);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);

        // The pager is first shown with the current cache contents. A stale cache is then
        // refreshed in the background, behind the spinner, and pageHandler redraws the pages when
        // it finishes.
        if (MailImageCache.isCacheStale()) {
            new CategoryLoaderThread().start();
            showLoading();
        }
    }
    /**
     * Hides the navigation, pager and combo, and shows the progress bar with its caption.
     * hideLoading reverses this, but it leaves the combo hidden.
     */
    private final void showLoading() {
        try {
            listButton.setVisibility(INVISIBLE);
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            viewPager.setVisibility(INVISIBLE);
            comboPanel.setVisibility(GONE);
            progressCaption.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
        } catch (MailException2 e) {}
    }
    private final void hideLoading() {
        try {
            progressBar.setVisibility(GONE);
            progressCaption.setVisibility(GONE);
            comboPanel.setVisibility(GONE);
            listButton.setVisibility(VISIBLE);
            prevButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            viewPager.setVisibility(VISIBLE);
        } catch (MailException2 e) {}
    }
    /**
     * Labels the list button with the current page's name: a category name for low indexes,
     * otherwise the package name at currentIndex - categoryCount.
     */
    private final void updateListButtonText() {
        int categoryCount = categoryNames.size();
        String text = currentIndex > categoryCount-1 ? 
            emojiPackages.get(currentIndex-categoryCount).decoName : categoryNames.get(currentIndex);
        listButton.setText(text);
    }
    /**
     * Lists names in pager order, categories first and then packages, so a row's index in the
     * popup equals its pager position.
     */
    private final void buildPopupList(int currentSelected) {
        try {
            ArrayList<String> names = new ArrayList<>();
            for(String name : categoryNames) {
                names.add(name);
            }
            for(EmojiPkgUtil.DecoInfo emoji : emojiPackages) {
                names.add(emoji.decoName);
            }
            showPopupList(currentSelected, names);
        } catch (MailException2 e) {}
    }
    /**
     * Always adds the first category. The second is added only when MailImageCache reports a
     * changed settings path. Then it takes a fresh package list and recomputes itemCount, for
     * example 1 + 4 = 5.
     */
    private final void loadCategories() {
        this.categoryNames.clear();
        String suffix = getContext().getResources().getString(R.string.mail_edit_operate_deco_category_name0);
        this.categoryNames.add(suffix);
        if (MailImageCache.isSettingsPathChanged()) {
            suffix = getContext().getResources().getString(R.string.mail_edit_operate_deco_category_name1);
            this.categoryNames.add(suffix);
        }
        this.emojiPackages = EmojiPkgUtil.getDecoInfoList();
        this.itemCount = this.categoryNames.size() + this.emojiPackages.size();
    }

    /**
     * メール作成画面内のコンボリストを更新する。
     *
     * @param filename 画像パス
     */
    public void loadComboFromFile(String filename) {
        InputStream is = null;
        try {
            // A null, empty or missing path only clears the combo.
            if (!TextUtils.isEmpty(filename) && new File(filename).exists()) {
                ArrayList<String> uidList = null;
                ArrayList<String> imageIdList = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(filename), 16384);

                    // Reads the file as a GIF; its comment strings become uidList and its text
                    // strings become imageIdList. Any parse failure hides the combo and returns;
                    // the inner finally closes the stream first.
                    DecoFileReader.DecoFileContents decoFile = DecoFileReader.parseGif(is, true);
                    uidList = decoFile.comments;
                    imageIdList = decoFile.texts;
                } catch (Exception e) {
                    hideCombo();
                    return;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                            is = null;
                        } catch (IOException e) {
                            logger.warn(
                                    StringDecoder.lastIndexOf(6, ""), e);
                        }
                    }
                }

                // The two lists are used as pairs, so both must be non-empty and the same length.
                // Otherwise the combo is hidden.
                if (uidList != null && imageIdList != null && uidList.size() > 0 && imageIdList.size() > 0 && uidList.size() == imageIdList.size()) {
                    // Results from the image cache and from emoji packages are merged into one
                    // TreeMap. Where both return the same key, putAll keeps the package entry, and
                    // values come out in ascending key order.
                    TreeMap<Integer, String> imageNameMap = MailImageCache.lookupValues(uidList, imageIdList);
                    imageNameMap.putAll(EmojiPkgUtil.queryValuesByKeys(uidList, imageIdList));
                    if (imageNameMap.size() <= 0) {
                        hideCombo();
                        return;
                    }

                    // Old items are cleared so that repeated imports replace the strip rather than
                    // append to it.
                    LinearLayout container = (LinearLayout)findViewById(R.id.mailedit_operate_deco_combo_container);
                    container.removeAllViews();

                    for (String name : imageNameMap.values()) {
                        // Example: at density 1.5 this is (int)(1.5 × 2.0 × 4) = 12 pixels per
                        // margin.
                        int spacing = (int)(getContext().getResources().getDisplayMetrics().density * ITEM_SCALE * ITEM_SPACING);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = spacing;
                        lp.topMargin = spacing;
                        lp.rightMargin = spacing;
                        lp.bottomMargin = spacing;
                        lp.gravity = Gravity.CENTER;
                        ComboItemView comboItemView = new ComboItemView(getContext());
                        comboItemView.setLayoutParams(lp);
                        comboItemView.setContent(name, false, 20, 20, ITEM_SCALE);
                        // The tag carries the image name, which the click listener reads back for
                        // onDecoSelected.
                        comboItemView.setTag(name);

                        ((LinearLayout)comboPanel.findViewById(R.id.mailedit_operate_deco_combo_container)).addView(comboItemView);
                        comboItemView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View _v) {
                                String ifilename = (String)_v.getTag();
                                if (listener != null) {
                                    listener.onDecoSelected(ifilename);
                                }
                            }
                        });
                    }
                    comboPanel.setVisibility(VISIBLE);
                } else {
                    hideCombo();
                }

            } else {
                hideCombo();
            }

        } finally {
            // If the inner close threw an exception, is is still set here, so a second close is
            // attempted and its failure is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.warn(
                            StringDecoder.lastIndexOf(6, ""), e);
                }
                is = null;
            }
        }
    }

    /**
     * コンボリストを非表示する。
     */
    public void hideCombo() {
        try {
            // Clears the strip's children as well as hiding it, so stale items cannot reappear
            // when the panel is next shown.
            comboPanel.setVisibility(GONE);
            LinearLayout container = (LinearLayout)findViewById(R.id.mailedit_operate_deco_combo_container);
            container.removeAllViews();
        } catch (MailException2 e) {}
    }

    /**
     * プルダウンリストを表示。
     *
     * @param currentSelected　選択される位置。
     * @param names ポップアップ候補。
     */
    public void showPopupList(int currentSelected, ArrayList<String> names) {
        // Disables the list button while the popup is open. The onDismiss listener restores its
        // background and re-enables it through enableHandler.
        listButton.setBackgroundResource(R.drawable.btn_pulldown_open_selected);
        listButton.setEnabled(false);
        listButton.setBackgroundResource(R.drawable.btn_pulldown_open_selected);
        View tabPulldownList = inflater.inflate(R.layout.mail_edit_tab_pulldown, null);
        LinearLayout v = (LinearLayout)tabPulldownList.findViewById(R.id.mail_edit_tab_pulldown_layout);
        for (int i = 0 ; i < names.size(); i++) {
            View layout = inflater.inflate(R.layout.mail_edit_operate_list_pop, null);
            /** リストポップアップレイアウト取得 */
            View mail_edit_list_pop_layout = (View)layout.findViewById(R.id.mailedit_list_pop_layout);
            ImageView mail_edit_list_pop_select = (ImageView)layout.findViewById(R.id.mailedit_list_pop_select);
            TextView mail_edit_list_pop_text = (TextView)layout.findViewById(R.id.mailedit_list_pop_text);            
            if (mail_edit_list_pop_layout != null) {
                // The row index is stored as an Integer tag and used directly as the pager
                // position, which relies on names being in pager order.
                mail_edit_list_pop_layout.setTag(i);
                mail_edit_list_pop_layout.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        dismissPopup();
                        int index = (Integer)v.getTag();
                        if(pagerAdapter != null) {
                            viewPager.setCurrentItem(index, false);  /** viewpagerのcurrentItemをセット */
                        }
                    }
                });
            }
            /** プリセット名セット */
            if (mail_edit_list_pop_text != null) {
                mail_edit_list_pop_text.setText(names.get(i));
            }
            // Only the row at currentSelected shows its selection mark; the others keep their
            // space but stay invisible.
            if (currentSelected == i) {
                mail_edit_list_pop_select.setVisibility(View.VISIBLE);
            } else {
                mail_edit_list_pop_select.setVisibility(View.INVISIBLE);
            }
            v.addView(layout);
        }
        /** リストポップアップサイズセット */
        popupWindow = new PopupWindow(getContext());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                /** リストポップアップ消したときボタンの形を戻す */
                if (listButton != null) {
                    listButton.setBackgroundResource(R.drawable.selector_btn_pulldown_close);
                    enableHandler.sendEmptyMessage(0);
                }
            }
        });
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.mail_edit_selector_btn_bg));
        // The popup is as wide as the list button and drops down directly below it. Outside
        // touches dismiss it, which triggers the onDismiss restore.
        popupWindow.setWidth(listButton.getWidth());
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(tabPulldownList);

        /** リストポップアップを開く */
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(listButton, 0, 0);
    }

    /**
     * ポップアップリストを非表示する。
     */
    public void dismissPopup() {
        // Clearing the field makes a second call do nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * emojiChangedがtrueの場合、EmojiPkgUtilに通知してコンボリストを更新する。
     *
     * @param filename ファイルパス
     * @param emojiChanged 処理するかどうか
     */
    public void importDeco(String filename, boolean emojiChanged) {
        // When emojiChanged is false nothing is recorded and the combo is left as it is.
        if (emojiChanged) {
            EmojiPkgUtil.recordHistoryChange(filename);
            loadComboFromFile(filename);
        }
    }

    /**
     * 絵文字パッケージの状態変化メッセージを受信
     * 
     * @param installed 絵文字パッケージの現時点の状態
     * @param reason 状態変化の理由
     */
    public void onEmojiStateChanged(boolean installed, int reason) {
        // Installed with READY or RETRY: when the cache and emoji utility are ready and emojis
        // exist, a load already in progress leads only to a cache refresh if the cache is stale.
        // If no emojis exist, if no load has started, or if the cache or utility is not ready, a
        // full emoji reload is started, provided the package is installed and enabled.
        if (installed) {
            if (reason == STATE_READY || reason == STATE_RETRY) {
                if (MailImageCache.isReady() && EmojiPkgUtil.isReady()) {
                    if (EmojiPkgUtil.getEmojiCount() < 1) {
                        if (EmojiPkgUtil.isPackageInstalled() && EmojiPkgUtil.isAppEnabled()) {
                            loading = true;
                            new EmojiLoaderThread().start();
                            showLoading();
                        }
                    } else {
                        if (!loading) {
                            if (EmojiPkgUtil.isPackageInstalled() && EmojiPkgUtil.isAppEnabled()) {
                                loading = true;
                                new EmojiLoaderThread().start();
                                showLoading();
                            }
                        } else {
                            if (MailImageCache.isCacheStale()) {
                                new CategoryLoaderThread().start();
                                showLoading();
                            }
                        }
                    }
                } else if (EmojiPkgUtil.isPackageInstalled() && EmojiPkgUtil.isAppEnabled()) {
                    loading = true;
                    new EmojiLoaderThread().start();
                    showLoading();
                }
            } else if (reason == STATE_RESET) {
                if (EmojiPkgUtil.isPackageInstalled() && EmojiPkgUtil.isAppEnabled()) {
                    loading = true;

                    new EmojiLoaderThread().start();
                    showLoading();
                }
            }
        } else if (reason == STATE_RETRY) {
            hideCombo();
        } else if (reason == STATE_RESET) {
            loading = false;
        }
    }

    /**
     * デコメール選択リスナーをセットする。
     *
     * @param listener デコメール選択リスナー
     */
    public void setListener(DecoSelectionListener listener) {
        try {
            this.listener = listener;
        } catch (MailException2 e) {}
    }

    /**
     * デコメール選択リスナーを取得する。
     *
     * @return リスナーがセットされている場合、リスナーを返す。
     */
    public DecoSelectionListener getListener() {
        return this.listener;
    }

    /**
     * EmojiCacheのスレッド
     *
     */
    private final class EmojiLoaderThread extends Thread {
        /**
         * Binds the emoji service, refreshes its database and then the image cache, in that order,
         * before posting MSG_EMOJI_LOADED. If a MailException2 occurs, nothing is posted and the
         * spinner stays visible.
         */
        @Override
        public void run() {
            try {
                EmojiPkgUtil.bindEmojiService();
                EmojiPkgUtil.refreshDatabase();
                MailImageCache.refresh();
                Message message = pageHandler.obtainMessage(MSG_EMOJI_LOADED);
                pageHandler.sendMessage(message);
            } catch (MailException2 e) {}

        }
    }

    /**
     * Refreshes only the image cache, then posts MSG_CATEGORIES_LOADED so that the existing
     * adapter redraws its pages.
     */
    private final class CategoryLoaderThread extends Thread {
        @Override
        public void run() {
            try {
                MailImageCache.refresh();
                Message message = pageHandler.obtainMessage(MSG_CATEGORIES_LOADED);
                pageHandler.sendMessage(message);
            } catch (MailException2 e) {}
        }
    }
}
