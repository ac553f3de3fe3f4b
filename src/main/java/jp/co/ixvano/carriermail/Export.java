package jp.co.ixvano.carriermail;

public class Export {
    public static enum ExportEvent {
        FAILED, MAIL_ERROR, SUCCESS, SUCCESS_WITH_WARNINGS, CAST_ERROR;
    }
}
