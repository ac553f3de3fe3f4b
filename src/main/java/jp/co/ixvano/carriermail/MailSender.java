/*
 * Sends one mail through the message provider and records its send settings against the id the
 * provider returns. Attachments are uploaded either as open streams or by previously stored upload
 * ids. send() checks the mailbox lock, prepares the upload parts via prepareStreams, picks a
 * provider call by sendType, and closes the streams in a finally block once that call ends. It
 * then reads the carrier setting and sender address from the account's store and writes them to
 * the store found for the returned id. The uploadParts and streams fields are shared by
 * prepareStreams, send and closeStreams, and closeStreams resets both to null.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メールの送信処理を行う
 */
public class MailSender {

    /**
     * ログ出力用
     */
    private static final boolean DEBUG = false;
    /**
     * Set in the static block's finally clause; null if the lookup throws MailSenderException.
     */
    private static final DcmPrettyLog LOG;

    static {
        DcmPrettyLog logtmp = null;
        try {
            logtmp = (DcmPrettyLog) LogFactory.getLogger(StringDecoder
                    .lastIndexOf(1173, ""));
        } catch (MailSenderException e) {
        } finally {
            LOG = logtmp;
        }
    }

    /**
     * 送信データ
     */
    private ContentWriter mailData = null;

    /**
     * 添付ファイルの情報
     */
    private BackgroundJob attachmentInfo = null;

    /**
     * アップロードする添付ファイルの情報
     */
    private MailStore.UploadPart[] uploadParts = null;

    /**
     * 送信タイプ
     */
    private int sendType = 1;

    /**
     * アカウント
     */
    private String account = null;

    /**
     * リトライ回数
     */
    private int retryCount;

    /**
     * アプリケーションのコンテキスト
     */
    private Context context = null;

    /**
     * 添付ファイルのアップロードIDの保存先
     */
    private SharedPreferences prefs = null;

    /**
     * 添付のストリーム
     */
    private InputStream[] streams = null;

    /**
     * コンストラクタ。
     * 
     * @param mailData
     *            送信データ
     * @param attachments
     *            添付ファイルの情報
     * @param sendType
     *            送信タイプ
     * @param account
     *            アカウント
     * @param retryCount
     *            送信処理のリトライ回数
     * @param context
     *            アプリケーションのコンテキスト
     */
    public MailSender(ContentWriter mailData, BackgroundJob attachments,
            int sendType, String account, int retryCount, Context context) {

        this.mailData = mailData;
        this.attachmentInfo = attachments;
        this.sendType = sendType;
        this.account = account;
        this.retryCount = retryCount;
        this.context = context;
        // context must be non-null here. These private preferences hold upload ids keyed by
        // attachment source URL, and prepareStreams reads and writes them.
        prefs = this.context.getSharedPreferences(
                StringDecoder.lastIndexOf(73, ""), Context.MODE_PRIVATE);
    }

    /**
     * リトライ回数を返す。
     * 
     * @return リトライ回数
     */
    public int getRetryCount() {
        return retryCount;
    }

	/**
	 * 送信処理を実行する。
	 * 
	 * @return 送信処理の結果ID。
	 */
	public int send() {

		LOG.printMethodEnter(TextDecoder.valueOf("", -100));

		int result = 10002;

		// Checked first, so a locked mailbox returns 11026 before any stream is opened.
		if (CarrierMailHelper.isMailboxLocked()) {
			// メールボックスが操作不可能な状態なので送信しない。
			LOG.warn(TextDecoder.valueOf("", 3));
			LOG.printMethodExit(StringDecoder.lastIndexOf(4, ""));
			result = 11026;
			return result;
		}

		int count = 0; // attachmentsの中から添付対象となるものの数
		MailStore mp = null;
		String uid = null;
		boolean mms = false;

		if (attachmentInfo == null) {
			LOG.error(TextDecoder.valueOf("", 32));
			LOG.printMethodExit(TextDecoder.valueOf("", -21));
			result = 10002;
			return result;
		}

		// 添付ファイルが存在するならば、アップロード用のストリームを準備
		count = attachmentInfo.getAttachmentCount();
		// With attachments, a failed preparation closes any streams already opened and returns
		// 13006; with none, uploadParts is null and the provider gets no parts.
		if (count > 0) {
			if (prepareStreams(count) != 10000) {
				closeStreams();
				LOG.warn(TextDecoder.valueOf("", 2655));
				LOG.printMethodExit(StringDecoder.lastIndexOf(4, ""));
				result = 13006;
				return result;
			}
		} else {
			uploadParts = null;
		}

		// Providerの取得
		mp = MessageFactory.getProvider(0);
		// Streams are closed explicitly here because the finally block below has not been entered
		// yet.
		if (mp == null) {
			closeStreams();
			LOG.warn(TextDecoder.valueOf("", 1007));
			LOG.printMethodExit(StringDecoder.lastIndexOf(531, ""));
			result = 10002;
			return result;
		}

		try {
			// sendType picks the mail type code. A value outside 1 to 4 makes no provider call and
			// leaves uid null, so the method later returns 10002.
			if (sendType == 1) {
				uid = mp.sendMail(
						MailType.DOCOMO_MAIL.getCode(),
						mailData, uploadParts, getRetryCount(), account);
			} else if (sendType == 2) {
				uid = mp.sendMail(MailType.MMS
						.getCode(), mailData, uploadParts, getRetryCount(),
						account);
			} else if (sendType == 3) {
				uid = mp.sendMail(MailType.SMS
						.getCode(), mailData, uploadParts, getRetryCount(),
						account);
			} else if (sendType == 4) {

				int thirdType = MailType.THIRD_PARTY
						.getCode();
				// Without a stored content entry for the account, type 4 sends like the other
				// types, with no URL.
				ContentStore cs = CarrierMailHelper.getContent(account);
				
				if (cs == null) {
					uid = mp.sendMail(
							thirdType, mailData, uploadParts,
							getRetryCount(), account);
				} else {
					String url = cs.getUrl();
					
					// キャリア接続を利用できる場合はURLをnullにして送信する
					if(ConnectivityChecker.getInstance().isCarrierAvailable() && url != null && cs.getCarrierInfo() != null){
						url = null;
						mms = true;
					}else{
						mms = false;
					}
					
					uid = mp.sendMailWithUrl(url, thirdType, mailData, uploadParts,
							getRetryCount(), account, true);
				}
			}
		} catch (MailException10 e) {
			// 送信処理でエラー発生
			LOG.warn(StringDecoder.lastIndexOf(133, ""));
			// The lock is checked again after a failure, so a mailbox that became locked during
			// the send yields 11026 rather than 10002; the runtime exception branch below maps the
			// same way.
			if (CarrierMailHelper.isMailboxLocked()) {
				result = 11026;
			} else {
				result = 10002;
			}
			LOG.warn(StringDecoder.lastIndexOf(4, "") + result);
			LOG.printMethodExit(StringDecoder.lastIndexOf(-20, ""));
			return result;

		} catch (RuntimeException e) {
			// 送信処理で例外発生
			LOG.warn(TextDecoder.valueOf("", 32));
			if (CarrierMailHelper.isMailboxLocked()) {
				result = 11026;
			} else {
				result = 10002;
			}
			LOG.warn(StringDecoder.lastIndexOf(26, "") + result);
			LOG.printMethodExit(TextDecoder.valueOf("", 1));
			return result;

		} finally {
			// Streamの後始末
			closeStreams();
		}

		// When account is null, the values recorded for the sent mail stay the requested type and
		// the account argument.
		int actualSendType = sendType;
		String actualAddress = account;

		if (account != null) {
			ContentStore acntstore = CarrierMailHelper.getContent(account);
			// This 10002 return, like the ones after it, happens after the provider call has
			// already returned.
			if (acntstore == null) {
				LOG.error(TextDecoder.valueOf("", 3));
				LOG.printMethodExit(StringDecoder.lastIndexOf(989, ""));
				result = 10002;
				return result;
			}
			ColumnIds acntid = ColumnIds
					.from(acntstore);
			if (acntid == null) {
				LOG.error(StringDecoder.lastIndexOf(-15, ""));
				LOG.printMethodExit(TextDecoder.valueOf("", 209));
				result = 10002;
				return result;
			}

			// The account's stored carrier setting replaces sendType, with sendType passed as the
			// fallback argument; a missing send address falls back to the account itself.
			actualSendType = acntid
					.getInt(
							ColumnIds.ContentParam.USE_CARRIER,
							sendType);
			actualAddress = acntid.getString(
							ColumnIds.ContentParam.SEND_ADDRESS);
			if (actualAddress == null) {
				actualAddress = account;
			}
		}

        // 送信結果のアドレスに送信設定を保存する。
        if (uid != null) {
            // The id from the provider is used to look up a store, and the effective type and
            // address are written there; a null id, store or column view returns 10002.
            ContentStore thirdstore = CarrierMailHelper.getContent(uid);
            if (thirdstore != null) {
                ColumnIds thirdid = ColumnIds.from(thirdstore);
                if (thirdid != null) {
                    thirdid
                            .putInt(
                                    ColumnIds.ContentParam.USE_CARRIER,
                                    actualSendType);
                    thirdid.putString(
                                    ColumnIds.ContentParam.SEND_ADDRESS,
                                    actualAddress);

                    LOG
                            .trace(StringDecoder.lastIndexOf(5, "") + actualSendType);
                    LOG.trace(StringDecoder.lastIndexOf(212, "") + actualAddress);
                    LOG.trace(TextDecoder.valueOf("", -79));
                    LOG.printMethodExit(StringDecoder.lastIndexOf(5, ""));
                } else {
                    LOG.error(TextDecoder.valueOf("", 783));
                    LOG.printMethodExit(TextDecoder.valueOf("", 6));
                    result = 10002;
                    return result;
                }
            } else {
                LOG.error(StringDecoder.lastIndexOf(23, ""));
                LOG.printMethodExit(StringDecoder.lastIndexOf(1015, ""));
                result = 10002;
                return result;
            }
        } else {
            LOG.error(TextDecoder.valueOf("", 131));
            LOG.printMethodExit(TextDecoder.valueOf("", 108));
            result = 10002;
            return result;
        }

        // Reached only when every lookup succeeded; 12119 marks the carrier path chosen for type
        // 4.
        if (mms) {
            result = 12119;
        } else {
            result = 10000;
        }
        return result;
    }

    /**
     * 送信すべき添付ファイルのストリーム群を準備する。
     * 
     * @param count
     *            添付ファイルの送信対象数
     * @return 添付ファイルのストリーム群の準備結果
     */
    private final int prepareStreams(int count) {

        // Builds one upload part per cached file. It uses an open stream when the local file can
        // be read and an upload id otherwise. A null source URL or a builder failure returns 10002
        // and leaves any streams already opened for the caller to close.
        LOG.printMethodEnter(StringDecoder.lastIndexOf(4, ""));

        int result = 10000;

        int i = 0;
        int j = 0;
        int n = 0;

        // Streams left from an earlier call are closed before the arrays are replaced.
        if (streams != null) {
            closeStreams();
        }

        streams = new FileInputStream[count];

        CacheFile[] atts = attachmentInfo.getCacheFiles();

        // サーバーにアップロードする添付ファイルの情報を準備
        boolean fStream = false;
        MailStore.UploadPart.Builder attachment = null;

        // Both arrays have count slots and j advances once per cached file, so getCacheFiles()
        // must return no more than count entries.
        uploadParts = new MailStore.UploadPart[count];
        for (i = 0, j = 0, n = atts.length; i < n; i++) {
            if (atts[i].getSourceUrl() == null) {
                LOG.warn(StringDecoder.lastIndexOf(-59, ""));
                LOG.printMethodExit(StringDecoder.lastIndexOf(-2, ""));
                result = 10002;
                return result;
            }
            try {
                // A file that cannot be opened is not fatal: the part falls back to an upload id
                // below, and streams[j] stays null.
                streams[j] = new FileInputStream(atts[i].getFilePath());
                fStream = true;
            } catch (FileNotFoundException e) {
                LOG.warn(TextDecoder.valueOf("", 1107));
                fStream = false;
            } catch (RuntimeException e) {
                LOG.warn(StringDecoder.lastIndexOf(11, ""));
                fStream = false;
            }

            attachment = new MailStore.UploadPart.Builder();
            try {
                if ((fStream)) {
                    // Stream parts are named with a random UUID rather than the entry name.
                    attachment.setName(UUID
                            .randomUUID().toString());
                    attachment.setStream(streams[j]);
                } else {
                    /*
                     * FileInputStreamの読込に失敗した場合、
                     * ファイル名とアップロードIDを設定する。
                     */
                    attachment.setName(atts[i]
                            .getEntryName());
                    // The id is taken in this order: the file's secondary key, then the id stored
                    // in prefs under the source URL, then the file's key.
                    String uploadFileId = atts[i].getSecondaryKey();
                    if (uploadFileId == null) {
                        uploadFileId = prefs.getString(atts[i]
                                .getSourceUrl(), "");
                        if ("".equals(uploadFileId)) {
                            uploadFileId = atts[i].getKey();
                        }
                    }
                    // When the comparison with getKey() holds, the id is saved under the source
                    // URL so the prefs lookup above finds it next time; commit() writes
                    // synchronously.
                    if (uploadFileId == atts[i].getKey()) {
                        prefs.edit().putString(atts[i].getSourceUrl(),
                                uploadFileId).commit();
                    }
                    attachment.setFileId(uploadFileId);
                }
                attachment.setContentType(atts[i]
                        .getContentType());
                attachment.setSourceUrl(atts[i].getSourceUrl());
                attachment.setSize(atts[i].getFileSize());
                // j moves only after a part is built, which keeps the uploadParts and streams
                // slots aligned.
                uploadParts[(j++)] = attachment.build();
            } catch (final MailException10 me) {
                LOG.warn(StringDecoder.lastIndexOf(85, ""));
                LOG.printMethodExit(StringDecoder.lastIndexOf(151, ""));
                result = 10002;
                return result;
            }
        }

        LOG.printMethodExit(StringDecoder.lastIndexOf(40, ""));

        result = 10000;
        return result;
    }

    /**
     * <p/>
     * 添付ストリームをクローズする。
     * </p>
     */
    private final int closeStreams() {
        // Closes every non-null stream and carries on past an IOException, with a result of 10002,
        // then drops both arrays; callers in this class ignore the returned value.
        LOG.printMethodEnter(TextDecoder.valueOf("", 5));
        int result = 10000;
        int i = 0;
        if (streams != null) {
            for (i = 0; i < streams.length; i++) {
                if (streams[i] != null) {
                    try {
                        streams[i].close();
                    } catch (final IOException e) {
                        LOG.warn(StringDecoder.lastIndexOf(-40, ""));
                        result = 10002;
                    }
                    streams[i] = null;
                }
            }
        }
        streams = null;
        // Clearing uploadParts means prepareStreams must run again before another send has parts.
        uploadParts = null;

        LOG.printMethodExit(StringDecoder.lastIndexOf(74, ""));
        return result;
    }
}
