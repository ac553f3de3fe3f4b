/*
 * A ListView that checks many rows spread over successive layout passes and keeps
 * MailListAdapter2's selection in step with the list's check state. startCheck stores a listener
 * and either a list of positions or nothing, meaning every row, clears the adapter selection and
 * calls updateCheckState, which requests a layout. Each layoutChildren pass checks the given
 * positions at once, or the next batch of up to 300 rows, and then schedules checkRunnable 300 ms
 * later. The runnable calls updateCheckState again: it requests another layout while rows remain,
 * or calls onCheckComplete. stopCheck clears the pending flag, so the next updateCheckState
 * reports onCheckCancelled. Separately, row checkboxes are made focusable only in touch mode.
 */
package jp.co.ixvano.carriermail.activity.layout;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailListAdapter2;
import jp.co.ixvano.carriermail.MailException24;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.activity.CheckableFrameLayout;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailListView extends ListView {
    public static final int DELAY_MS = 300;
    private static final boolean DEBUG = false;
    private final DcmPrettyLog log;
    /**
     * True while a started check still has rows to mark. layoutChildren does batch work only while
     * this is set.
     */
    private boolean checkPending;
    private CheckStateListener callback;
    /**
     * The next row to check when every row is checked. In positions mode it ends up at the last
     * position handled.
     */
    private int nextCheckIndex;
    private Handler handler;
    /**
     * Null means check every row. Otherwise this is the caller's own list, held by reference and
     * emptied by layoutChildren.
     */
    private ArrayList<Integer> pendingPositions;
    /**
     * While true, layoutChildren skips even the base layout, so a running check stalls until this
     * is cleared.
     */
    private boolean layoutSuspended;
    private final Runnable checkRunnable;
    public static final int BATCH_SIZE = 300;

    public MailListView(Context context) {
        super(context);
        this.log = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(97, ""));
        this.checkPending = false;
        this.callback = null;
        this.handler = new Handler();
        this.layoutSuspended = false;
        // Routes through advanceCheck, so updateCheckState runs on the handler's thread after the
        // delay.
        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MailListView.advanceCheck(MailListView.this);
                } catch (MailException24 e) {
                }

            }
        };
    }

    public MailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 60));
        this.checkPending = false;
        this.callback = null;
        this.handler = new Handler();
        this.layoutSuspended = false;
        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MailListView.advanceCheck(MailListView.this);
                } catch (MailException24 e) {
                }

            }
        };
    }

    public MailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.log = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(148, ""));
        this.checkPending = false;
        this.callback = null;
        this.handler = new Handler();
        this.layoutSuspended = false;
        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MailListView.advanceCheck(MailListView.this);
                } catch (MailException24 e) {
                }

            }
        };
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        String message = StringDecoder.lastIndexOf(775, "");
        this.log.printMethodEnter(message);
        MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
        if(adapter != null) {
            int choiceMode = this.getChoiceMode();
            // The adapter is left unchanged only in ListView.CHOICE_MODE_SINGLE, value 1. The base
            // check state is updated in every mode.
            if(choiceMode != 1) {
                adapter.setItemSelected(position, checked);
            }
        }

        super.setItemChecked(position, checked);
        message = StringDecoder.lastIndexOf(3, "");
        this.log.printMethodExit(message);
    }

    @Override
    public void clearChoices() {
        String message = StringDecoder.lastIndexOf(74, "");
        this.log.printMethodEnter(message);
        MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
        if(adapter != null) {
            adapter.resetSelection(false);
        }

        super.clearChoices();
        message = StringDecoder.lastIndexOf(1845, "");
        this.log.printMethodExit(message);
    }

    /** Clears the list's choices without touching the adapter's check state. */
    public void clearListChoices() {
        super.clearChoices();
    }

    /**
     * The adapter must already be a MailListAdapter2, because it is cast and used without a null
     * check. The positions list is emptied by the next layout pass.
     */
    public void startCheck(CheckStateListener listener, ArrayList<Integer> positions) {
        try {
            this.callback = listener;
            this.nextCheckIndex = 0;
            this.pendingPositions = positions;
            this.checkPending = true;
            MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
            adapter.resetSelection(false);
            this.updateCheckState();
        } catch (MailException24 e) {
            ;
        }

    }

    /**
     * Checks every row from position 0, in batches.
     */
    public void startCheck(CheckStateListener listener) {
        try {
            this.callback = listener;
            this.nextCheckIndex = 0;
            this.pendingPositions = null;
            this.checkPending = true;
            MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
            adapter.resetSelection(false);
            this.updateCheckState();
        } catch (MailException24 e) {
            ;
        }

    }

    public void stopCheck() {
        try {
            this.checkPending = false;
            // Posting the runnable makes updateCheckState run with checkPending false, so a
            // listener still stored gets onCheckCancelled. If the check had already completed, the
            // listener was cleared and nothing is called.
            this.handler.post(this.checkRunnable);
        } catch (MailException24 e) {
            ;
        }

    }

    /**
     * A check is done when the positions list is empty, or, with no list, when nextCheckIndex has
     * reached getCount. The listener is cleared right after being called, so each stored listener
     * receives at most one callback.
     */
    private final void updateCheckState() {
        if(this.checkPending) {
            boolean done = true;
            if(this.pendingPositions != null) {
                if(0 < this.pendingPositions.size()) {
                    done = false;
                }
            } else {
                if(this.nextCheckIndex < this.getCount()) {
                    done = false;
                }
            }

            if(done) {
                if(this.callback != null) {
                    this.callback.onCheckComplete();
                    this.callback = null;
                }

                this.checkPending = false;
            } else {
                // This triggers the next layoutChildren pass, which checks the next batch.
                super.requestLayout();
            }
        } else if(this.callback != null) {
            this.callback.onCheckCancelled();
            this.callback = null;
        }

    }

    @Override
    public void layoutChildren() {
        try {
            if(!this.layoutSuspended) {
                super.layoutChildren();
                // This runs after super.layoutChildren, so the rows are laid out for the current
                // adapter count before any of them are checked.
                if(this.checkPending) {
                    if(this.pendingPositions != null) {
                        for(Integer position : this.pendingPositions) {
                            int index = position;
                            super.setItemChecked(index, true);
                            MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
                            adapter.setItemSelected(index, true);
                            this.nextCheckIndex = index;
                        }

                        // Emptying the list lets the next updateCheckState treat the check as
                        // complete.
                        this.pendingPositions.clear();
                    } else {
                        // Checks at most 300 items per layout pass.
                        int batch = this.nextCheckIndex + 300 < this.getCount() ? 300 : this.getCount() - this.nextCheckIndex;

                        // Example: with 750 rows, successive passes check 300, 300 and then 150
                        // rows, since 600 + 300 is not less than 750.
                        for(int i = 0; i < batch; ++i) {
                            super.setItemChecked(this.nextCheckIndex, true);
                            MailListAdapter2 adapter = (MailListAdapter2)this.getAdapter();
                            adapter.setItemSelected(this.nextCheckIndex, true);
                            this.nextCheckIndex = this.nextCheckIndex + 1;
                        }
                    }

                    // Removing the callback first means layouts that come quickly one after
                    // another leave only one delayed runnable pending, 300 ms after the latest
                    // pass.
                    this.handler.removeCallbacks(this.checkRunnable);
                    this.handler.postDelayed(this.checkRunnable, 300L);
                }
            }
        } catch (MailException24 e) {
            ;
        }

    }

    public void setLayoutSuspended(boolean suspended) {
        try {
            this.layoutSuspended = suspended;
        } catch (MailException24 e) {
            ;
        }

    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        try {
            // The checkboxes are updated before the base class handles the mode change.
            this.setChildrenFocusable(isInTouchMode);
            super.onTouchModeChanged(isInTouchMode);
        } catch (MailException24 e) {
            ;
        }

    }

    /**
     * Only rows currently attached as children and built as CheckableFrameLayout are changed. Rows
     * created later keep whatever focusability they have until the next touch-mode or focus
     * change.
     */
    private final void setChildrenFocusable(boolean focusable) {
        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if(child instanceof CheckableFrameLayout) {
                View checkbox = ((CheckableFrameLayout)child).findViewById(R.id.menulist_checkbox);
                if(checkbox != null) {
                    ((CheckBox)checkbox).setFocusable(focusable);
                }
            }
        }

    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus applies the current touch mode again to the attached rows.
        if(gainFocus) {
            boolean inTouchMode = this.isInTouchMode();
            this.setChildrenFocusable(inTouchMode);
        }

    }

    /**
     * A static entry point that the anonymous runnables use to reach the private updateCheckState.
     */
    public static void advanceCheck(MailListView view) {
        view.updateCheckState();
    }


    /**
     * onCheckComplete is called when every requested row has been checked. onCheckCancelled is
     * called when stopCheck runs before that point.
     */
    public interface CheckStateListener {
        void onCheckComplete();

        void onCheckCancelled();
    }
}
