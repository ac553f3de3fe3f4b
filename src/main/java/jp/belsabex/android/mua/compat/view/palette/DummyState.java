/*
 * Implements PaletteState as a state that does nothing. It reports layout id 0 and an empty view
 * list, says it is not illegal, and ignores every listener, layout and palette-change call.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * 何もしない
 */
public class DummyState implements PaletteState {    
    @Override
    public int getLayoutId() {
        // 0 is never a valid resource id, so no layout is named.
        return 0;
    }
    
    @Override
    public List<View> getViewList() {
        // The list from Collections.emptyList cannot be modified, so callers must not add to it.
        return Collections.emptyList();
    }
    
    @Override
    public boolean isIllegal() {
        return false;
    }

    @Override
    public void setLayout(PaletteView view, ViewGroup parent) {
        // 処理なし
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // 処理なし
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // 処理なし
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // 処理なし
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // 処理なし
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // 処理なし
    }

    @Override
    public void setOnChangePaletteListener(OnChangePaletteListener listener) {
        // 処理なし
    }

    @Override
    public void onChangePalette(PaletteState nextState, boolean flag) {
        // 処理なし
    }
}
