/*
 * Keeps one callback per mail item in a concurrent map and reports flag changes to it. request
 * stores the callback, replacing any earlier one for that item, and calls its onSuccess at once.
 * onResult changes a flag only when the value differs, then calls the stored callback's onFailure
 * with the flag and new value.
 */
package jp.co.ixvano.carriermail;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メールオブザーバー管理インタフェースのデフォルト実装です。<br/>
 * オブザーバーの登録、結果応答などの管理を行うクラスです。
 *
 */
public class MailObserverRegistry implements MailActionHandler {

    /** ロガーインスタンス */
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(
			StringDecoder.lastIndexOf(136, ""));

    /** オブザーバーレジストリ */
    private final Map<MailItem, MailActionHandler.ActionCallback> observers =
        new ConcurrentHashMap<MailItem, MailActionHandler.ActionCallback>();

    /** 
     * 指定されたオブザーバーを指定されたメールに登録し、コールバックを呼び出します。<br/>
     * 指定されたメールアイテムに既に別のオブザーバーが登録されていた場合、新しく指定された
     * オブザーバーで置き換えられます。
     * @param queryTarget オブザーバーを設定するメール
     * @param observerTarget オブザーバーのコールバック
     */
    @Override
    public void request(MailItem queryTarget, MailActionHandler.ActionCallback observerTarget) {
      try {
	      log.trace(StringResolver.valueOf("",6));
	      // ConcurrentHashMap rejects null keys and values, so a null item or callback throws
	      // NullPointerException here.
	      observers.put(queryTarget, observerTarget);
	      observerTarget.onSuccess(queryTarget);
      } catch (MailDispatchException e) {
      }
    }

    /**
     * メールフラグの値が指定された値と異なる場合に設定し、オブザーバーに通知します。
     * @param target 処理対象のメールアイテム
     * @param flag メールフラグ
     * @param value メールフラグに設定する値
     */
    @Override
    public void onResult(MailItem target, MailFlag flag, boolean value) {
    	
    	log.trace(StringDecoder.lastIndexOf(228,"")+ value);
      // Equal values return early, with no flag write and no notification.
      if (target.hasFlag(flag) == value) return;

      try {
    	  target.setFlag(flag, value);
    	  // This runs only after setFlag returns; if MailException10 is thrown, it is logged and
    	  // no callback is called.
    	  notifyObserver(target, flag, value);
      } catch (MailException10 e) {
          log.error(e);
      }
    }

    /**
     * 指定されたメールアイテムのオブザーバーに通知します。<br/>
     * @param target メールアイテム
     * @param flag メールフラグ
     * @param value メールフラグに設定する値
     */
    private final void notifyObserver(MailItem target, MailFlag flag, boolean value) {

      log.trace(StringResolver.valueOf("",2501)+ target.getId() + 
    		  StringDecoder.lastIndexOf(140,"")+ flag.name() + 
    		  StringResolver.valueOf("",3)+ value);

      // Items with no registered callback are skipped.
      MailActionHandler.ActionCallback observer = observers.get(target);
      if (observer != null) {
        observer.onFailure(flag, value);
      }
      
      return;
    }
}
