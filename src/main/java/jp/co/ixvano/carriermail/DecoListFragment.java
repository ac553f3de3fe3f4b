/*
 * Shows decoration choices for the mail editor in a ListView whose single DecoAdapter wraps one or
 * more section adapters. newInstance packs mode, subMode, pkgId and the column count into the
 * arguments. onActivityCreated reads them back, finds the MailEditOperateDecomail container in the
 * host activity and calls buildAdapters, which uses the listView set in onCreateView. Section
 * adapters report taps through onItemClick and onItemLongClick, which pass them on to the
 * container's DecoSelectionListener. A tap also marks the list stale so that refreshIfPending
 * rebuilds it later, while refresh and setColumns rebuild at once.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.ixvano.carriermail.activity.util.EmojiPkgUtil;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateDecomail;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DecoListFragment extends Fragment implements
        DecoAdapter.DecoAdapterListener {

    private static final String EMPTY_TEXT = "";
    private static final String HYPHEN_TEXT = "";
    private static final String COLON_TEXT = "";
    private static final String LEFT_BRACKET_TEXT = "";

    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private Activity host;
    
    private DecoAdapter decoAdapter;

    private MailEditOperateDecomail operate;
    
    /**
     * Picks the branch in buildAdapters: 0 lists packages, 1 with subMode 2 lists cached images,
     * and any other combination shows the sections of package pkgId.
     */
    private int mode;
    private int subMode;
    private int pkgId;
    private int deco1NumColumns;
    /**
     * Set by onItemClick and cleared by refreshIfPending, so any number of taps between two calls
     * leads to a single rebuild.
     */
    private boolean needToUpdate;

    private final DcmPrettyLog log = LogFactory
            .getLogger(StringDecoder.valueOf("", 3));
    /**
     * Returns null instead of a fragment if MailRuntimeException10 is thrown while the arguments
     * are built, so callers must check the result.
     */
    public static DecoListFragment newInstance(int mode, int subMode, int pkgId, int deco1NumColumns) {
        DecoListFragment instance = null;
        try {
            Bundle args = new Bundle();
            args.putInt(TextDecoder.lastIndexOf(6, ""), mode);
            args.putInt(StringDecoder.valueOf("", -15), subMode);
            args.putInt(TextDecoder.lastIndexOf(96, ""), pkgId);
            args.putInt(StringDecoder.valueOf("", 2301), deco1NumColumns);
            instance = new DecoListFragment();
            instance.setArguments(args);
        } catch (MailRuntimeException10 e) {
            return null;
        }
        return instance;
    }

    /**
     * Clears the flag before rebuilding, so a second call with no new tap in between does nothing.
     */
    public void refreshIfPending() {
        if (needToUpdate) {
            needToUpdate = false;
            refresh();
        }
    }

    /**
     * Builds and installs a fresh adapter first, then calls notifyDataChanged on the one it
     * replaced; before the first build previousAdapter is null and only the build runs. It relies
     * on host, which is set in onActivityCreated.
     */
    public void refresh() {
        DecoAdapter previousAdapter = decoAdapter;
        buildAdapters(host);
        if (previousAdapter != null) {
            previousAdapter.notifyDataChanged();
        }
    }

    /**
     * Stores the count in the arguments and in the field that buildAdapters reads, then rebuilds
     * the same way refresh does so every grid section gets the new column count.
     */
    public void setColumns(int columns) {
        getArguments().putInt(TextDecoder.lastIndexOf(26, ""), columns);
        deco1NumColumns = columns;
        
        DecoAdapter previousAdapter = decoAdapter;
        buildAdapters(host);
        if (previousAdapter != null) {
            previousAdapter.notifyDataChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View content = null;
        try {
            content = inflater.inflate(R.layout.mail_edit_operate_deco_list, container, false);
            listView = (ListView) content.findViewById(R.id.mailedit_operate_deco_list_base);
        } catch (MailRuntimeException10 e) {
            return null;
        }
        return content;
    }

    /**
     * Restores the four settings from the arguments and keeps the activity as host, which refresh
     * and setColumns later pass to buildAdapters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            host = getActivity();
            mode = getArguments().getInt(TextDecoder.lastIndexOf(33, ""));
            subMode = getArguments().getInt(TextDecoder.lastIndexOf(42, ""));
            pkgId = getArguments().getInt(StringDecoder.valueOf("", 102));
            deco1NumColumns = getArguments().getInt(StringDecoder.valueOf("", 265));
            operate = (MailEditOperateDecomail) host
                    .findViewById(R.id.mailedit_operate_deco_container);
            // Without the container no selection listener can be reached, so the list is left with
            // no adapter and only a fatal log entry is written.
            if (operate == null) {
                log.fatal(TextDecoder.lastIndexOf(166, "") + mode
                        + StringDecoder.valueOf("", 12));
                return;
            }
            buildAdapters(host);
        } catch (MailRuntimeException10 e) {
            return;
        }
    }

    /**
     * Calls notifyDataChanged on the last installed adapter when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (decoAdapter != null) {
            decoAdapter.notifyDataChanged();
        }
    }

    /**
     * Marks the list stale before passing on the tapped content, so the next refreshIfPending
     * rebuilds it; operate must have been found in onActivityCreated.
     */
    @Override
    public void onItemClick(String content) {
        needToUpdate = true;
        MailEditOperateDecomail.DecoSelectionListener listener = operate.getListener();
        if (listener != null) {
            listener.onDecoSelected(content);
        }
    }

    /**
     * A long press goes to onDecoDismissed and, unlike a tap, leaves the stale flag untouched.
     */
    @Override
    public void onItemLongClick(String content) {
        final MailEditOperateDecomail.DecoSelectionListener listener = operate.getListener();
        if (listener != null) {
            listener.onDecoDismissed(content);
        }
    }

    /**
     * Replaces decoAdapter and the list's adapter on every call; a MailRuntimeException10 ends the
     * build early and leaves earlier assignments as they are.
     */
    @SuppressWarnings("resource")
    private final void buildAdapters(Context context) {
        try {
            if (mode == 0) {
                Cursor cursor = EmojiPkgUtil.queryDecoInfoCursor();
                final EmojiGridAdapter pkgListAdapter = new EmojiGridAdapter(context, cursor,
                        PAGE_SIZE);
                pkgListAdapter.setListener(this);

                decoAdapter = new DecoAdapter(context, new ListAdapter[] {
                    pkgListAdapter
                });
                listView.setAdapter(decoAdapter);
            } else if (mode == 1 && subMode == 2) {
                // Copies the cache into an array, so images cached after this point appear only
                // after the next rebuild.
                MailImageCache.CachedImage[] array = MailImageCache.getCachedImages()
                        .toArray(new MailImageCache.CachedImage[0]);
                ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(context, array);
                thumbnailAdapter.setListener(this);

                decoAdapter = new DecoAdapter(context, new ListAdapter[] {
                    thumbnailAdapter
                });
                listView.setAdapter(decoAdapter);
            } else {
                // Any other mode lands here, including mode 1 with a subMode other than 2, and
                // shows four sections of package pkgId, each a grid with deco1NumColumns columns.
                final Cursor cursor1 = EmojiPkgUtil.getCursorType1(pkgId);
                final EmojiGridAdapter deco1Adapter = new EmojiGridAdapter(context, cursor1,
                        (PAGE_SIZE), (PAGE_SIZE), deco1NumColumns);
                deco1Adapter.setListener(this);
                final Cursor cursor2 = EmojiPkgUtil.getCursorType2(pkgId);
                final EmojiGridAdapter deco2Adapter = new EmojiGridAdapter(context, cursor2,
                        (PAGE_SIZE), (PAGE_SIZE), deco1NumColumns);
                deco2Adapter.setListener(this);
                final Cursor cursor3 = EmojiPkgUtil.getCursorType3(pkgId);
                // Sections 3 and 4 get PAGE_SIZE * 3 = 60 as their first size argument, where
                // sections 1 and 2 get 20; the second argument is 20 for all four.
                final EmojiGridAdapter deco3Adapter = new EmojiGridAdapter(context, cursor3,
                        ((PAGE_SIZE) * 3), (PAGE_SIZE), deco1NumColumns);
                deco3Adapter.setListener(this);
                final Cursor cursor4 = EmojiPkgUtil.getCursorType4(pkgId);
                final EmojiGridAdapter deco4Adapter = new EmojiGridAdapter(context, cursor4,
                        ((PAGE_SIZE) * 3), (PAGE_SIZE), deco1NumColumns);
                deco4Adapter.setListener(this);

                decoAdapter = new DecoAdapter(context, new ListAdapter[] {
                        deco1Adapter, deco2Adapter, deco3Adapter, deco4Adapter
                });
                listView.setAdapter(decoAdapter);
            }
        } catch (MailRuntimeException10 e) {
            return;
        }
        return;
    }
}
