/*
 * Previews a mail through the MailDetailFragment display. On resume the fragment passes itself to
 * RecipientSource.restoreInstance. A source delivered to onComplete is kept as pageSource, while
 * LoadPageTask parses its content on a thread pool. Back on the UI thread the task stores the
 * parsed body in the source, displays the mail, and installs a PreviewPageAdapter as recipientData
 * before refreshing attachments. onPause cancels the source's tasks and the pending load, and
 * onDestroy drops pageSource.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PreviewFragment extends MailDetailFragment implements
		RecipientSource.OnResultListener {

    private static final String EMPTY_TEXT = "";
    private static final boolean DEFAULT_FLAG = false;

    private static final int PADDING_LEFT = 14;
    private static final int PADDING_TOP = 0;
    private static final int PADDING_RIGHT = 14;
    private static final int PADDING_BOTTOM = 0;
    
    private RecipientSource pageSource;
	private LoadPageTask loadTask;
	
	private final DcmPrettyLog log2 = (DcmPrettyLog) LogFactory
			.getLogger(StringDecoder.valueOf("", 103));

	public PreviewFragment() {
		    super();
	}

	public static RecipientSource getPageSource(PreviewFragment fragment) {
		return fragment.pageSource;
	}

	/**
	 * Keeps the show flag in the arguments and turns loadImages off; returns null if
	 * MailRuntimeException is thrown during setup.
	 */
	@SuppressWarnings({ "resource", "unused" })
	public static PreviewFragment animateExpand(boolean show) {
		PreviewFragment instance = null;

		try {
			instance = new PreviewFragment();
			instance.loadImages = DEFAULT_FLAG;
			Bundle args = new Bundle();
			args.putBoolean(StringDecoder.valueOf("", 96), show);
			instance.setArguments(args);
		} catch (MailRuntimeException e) {
			instance = null;
		}
		return instance;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			log2.printMethodLifeCycle(StringDecoder.valueOf("", 4));

			super.onCreate(savedInstanceState);
		} catch (MailRuntimeException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			bindAttachmentButtons(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			log2.printMethodLifeCycle(TextDecoder.lastIndexOf(-69, ""));

			super.onActivityCreated(savedInstanceState);
		} catch (MailRuntimeException e) {
		}
	}

	@Override
	public void onResume() {
		try {
			log2.printMethodLifeCycle(TextDecoder.lastIndexOf(33, ""));
			super.onResume();

			RecipientSource.restoreInstance(this);
		} catch (MailRuntimeException e) {
		}
	}

	/**
	 * Cancelling with interruption stops AsyncTask from calling onPostExecute, so a paused
	 * fragment applies no late page; a later onComplete starts a new task.
	 */
	@Override
	public void onPause() {
		log2.printMethodLifeCycle(TextDecoder.lastIndexOf(1769, ""));
		super.onPause();

		if (pageSource != null)
			pageSource.cancelTasks();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
	@Override
    public void onDestroyView() {
		try {
			log2.printMethodLifeCycle(TextDecoder.lastIndexOf(153, ""));
			unbindAttachmentButtons();
			super.onDestroyView();
		} catch (MailRuntimeException e) {
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			log2.printMethodLifeCycle(TextDecoder.lastIndexOf(36, ""));
			super.onDestroy();

			pageSource = null;
		} catch (MailRuntimeException e) {
		}
	}

	/**
	 * Reads count and items from the source's item store once, at construction, so getTotal and
	 * getItem reflect that moment. getPendingCount instead asks the current pageSource on each
	 * call and gives 0 once onDestroy has cleared it.
	 */
	private class PreviewPageAdapter extends RecipientAdapter {

	    public int pageCount;
	    public CacheFile[] pages;

	    public PreviewPageAdapter(RecipientSource mailSyncManager) {
            super(mailSyncManager);
            
            pageCount = mailSyncManager.getItemStore().getCount();
            pages = mailSyncManager.getItemStore().getItems();
		}

		@Override
		public int getPendingCount() {
			return (pageSource != null) ? pageSource.getStoredCount() : 0;
		}

		@Override
		public int getTotal() {
			return pageCount;
		}

		@Override
		public CacheFile getItem(int position) {
			try {
				return pages[position];
			} catch (MailRuntimeException e) {
				return null;
			}
		}
	}

	/**
	 * Only status 10000 with a non-null result starts loading; with a null result nothing happens,
	 * and any other status shows an empty ContentWriter as the current mail.
	 */
	@Override
    public void onComplete(int status, RecipientSource result) {
		if (10000 == status) {
			if (result != null) {
				pageSource = result;

				loadTask = new LoadPageTask(result);

				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			try {
				currentMail = new ContentWriter();
				displayMail(currentMail, DEFAULT_FLAG, true);
			} catch (MailException10 e) {
			}
		}
	}

	@Override
	public void onError(int progress, int total) {
	}

	class LoadPageTask extends AsyncTask<Void, Void, Attachment2> {

		public final RecipientSource source;

		public LoadPageTask(RecipientSource source) {
			super();

			this.source = source;
		}

		/**
		 * Runs on the background thread; if parsing throws MailRuntimeException the body stays
		 * null and applyResult still receives it.
		 */
		public Attachment2 loadPage(Void... params) {
			Attachment2 body = null;

			try {
				ContentWriter content = source.getWriterChecked(true);
				MailResponseParser parser = new MailResponseParser();
				parser.parse(content);
				body = parser.body;
			} catch (MailRuntimeException e) {
			}
			return body;
		}
		
		/**
		 * Checks pageSource first because onDestroy sets it to null, which makes a result arriving
		 * after destruction do nothing.
		 */
		public void applyResult(Attachment2 result) {
			super.onPostExecute(result);
			if (getPageSource(PreviewFragment.this) != null) {
				getPageSource(PreviewFragment.this).setMessage(result);
				displayMail(
						getPageSource(PreviewFragment.this).getWriterChecked(true),
						getArguments().getBoolean(StringDecoder.valueOf("", 783)), true);
				recipientData = new PreviewPageAdapter(
						getPageSource(PreviewFragment.this));
				refreshAttachments();
			}
		}

		@Override
		protected Attachment2 doInBackground(Void... params) {
			try {
				return loadPage(params);
			} catch (MailRuntimeException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Attachment2 body) {
			try {
				applyResult(body);
			} catch (MailRuntimeException e) {
			}
		}
	}

	/**
	 * Fixed padding of 14 on the left and right and 0 at the top and bottom.
	 */
	@SuppressWarnings("unused")
	@Override
	public final Rect getPreviewPadding() {
		Rect padding;
		try {
			padding = new Rect(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
		} catch (MailRuntimeException e) {
			padding = null;
		}
		return padding;
	}

	@Override
	public RecipientSource getMailHolder() {
		return pageSource;
	}

	/**
	 * Marks the held source as sync pending, so it needs a pageSource stored by onComplete and not
	 * yet cleared by onDestroy.
	 */
	@Override
	public void onBeforeUnbind() {
		try {
			getMailHolder().setSyncPending(true);
		} catch (MailRuntimeException e) {
		}
	}

}
