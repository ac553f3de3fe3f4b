package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonArrayTest {

    @Test
    public void parsesAndWritesBackWellFormedJson() throws Exception {
        JsonArray array = JsonArray.parse("[\"a\\u0041\\n\", 12, -1.5e1, true, null, [1], {\"k\": \"v\"}]");
        assertEquals("aA\n", array.getString(0));
        assertEquals(Long.valueOf(12), array.getLong(1));
        assertEquals(ValueType.DOUBLE, array.getType(2));
        assertEquals(Boolean.TRUE, array.getBoolean(3));
        assertEquals(ValueType.NULL, array.getType(4));
        assertEquals(ValueType.ARRAY, array.getType(5));
        assertEquals("v", array.getObject(6).get("k"));
        StringWriter out = new StringWriter();
        array.writeTo(out);
        assertEquals("[\"aA\\n\",12,-15.0,true,null,[1],{\"k\":\"v\"}]", out.toString());
        assertNull(JsonArray.parse("null"));
    }

    @Test
    public void rejectsBrokenJson() throws Exception {
        for (String broken : new String[] {"[1,", "[1 2]", "[\"open]", "{\"k\" 1}", "[tru]", "[1,]"}) {
            try {
                JsonArray.parse(broken);
                fail("accepted " + broken);
            } catch (JsonException expected) {
                // refused, as it should be
            }
        }
    }

    @Test
    public void readersAndSerializerKeepTokenOrder() throws Exception {
        assertEquals(Arrays.asList(1, null, 3), JsonReaders.readIntegerList(JsonReader.create("[1,null,3]")));
        List<JsonValueToken> tokens = Arrays.asList(new JsonValueToken(JsonToken.BEGIN_OBJECT, null),
                new JsonValueToken(JsonToken.NAME, "n"), new JsonValueToken(JsonToken.LONG, 5L),
                new JsonValueToken(JsonToken.END_OBJECT, null));
        assertEquals("{\"n\":5}", JsonTokenSerializer.serialize(tokens));
        try {
            JsonTokenSerializer.serialize(Arrays.asList(new JsonValueToken(JsonToken.BEGIN_OBJECT, null),
                    new JsonValueToken(JsonToken.LONG, 5L)));
            fail("a value without a name was written");
        } catch (JsonException expected) {
            // refused
        }
    }
}
