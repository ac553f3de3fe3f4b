/*
 * Builds a body object for a message read through a ContentWriter and stores it in the public
 * field body, setting bodyText along the way. parse calls parseMessage with decoding on and
 * swallows MailRuntimeException2. For multipart content, the first two parts of the first array
 * from XmlTreeSearcher are decoded by decodePart and grouped, and parts in a second array are
 * appended without decoding. Single-part content passes only for two accepted types, and temp-file
 * or temp-directory content may be wrapped in FallbackContent. Several dead ends set body to an
 * empty MailContent, but the early returns in the multipart branch leave body as it was.
 */
package jp.co.ixvano.carriermail;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailResponseParser {

	private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 0x483));
	/**
	 * Holds the value from a part's getContentTypeName or a content-type parameter. decodePart
	 * uses the same kind of value as a charset name.
	 */
	public String bodyText;
	public Attachment2 body;

	public void parse(final ContentWriter cw) {
		try {
			parseMessage(cw, true);
		} catch (MailRuntimeException2 e) {
			// nop
		}
	}

	public void parseMessage(final ContentWriter cw, final boolean decode) {

		if (cw == null) {
			this.body = new MailContent("");
			return;
		}

		final MailChangeDetector detector = new MailChangeDetector();
		// If the detector cannot be updated from the writer, body becomes empty and nothing else
		// is read.
		if (!detector.updateFrom(cw)) {
			this.body = new MailContent("");
			return;
		}

		Attachment2 xcontent = null;
		try {
			// A failure is logged and xcontent stays null, which sends control into the
			// single-part branch.
			xcontent = cw.getContent();
		} catch (MailException10 e) {
			log.warn(StringResolver.valueOf("", 0x51f));
		}

		// multipart
		if (xcontent != null && xcontent instanceof MultiPart) {
			try {
				// Returns arrays of parts. The first array is decoded and the second is appended
				// as it is.
				final MailPart[][] allTrees = XmlTreeSearcher.findAllWithOptions(cw, true);

				if (allTrees == null) {
					log.warn(StringDecoder.lastIndexOf(0xa5, ""));
					return;
				}

				final MailPart[] multParts;
				final MailPart[] otherParts;

				// With one array there are no extra parts. With two or more, arrays past index 1
				// are ignored. With zero arrays the method logs the length and returns without
				// setting body.
				if (allTrees.length == 1) {
					multParts = allTrees[0];
					otherParts = null;
				} else if (allTrees.length >= 2) {
					multParts = allTrees[0];
					otherParts = allTrees[1];
				} else {
					// size < 1
					log.warn(StringResolver.valueOf("", 0x05) + allTrees.length);
					return;
				}

				MailItemList mailItems = new MailItemList();
				// When the first array is null, mailItems stays an empty list, so only the second
				// array's parts end up in it.
				if (multParts != null) {

					// テキスト処理
					if (multParts.length >= 1) {
						// bodyText comes from part 0 first. Part 1 supplies it only when part 0
						// was null or left it empty.
						decodePart(multParts[0], decode);
						if (multParts[0] != null) {
							this.bodyText = multParts[0].getContentTypeName();
						}
					}
					if (multParts.length >= 2) {
						decodePart(multParts[1], decode);
						if (TextUtils.isEmpty(this.bodyText) && multParts[1] != null) {
							this.bodyText = multParts[1].getContentTypeName();
						}
					}

					// Two non-null parts are wrapped together in a MailItemList inside a MimePart.
					// A single non-null part is added directly. With no usable part, mailItems
					// becomes null and the second array is skipped. Entries past index 1 are never
					// used.
					if (multParts.length >= 2) {
						if (multParts[0] != null && multParts[1] != null) {
							// 2つならオルタナティブとしてまとめる
							MailItemList alternative = new MailItemList(StringResolver.valueOf("", 0x06), null);
							alternative.add((ContentHolder) multParts[0]);
							alternative.add((ContentHolder) multParts[1]);
							mailItems.add(new MimePart(alternative));
						} else if (multParts[0] != null) {
							mailItems.add((ContentHolder) multParts[0]);
						} else if (multParts[1] != null) {
							mailItems.add((ContentHolder) multParts[1]);
						} else {
							mailItems = null;
						}
					} else if (multParts.length == 1) {
						if (multParts[0] != null) {
							mailItems.add((ContentHolder) multParts[0]);
						} else {
							mailItems = null;
						}
					} else {
						mailItems = null;
					}
				}

				// その他のパーツ（デコードせずに追加）
				if (mailItems != null && otherParts != null && otherParts.length > 0) {
					for (MailPart part : otherParts) {
						if (part != null) {
							mailItems.add((ContentHolder) part);
						}
					}
				}

				// A null mailItems here ends as an empty MailContent at the final assignment.
				xcontent = mailItems;
			} catch (MailException10 e) {
				log.warn(StringResolver.valueOf("", 0x1c));
				xcontent = null;
			} catch (IOException e) {
				log.warn(StringDecoder.lastIndexOf(0x759, ""));
				xcontent = null;
			}

		} else {
			String contentType = null;
			try {
				contentType = cw.getContentType();
			} catch (MailException10 e) {
				log.warn(StringResolver.valueOf("", 0x8c));
				contentType = "";
			}
			if (contentType != null) {
				contentType = contentType.trim();
				// The trimmed type is compared case-insensitively with two accepted values. Any
				// other value, or null, ends the method with an empty body.
				if (contentType.equalsIgnoreCase(StringResolver.valueOf("", 0x1d))
						|| contentType.equalsIgnoreCase(StringDecoder.lastIndexOf(0x94, ""))) {
					// OK.
				} else {
					contentType = null;
				}
			}
			if (contentType == null) {
				this.body = new MailContent("");
				return;
			}

			try {
				// The parameter is read from a fresh getContentType call, not from the trimmed
				// value above. A failure leaves bodyText empty.
				this.bodyText = MailUtils3.getParameter(cw.getContentType(), StringResolver.valueOf("", 0x83));
			} catch (MailException10 e) {
				log.warn(StringDecoder.lastIndexOf(0x43, ""), e);
				this.bodyText = "";
			}

			// Only temp-directory or temp-file content is wrapped, and only when the lower-cased
			// type starts with a fixed prefix.
			if (xcontent instanceof TempDirContent || xcontent instanceof TempFileContent) {

				boolean requireSchemeReplace = false;

				if (contentType != null) {
					contentType = contentType.trim();
					contentType = contentType.toLowerCase();

					if (contentType.startsWith(StringDecoder.lastIndexOf(0x10, ""))) {
						// 置換有効
						requireSchemeReplace = true;
					}
				}

				if (requireSchemeReplace) {
					String alternative = this.bodyText;
					String multipartSubType;
					try {
						multipartSubType = cw.getTransferEncoding();
					} catch (MailException10 e) {
						log.warn(StringResolver.valueOf("", 0xbd1), e);
						multipartSubType = null;
					}
					// Empty name or encoding values are replaced with fixed defaults before
					// FallbackContent is built.
					if (TextUtils.isEmpty(alternative)) {
						alternative = StringResolver.valueOf("", 0x04);
					}
					if (TextUtils.isEmpty(multipartSubType)) {
						multipartSubType = StringResolver.valueOf("", 0x1d1);
					}
					final FallbackContent information;
					if (xcontent instanceof TempDirContent) {
						information = new FallbackContent((TempDirContent)xcontent, alternative, multipartSubType);
					} else {
						information = new FallbackContent((TempFileContent)xcontent, alternative, multipartSubType);
					}
					information.setMediaType(contentType);
					xcontent = information;
				}

			}
		}

		// A null result from any branch is replaced with an empty MailContent.
		this.body = xcontent == null ? new MailContent("") : xcontent;
	}

	/**
	 * Does nothing unless part, its body and decode are all present or true. The part's body is
	 * replaced in place, so callers see the change through the same MailPart.
	 */
	private static void decodePart(final MailPart part,
			final boolean decode)
			throws IOException, MailException10 {

		if (part != null && part.getBody() != null) {
			if (decode) {

				Attachment2 xcontent = part.getBody();
				String contentType = part.getContentType();
				String xcontentAlternativeName = part.getContentTypeName();
				String xcontentMultipartSubType = part.getTransferEncoding();
				// The same wrapping rule as the single-part branch of parseMessage, with its own
				// prefix and defaults.
				if (xcontent instanceof TempDirContent || xcontent instanceof TempFileContent) {

					String _contentType = contentType;
					if (_contentType != null) {
						_contentType = _contentType.trim();
						_contentType = _contentType.toLowerCase();
					}

					if (_contentType != null && _contentType.startsWith(StringResolver.valueOf("", 0x82))) {
						if (TextUtils.isEmpty(xcontentAlternativeName)) {
							xcontentAlternativeName = StringResolver.valueOf("", 0x6e7);
						}
						if (TextUtils.isEmpty(xcontentMultipartSubType)) {
							xcontentMultipartSubType = StringResolver.valueOf("", 0x8af);
						}
						final FallbackContent information;
						if (xcontent instanceof TempDirContent) {
							information = new FallbackContent((TempDirContent)xcontent, xcontentAlternativeName,
									xcontentMultipartSubType);
						} else {
							information = new FallbackContent((TempFileContent)xcontent, xcontentAlternativeName,
									xcontentMultipartSubType);
						}
						information.setMediaType(_contentType);
						xcontent = information;
					}

				}
				// The possibly wrapped body is stored first, so the writeTo calls below read from
				// it.
				part.setBody(xcontent);

				final String encoding = part.getTransferEncoding();
				String text = "";
				// The text is read using getContentTypeName as the charset. The second branch also
				// Base64-decodes it. Any other encoding leaves text empty.
				if (!TextUtils.isEmpty(encoding) && encoding.toLowerCase().equals(StringResolver.valueOf("", 0x03))) {
					final ByteArrayOutputStream bytesBuffer = new ByteArrayOutputStream();
					part.getBody().writeTo(bytesBuffer);
					text = bytesBuffer.toString(part.getContentTypeName());
					bytesBuffer.close();
				} else if (!TextUtils.isEmpty(encoding) && encoding.toLowerCase().equals(StringDecoder.lastIndexOf(0x06, ""))) {
					final ByteArrayOutputStream bytesBuffer = new ByteArrayOutputStream();
					part.getBody().writeTo(bytesBuffer);
					final byte[] decodedTexts = Base64Codec.decode(bytesBuffer.toString(part.getContentTypeName()));
						text = new String(decodedTexts, part.getContentTypeName());
					bytesBuffer.close();
				}
				// The part's body becomes a new MailContent built from the text bytes and fixed
				// arguments. The media type is taken from the part's original content type.
				final MailContent mailContent = new MailContent(text.getBytes(StringDecoder.lastIndexOf(0x04, "")), StringDecoder
							.lastIndexOf(0x96, ""),
							StringDecoder.lastIndexOf(0xb3, ""));
				mailContent.setMediaType(part.getContentType());
				part.setBody(mailContent);
			}
		}

	}

}
