/*
 * Callbacks for the rich text editor: toggling undo/redo buttons, reporting changes, and passing
 * clicked or edited links.
 */
package com.fenvidex.richtextview.view.listener;

/**
 * Regist listener for changing text attribute
 */
public interface OnAttributeChangeListener {
    void showUndoButton(boolean show);
    void showRedoButton(boolean show);
    void onChange();
    void onLinkClick(String url,Object span);
    void editLink(String linkText, Object span);

}
