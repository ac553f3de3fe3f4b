/*
 * Base click listener that calls onDebouncedClick only when the shared ClickThrottle gate is free,
 * then holds it for minIntervalMillis (500 ms by default).
 */
package jp.co.ixvano.carriermail;

import android.view.View;

/**
 * 二重起動抑止
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * 前回のクリック実行からの待ち時間
     */
    public long minIntervalMillis = ClickThrottle.DEFAULT_INTERVAL_MS;

    public DebouncedClickListener() {
    }

    /**
     * コンストラクタ
     */
    public DebouncedClickListener(long interval) {
        this.minIntervalMillis = interval;
    }

    /**
     * クリックイベント実行
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // The gate is global, so a click on another view within the interval also suppresses this
        // one.
        if (!ClickThrottle.tryAcquireWithin(minIntervalMillis)) {
            // 二重起動と判断
            return;
        }

        onDebouncedClick(view);
    }

    /**
     * クリックイベント実行
     * @param view View
     */
    public abstract void onDebouncedClick(View view);
}
