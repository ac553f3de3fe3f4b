package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The URI checks the mail provider makes before it runs a query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriQueryValidatorTest {

    /** One API: number 7, the mail id in path segment 1. */
    private static final ProviderContract MAIL_BY_ID = new ProviderContract() {
        public String getUri() { return "mails/#"; }
        public int getApiNum() { return 7; }
        public UriQueryValidator.SelectionValidator getSelectionValidator() { return null; }
        public UriQueryValidator.SelectionArgsValidator getSelectionArgsValidator() { return null; }
        public UriQueryValidator.ProjectionValidator getProjectionValidator() { return null; }
        public UriQueryValidator.SortOrderValidator getSortOrderValidator() { return null; }
        public UriQueryValidator.QueryParam[] getParams() {
            return new UriQueryValidator.QueryParam[] {
                new UriQueryValidator.QueryParam(1, new UriQueryValidator.NonNegativeIdValidator(), Long.class, "id") };
        }
    };

    private static MailListRequest request(String uri) {
        return new MailListRequest("auth", Uri.parse(uri), null, null, null, null);
    }

    /** A valid id is handed on to the request; a negative or non-numeric one refuses the URI. */
    @Test
    public void pathParameterIsValidated() {
        MailListRequest ok = request("content://auth/mails/5");
        assertTrue(UriQueryValidator.extractPathParams(MAIL_BY_ID, ok.getUri(), ok));
        assertEquals("5", ok.getExtras().get("id"));

        MailListRequest negative = request("content://auth/mails/-3");
        assertFalse(UriQueryValidator.extractPathParams(MAIL_BY_ID, negative.getUri(), negative));
        MailListRequest text = request("content://auth/mails/x");
        assertFalse(UriQueryValidator.extractPathParams(MAIL_BY_ID, text.getUri(), text));
    }

    /** The API is found by the number the URI matched; an unknown number finds none. */
    @Test
    public void apiFoundByNumber() {
        ProviderContract[] apis = { MAIL_BY_ID };
        assertSame(MAIL_BY_ID, UriQueryValidator.findRequestByApi(apis, 7));
        assertNull(UriQueryValidator.findRequestByApi(apis, 8));
    }
}
