/*
 * Stand-in for the deco-emoji manager's interface data (outside code that no registry serves):
 * one category of deco-emoji, as the manager service hands it over its binder (read through CREATOR).
 */
package jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata;

import android.os.Parcel;
import android.os.Parcelable;

public class DecoEmojiCategoryInfo {
    private int categoryId;
    private String categoryNameJpn;
    private String categoryNameEng;
    private int pageCnt;

    public DecoEmojiCategoryInfo(int categoryId, String categoryNameJpn, String categoryNameEng, int pageCnt) {
        this.categoryId = categoryId;
        this.categoryNameJpn = categoryNameJpn;
        this.categoryNameEng = categoryNameEng;
        this.pageCnt = pageCnt;
    }

    public int getCategoryId() { return categoryId; }
    public String getCategoryName_jpn() { return categoryNameJpn; }
    public String getCategoryName_eng() { return categoryNameEng; }
    public int getPageCnt() { return pageCnt; }

    public static final Parcelable.Creator<DecoEmojiCategoryInfo> CREATOR = new Parcelable.Creator<DecoEmojiCategoryInfo>() {
        @Override
        public DecoEmojiCategoryInfo createFromParcel(Parcel in) {
            return new DecoEmojiCategoryInfo(in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public DecoEmojiCategoryInfo[] newArray(int size) { return new DecoEmojiCategoryInfo[size]; }
    };
}
