package jp.co.ixvano.carriermail;

public class QueryValidators {
    public static class DateRangeValidator {
    }
    public static class IntRangeValidator {
    }
    public static class NonEmptyPatternValidator {
    }
    public static class NonNegativeIdValidator {
    }
    public static class NonNegativeLongValidator {
    }
    public static class NonNegativeNumberValidator {
    }
    public static class ProjectionValidator {
        public ProjectionValidator() {  }
        public ProjectionValidator(String a0) {  }
    }
    public static class QueryParam {
        public QueryParam() {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.NonNegativeNumberValidator a1, java.lang.Class<java.lang.Long> a2, String a3) {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.NonNegativeIdValidator a1, java.lang.Class<java.lang.Long> a2, String a3) {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.IntRangeValidator a1, java.lang.Class<java.lang.Long> a2, String a3) {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.NonEmptyPatternValidator a1, java.lang.Class<java.lang.String> a2, String a3) {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.DateRangeValidator a1, java.lang.Class<java.lang.String> a2, String a3) {  }
        public QueryParam(int a0, jp.co.ixvano.carriermail.QueryValidators.NonNegativeLongValidator a1, java.lang.Class<java.lang.Long> a2, String a3) {  }
    }
    public static class SelectionArgsValidator {
        public SelectionArgsValidator() {  }
        public SelectionArgsValidator(String a0) {  }
    }
    public static class SelectionValidator {
        public SelectionValidator() {  }
        public SelectionValidator(String a0) {  }
    }
    public static class SortOrderValidator {
        public SortOrderValidator() {  }
        public SortOrderValidator(String a0) {  }
    }
}
