/*
 * A LinearLayout that lists apps able to handle the pick intent built by AttachmentHelper, limited
 * to the packages DeviceInfo2 returns, plus a fixed search entry. reloadApplications clears the
 * list, queries PackageManager once per allowed package and adds one inflated row per matching
 * activity. Each row carries its package and activity names. A row tap hands those names to the
 * CooperateListener, and the search entry calls onSearchRequested; this view launches nothing
 * itself.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.ixvano.carriermail.AttachmentHelper;
import jp.co.ixvano.carriermail.CooperateException;
import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 連携アプリ操作を行う.
 * 連携アプリの一覧を表示して、ユーザが選択した連携アプリをリスナー経由で通知する.
 * また連携アプリ検索の要求をリスナー経由で通知する.
 *
 */
public class MailEditOperateCooperate extends LinearLayout {
    private static final boolean DEBUG = false;

    /**
     * イベントリスナ.
     * ユーザが起動する連携アプリを選択した場合のイベントを受け取る.
     */
    public interface CooperateListener {
        /**
         * 連携アプリが選択された.
         * @param packageName 選択されたパッケージの名前.
         * @param activityName 選択された起動アクティビティの名前.
         */
        void onApplicationSelected(String packageName, String activityName);

        /**
         * 連携アプリの検索が要求された.
         */
        void onSearchRequested();
    }

    /** デバッグログ. */
    private final DcmPrettyLog log;

    /** 連携アプリリストのコンテナ. */
    private LinearLayout listContainer = null;

    /** リスナー. */
    private CooperateListener listener;

    /** レイアウトインフレータ. */
    private LayoutInflater inflater;

    /**
     * コンストラクタ.
     * @param context このオブジェクトが動作するコンテキスト
     */
    public MailEditOperateCooperate(Context context) {
        super(context);
        log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(
                "ov)kf$exyj`s~\u007f|:vwejp\u007fiq|ws.`awmsosq'|biz Bqx~Vp|bXh|hzhx]p/1'1%1#",
                5));
        // init does not read its AttributeSet, so null here behaves like the XML path.
        init(null);
    }

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     * @param context このオブジェクトが動作するコンテキスト
     * @param attrs   <I>XML</I>要素で設定された属性集合
     */
    public MailEditOperateCooperate(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(104,
                "\"9d(#c ;$5=0;89y;8()58,2ahn-efrn~`~r\"{gjg?_r}ySsqmUkyo\u007fkeBmlt`tf|l"));
        init(attrs);
    }

    /**
     * Neither constructor fills the app list. reloadApplications must be called afterward, and it
     * depends on listContainer being set here.
     */
    private final void init(AttributeSet attrs) {
        try {
            inflate(getContext(), R.layout.mail_edit_operate_cooperate, this);
            // Kept for addCooperateItem, which inflates one row per app.
            inflater = (LayoutInflater) getContext().getSystemService(
                    StringResolver.valueOf("$(3$99\u0011&>7>2 0$", -24));
            setupSearchItem();
            listContainer = (LinearLayout) findViewById(R.id.mailedit_cooperate_list_container);
        } catch (CooperateException e) {
        }
    }

    /**
     * 実行アプリデータを作成する.
     * @param image アプリのアイコン
     * @param text アプリ名
     * @param packageName パッケージ名
     * @param activityName 起動アクティビティ
     */
    private final void addCooperateItem(Bitmap image, String text, String packageName, String activityName) {
        try {
            // The cast requires the row layout's root to be a MailEditOperateCooperateData. The
            // names are stored on the row so the click handler can read them back from the clicked
            // view.
            MailEditOperateCooperateData data = (MailEditOperateCooperateData) inflater.inflate(
                    R.layout.mail_edit_operate_cooperate_data, null);
            data.setPackageName(packageName);
            data.setActivityName(activityName);

            data.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Names are read from the clicked view rather than from captured parameters.
                    // The instanceof check ignores any other view.
                    if (v instanceof MailEditOperateCooperateData) {
                        MailEditOperateCooperateData target = (MailEditOperateCooperateData) v;
                        String packageName = target.getPackageName();
                        String activityName = target.getActivityName();
                        if (listener != null) {
                            listener.onApplicationSelected(packageName, activityName);
                        }
                    }
                }
            });

            ImageView view = (ImageView) data.findViewById(R.id.mailedit_cooperate_data_image);
            view.setImageBitmap(image);

            TextView textView = (TextView) data.findViewById(R.id.mailedit_cooperate_data_text);
            textView.setText(text);

            // Rows are appended in the order PackageManager returns them, package by package.
            listContainer.addView(data);
        } catch (CooperateException e) {
        }
    }

    /**
     * 検索項目の設定.
     */
    private final void setupSearchItem() {
        try {
            // The search entry reuses the image and text ids of a data row and is filled here with
            // the search icon and string. Its click calls onSearchRequested instead of
            // onApplicationSelected.
            LinearLayout search = (LinearLayout) findViewById(R.id.mailedit_operate_search_cooperate_application);
            search.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onSearchRequested();
                    }
                }
            });

            ImageView view = (ImageView) search.findViewById(R.id.mailedit_cooperate_data_image);
            view.setImageResource(R.drawable.ic_main_search);

            TextView text = (TextView) search.findViewById(R.id.mailedit_cooperate_data_text);
            text.setText(getContext().getString(R.string.mail_edit_operate_cooperate_search_cooperate_application));
        } catch (CooperateException e) {
        }
    }

    /**
     * 実行アプリ項目の再読み込み.
     */
    public void reloadApplications() {
        // Clearing first means calling this method twice does not duplicate rows.
        listContainer.removeAllViews();
        DeviceInfo2 di = new DeviceInfo2();
        String[] packages = di.getCooperatePackages();

        // When DeviceInfo2 returns null, the list is left empty.
        if (packages != null) {
            PackageManager pm = getContext().getPackageManager();
            // One intent is reused. setPackage replaces the package on each pass, so each query is
            // limited to that package.
            Intent intent = AttachmentHelper.buildPickIntent();

            for (String pack : packages) {
                intent.setPackage(pack);
                // A package with no matching activity adds no rows.
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

                for (ResolveInfo info : activities) {
                    // Icons that are not a BitmapDrawable are drawn into a new bitmap.
                    Bitmap icon = toBitmap(info.loadIcon(pm));
                    CharSequence label = info.loadLabel(pm);
                    // An activity without a label is logged and skipped, so it gets no row.
                    if (label == null) {
                        log.error(StringResolver.valueOf("cgnd)mnx-bnrt~", 5));
                        continue;
                    }
                    // The names come from activityInfo, so the listener receives one specific
                    // component for the tapped row.
                    addCooperateItem(icon, label.toString(), info.activityInfo.packageName, info.activityInfo.name);
                }
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable whose bitmap is null falls through to the drawing path below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and
        // createBitmap rejects sizes below 1. Clamping to at least 1 gives such icons a 1×1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's default bounds are empty. Without setBounds, draw would paint nothing into
        // the bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * イベントリスナーを設定する.
     * @param listener リスナー
     */
    public void setListener(CooperateListener listener) {
        try {
            this.listener = listener;
        } catch (CooperateException e) {
        }
    }
}
