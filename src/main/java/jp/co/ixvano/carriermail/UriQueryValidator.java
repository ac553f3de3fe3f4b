/*
 * Checks content-provider style requests against per-API rules held in a ProviderContract.
 * findRequestByApi picks a contract by API number. matchesRequest and matchesRequestSafe then test
 * a MailListRequest's projection, selection, selection args and sort order with the contract's
 * regex validators. validPathParams and extractPathParams check URI path segments by index through
 * QueryParam entries, and extractPathParams also copies each accepted segment into the request's
 * extras. Nested StringValidator subclasses check single values such as numbers and date ranges,
 * and AddressValidator checks e-mail text; the only shared state is the static logger.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UriQueryValidator {
    private static final boolean DEBUG_ENABLED = false;

    /** 入力値をログに出だすために使用します。*/
    private static Logger LOGGER;

    static {
        // If this lookup throws MailValidationException, the exception is swallowed, LOGGER stays
        // null and getLogger returns null.
        try {
            LOGGER = LogFactory.getLogger(StringResolver.valueOf("",
                    MailConstants.CODE_206));
        } catch (MailValidationException vex) {
        }
    }

    /**
     * 入力値をログに出だすのインスタンスを取得。
     * @return 入力値をログに出だすのインスタンス
     */
    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * No instances can be created; every member is static or a static nested class.
     */
    private UriQueryValidator() {
    }

    /**
     * 決められたインデックスのパス・セグメントの値を返す。
     */
    private static long parseLongSegment(Uri uri, int index) throws IllegalArgumentException {
        try {
            // Both non-numeric text and numbers outside the long range raise
            // NumberFormatException, which is rethrown as a plain IllegalArgumentException without
            // a message.
            return Long.parseLong(uri.getPathSegments().get(index));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 決められたインデックスのパス・セグメントの値を返す。
     */
    private static String getPathSegment(Uri uri, int index) {
        String pathSegment = null;
        try {
            // The index must be below the number of path segments, because List.get throws for an
            // index at or past the end.
            pathSegment = uri.getPathSegments().get(index);
        } catch (MailValidationException e) {
        }
        return pathSegment;
    }

    /**
     * 要求されたAPIプロジェクション、選択、selection arguments と sort orderの正当性を確認
     */
    public static boolean matchesRequest(ProviderContract providerRequest,
                                              MailListRequest mailListRequest) {
        //ここでエラーをスローする
        boolean validProjection =
                validProjection(providerRequest, mailListRequest.getProjection());

        // All four checks run before their results are combined, so every validator is called even
        // when an earlier check has already failed.
        boolean validSelection =
                validSelection(providerRequest, mailListRequest.getSelection());

        boolean validSelectionArgs =
                validSelectionArgs(providerRequest, mailListRequest.getSelectionArgs());

        // Strict variant: a contract without a sort-order validator accepts any sort order, for
        // example "date desc", which matchesRequestSafe would reject.
        boolean validSortOrder =
                validSortOrderStrict(providerRequest, mailListRequest.getSortOrder());

        boolean valid =
                (validProjection && validSelection
                        && validSelectionArgs && validSortOrder);
        return valid;
    }

    /**
     * 要求されたAPIプロジェクション、選択、selection arguments と sort orderの正当性を確認
     */
    public static boolean matchesRequestSafe(ProviderContract providerRequest,
                                              MailListRequest mailListRequest) {

        // Starts false, so a MailValidationException thrown by any of the checks yields false
        // instead of reaching the caller.
        boolean valid = false;
        try {
            boolean validProjection =
                    validProjection(providerRequest, mailListRequest.getProjection());

            boolean validSelection =
                    validSelection(providerRequest, mailListRequest.getSelection());

            boolean validSelectionArgs =
                    validSelectionArgs(providerRequest, mailListRequest.getSelectionArgs());

            // Non-strict check: when the contract has no sort-order validator, only a null sort
            // order passes.
            boolean validSortOrder =
                    validSortOrder(providerRequest, mailListRequest.getSortOrder());

            valid =
                    (validProjection && validSelection
                            && validSelectionArgs && validSortOrder);

        } catch (MailValidationException e) {

        }

        return valid;
    }

    /**
     * 選択の値を検証
     * バリデータと選択が共にnullの場合はtrueを返します。
     */
    public static boolean validSelection(ProviderContract providerRequest, String selection) {
        boolean result = false;
        try {
            SelectionValidator validator = providerRequest.getSelectionValidator();
            // Three cases: no validator and no selection passes; no validator with a selection
            // such as "type=?" fails; otherwise the validator decides, and SelectionValidator
            // passes a null selection.
            if (validator == null && selection == null) {
                result = true;
            } else if (validator == null) {
                result = false;
            } else {
                result = validator.matchesSelection(selection);
            }
        } catch (MailValidationException e) {
            result = false;
        }
        return result;
    }

    /**
     * プロジェクションのregexの列を検証
     * バリデータとプロジェクションが共にnullの場合はtrueを返します。
     */
    public static boolean validProjection(ProviderContract providerRequest,
                                          String[] projectionArray) {
        ProjectionValidator validator = providerRequest.getProjectionValidator();
        // Without a validator, only a null projection passes. With one, ProjectionValidator
        // decides: a null array passes and an empty array fails.
        return (validator == null && projectionArray == null)
                || (validator != null
                && validator.validProjectionColumns(projectionArray));
    }

    /**
     * sort orderの値を検証
     * バリデータとsort orderが共にnullの場合はtrueを返します。
     */
    public static boolean validSortOrder(ProviderContract providerRequest, String sortOrder) {
        boolean result = false;
        try {
            SortOrderValidator validator = providerRequest.getSortOrderValidator();
            if (validator == null && sortOrder == null) {
                result = true;
            } else if (validator == null) {
                result = false;
            } else {
                result = validator.matchesSortOrder(sortOrder);
            }
        } catch (MailValidationException e) {
            result = false;
        }
        return result;
    }

    /**
     * Selection args (いずれかのselection argが一致する場合に真)
     */
    public static boolean validSelectionArgs(ProviderContract providerRequest,
                                             String[] selectionParameters) {
        SelectionArgsValidator validator = providerRequest.getSelectionArgsValidator();

        // Same null pairing as validProjection: without a validator, any non-null args array
        // fails; with one, at least one arg must match the validator's pattern.
        return (validator == null && selectionParameters == null)
                || (validator != null
                && validator.matchesAnySelectionArg(selectionParameters));
    }

    /**
     * sort orderの値を検証
     * バリデータがnullの場合は検証せず、trueを返します。
     */
    public static boolean validSortOrderStrict(ProviderContract providerRequest, String sortOrder) {
        SortOrderValidator validator = providerRequest.getSortOrderValidator();
        // Passes whenever the contract has no sort-order validator; otherwise the validator
        // decides, where a null sort order passes and an empty string fails.
        return (validator == null)
                || (validator != null
                && validator.matchesSortOrder(sortOrder));
    }

    /**
     * URIのパス・パラメータを検証します。
     * @param providerRequest プロバイダー契約
     * @param uri URI
     * @return 検証した結果
     */
    public static boolean validPathParams(ProviderContract providerRequest, Uri uri) {
        boolean result = false;
        try {
            // A contract whose params are null accepts every URI.
            QueryParam[] params = providerRequest.getParams();
            if (params != null) {
                for (QueryParam param : params) {
                    String pathStr = getPathSegment(uri, param.getIndex());
                    // Params are checked in array order, and the first rejected segment returns
                    // false at once.
                    if (param.getValidator().validate(pathStr)) {
                        //結構です。
                    } else {
                        return result;
                    }
                }
            }
            result = true;
        } catch (MailValidationException e) {
            result = false;
        }
        return result;
    }

    /**
     * URIのパス・パラメータを要求に追加します。
     * @param providerRequest プロバイダー契約
     * @param uri URI
     * @param mailListRequest メールリクエスト
     * @return 検証した結果
     */
    public static boolean extractPathParams(ProviderContract providerRequest,
                                            Uri uri, MailListRequest mailListRequest) {
        boolean result = false;
        QueryParam[] params = providerRequest.getParams();
        if (params != null) {
            for (QueryParam param : params) {
                String pathStr = getPathSegment(uri, param.getIndex());
                if (param.getValidator().validate(pathStr)) {
                    //結構です。
                } else {
                    return result;
                }
                // Each value is stored only after its own check passes, but values stored for
                // earlier params stay in the extras when a later param fails.
                mailListRequest.getExtras().put(param.getName(), String.valueOf(pathStr));
            }
        }
        result = true;
        return result;
    }

    /**
     * APIを検索します。
     * @param requests リクエストの配列
     * @param uriCode APINum
     * @return プロバイダー契約
     */
    public static ProviderContract findRequestByApi(ProviderContract[] requests, int uriCode) {
        ProviderContract result = null;
        try {
            // Linear scan in which the first contract with a matching API number wins; null comes
            // back when none matches.
            for (ProviderContract one : requests) {
                if (one.getApiNum() == uriCode) {
                    result = one;
                    break;
                }
            }
        } catch (MailValidationException e) {
            result = null;
        }
        return result;
    }

    /**
     * Eメールアドレスの簡潔なバリデータ。
     */
    public static class AddressValidator {
        /** アドレスの最大長 */
        private final static int MAX_LENGTH = 1_024;

        /**
         * Eメールアドレスを検証
         * @param emai Eメールアドレス
         * @return 検証した結果
         */
        public static boolean isValidEmail(String emai) {
            boolean valid = false;
            try {
                // Checks run from cheapest to most specific: null, the 1024-character cap,
                // characters, length rules, then domain, and the first failure returns false.
                if (emai == null) {
                    return false;
                }
                if (emai.length() >= MAX_LENGTH) {
                    return false;
                }
                if (!hasNoControlChars(emai)) {
                    return false;
                }
                if (!hasValidEmailLength(emai)) {
                    return false;
                }
                if (!hasValidDomain(emai)) {
                    return false;
                }
                valid = true;
            } catch (MailValidationException me) {
            }
            return valid;
        }

        /**
         * 0x1F以下の制御文字および0x80以上の文字を含まないかを確認する。
         * @param text メールアドレス
         * @return 該当する文字を含まない場合はtrue
         */
        public static boolean hasNoControlChars(String text) {
            boolean valid = false;
            if (text == null) {
                return false;
            } else {
                for (char one : text.toCharArray()) {
                    // Rejects 0x00 to 0x1F and everything from 0x80 up, so only characters from
                    // space through 0x7F pass; an empty string passes.
                    if (one <= 0x1F || 0x80 <= one) {
                        return false;
                    }
                }
                valid = true;
            }
            return valid;
        }

        /**
         * Eメールアドレスのドメイン部分に妥当な構文を持っているかのチェック。
         * @param data Eメールアドレス
         * @return 妥当の結果
         */
        public static boolean hasValidDomain(String data) {
            boolean valid = false;
            if (data == null || data.length() == 0) {
                return false;
            }
            int atLocation = data.lastIndexOf('@');
            if (atLocation == -1) {
                // Text without an @ passes this check; the length rule alone limits it.
                valid = true;
            } else if (atLocation == data.length() - 1) {
                //@の後にドメインがない場合は無効
            } else {
                valid = true;
                String domain = data.substring(atLocation + 1);
                // The domain is rejected when it fully matches the pattern from StringDecoder, so
                // that pattern describes forbidden forms, not allowed ones.
                if (domain.matches(StringDecoder.lastIndexOf(57, ""))) {
                    valid = false;
                }
            }
            return valid;
        }

        /**
         * Eメールアドレスが合法的な長さを持っているかのチェック。
         * @param data Eメールアドレス
         * @return 妥当の結果
         */
        public static boolean hasValidEmailLength(String data) {
            if (data == null) {
                return false;
            }
            int totalLength = data.length();
            int atLocation = data.lastIndexOf('@');
            boolean valid = false;
            if (atLocation == -1) {
                /*-----------------------------------------
                 * @がない場合は全体の長さのみテストします。
                 *-----------------------------------------*/
                if (1 <= totalLength && totalLength <= 64) {
                    valid = true;
                }
            } else {
                if (totalLength < 6) {
                    return valid;
                }
                if (255 < totalLength) {
                    return valid;
                }
                if (atLocation < 1) {
                    return valid;
                }
                if (64 < atLocation) {
                    return valid;
                }
                int domainLength = totalLength - atLocation - 1;
                if (domainLength < 4) {
                    return valid;
                }
                if (253 < domainLength) {
                    return valid;
                }
                valid = true;
            }
            return valid;
        }
    }

    /** 日付範囲の構文と順序を検証するバリデータ */
    public static class DateRangeValidator extends StringValidator {

        @Override
        public final boolean validate(String data) {
            boolean valid = false;
            if (data == null) {
                valid = false;
            } else {
                // The pattern text comes from StringDecoder and is compiled case-insensitively on
                // every call; the whole input must match it before any date is parsed.
                Pattern pattern = Pattern.
                        compile(StringDecoder.lastIndexOf(6, ""), Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
                Matcher matcher = pattern.matcher(data);
                if (!matcher.matches()) {
                    valid = false;
                } else {
                    int pos = data.indexOf("");
                    // start is the text before pos, and end is the text after the single character
                    // at pos.
                    String start = data.substring(0, pos);
                    String end = data.substring(pos + 1);
                    // A new formatter on each call means no SimpleDateFormat state is shared
                    // between calls. setLenient(false) makes out-of-range field values fail to
                    // parse instead of rolling over into the next unit.
                    DateFormat formatter = new SimpleDateFormat(StringResolver.valueOf("", 33)); //$NON-NLS-1$
                    formatter.setLenient(false);
                    Date startDt = null;
                    Date endDt = null;
                    try {
                        startDt = formatter.parse(start);
                        endDt = formatter.parse(end);
                        // compareTo returns 0 for equal dates, so a range whose start equals its
                        // end passes.
                        valid = (startDt.compareTo(endDt) <= 0);
                    } catch (ParseException pe) {
                        // A parse failure counts as invalid and is logged as an error, with a
                        // stack trace only when debug logging is on.
                        if (getLogger().isDebugEnabled()) {
                            pe.printStackTrace();
                        }
                        getLogger().error(StringDecoder.lastIndexOf(6, "") + pe.toString());

                        valid = false;
                    }
                }
            }
            return valid;
        }
    }


    /**
     * 非空文字pattenルールのバリデータ。
     */
    public static class NonEmptyPatternValidator extends StringValidator {

        @Override
        public final boolean validate(String data) {
            boolean valid = false;
            try {
                // Null and empty input pass without any matching; only non-empty text must fully
                // match the StringDecoder pattern, ignoring case.
                if (data == null || data.isEmpty()) {
                    valid = true;
                } else {
                    Pattern pattern = Pattern.
                            compile(StringDecoder.lastIndexOf(202, ""), Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
                    Matcher matcher = pattern.matcher(data);
                    valid = matcher.matches();
                }
            } catch (MailValidationException vex) {
            }
            return valid;
        }
    }

    /**
     *非負数字符号のバリデータ。
     */
    public static class IntRangeValidator extends StringValidator {

        @Override
        public final boolean validate(String data) {
            boolean valid = false;
            try {
                // Long.valueOf throws NumberFormatException for null, non-numeric text and values
                // beyond the long range; the catch below treats all of these as invalid.
                long longNum = Long.valueOf(data);
                final long zero = 0;
                final long uintMax = 0x7FFFFFFF;
                // The upper bound is exclusive: 2147483646 passes, while 2147483647 (0x7FFFFFFF),
                // anything larger and negative values fail.
                if (zero <= longNum && longNum < uintMax) {
                    valid = true;
                }
            } catch (NumberFormatException ex) {
                if (getLogger().isDebugEnabled()) {
                    ex.printStackTrace();
                }
                getLogger().error(StringDecoder.lastIndexOf(3, "") + ex.toString());
            }
            return valid;
        }
    }

    /**
     *非負数字範囲のバリデータ。
     */
    public static class NonNegativeLongValidator extends StringValidator {

        @Override
        public final boolean validate(String data) {
            boolean valid = false;
            try {
                // Same rule as NonNegativeNumberValidator and NonNegativeIdValidator: any
                // parseable long from 0 to Long.MAX_VALUE passes, and the three classes differ
                // only in the logged message.
                long longNum = Long.valueOf(data);
                final long zero = 0;
                if (zero <= longNum) {
                    valid = true;
                }
            } catch (NumberFormatException ex) {
                if (getLogger().isDebugEnabled()) {
                    ex.printStackTrace();
                }
                getLogger().error(StringResolver.valueOf("", -29) + ex.toString());
            }
            return valid;
        }
    }

    /**
     * 非負数の数のバリデータ。
     */
    public static class NonNegativeNumberValidator extends StringValidator {

        /**
         * 非負数のデータを検証
         * @param data 文字列
         */
        @Override
        public final boolean validate(String data) {
            boolean valid = false;
            try {
                long longNum = Long.valueOf(data);
                final long zero = 0;
                if (zero <= longNum) {
                    valid = true;
                }
            } catch (NumberFormatException ex) {
                if (getLogger().isDebugEnabled()) {
                    ex.printStackTrace();
                }
                getLogger().error(StringResolver.valueOf("", 5) + ex.toString());
            }
            return valid;
        }
    }

    /**
     * 非負数IDのバリデータ。
     */
    public static class NonNegativeIdValidator extends StringValidator {

        /**
         * 非負数のデータを検証
         * @param data ID文字列
         * @return 妥当の結果
         */
        @Override
        public boolean validate(String data) {
            // Unlike the other numeric validators, this validate is not final, so a subclass can
            // override it.
            boolean valid = false;
            try {
                long longNum = Long.valueOf(data);
                final long zero = 0;
                if (zero <= longNum) {
                    valid = true;
                }
            } catch (NumberFormatException ex) {
                if (getLogger().isDebugEnabled()) {
                    ex.printStackTrace();
                }
                getLogger().error(StringDecoder.lastIndexOf(92, "") + ex.toString());
            }
            return valid;
        }
    }

    /**
     * 基本文字列のバリデータ。
     */
    public abstract static class StringValidator {
        /**
         * データを検証
         * @param data 文字列のデータ
         * @return 妥当の結果
         */
        public abstract boolean validate(String data);
    }

    /**
     * クエリ·パラメータを定義するオブジェクト。検証者とオプションの意味が含まれています。
     */
    public static class QueryParam {
        /** URI のパス・セグメント index */
        private int index;
        /** 検証者 */
        private StringValidator validator;
        /** パラメーターの型 */
        private Class<?> type;
        /** パラメーターの名前 */
        private String name;

        /**
         * コンストラクタ。値を設定します。
         * @param index URI のパス・セグメント index
         * @param validatorValue 検証者
         * @param typeValue  パラメーターの型
         * @param nameValue パラメーターの名前
         */
        public QueryParam(int index, StringValidator validatorValue,
                          Class<?> typeValue, String nameValue) {
            // index selects the URI path segment, validator checks that segment, and name is the
            // extras key extractPathParams stores it under; this class only stores type and
            // returns it.
            this.index = index;
            this.validator = validatorValue;
            this.type = typeValue;
            this.name = nameValue;
        }

        /**
         *URI のパス・セグメント indexを取得します。
         *@return URI のパス・セグメント index
         */
        public int getIndex() {
            return index;
        }

        /**
         * 検証者を取得します。
         * @return 検証者
         */
        public StringValidator getValidator() {
            return validator;
        }

        /**
         * パラメーターの型を取得。
         * @return パラメーターの型
         */
        public Class<?> getType() {
            return type;
        }

        /**
         * パラメーターの名前を取得します。
         * @return パラメーターの名前
         */
        public String getName() {
            return name;
        }
    }

    /**
     * URIのバリデータの基底クラス。
     */
    public static class ValidatorBase {
    }

    /**
     * リクエストのSelectionの正当性を判断します。
     */
    public static class SelectionValidator extends ValidatorBase {
        /** Pattern */
        private String pattern;

        /**
         * コンストラクタ
         * @param patternValue パターン
         */
        public SelectionValidator(String patternValue) {
            this.pattern = patternValue;
        }

        /**
         * パラメータが対応するargsかどうかをチェックします。
         * @param sel 選択パラメーター
         * @return 対応する場合はtrueを返します。
         */
        public boolean matchesSelection(String sel) {
            boolean result = false;
            try {
                // Null passes as no selection. Any other text is lowercased before a whole-string
                // match, so upper-case letters written literally in the pattern never match unless
                // the pattern itself enables case-insensitive matching.
                result = sel == null || sel.toLowerCase().matches(pattern);
            } catch (MailValidationException e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * リクエストのprojectionの妥当性を判断します。
     */
    public static class ProjectionValidator extends ValidatorBase {

        /** Pattern */
        private String pattern;

        /**
         * コンストラクタ
         * @param based 基準データ
         */
        public ProjectionValidator(String based) {
            this.pattern = based;
        }

        /**
         *パラメータが対応するcolumnsかどうかをチェックします。
         * @param input 入力のデータ
         * @return 検証結果
         */
        public boolean validProjectionColumns(String[] input) {
            boolean valid = true;
            if (input == null) {
                valid = true;
            } else if (input.length == 0) {
                valid = false;
            } else {
                for (String column : input) {
                    // Each column is lowercased before matching, but duplicates are counted below
                    // on the original text.
                    if (!column.toLowerCase().matches(pattern)) {
                        return false;
                    }
                }
                // The map collapses repeated columns: {"_id","name","_id"} gives size 2 against
                // length 3, so the projection fails and every column is logged at debug level.
                // "ID" and "id" count as distinct keys.
                Map<String, String> columns = new HashMap<String, String>();
                for (String column : input) {
                    columns.put(column, column);
                }

                valid = (input.length == columns.size());

                if (!valid) {
                    getLogger().debug(StringDecoder.lastIndexOf(-52, ""));
                    for (String column : input) {
                        getLogger().debug(column);
                    }
                }
            }
            return valid;
        }
    }

    /**
     * リクエストのソート順序をチェックします。
     */
    public static class SortOrderValidator extends ValidatorBase {

        /** パターン */
        private String pattern;

        /**
         * コンストラクタ
         * @param patternStr ソート順序のデータ
         */
        public SortOrderValidator(String patternStr) {
            this.pattern = patternStr;
        }

        /**
         * sortOrderがこの契約と一致するかチェックします。
         * @param sortOrder ソート順序のデータ
         * @return 一致するtrueを返します。
         */
        public boolean matchesSortOrder(String sortOrder) {
            boolean result = false;
            // A null sort order passes, an empty one fails, and any other value must fully match
            // the pattern after lowercasing.
            if (sortOrder == null) {
                result = true;
            } else {
                if (sortOrder.length() == 0) {
                    result = false;
                } else {
                    result = sortOrder.toLowerCase().matches(pattern);
                }
            }
            return result;
        }
    }

    /**
     * リクエストのArgsをチェックします。
     */
    public static class SelectionArgsValidator extends ValidatorBase {

        private String pattern;

        /**
         * コンストラクタ
         * @param input データ
         */
        public SelectionArgsValidator(String input) {
            this.pattern = input;
        }

        /**
         * いずれかのselection argsが一致するときにtrueを返します。
         * @param inputs 入力の配列
         * @return 一致するtrueを返します。
         */
        public boolean matchesAnySelectionArg(String[] inputs) {
            boolean result = false;
            try {
                // result starts true so that a null args array passes; an empty array is set to
                // fail.
                result = true;
                if (inputs != null) {
                    if (inputs.length == 0) {
                        result = false;
                    } else {
                        // One matching arg is enough: {"ABC","12"} passes a pattern of \d+ because
                        // "12" matches. Only when no arg matches does result become false.
                        for (String next : inputs) {
                            if (next.toLowerCase().matches(pattern)) {
                                return result;
                            }
                        }
                        result = false;
                    }
                }
            } catch (MailValidationException e) {
                result = false;
            }
            return result;
        }
    }
}
