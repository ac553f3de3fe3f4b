package jp.co.ixvano.carriermail;

public final class DbContract {
    private DbContract() {
    }

    public static final class ViewFlags {
        public static final int BIT_1 = 1 << 0;
        public static final int BIT_2 = 1 << 1;
        public static final int BIT_4 = 1 << 2;
        public static final int BIT_8 = 1 << 3;
        public static final int BIT_16 = 1 << 4;
        public static final int BIT_32 = 1 << 5;
        public static final int BIT_64 = 1 << 6;
    }

    public static final class FixedSentenceTable {
        public static final String TABLE_NAME = "fixed_sentence";
        public static final String NONE = "";
        public static final String COL_SENTENCE = "fs_sentence";
    }

    public static final class PreferencesTable {
        public static final String TABLE_NAME = "preferences";
        public static final String COL_SIGNATURE = "p_signature";
        public static final String COL_SIGNATURE_TYPE = "p_signature_type";
        public static final String COL_SIGNATURE_MIMETYPE = "p_signature_mimetype";
        public static final String COL_SIGNATURE_CHARSET = "p_signature_charset";
        public static final int INDEX_SIGNATURE = 0;
        public static final int INDEX_SIGNATURE_TYPE = 1;
        public static final int INDEX_SIGNATURE_MIMETYPE = 2;
        public static final int INDEX_SIGNATURE_CHARSET = 3;
        public static final String[] COLUMNS = new String[]{StringResolver.valueOf("", 6),
                StringDecoder.lastIndexOf(4, ""),
                StringResolver.valueOf("", 98),
                StringResolver.valueOf("", 285)};
    }

    public static final class DistributionTable {
        public static final String TABLE_NAME = "distribution";
        public static final String NONE = "";
        public static final String COL_TYPE = "d_type";
        public static final String COL_FOLDER_TYPE = "d_folder_type";
        public static final String COL_FOLDER_ID = "d_folder_id";
        public static final String COL_KEY = "d_key";
        public static final int INDEX_TYPE = 0;
        public static final int INDEX_FOLDER_TYPE = 1;
        public static final int INDEX_FOLDER_ID = 2;
        public static final int INDEX_KEY = 3;
        public static final int INDEX_EXTRA = 4;
        public static final String[] COLUMNS = new String[]{StringResolver.valueOf("", 4),
                StringResolver.valueOf("", 3135),
                StringDecoder.lastIndexOf(1925, ""),
                StringDecoder.lastIndexOf(99, ""),
                StringResolver.valueOf("", -5)};
    }

    public static final class UserTable {
        public static final String TABLE_NAME = "uid";
        public static final String NONE = "";
        public static final String COL_UID = "u_uid";
        public static final String COL_STATE = "u_state";
    }

    public static final class HistoryTable {
        public static final String TABLE_NAME = "history";
        public static final String NONE = "";
        public static final String COL_TYPE = "h_type";
        public static final String COL_ADDRESS = "h_address";
        public static final String COL_DATE = "h_date";
        public static final int INDEX_TYPE = 0;
        public static final int INDEX_ADDRESS = 1;
        public static final int INDEX_DATE = 2;
        public static final int INDEX_EXTRA = 3;
        public static final String[] COLUMNS = new String[]{StringDecoder.lastIndexOf(4, ""),
                StringResolver.valueOf("", 329),
                StringResolver.valueOf("", 5),
                StringDecoder.lastIndexOf(5, "")};
    }

    public static final class AddressTable {
        public static final String TABLE_NAME = "address";
        public static final String NONE = "";
        public static final String COL_MAIL_ID = "a_mail_id";
        public static final String COL_TYPE = "a_type";
        public static final String COL_ADDRESS = "a_address";
        public static final String COL_NICKNAME = "a_nickname";
        public static final int INDEX_MAIL_ID = 0;
        public static final int INDEX_TYPE = 1;
        public static final int INDEX_ADDRESS = 2;
        public static final int INDEX_NICKNAME = 3;
        public static final int INDEX_EXTRA = 4;
        public static final String[] COLUMNS = new String[]{StringDecoder.lastIndexOf(200, ""),
                StringDecoder.lastIndexOf(3, ""),
                StringResolver.valueOf("", -20),
                StringDecoder.lastIndexOf(64, ""),
                StringResolver.valueOf("", 84)};
    }

    public static final class MailTable {
        public static final String TABLE_NAME = "mail";
        public static final String NONE = "";
        public static final String COL_TYPE = "m_type";
        public static final String COL_FOLDER_ID = "m_folder_id";
        public static final String COL_UID = "m_uid";
        public static final String COL_DATE = "m_date";
        public static final String COL_SUBJECT = "m_subject";
        public static final String COL_PART_BODY = "m_part_body";
        public static final String COL_MAIN_ADDRESS = "m_main_address";
        public static final String COL_MAIN_NICKNAME = "m_main_nickname";
        public static final String COL_STATE_FLAG = "m_state_flag";
        public static final String COL_SIZE = "m_size";
        public static final String COL_ATTACH_TYPE = "m_attach_type";
        public static final String IDX_DATE_ID = "idx_mail_date_id";
        public static final String IDX_MAIN_ADDRESS_ID = "idx_mail_main_address_id";
        public static final String IDX_SUBJECT_ID = "idx_mail_subject_id";
        public static final String IDX_SIZE_ID = "idx_mail_size_id";
        public static final String IDX_MAIN_NICKNAME_ID = "idx_mail_main_nickname_id";
        public static final String IDX_MAIN_ADDRESS_DATE = "idx_mail_main_address_date";
        public static final String IDX_MAIN_NICKNAME_DATE = "idx_mail_main_nickname_date";
        public static final String IDX_SUBJECT_DATE = "idx_mail_subject_date";
        public static final int INDEX_0 = 0;
        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;
        public static final int INDEX_3 = 3;
        public static final int INDEX_4 = 4;
        public static final int INDEX_5 = 5;
        public static final int INDEX_6 = 6;
        public static final int INDEX_7 = 7;
        public static final int INDEX_8 = 8;
        public static final int INDEX_9 = 9;
        public static final int INDEX_10 = 10;
        public static final int INDEX_11 = 11;
        public static final String[] COLUMNS = new String[]{
                StringResolver.valueOf("", 40),
                StringDecoder.lastIndexOf(6, ""),
                StringDecoder.lastIndexOf(1081, ""),
                StringResolver.valueOf("", 148),
                StringDecoder.lastIndexOf(5, ""),
                StringResolver.valueOf("", 45),
                StringResolver.valueOf("", 1403),
                StringDecoder.lastIndexOf(3, ""),
                StringResolver.valueOf("", 243),
                StringResolver.valueOf("", 34),
                StringDecoder.lastIndexOf(1189, ""),
                StringDecoder.lastIndexOf(6, "")
        };
    }

    public static final class FolderTable {
        public static final String TABLE_NAME = "folder";
        public static final String NONE = "";
        public static final String COL_TYPE = "f_type";
        public static final String COL_USER = "f_user";
        public static final String COL_NAME = "f_name";
        public static final String COL_ICON = "f_icon";
        public static final String COL_ORDER = "f_order";
        public static final String COL_AUTO_DELETE_ENABLED = "f_enable_auto_delete";
        public static final String COL_PERIOD_TYPE = "f_period_type";
        public static final String COL_PERIOD = "f_period";
        public static final String COL_TOTAL_MAIL_NUM = "f_total_mail_num";
        public static final String COL_UNREAD_MAIL_NUM = "f_unread_mail_num";
        public static final String COL_PROTECTED_MAIL_NUM = "f_protected_mail_num";
        public static final int INDEX_0 = 0;
        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;
        public static final int INDEX_3 = 3;
        public static final int INDEX_4 = 4;
        public static final int INDEX_5 = 5;
        public static final int INDEX_6 = 6;
        public static final int INDEX_7 = 7;
        public static final int INDEX_8 = 8;
        public static final int INDEX_9 = 9;
        public static final int INDEX_10 = 10;
        public static final int INDEX_11 = 11;
        public static final String[] COLUMNS = new String[]{
                StringDecoder.lastIndexOf(59, ""),
                StringResolver.valueOf("", 6),
                StringDecoder.lastIndexOf(275, ""),
                StringDecoder.lastIndexOf(5, ""),
                StringResolver.valueOf("", 5),
                StringResolver.valueOf("", 1197),
                StringDecoder.lastIndexOf(-41, ""),
                StringDecoder.lastIndexOf(6, ""),
                StringResolver.valueOf("", 24),
                StringDecoder.lastIndexOf(5, ""),
                StringResolver.valueOf("", 6),
                StringDecoder.lastIndexOf(130, "")
        };
    }
}
