/*
 * Per-field JSON converter: BeanJsonCodec calls write after writing a field name and read after
 * reading one, and ConverterBinding sets name.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.Writer;

public abstract class ValueConverter<T> {

    public String name;
    
    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }
    
    public abstract void write(Writer out, T value) throws IOException;
    public abstract void read(JsonReader r, T value) throws IOException, JsonException;
}
