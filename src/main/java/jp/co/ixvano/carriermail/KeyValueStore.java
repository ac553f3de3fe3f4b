package jp.co.ixvano.carriermail;

import java.util.List;

/**
 * ある名前空間に属するKeyとそのKeyと対応するValueが保存される。
 */

public interface KeyValueStore {
    void close2();

    /**
     * namespaceに属する、Keyと対応するValueを取得する。
     * 
     * @param namespace 取得するKeyが属する名前空間
     * @param key 取得するKeyの文字列
     * @return 取得したKeyと対応するValueの文字列
     */
    String get(String namespace, String key);

    /**
     * namespaceにKeyとValueの組を保存する。
     * 
     * @param namespace 保存するKeyとValueが属する名前空間
     * @param key 保存するKeyの文字列
     * @param value 保存するKeyと対応するValueの文字列
     */
    void put(String namespace, String key, String value);

    /**
     * 指定したKeyに対応する項目を削除する。
     * 
     * @param key 削除するKey
     */
    void remove(String key);

    /**
     * キーの一覧を戻す。
     * 
     * @return キーのリスト
     */
    List<String> listKeys();
}
