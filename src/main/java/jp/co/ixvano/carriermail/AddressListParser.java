package jp.co.ixvano.carriermail;

import java.util.Arrays;
import java.util.List;

/**
 * メールアドレスリストパーサ.
 * 
 */
public class AddressListParser extends AbstractAddressCondition {

	/** 空文字列 **/
	public static final String EMPTY = "";

	/**
	 * 指定したアドレスのみの{@link List}を構築する便利なコンストラクタです.
	 * 
	 * @param address アドレス
	 */
	public AddressListParser(final Address address) {
		super(StringDecoder.decode(1925, ""), address);
	}

	/**
	 * 指定したテキストをアドレスパースして構築する便利なコンストラクタです.
	 * 
	 * @param addressString アドレス文字列
	 */
	public AddressListParser(final String addressString) {
		super(StringDecoder.decode(-55, ""), addressString);
	}

	/**
	 * 指定したIDで構築する便利なコンストラクタです
	 * 
	 * @param id アカウントのID
	 */
	public AddressListParser(final int id) {
		super(StringDecoder.decode(16, ""), id);
	}

	/**
	 * アドレスリストパーサを構築する.
	 * 
	 */
	public AddressListParser() {
		super(StringResolver.resolve("", 111));
	}

	/**
	 * 文字列から {@link List}を構成する.
	 * 
	 * @param mailheader メールヘッダ値
	 * @return List List
	 * @exception MailException10 ヘッダ値がnullの場合に発生
	 */
	@Override
	public List<Address> lookupElements(final String mailheader) throws MailException10 {
		List<Address> list = null;
		try {
			if (mailheader == null) {
				throw new MailException10(StringResolver.resolve("", 106));
			}
			// 先頭アカウントのストアでヘッダ値を解析
			list = Arrays.asList(XmlUtil.fetchFirstItem(StringDecoder.decode(-7, "")).parse(mailheader).getAddresses());
		} catch (StateException6 e) {
		}
		return list;
	}

	/**
	 * このリストの種別を取得します. {@link MailType.MailTypeKind#ADDRESS_LIST}が返されます。
	 * 
	 * @return {@link MailType.MailTypeKind#ADDRESS_LIST}
	 */
	@Override
	public MailType.MailTypeKind getType() {
		return MailType.MailTypeKind.ADDRESS_LIST;
	}
}
