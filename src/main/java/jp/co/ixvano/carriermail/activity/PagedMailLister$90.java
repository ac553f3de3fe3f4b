/*
 * Drives the previous-page transition of the mail list. When the animation starts, the footer,
 * header and menu are locked. When it ends, the list starts the previous-page animation, the
 * adapter's open cursor is closed, and the adapter switches to the new cursor. The stored
 * selection is reset to the first row. A posted runnable applies it after the header rows and, if
 * keepListPosition is set, records it. Unlike the end handler, the start handler is the only one
 * guarded for UiException in both.
 */
package jp.co.ixvano.carriermail.activity;

import android.database.Cursor;
import android.view.animation.Animation;
import android.widget.ListView;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.UiException;

public class PagedMailLister$90 implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
        try {
            PagedMailLister.lockFooter(this$0);
            PagedMailLister.lockHeader(this$0);
            PagedMailLister.lockMenu(this$0);
        } catch (UiException ue) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            listView.startAnimation(PagedMailLister.getPrevPageAnimation());
            Cursor c = adapter.getCursor();
            // Only an existing, still-open cursor is closed, so null or already closed cursors are
            // skipped.
            if (c != null && !(c.isClosed())) {
                c.close();
            }
            adapter.changeCursor(newCursor);
            // Row 0 with top offset 0 shows the first mail of the new page at the top. These
            // stored values are read back in the posted runnable.
            PagedMailLister.setSelectionPosition(this$0, 0);
            PagedMailLister.setSelectionTop(this$0, 0);
            PagedMailLister.getMailListView(this$0).post(new Runnable() {
                @Override
                public void run() {
                    PagedMailLister.getMailListView(this$0).setSelectionFromTop(
                            PagedMailLister.getSelectionPosition(this$0)
                            + PagedMailLister.getMailListView(this$0).getHeaderViewsCount(),
                            PagedMailLister.getSelectionTop(this$0));
                    // When keepListPosition is on, the applied position is recorded through
                    // markPosition.
                    if (AccountUtils.keepListPosition) {
                        PagedMailLister.markPosition(this$0, PagedMailLister.getSelectionPosition(this$0));
                    }
                }
            });
        } catch (UiException ue) {
        }
    }
    
    /**
     * Set once in the constructor: the list view to animate, the adapter whose cursor is replaced,
     * and the cursor it receives.
     */
    private final ListView listView;
    private final PagedMailLister.MailAdapter adapter;
    private final Cursor newCursor;
    public PagedMailLister$90(PagedMailLister this$0, ListView listView,
            PagedMailLister.MailAdapter adapter, Cursor newCursor) {
        super();
        this.this$0 = this$0;
        this.listView = listView;
        this.adapter = adapter;
        this.newCursor = newCursor;
    }

    public final PagedMailLister this$0;
}
