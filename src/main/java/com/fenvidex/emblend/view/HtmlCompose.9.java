package com.fenvidex.emblend.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.view.View;
import java.io.File;

import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ComposeObserver;
import jp.co.ixvano.carriermail.EditorState;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.HtmlParser;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailPart;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TagReport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlCompose extends RichEditText {
	private static final String EMPTY = "";
	private static final boolean ALLOW_ATTACHMENTS = true;
	private static final boolean PROCEED_ON_EMPTY_FILE = true;
	private static final boolean ENABLE_DEBUG = false;
	private static final boolean SUPPRESS_SIGNATURE_IMAGE = false;
	private static final boolean HANDLE_UNKNOWN_TAGS = false;
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_BOLD = 1;
	public static final int FLAG_FOUR = 4;
	public static final int STYLE_ITALIC = 2;
	public static final int FLAG_EXTENDED = 256;
	private static final int MODE_OFF = 0;
	private static final int MODE_ON = 1;
	private static final int BLOCK_SIZE = 16;
	public static final int SIZE_DEFAULT = 16;
	public static final int SIZE_NONE = 0;
	public static final int SIZE_MAX = 16;
	private static final int SLOT_MAIN = 0;
	private static final int SLOT_SECOND = 1;
	private static final int SLOT_THIRD = 2;
	private static final int SLOT_NONE = -1;
	private static final double SCALE_FACTOR = 2.0;
	private static final char NEWLINE = '\n';
	private static final boolean DEFAULT_ENABLED = true;
	private static boolean sharedFlag;
	private Context context;
	private FileCache2 fileCache;
	private boolean layoutFlag;
	private MailPart mailPart;
	private String partText;
	public TagReport editor;
	public boolean active;
	private ComposeObserver composeObserver;
	private MailCallback2 eventHandler;
	private EditorState editorState;
	private boolean stateFlag;
	private boolean updateFlag;

	class LongClickListener implements View.OnLongClickListener {
		private boolean logEnabled = false;

		public LongClickListener() {
		}

		@Override
		public boolean onLongClick(View v) {
			synchronized (HtmlCompose.this) {
				if (HtmlCompose.isCancelled(HtmlCompose.this)) return false;
			}

			if (logEnabled)
				AppLog.debug(StringDecoder.valueOf("", 3087), StringResolver.lastIndexOf(3021, "") + v);

			if (HtmlCompose.getEventHandler(HtmlCompose.this) != null) {
				HtmlCompose.getEventHandler(HtmlCompose.this).dispatchEvent(16777232, new int[]{}, 0, new Object[]{}, 0);
			}
			return false;
		}
	}

	private static class CallArgs {

		public int actionCode;

		public int[] intArgs;

		public Object[] objectArgs;

		private CallArgs() {}

		public CallArgs(CallArgs other) {
			this();
		}
	}

	private class SaxContentHandler extends DefaultHandler {
		static private final boolean TRIM_TEXT = false;
		private static final boolean KEEP_EMPTY = false;

		private StringBuilder buffer;
		private MailMessage2 attributeFilter;
		private int phase = ~0;
		private boolean inBody = false;
		private final boolean ignoreImages = false;
		private final boolean allowFiles;

		private boolean skipping = false;
		private boolean inScript = false; private String pendingText = null;
		private boolean suppressText = false;

		private SaxContentHandler() {
			allowFiles = HtmlCompose.getSession(HtmlCompose.this).allowsFiles();
		}

		public SaxContentHandler(SaxContentHandler other) {
			this();
		}

		public String takeText(boolean release) {
			String text = buffer.toString();
			if (release) {
				buffer = null;
				phase = ~0;
				inBody = false;
			}
			return text;
		}

		public void setPhase(int phase, int documentId) {
			this.phase = phase;
			if (this.phase == 0) {
				int preferredSize = HtmlCompose.getSession(HtmlCompose.this).getDisplayMode();
				HtmlCompose.setDisplayMode(HtmlCompose.this, preferredSize < 0 ? 100 : preferredSize);
				HtmlCompose.applyStyle(HtmlCompose.this, HtmlCompose.getSession(HtmlCompose.this).isStyleEnabled());
			}
		}

		public void setAttributeFilter(MailMessage2 filter) {
			try {
				attributeFilter = filter;
			} catch (AttachmentException3 e) {
			}
		}

		@Override
		public void startDocument() throws SAXException {
			try {
				buffer = new StringBuilder();
				suppressText = false; inScript = false;
			} catch (AttachmentException3 e) {
			}
		}

		@Override
		public void endDocument() throws SAXException {
			try {
				phase = ~0;
			} catch (AttachmentException3 e) {
			}
		}

		@Override
		public void startElement(String namespaceUri, String localName, String qName, Attributes attributes)
				throws SAXException {

			final String tagName = localName.toLowerCase();
			int hashCode = tagName.hashCode();
			if (hashCode == HtmlParser.BREAK_TAG) {
				handleBreak(attributes);
			} else if (hashCode == HtmlParser.LIST_TAG) {
				handleList(attributes);
			} else if (hashCode == HtmlParser.HEADING_TAG) {
				handleHeading(attributes);
			} else if (hashCode == HtmlParser.EMBED_TAG) {
				handleEmbed(attributes);
			} else if (hashCode == HtmlParser.META_TAG) {
				handleMeta(attributes);
			} else if (hashCode != HtmlParser.IGNORED_TAG) {
				if (hashCode == HtmlParser.ATTRIBUTE_TAG) {
					appendOpenTag(tagName, attributes);
				} else if (hashCode != HtmlParser.EMPTY_TAG && hashCode != HtmlParser.PLAIN_TAG_1
						&& hashCode != HtmlParser.PLAIN_TAG_2 && hashCode != HtmlParser.PLAIN_TAG_3
						&& hashCode != HtmlParser.PLAIN_TAG_4 && hashCode != HtmlParser.PLAIN_TAG_5
						&& hashCode != HtmlParser.PLAIN_TAG_6 && hashCode != HtmlParser.PLAIN_TAG_7
						&& hashCode != HtmlParser.PLAIN_TAG_8 && hashCode != HtmlParser.PLAIN_TAG_9
						&& hashCode != HtmlParser.PLAIN_TAG_10 && hashCode != HtmlParser.PLAIN_TAG_11
						&& hashCode != HtmlParser.PLAIN_TAG_12 && hashCode != HtmlParser.PLAIN_TAG_13
						&& hashCode != HtmlParser.PLAIN_TAG_14 && hashCode != HtmlParser.PLAIN_TAG_15) {
					if (hashCode == HtmlParser.IMAGE_TAG) {
						handleImage(attributes);
					} else if (hashCode == HtmlParser.SUPPRESSED_TAG) {
						suppressText = true;
					} else if (hashCode == HtmlParser.LINK_TAG) {
						handleLink(attributes);
					} else {
						if (hashCode == HtmlParser.CDATA_TAG_1 || hashCode == HtmlParser.CDATA_TAG_2) {
							inScript = true;
						}
						if (hashCode != HtmlParser.SILENT_TAG_1 && hashCode != HtmlParser.SILENT_TAG_2) {
							editor.addRemoved(tagName);
						}
					}
				} else {
					appendTag(tagName);
				}
			}
		}

		private final boolean appendAttribute(Attributes attributes, String name) {
			try {
				String value = attributes.getValue(name);
				if (value != null) {
					buffer.append(" ").append(name).append(StringDecoder.valueOf("", 2303)).append(value).append("");
					return true;
				}
			} catch (AttachmentException3 e) {}

			return false;
		}

		private final void appendTag(String tagName) {
			try {
				buffer.append("").append(tagName).append("");
			} catch (AttachmentException3 e) {}
		}

		private final void appendOpenTag(String tagName, Attributes attributes) {
			int length = attributes.getLength();
			buffer.append("").append(tagName);
			if (length > 0) {
				for (int i = 0; i < length; ++i) {
					String name = attributes.getQName(i);
					String value = attributes.getValue(i);

					buffer.append(" ").append(name).append(StringDecoder.valueOf("", 11)).append(value).append("");
				}
			}
			buffer.append("");
		}

		private final void handleImage(Attributes attributes) {
			int length = attributes.getLength();
			for (int i = 0; i < length; ++i) {
				String name = attributes.getQName(i);

				if (name.equalsIgnoreCase(StringResolver.lastIndexOf(-16, ""))) {

					if (HtmlCompose.getSubtitle(HtmlCompose.this) == null) {
						String param = attributes.getValue(i);

						HtmlCompose.setTitleAt(HtmlCompose.this, param, phase);
					}
				} else if (name.equalsIgnoreCase(StringResolver.lastIndexOf(75, ""))) {

					String value = attributes.getValue(i);

					if (!HtmlCompose.appendIfValid(HtmlCompose.this, value)) {

						value = attributeFilter.getMappedName(value);

						if (ignoreImages && !attributeFilter.hasContentId(value)) {
							boolean proceed = true;
							if (!attributeFilter.setAttachmentFlag(value, true)) {

								editor.addRemoved(name);
								proceed = false;

							} else {
								if (value != null) {
									if (HtmlCompose.getTitle(HtmlCompose.this) != null) {
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 0);
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 2);
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 1);
									}
								}
							}

							if (proceed) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								if (options != null) {
									options.inJustDecodeBounds = true;

									try {
										BitmapFactory.decodeFile(HtmlCompose.getStore(HtmlCompose.this).getCachePath() + File.separator + value, options);
										int w = options.outWidth;
										int h = options.outHeight;

										if (w <= 0 || h <= 0) {
											proceed = false;
										}
									} catch (Exception e) {
										proceed = false;
									}
								}
							}

							if (proceed) {
								HtmlCompose.setSubtitleAt(HtmlCompose.this, value, phase);
							} else {
								editor.addRemoved(name);

								HtmlCompose.addPending(HtmlCompose.this, value);
							}

						}
					}
				}
			}
		}

		private final void handleLink(Attributes attributes) {
			try {
				if (phase == 0) {
					int length = attributes.getLength();
					if (length != 0) {
						boolean heuristicFlag = true;
						// set when the attribute loop ends early; the link is then not kept
						boolean stopped = false;
						StringResolver.lastIndexOf(3, "");

						StringBuilder attrBuilder = new StringBuilder();
						for (int i = 0; i < length; ++i) {
							String name = attributes.getQName(i);
							String value = attributes.getValue(name);

							if (name.equalsIgnoreCase(StringResolver.lastIndexOf(-116, ""))) {

								if (HtmlCompose.appendIfValid(HtmlCompose.this, value)) { stopped = true; break; }
								boolean absolute = value.toLowerCase().startsWith(StringResolver.lastIndexOf(138, ""));

								String mapped = attributeFilter.getMappedName(value);
								attributeFilter.getLocation(mapped);

								if (absolute) {
									value = StringDecoder.valueOf("", 27) + mapped;
								} else {
									value = mapped;
								}
								if (!attributeFilter.setAttachmentFlag(mapped, true)) {
									editor.addRemoved(StringResolver.lastIndexOf(4, ""));
									HtmlCompose.addPending(HtmlCompose.this, mapped); heuristicFlag = false;
								} else if (HtmlCompose.getFontName(HtmlCompose.this) == null) {

									HtmlCompose.setTitle(HtmlCompose.this, mapped);
								}
							}
							MailTextUtils2.appendAttribute(attrBuilder, name, value);
						}

						if (allowFiles && !stopped && heuristicFlag) {
							if (!attributeFilter.hasContentId(HtmlCompose.getFontName(HtmlCompose.this))) {
								if (HtmlCompose.getSignature(HtmlCompose.this) == null) {
									HtmlCompose.setFontName(HtmlCompose.this, MailTextUtils2.wrapTag(StringResolver.lastIndexOf(81, ""), attrBuilder));
								}
								editor.addLink(HtmlCompose.getSignature(HtmlCompose.this));
								return;
							}
						}

						editor.addRemoved(StringDecoder.valueOf("", 111));
						if (HtmlCompose.getFontName(HtmlCompose.this) != null && !attributeFilter.hasContentId(HtmlCompose.getFontName(HtmlCompose.this))) {
							String location = attributeFilter.getLocation(HtmlCompose.getFontName(HtmlCompose.this));
							attributeFilter.putContentId(HtmlCompose.getFontName(HtmlCompose.this), location);
						}
						HtmlCompose.setTitle(HtmlCompose.this, null);
					}
				}

			} catch (AttachmentException3 e) {}
		}

		private final void handleBreak(Attributes attributes) {
			String value = attributes.getValue(StringDecoder.valueOf("", 5));

			if (value != null) {
				buffer.append(StringDecoder.valueOf("", 2013)).append(value).append(StringResolver.lastIndexOf(3, ""));
			} else {
				buffer.append(StringResolver.lastIndexOf(17, ""));
			}
		}

		private final void handleParagraph(Attributes attributes) {
			String value = attributes.getValue(StringResolver.lastIndexOf(123, ""));
			if (value != null) {
				buffer.append(StringResolver.lastIndexOf(5, "")).append(value).append(StringDecoder.valueOf("", 80));
			} else {
				buffer.append(StringDecoder.valueOf("", -18));
			}
		}

		private final void handleList(Attributes attributes) {
			int length = attributes.getLength();
			buffer.append(StringResolver.lastIndexOf(195, ""));

			if (length > 0 && appendAttribute(attributes, StringDecoder.valueOf("", 4))) {
				--length;
			}
			if (length > 0 && appendAttribute(attributes, StringDecoder.valueOf("", 5))) {
				--length;
			}
			buffer.append("");
		}

		private final void handleHeading(Attributes attributes) {
			try {
				int length = attributes.getLength();
				if (length == 0) {
					buffer.append(StringResolver.lastIndexOf(6, ""));
				} else {
					buffer.append(StringDecoder.valueOf("", -45));
					if (appendAttribute(attributes, StringResolver.lastIndexOf(229, ""))) {
						--length;
					}
					buffer.append("");
				}
			} catch (AttachmentException3 e) {}
		}

		private final void handleEmbed(Attributes attributes) {
			boolean valid = true;

			int length = attributes.getLength();
			if (length == 0) return;
			String filename = attributes.getValue(StringResolver.lastIndexOf(4, ""));

			if (filename != null) {
				length--;
				StringDecoder.valueOf("", 58);

				if (HtmlCompose.appendIfValid(HtmlCompose.this, filename)) {
					editor.addRemoved(StringResolver.lastIndexOf(98, ""));

				} else {
					if (attributeFilter != null) {
						filename = attributeFilter.getMappedName(filename);
						if (!attributeFilter.setAttachmentFlag(filename, true)) {
							try {
								HtmlCompose.getStore(HtmlCompose.this).deleteFile(filename);
							} catch (Exception e) {
								AppLog.debug(StringResolver.lastIndexOf(25, ""), e + StringDecoder.valueOf("", 97));
							}
							editor.addRemoved(StringDecoder.valueOf("", 136));
							valid = false;

						}
					}
					if (valid) {
						buffer.append(StringDecoder.valueOf("", 24)).append(filename).append("");
						buffer.append("");
					} else {

						HtmlCompose.addPending(HtmlCompose.this, filename);
					}
				}
			}

		}

		private final void handleMeta(Attributes att) {
			StringDecoder.valueOf("", 4);
			editor.addRemoved(StringDecoder.valueOf("", 6));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			final String tagName = localName.toLowerCase();
			int hashCode = tagName.hashCode();
			if (hashCode != HtmlParser.LIST_TAG && hashCode != HtmlParser.BREAK_TAG && hashCode != HtmlParser.ATTRIBUTE_TAG
					&& hashCode != HtmlParser.PLAIN_TAG_1 && hashCode != HtmlParser.PLAIN_TAG_2
					&& hashCode != HtmlParser.PLAIN_TAG_3 && hashCode != HtmlParser.PLAIN_TAG_4
					&& hashCode != HtmlParser.PLAIN_TAG_5 && hashCode != HtmlParser.PLAIN_TAG_6
					&& hashCode != HtmlParser.PLAIN_TAG_7 && hashCode != HtmlParser.PLAIN_TAG_8
					&& hashCode != HtmlParser.PLAIN_TAG_9 && hashCode != HtmlParser.PLAIN_TAG_10
					&& hashCode != HtmlParser.PLAIN_TAG_11 && hashCode != HtmlParser.PLAIN_TAG_12
					&& hashCode != HtmlParser.PLAIN_TAG_13 && hashCode != HtmlParser.PLAIN_TAG_14
					&& hashCode != HtmlParser.PLAIN_TAG_15) {
				if (hashCode == HtmlParser.SUPPRESSED_TAG) {
					suppressText = false;
				} else if (hashCode == HtmlParser.CDATA_TAG_1 || hashCode == HtmlParser.CDATA_TAG_2) {
					inScript = false;
				}
			} else {
				buffer.append(StringDecoder.valueOf("", 405)).append(tagName).append("");
			}
		}

		/**
		 * All of the text between the open and close tags is gathered here
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (suppressText) return;

			StringBuilder translated = new StringBuilder();

			char ch2;

			for (int i = 0; i < length; i++) {
				ch2 = ch[i + start];
				if (ch2 == '\t') ch2 = ' ';
				switch (ch2) {

					case ' ':
					case '\n':

						char lastChar;
						int len = translated.length();
						if (len == 0) {
							len = buffer.length();
							if (len == 0) {
								lastChar = '\n';
							} else {
								lastChar = buffer.charAt(len - 1);
							}
						} else {
							lastChar = translated.charAt(len - 1);
						}

						if (lastChar != ' ' && lastChar != '\n') {
							translated.append(' ');
						}

						break;

					case 0xFFFC:
						break;

					default:
						translated.append(ch2);
				}

			}

			String temp = translated.toString();

			if (inScript) {
				if (skipping) {
					if (pendingText != null) {
						temp = pendingText + temp;
					}

					int endPoint = temp.indexOf(StringResolver.lastIndexOf(3009, ""));
					if (endPoint == -1) {
						pendingText = temp.length() > 2 ? temp.substring(temp.length() - 2) : temp;
						return;
					} else {
						skipping = false; temp = temp.substring(endPoint + 3);
						pendingText = null;
					}
				}
				temp = temp.replaceAll(StringResolver.lastIndexOf(90, ""), "");

				int startPoint = temp.indexOf(StringDecoder.valueOf("", -34));

				if (startPoint < 0) {
					pendingText = null;
				} else {
					int markerEnd = startPoint + StringResolver.lastIndexOf(189, "").length();
					pendingText = temp.length() < (markerEnd + 2) ? temp.substring(markerEnd) : temp.substring(temp.length() - 2);
					skipping = true;
					temp = temp.substring(0, startPoint);
				}
			}
			buffer.append(MailTextUtils2.escapeText(temp, null, false));
		}
	}

	private class TagHandler implements HtmlParser.TagHandler {

		private final static boolean ENABLED = false;

		private TagHandler() {}

		public TagHandler(TagHandler other) {
			this();
		}

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (opening) {
				if (!tag.equalsIgnoreCase(StringResolver.lastIndexOf(34, "")) && !tag.equalsIgnoreCase(StringResolver.lastIndexOf(-51, ""))
						&& !tag.equalsIgnoreCase(StringResolver.lastIndexOf(-14, "")) && !tag.equalsIgnoreCase(StringDecoder.valueOf("", 38))) {

					editor.addRemoved(tag);
				}
			}
		}
	}
}
