/*
 * Formats a millisecond timestamp relative to now, reading Calendar fields in the time zone from
 * getDefaultTimeZone. formatRelativeTime compares the timestamp's year, month and day with today
 * and with the moment 24 hours earlier. It then picks one of four string resources: time for
 * today, time in the yesterday format, month and day within this year, or year, month and day
 * otherwise. newCalendar and getDefaultTimeZone return null when a MailException41 is caught.
 */
package jp.co.ixvano.carriermail;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日付表示のフォーマットを行うユーティリティクラス.
 */
public class DateFormatUtils {
    /**
     * 1日のミリ秒数.
     */
    private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * <pre>
     * ミリ秒で記録された日付および時刻のフォーマット済み文字列を返す。
     * 
     * - 当日の場合は時刻を表示する。
     * - 前日の場合は前日用の書式で時刻を表示する。
     * - 同年の場合は月日を表示する。
     * - それ以外の場合は年月日を表示する。
     * </pre>
     *
     * @param when
     *            ミリ秒で記録された日付および時刻
     * @param res
     *            書式を取得するリソース
     * @return フォーマット済み文字列
     */
    public static String formatRelativeTime(long when, Resources res) {
        long now = System.currentTimeMillis();
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(now);
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added and the format resources receive 1–12.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(when);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String format;
        if (currentYear == year && currentMonth == month
                && currentDayOfMonth == dayOfMonth) {
            /* 同一日の場合、時刻のみ */
            format = String.format(res.getString(R.string.date_today), hour,
                    minute);
        } else {
            // Yesterday is the calendar day of now minus 24 hours. Example: now at 00:10 and a
            // timestamp at 23:50 of the previous day fails the same-day test but matches here,
            // giving the yesterday format with 23 and 50.
            calendar.setTimeInMillis(now - MILLIS_PER_DAY);
            int yesterdayYear = calendar.get(Calendar.YEAR);
            int yesterdayMonth = calendar.get(Calendar.MONTH) + 1;
            int yesterdayDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (yesterdayYear == year && yesterdayMonth == month
                    && yesterdayDayOfMonth == dayOfMonth) {
                /* 前日の場合 */
                format = String.format(res.getString(R.string.date_yesterday),
                        hour, minute);
            } else if (currentYear == year) {
                /* 今年 */
                format = String.format(res
                        .getString(R.string.date_month_day), month,
                        dayOfMonth);
            } else {
                /* 今年以外 */
                calendar.setTime(new Date(when));
                // The calendar was moved to now minus one day for the check above, so it is reset
                // to when just before this. dateStr is that calendar formatted by a resolved
                // pattern and passed with month and day to date_year_month_day.
                String dateStr = String.format(
                        StringResolver.valueOf("", 89), //$NON-NLS-1$
                        calendar);
                format = String.format(res
                        .getString(R.string.date_year_month_day), dateStr,
                        month, dayOfMonth);
            }
        }
        return format;
    }

    /**
     * 所定のタイムゾーンで新しい{@link java.util.Calendar}インスタンスを作成する。
     *
     * @return 新しいインスタンス
     */
    public static Calendar newCalendar() {
        Calendar result = null;
        try {
            result = Calendar.getInstance(getDefaultTimeZone());
        } catch (MailException41 e1) {
            // ignore
        }
        return result;
    }

    /**
     * タイムゾーンの取得
     * @return 所定のタイムゾーン
     */
    public static TimeZone getDefaultTimeZone() {
        TimeZone result = null;
        try {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown ID
            // yields GMT, not null.
            result = TimeZone.getTimeZone(StringDecoder.lastIndexOf(13, ""));

        } catch (MailException41 e1) {
            // ignore
        }
        return result;
    }

}
