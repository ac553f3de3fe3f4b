/*
 * Loads one mail's content on a background AsyncTask and passes it, with a header string, to the
 * inherited setSource. The static initializer creates the logger, a counter array and an empty
 * default content, then configures the MailSettings4 singleton with buffer limits, a text zoom and
 * display flags. startLoad cancels any earlier ContentLoadTask and starts a new one on the shared
 * thread pool. Each task holds the controller's lock2 for its whole load. It uses multipart parts,
 * or a single body whose MIME type is accepted, and otherwise falls back to the default content.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailViewController extends PageLoader implements
		ObservableValue.Listener<ContentWriter>, SharedPreferences.OnSharedPreferenceChangeListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int BUFFER_SIZE = 100000;

	private static final int MAX_RETRY = -1;

	private static final float DEFAULT_SCALE = 2.0f;

	/**
	 * Assigned first in the static initializer because the settings helpers it then calls all log
	 * through it.
	 */
	private static DcmPrettyLog log;

	// ===========================================================
	// Fields
	// ===========================================================

	private final MailChangeDetector model = new MailChangeDetector();
	/**
	 * When true, loadMessage skips reading header text from the parts and later replaces the
	 * header with a fixed resolved string.
	 */
	private boolean loading;

	/**
	 * Held by loadMessage for an entire load, so a new task waits until an earlier one on the same
	 * controller has returned.
	 */
	private Object lock2 = new Object();

	private static int[] pendingIds;

	/**
	 * Shared by every controller; renderPage returns it whenever a load yields no usable data.
	 */
	private static Attachment2 defaultContent;

	// ===========================================================
	// Static initialization
	// ===========================================================

	static {
		// Order matters: log, pendingIds and defaultContent are set before isSingleColumn, which
		// reads log and pendingIds. A swallowed CarrierMailException12 leaves any field not yet
		// assigned as null.
		try {
			log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("",
					131));
			pendingIds = new int[] { -1, -1, -1 };
			defaultContent = new MailContent("");
			isSingleColumn();
		} catch (CarrierMailException12 e) {
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static Object getLock(MailViewController controller) {
		return controller.lock2;
	}

	/**
	 * Returns extractSubject's result, or null when that throws CarrierMailException12.
	 */
	public static String getBodyText(MailViewController controller,
			Attachment2 content) {
		String text = null;
		try {
			text = controller.extractSubject(content);
		} catch (CarrierMailException12 e) {
		}
		return text;
	}

	public static MailChangeDetector getModel(MailViewController controller) {
		return controller.model;
	}

	public static boolean isLoading(MailViewController controller) {
		return controller.loading;
	}

	public static Attachment2 getContentOf(MailViewController controller) {
		return controller.renderPage();
	}

	public static PageSettings getSettingsA(MailViewController controller) {
		return controller.settings;
	}

	public static PageSettings getSettingsB(MailViewController controller) {
		return controller.settings;
	}

	public static PageSettings getSettingsC(MailViewController controller) {
		return controller.settings;
	}

	public static PageSettings getSettingsD(MailViewController controller) {
		return controller.settings;
	}

	public static DcmPrettyLog getLog() {
		return log;
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	public MailViewController(Context context, String viewId) {
		// viewId must be a decimal integer string; Integer.valueOf throws NumberFormatException
		// otherwise, including for null.
		super(context, Integer.valueOf(viewId).intValue());
		setupPreferences(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private final Attachment2 renderPage() {
		return defaultContent;
	}

	private final void setupPreferences(Context context) {
		try {
			setScrollable(true);

			// Register Preference Change Listener
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			prefs.registerOnSharedPreferenceChangeListener(this);
		} catch (CarrierMailException12 e) {
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String key) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
	}

	public ContentLoadTask loadTask;

	/**
	 * The thread pool may run the cancelled and the new task at once, so lock2 is what keeps their
	 * loads from overlapping.
	 */
	public void startLoad(ContentWriter content) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new ContentLoadTask(content);

		loadTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class ContentLoadTask extends
			AsyncTask<Void, Void, Void> {

		private ContentWriter content = null;

		public ContentLoadTask(ContentWriter content) {
			this.content = content;
		}

		/**
		 * Always yields null; the real output is the setSource call made inside loadMessage.
		 */
		@Override
		public Void doInBackground(Void... params) {
			Void h = null;

			try {
				h = loadMessage(params);
			} catch (CarrierMailException12 e2) {
			}

			return h;
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				finishLoad(result);
			} catch (CarrierMailException12 e2) {
			}
		}

		/**
		 * Under lock2 it applies account settings, stops if MailChangeDetector reports no change,
		 * and picks data, a MIME type and a header from the body. It then fills in defaults and
		 * calls setSource. A task cancelled before the final step returns without calling
		 * setSource.
		 */
		public Void loadMessage(Void... params) {
			// Set when the default content is shown and must not be wrapped
			boolean indef = false;

			synchronized (MailViewController.getLock(MailViewController.this)) {
				final ContentWriter page = content;

				if (this != null && !isCancelled()) {
					Attachment2 data = null;
					String header = null;
					String itemApp = null;

					if (page != null) {
						// Runs before the change check, so account values are applied even when
						// the load then stops as unchanged.
						applyAccount(page);

						if (!getModel(MailViewController.this).detectChange(page)) {
							return null;
						}

						Attachment2 content;

						// An unreadable body counts as absent, which sends the load down the
						// non-multipart path with null content.
						try {
							content = page.getBody();
						} catch (MailException10 e) {
							e.printStackTrace();
							content = null;
						}

						if ((content != null)
								&& (content instanceof MultiPart)) {
							if (this == null || isCancelled()) {
								MailViewController
										.getLog()
										.debug(StringDecoder.lastIndexOf(59, ""));
								return null;
							}

							try {
								// The first group of parts supplies the main parts and the second
								// is appended after them; further groups are ignored.
								MailPart[][] p = XmlTreeSearcher
										.findAllWithOptions(page, true);

								MailPart[] p1 = null;
								MailPart[] p2 = null;

								if (p == null) {
									MailViewController
											.getLog()
											.warn(StringDecoder.lastIndexOf(121, ""));
									return null;
								}

								// Example: two or more groups give p1 and p2, and one group gives
								// p1 with p2 null. An empty array is logged with its length and
								// ends the load without setSource.
								if (p.length == 1) {
									p1 = p[0];
								} else if (p.length >= 2) {
									p1 = p[0];
									p2 = p[1];
								} else {
									MailViewController
											.getLog()
											.warn(StringDecoder.lastIndexOf(43, "")
													+ p.length);
									return null;
								}

								if (this == null || isCancelled()) {
									MailViewController
											.getLog()
											.debug(StringResolver.valueOf("", 111));
									return null;
								}

								// If p1 itself is null this list stays empty but non-null; a p1
								// without usable leading entries sets it to null below.
								MailItemList alt = new MailItemList();

								if (p1 != null) {
									// Both leading parts present: they are nested in a MimePart.
									// The header is the first non-empty of part one's value, part
									// one's body text, part two's value, part two's body text, or
									// a fixed resolved string.
									if ((p1.length >= 2)
											&& (p1[0] != null)
											&& (p1[1] != null)) {
										MailItemList m2 = new MailItemList(
												StringDecoder.lastIndexOf(-30, ""),
												null);
										m2.add((ListItem) p1[0]);
										m2.add((ListItem) p1[1]);

										if (!isLoading(MailViewController.this)) {
											// The first part's text is preferred, the second one is the fallback
											try {
												header = ((ListItem) p1[0]).getValue();
												if (TextUtils.isEmpty(header)) {
													header = getBodyText(
															MailViewController.this,
															p1[0].getBody());
												}
												if (TextUtils.isEmpty(header)) {
													header = ((ListItem) p1[1]).getValue();
													if (TextUtils.isEmpty(header)) {
														header = getBodyText(
																MailViewController.this,
																p1[1].getBody());
													}
												}
											} catch (MailException10 e) {
												MailViewController
														.getLog()
														.warn(StringDecoder.lastIndexOf(-17, ""),
																e);
											}

											if (TextUtils.isEmpty(header)) {
												header = StringResolver.valueOf("", 1435);
											}
										}

										alt.add(new MimePart(m2));
									} else if ((p1.length >= 1)
											&& (p1[0] != null)) {
										alt.add((ListItem) p1[0]);

										if (!isLoading(MailViewController.this)) {
											try {
												header = ((ListItem) p1[0]).getValue();
												if (TextUtils.isEmpty(header)) {
													header = getBodyText(
															MailViewController.this,
															p1[0].getBody());
												}
											} catch (MailException10 e) {
												MailViewController
														.getLog()
														.warn(StringDecoder.lastIndexOf(17, ""),
																e);
											}

											if (TextUtils.isEmpty(header)) {
												header = StringResolver.valueOf("", 6);
											}
										}
									} else if ((p1.length >= 2)
											&& (p1[1] != null)) {
										alt.add((ListItem) p1[1]);

										if (!isLoading(MailViewController.this)) {
											try {
												header = ((ListItem) p1[1]).getValue();
												if (TextUtils.isEmpty(header)) {
													header = getBodyText(
															MailViewController.this,
															p1[1].getBody());
												}
											} catch (MailException10 e) {
												MailViewController
														.getLog()
														.warn(StringDecoder.lastIndexOf(4, ""),
																e);
											}

											if (TextUtils.isEmpty(header)) {
												header = StringDecoder.lastIndexOf(15, "");
											}
										}
									} else {
										// An empty p1, or one whose leading entries are null,
										// leaves no data, so p2 is not appended and the default
										// content is used later.
										alt = null;
									}
								}

								if (alt != null && p2 != null && p2.length > 0) {
									for (MailPart part : p2) {
										if (part != null) {
											alt.add((ListItem) part);
										}
									}
								}

								itemApp = alt != null ? alt.getMimeType() : null;
								data = alt;
							} catch (MailException10 e) {
								e.printStackTrace();
								itemApp = null;
								data = null;
							}

						} else {
							if (this == null || isCancelled()) {
								MailViewController
										.getLog()
										.debug(StringDecoder.lastIndexOf(4, ""));
								return null;
							}

							String text;

							try {
								text = page.getMimeType();
							} catch (MailException10 e) {
								e.printStackTrace();
								text = null;
							}

							// The trimmed type must equal one of two resolved names, ignoring
							// case; any other value becomes null, which discards the body below.
							if (text != null) {
								text = text.trim();

								if (text.equalsIgnoreCase(StringDecoder.lastIndexOf(1479, ""))
										|| text.equalsIgnoreCase(StringResolver.valueOf("", 4))) {
								} else {
									text = null;
								}
							}

							if (text == null) {
								content = null;
							}

							data = content;

							try {
								header = MailUtils3.getHeaderValue(page.getRawHeader(),
										StringDecoder.lastIndexOf(5, ""));
							} catch (MailException10 e) {
								e.printStackTrace();
								header = null;
							}

							itemApp = text;
						}
					}

					if (this == null || isCancelled()) {
						MailViewController
								.getLog()
								.debug(StringResolver.valueOf("", -19));
					} else {
						if (itemApp == null) {
							itemApp = StringDecoder.lastIndexOf(1035, "");
						}

						// No usable data means the shared default content is shown unwrapped
						// (indef) with wide view enabled; real data disables wide view and is
						// wrapped with its type.
						if (data == null) {
							data = getContentOf(MailViewController.this);

							PreviewScrollHandler.getInstance()
									.enableWideView();

							indef = true;
						} else {
							PreviewScrollHandler.getInstance()
									.disableWideView();
						}

						if (isLoading(MailViewController.this)) {
							header = StringResolver.valueOf("", 3);
						}

						Attachment2 wrap = indef ? data : ContentWrapper.wrap(data, itemApp);

						try {
							getLog().debug(StringResolver.valueOf("", -24) + header);
							// Any Throwable from setSource is logged and not rethrown, so the
							// synchronized block still exits normally.
							setSource(wrap, header);
						} catch (Throwable e) {
							getLog().error(StringResolver.valueOf("", 6), e);
							e.printStackTrace();
						}
					}
				} else {
					MailViewController.getLog().debug(StringDecoder.lastIndexOf(225, ""));
				}

				return null;
			}
		}

		public void finishLoad(Void result) {
			try {
				super.onPostExecute(result);
			} catch (CarrierMailException12 e) {
			}

		}

		/**
		 * Returns false before changing anything if the settings, their table or content, or a
		 * readable body is missing. Otherwise the first row whose third column matches one of two
		 * resolved names supplies the account values and the part. A MultiPart body then has
		 * loadDocument called for every row. Scanned rows need a non-null third entry, and the
		 * matching row needs four entries.
		 */
		private final boolean applyAccount(ContentWriter content) {
			synchronized (new Object()) {
				if (getSettingsA(MailViewController.this) == null) {
					return false;
				}

				ArrayList<ArrayList<String>> fw = getSettingsB(MailViewController.this)
						.getTable();

				if (getSettingsC(MailViewController.this).getContent() == null) {
					return false;
				}

				Attachment2 contents = null;

				try {
					contents = content.getBody();
				} catch (MailException10 e) {
					return false;
				}

				if (fw == null) {
					return false;
				}

				ArrayList<String> main = null;

				for (int i = 0; i < fw.size(); ++i) {
					String s = fw.get(i).get(2);

					if (s.equalsIgnoreCase(StringDecoder.lastIndexOf(
							103, "")) ||
							s.equalsIgnoreCase(
									StringDecoder.lastIndexOf(
											6, ""))) {
						main = fw.get(i);
						break;
					}
				}

				if (main == null) {
					return false;
				}

				setAccountValues(main.get(1),
						main.get(2), main.get(3));

				String x = main.get(3);

				boolean accessControl = getSettingsD(MailViewController.this)
						.isValid();

				setPart(contents, x, Boolean.valueOf(accessControl));

				if (contents != null && contents instanceof MultiPart) {
					for (ArrayList<String> itm : fw) {
						loadDocument(itm.get(0),
								itm.get(1),
								itm.get(2));
					}
				}

				return true;
			}

		}

	}

	/**
	 * Looks for a resolved marker in a MailContent's content type; if it lies past index 0 with
	 * text after it, the text is returned, skipping a resolved length. Example: marker at 10, skip
	 * length 8 and a 30-character type give the 12 characters from index 18. Otherwise, or on any
	 * exception (traced), it returns null.
	 */
	private final String extractSubject(Attachment2 source) {
		String r = null;

		if (source != null && source instanceof MailContent) {
			try {

				String type = ((MailContent) source).getContentType();

				StringDecoder.lastIndexOf(123, "");

				if (type != null) {
					int tag = type.indexOf(
							StringResolver.valueOf("", 53));
					if (tag > 0 &&
							StringResolver.valueOf("", -35).length() + tag < type
									.length()) {
						r = type.substring(tag
								+ StringResolver.valueOf("", -10)
								.length());
					}
					log.trace(StringDecoder.lastIndexOf(
							-50, "") + type
							+ StringResolver.valueOf("", 33)
							+ r);
				}
			} catch (Exception e) {
				log.trace(StringDecoder.lastIndexOf(
						36, "") + e);
			}
		}

		return r;
	}

	/**
	 * Runs only from the static initializer. It configures the shared MailSettings4 with a
	 * connection factory, buffer limits, text zoom, display flags, two named switches, verbosity
	 * and an empty charset list, enabling it last.
	 */
	private static void isSingleColumn() {
		try {
			log.debug(StringResolver.valueOf("",
					795));

			MailSettings4 settings = MailSettings4.getInstance();

			settings.setConnectionFactory(new DefaultConnectionFactory());

			CarrierMailUtil.configure(settings);

			applyBufferSettings(settings);

			applyFontScale(settings, null);

			applyDisplayFlags(settings);

			settings.setValueAt(
					StringDecoder.lastIndexOf(987, ""),
					true);
			settings.setValueAt(StringDecoder.lastIndexOf(145,
					""), true);

			settings.setVerbose(true);

			settings.setAllowedCharsets("", new int[] {});

			settings.setEnabled(true);
		} catch (CarrierMailException12 e) {
		}
	}

	/**
	 * The font level sets a scale (1→0.73, 2→1.0, 4→1.66, 5→2.33, else 1.33), multiplied by
	 * 18.181818 × density and taken as a percentage of 20. Example: level 3 at density 2.0 gives
	 * 48.36, then 48.36 × 5 + 0.5 = 242.3, so the zoom is 242. A disabled zoom preference forces
	 * 100.
	 */
	private static void applyFontScale(MailSettings4 settings, PageLoader loader) {
		try {
			log.debug(StringDecoder.lastIndexOf(2809, ""));

			Context context = AppContext.getContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			boolean refresh = false;
			if (prefs.getBoolean(StringResolver.valueOf("", 133), true)) {
				refresh = true;
			}

			// Scale factor for the selected font size level
			float scale = 1.33f;
			switch (new FontSizePreference().getLevel()) {
			case 1:
				scale = 0.73f;
				break;
			case 2:
				scale = 1.0f;
				break;
			case 4:
				scale = 1.66f;
				break;
			case 5:
				scale = 2.33f;
				break;
			default:
				break;
			}

			float size = scale * (18.181818f * context.getResources()
					.getDisplayMetrics().density);

			if (prefs.getBoolean(StringResolver.valueOf("", 87), true)) {
				float zoom = size * 100.0f / 20.0f + 0.5f;
				if ((int) zoom != settings.getTextZoom()) {
					settings.setTextZoom((int) zoom, refresh);
				}
			} else {
				settings.setTextZoom(100, refresh);
			}
		} catch (CarrierMailException12 e) {
		}
	}

	private static void applyDisplayFlags(MailSettings4 settings) {
		log.debug(StringResolver.valueOf("",
				1219));

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AppContext.getContext());

		// All three display bits start set; each disabled preference clears its bit
		int flag = 7;
		if (!prefs.getBoolean(StringDecoder.lastIndexOf(-22, ""), true)) {
			flag = 6;
		}
		if (!prefs.getBoolean(StringResolver.valueOf("", 41), true)) {
			flag &= ~4;
		}

		// Example: with the first preference off the flags are 6, also the second gives 2, and all
		// three off gives 0.
		settings.setDisplayFlags(
				!prefs.getBoolean(StringDecoder.lastIndexOf(575, ""), true)
						? flag & ~2 : flag,
				true);
	}

	/**
	 * Passes the shared pendingIds array, a buffer size of 100000, an empty limit list and the
	 * thresholds 15360 (5 × 1024 × 3), 20 and 10485760 (10 × 1024 × 1024).
	 */
	private static void applyBufferSettings(MailSettings4 settings) {
		try {
			log.debug(StringDecoder.lastIndexOf(31,
					""));

			settings.setCounters(pendingIds);
			settings.setBufferSize(BUFFER_SIZE);
			settings.setLimits(new int[] {},
					false);
			settings.setThresholds(new int[] {
					5 * 1024 * 3, 20, 10485760 });
		} catch (CarrierMailException12 e) {
		}
	}
}
