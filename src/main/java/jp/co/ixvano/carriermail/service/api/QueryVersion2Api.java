package jp.co.ixvano.carriermail.service.api;

import jp.co.ixvano.carriermail.ProviderContract;
import jp.co.ixvano.carriermail.UriQueryValidator;

/**
 * The query APIs that MailProvider answers: each is a URI with its number, its validators and its parameters, and
 * MailProviderHelper's method of the API's name runs it. MailApi names such methods, but no API's URI or number is
 * anywhere in the tree, so there are none and every query URI is refused.
 */
public enum QueryVersion2Api implements ProviderContract {
    ;

    private final String uri;
    private final int apiNum;
    private final UriQueryValidator.SelectionValidator selectionValidator;
    private final UriQueryValidator.SelectionArgsValidator selectionArgsValidator;
    private final UriQueryValidator.ProjectionValidator projectionValidator;
    private final UriQueryValidator.SortOrderValidator sortOrderValidator;
    private final UriQueryValidator.QueryParam[] params;

    QueryVersion2Api(String uri, int apiNum, UriQueryValidator.SelectionValidator selectionValidator,
            UriQueryValidator.SelectionArgsValidator selectionArgsValidator,
            UriQueryValidator.ProjectionValidator projectionValidator,
            UriQueryValidator.SortOrderValidator sortOrderValidator, UriQueryValidator.QueryParam[] params) {
        this.uri = uri;
        this.apiNum = apiNum;
        this.selectionValidator = selectionValidator;
        this.selectionArgsValidator = selectionArgsValidator;
        this.projectionValidator = projectionValidator;
        this.sortOrderValidator = sortOrderValidator;
        this.params = params;
    }

    public String getUri() { return uri; }
    public int getApiNum() { return apiNum; }
    public UriQueryValidator.SelectionValidator getSelectionValidator() { return selectionValidator; }
    public UriQueryValidator.SelectionArgsValidator getSelectionArgsValidator() { return selectionArgsValidator; }
    public UriQueryValidator.ProjectionValidator getProjectionValidator() { return projectionValidator; }
    public UriQueryValidator.SortOrderValidator getSortOrderValidator() { return sortOrderValidator; }
    public UriQueryValidator.QueryParam[] getParams() { return params; }
}
