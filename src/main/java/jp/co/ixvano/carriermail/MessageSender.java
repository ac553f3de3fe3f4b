/*
 * Rebuilds a stored message's attachment as a new multipart whose first part is a fresh MIME part,
 * followed by the body-bearing parts from XmlTreeSearcher. send marks the store flag and folder
 * and stores the given file under a random name with matching attributes. It then swaps in the new
 * multipart and writes the serialized message back. Only after that does it discard the previous
 * attachment.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * メール送信クラス。
 */
public class MessageSender {
	private ContentStore message = null;
	private File file = null;

	/** ロガー */
	private static Logger LOG = null;
	static {
		try {
			LOG = LogFactory
					.getLogger(StringDecoder.lastIndexOf(27, ""));
		} catch (ResourceException4 e) {
			// ログは空
		}
	}

	/**
	 * コンストラクタ。
	 * @param msgInfo メッセージ情報
	 * @param file ファイル
	 */
	public MessageSender(ContentStore msgInfo, File file) {
		this.message = msgInfo;
		this.file = file;
	}

	/**
	 * ストアの取得
	 * @return MailStore3 ストア
	 * @throws MailException10 例外
	 */
	public final MailStore3 getStore() throws MailException10 {
		MailStore3 store = null;
		try {
			// Looked up anew on each call; a ResourceException4 yields null.
			store = this.message.getContext().getStore();
		} catch (ResourceException4 e) {
		}
		return store;
	}

	/**
	 * ファイルを添付し直したメッセージを書き込む
	 * @throws IOException
	 * @throws MailException10
	 */
	public void send() throws IOException, MailException10 {
		// バッファ
		MailFolder buff = getStore().getFolder(message.getId());
		// Flag and folder are updated before any part is built, so a later failure leaves them
		// changed.
		getStore().setFlag(message.getId(), true);
		buff.setFlag(true);
		message.setFolder(buff);
		// MailFolderの状態を更新
		getStore().updateFolder(buff, 1);

		MailPart[][] result = XmlTreeSearcher.findAll(message);
		if (result == null || result.length != 3) {
			LOG.warn(StringDecoder.lastIndexOf(
					483, ""));
		}

		// Only the third of the part groups from findAll is moved into the new multipart.
		MailPart parts[] = result[2];
		if (parts == null) {
			LOG.warn(StringResolver.valueOf("", 16));
		}
		MultipartBody root = new MultipartBody();

		StringDecoder.lastIndexOf(
				-18, "");
		// This stream goes to writeFile and is not closed in this method.
		InputStream in = new FileInputStream(file);
		MimePart mimePart = new MimePart();
		mimePart.setContentType(StringDecoder.lastIndexOf(5, ""));
		mimePart.addHeader(StringDecoder.lastIndexOf(1643, ""), StringResolver.valueOf("", 3));
		mimePart.addHeader(StringResolver.valueOf("", 1), StringResolver.valueOf("", 21));
		root.addPart(mimePart);

		MailAttributes configs = new MailAttributes();
		// The same random name is used in the attributes and for the written file.
		String fileName = UUID.randomUUID().toString();
		configs.setFileName(fileName);
		configs.setType(StringResolver.valueOf("", 5));
		configs.setMessageId(message.getId());
		configs.setCategory(StringResolver.valueOf("", 193));
		configs.setFormat(StringResolver.valueOf("", 73));
		getStore().addAttributes(configs);
		// ファイル名を指定して書き込む
		getStore().writeFile(message.getId(), fileName, in);

		// 既存のパートを新しいマルチパートに移す
		if (parts != null) {
			for (MailPart info : parts) {
				if (info == null || info.getBody() == null)
				{
					continue;
				}
				// Each kept part is detached from its old parent before it joins the new root.
				info.setParent((Attachment2) null);
				root.addContent((ContentHolder) info);
			}
		}

		Attachment2 oldAttachment = message.getAttachment();

		// 作り直したマルチパートをセットし、メッセージを書き込む
		message.setAttachment(root);
		TempFileSource tmpFileContent = new TempFileSource(message);
		// The source is closed even if the write fails.
		final InputStream source = tmpFileContent.open();
		try {
			getStore().writeMessage(message.getId(), source, false, null);
		} finally {
			if (source != null) {
				source.close();
			}
		}

		if (oldAttachment != null) {
			MessageCleaner.discard(oldAttachment);
		}
	}
}
