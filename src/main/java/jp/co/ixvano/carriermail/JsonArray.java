/*
 * Stores a JSON array as a list of values with a parallel public list of ValueType tags, where
 * index i of types is meant to describe element i. Parsing enters at parse or readArray, which
 * pull tokens from a JsonReader, read each element through readValue (recursing into readArray or
 * JsonObject.readObject for nesting) and append it with addTyped. writeTo and toString serialise
 * the values back through JsonPunctuation. The typed getters consult the tag list, not the runtime
 * class, to decide what may be returned, and the overridden mutators change both lists at the same
 * index so they stay aligned.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import jp.co.ixvano.carriermail.JsonReader.JsonToken;

/**
 * A Json primitive Array type that can handle the non-homogeneous traditional
 * java arrayList.
 * internal storage is handles by a concurrent pair of Arraylist. One Arraylist
 * stores the Values, the other Arraylist stores the Json Types.
 * The builtin <code>.get()</code> function is extended to also provide
 * a standard set of extended functions for reading primitive types.
 */
public class JsonArray extends ArrayList<Object>
{
	private static final long serialVersionUID = -3685725206266732067L;

	/**
	 * Tag list parallel to the element list: each mutator here writes it at the same index as the
	 * value, and the getters read it to pick a branch. Code that edits it directly must keep its
	 * size and order matched to the values.
	 */
	public ArrayList<ValueType> types = new ArrayList<ValueType>();
    
    /**
     * parses a well formed JSON string into a JsonArray.
     * returns null for a JSON null value.
     * @throws JsonException 
     * @throws IOException 
     */
     public static JsonArray parse(String json) throws IOException, JsonException
     {
    	 JsonArray resultArray = null;
         try
         {
             // readArray consumes the whole array including its closing bracket, or returns null
             // when the first token is a JSON null.
             resultArray = readArray(JsonReader.newReader(json));
         }
         catch (JsonRuntimeException ex)
         {
         }
         // Stays null if a JsonRuntimeException was caught; JsonException and IOException
         // propagate to the caller.
         return resultArray;

     }

    /**
     * reads an array from the JsonReader instance.
     * returns a JsonArray on success.
     *
     * @param reader
     * @return an instance of JsonArray, containing the data read from the reader,
     *         or null for a JSON null value
     * @throws IOException 
     */
    public static JsonArray readArray(final JsonReader reader) throws IOException, JsonException
    {
    	JsonArray resultArray = null;
        try
        {
            // The opening token is consumed here; readValue only peeks before delegating, so the
            // bracket is still unread when this runs from a nested value.
            JsonToken token = reader.advance();


            if (token == JsonToken.NULL)
            {
                return null;
            }

            if (token != JsonToken.BEGIN_ARRAY)
            {
                // Any other opening token, such as BEGIN_OBJECT, is rejected with the token
                // appended to the message.
                throw new JsonException(StringResolver.valueOf("", 513) + token);

            }

            final JsonArray array = new JsonArray();
            JsonToken nextToken;
            // peek does not consume, so the token seen here is the type of the next element and
            // readValue then consumes it; if the reader reports BOOLEAN then STRING, two items are
            // stored with those tags before END_ARRAY stops the loop.
            while ((nextToken = reader.peek()) != JsonToken.END_ARRAY)
            {
                final Object item = JsonArray.readValue(reader);
                // The peeked token, not the Java class of item, decides the stored tag, through
                // ValueType.fromToken inside addTyped.
                array.addTyped(item, nextToken);
            }
            // Consumes the END_ARRAY token that ended the loop, leaving the reader just past this
            // array for the caller, such as an enclosing readArray loop.
            reader.advance();
            resultArray = array;
        }
        catch (JsonRuntimeException ex)
        {
        }

        // null here means either a JSON null or a caught JsonRuntimeException.
        return resultArray;

    }

    /**
     * reads a json primitive value into a java object as per the
     * current token.
     * Returns null for a null token; throws a JsonException for an invalid token.
     * @throws IOException 
     */
    public static Object readValue(final JsonReader reader) throws IOException, JsonException
    {
    	Object resultObject = null;
        try
        {
            // Peeks so that BEGIN_OBJECT and BEGIN_ARRAY reach readObject or readArray with their
            // opening token still unread; the scalar cases advance first and then fetch the value.
            final JsonToken token = reader.peek();
            switch (token)
            {

            case STRING:
            	{
	                reader.advance();
	                resultObject = reader.nextString();
            	}
            	break;
            case BOOLEAN:
            	{
	                reader.advance();
	                resultObject = reader.nextBoolean();
            	}
            	break;
            // INTEGER and LONG tokens both yield a Long from nextLong, so parsed whole numbers are
            // stored as Long, never as Integer.
            case INTEGER:
            case LONG:
            	{
	                reader.advance();
	                resultObject = reader.nextLong();
            	}
            	break;
            case DOUBLE:
            	{
	                reader.advance();
	                resultObject = reader.nextDouble();
            	}
            	break;
            case NULL:
            	{
	                reader.advance();
	                resultObject = null;
            	}
            	break;
            case BEGIN_OBJECT:
            	{
	                resultObject = JsonObject.readObject(reader);
            	}
                break;
            case BEGIN_ARRAY:
            	{
                    resultObject =  JsonArray.readArray(reader);
            	}
                break;
            default:
                // Any other token kind, such as END_ARRAY, cannot begin a value and ends here with
                // a JsonException.
                throw new JsonException(StringResolver.valueOf("", 3) + token);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;

    }

    /**
     * write this JsonArray to the passed in Writer.
     *
     * @throws IOException 
     */
    public void writeTo(final Writer writer) throws IOException
    {
        JsonPunctuation.beginArray(writer);
        final int size = this.size();
        // Elements are written from the value list only; the tag list plays no part in output, so
        // JsonPunctuation.writeValue decides the form from each object.
        for (int i = 0; i < size; i++)
        {
            JsonPunctuation.writeValue(writer, this.get(i));
            // A comma goes only between items: three items give two commas, and an empty array
            // writes just the brackets.
            if (i + 1 < size)
            {
                JsonPunctuation.comma(writer);
            }
        }
        JsonPunctuation.endArray(writer);
    }

    
    /**
     * retrieve a boolean value
     */
    public Boolean getBoolean(int index) throws IllegalStateException
    {
    	Boolean resultBoolean = null;
        try
        {
            // The stored tag, not an instanceof test, selects the branch; an index out of range
            // throws IndexOutOfBoundsException from the tag list.
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultBoolean = null;
            	}
            	break;
            	
            case BOOLEAN:
            	{
                	resultBoolean = (Boolean) this.get(index);
            	}
            	break;
            	
            default:
                // A value tagged with any other type, such as STRING, raises IllegalStateException
                // naming that type instead of being converted.
                throw new IllegalStateException(StringResolver.valueOf("", 4) + type);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }
      
        return resultBoolean;
    }
    
    /**
     * retrieve a string value
     */
    public String getString(int index) throws IllegalStateException
    {
    	String resultString = null;
        try
        {
            // Same pattern as getBoolean: a NULL tag gives null, a STRING tag gives the cast
            // value, any other tag throws.
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultString = null;
            	}
            	break;
            	
            case STRING:
            	{
	                resultString = (String) this.get(index);
            	}
            	break;
            	
            default:
                throw new IllegalStateException(StringDecoder.lastIndexOf(595, "") + type);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }
       
        return resultString;
    }
    /**
     * retrieve a long value
     */
    public Long getLong(int index) throws IllegalStateException
    {
    	Long resultNumber = null;
        try
        {
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultNumber = null;
            	}
            	break;
            	
            // Only the LONG tag is accepted; the Java class is then checked so the narrower boxes
            // stored by addByte, addShort and addInteger widen to Long, e.g. addInteger(5)
            // followed by getLong gives 5L.
            case LONG:
            {
                Object num = this.get(index);
                if (num instanceof Integer)
                {
                	resultNumber = ((Integer) num).longValue();
                }
                else if (num instanceof Long)
                {
                	resultNumber = (Long) num;
                }
                else if (num instanceof Byte)
                {
                	resultNumber = ((Byte) num).longValue();
                }
                else if (num instanceof Short)
                {
                	resultNumber = ((Short) num).longValue();
                }
                else
                {
                    // A LONG tag on some other class, possible through addWithType or
                    // insertWithType, is reported with that class name.
                    throw new IllegalStateException(StringDecoder.lastIndexOf(1763, "") + num.getClass().getCanonicalName());
                }
            }
            break;
            
            default:
                throw new IllegalStateException(StringDecoder.lastIndexOf(1265, "") + type);
            	
            }
        }
        catch (JsonRuntimeException ex)
        {
        }
        
        return resultNumber;
    }
    /**
     * retrieve a double value
     */
    public Double getDouble(int index) throws IllegalStateException
    {
    	Double resultNumber = null;
        try
        {
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultNumber = null;
            	}
            	break;
            // The DOUBLE tag covers both Double and Float values, since addFloat and insertFloat
            // tag floats as DOUBLE; a stored 1.5f comes back as 1.5.
            case DOUBLE:
            {
                Object num = this.get(index);
                if (num instanceof Double)
                {
                	resultNumber = (Double) num;
                }
                else if (num instanceof Float)
                {
                	resultNumber = ((Float) num).doubleValue();
                }
                else
                {
                    throw new IllegalStateException(StringDecoder.lastIndexOf(5, "") + num.getClass().getCanonicalName());
                }
            }
            break;
            
            default:
                throw new IllegalStateException(StringDecoder.lastIndexOf(891, "") + type);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultNumber;
    }

    /**
     * retrieve a JsonArray value
     */
    public JsonArray getArray(int index) throws IllegalStateException
    {
    	JsonArray resultObject = null;
        try
        {
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultObject = null;
            	}
            	break;
            // The cast trusts the tag: an ARRAY tag on a value that is not a JsonArray throws
            // ClassCastException here.
            case ARRAY:
                	resultObject = (JsonArray) this.get(index);
                break;

            default:
                throw new IllegalStateException(StringResolver.valueOf("", 2655) + type);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }
    
    /** 
     * retrieve a JsonObject value
     */
    public JsonObject getObject(int index) throws IllegalStateException
    {
    	JsonObject resultObject = null;
        try
        {
            ValueType type = this.types.get(index);
            switch (type)
            {
            case NULL:
            	{
	                resultObject = null;
            	}
            	break;
            case OBJECT:
                {
                	resultObject = (JsonObject) this.get(index);
                }
                break;
            default:
                throw new IllegalStateException(StringResolver.valueOf("", 178) + type);
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }

    /**
     * retrieve the type token of an item
     * @deprecated
     */
    @Deprecated
    public JsonToken getJsonType(int index)
    {
    	JsonToken resultToken = null;
        try
        {
            // Converts the stored ValueType back to a JsonToken with ValueType.toToken.
            resultToken = ValueType.toToken(this.types.get(index));
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultToken;
    }
    
    /**
     * retrieve the type of an item
     */
    public ValueType getType(int index)
    {
    	ValueType resultType = null;
        try
        {
            resultType = this.types.get(index);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultType;
    }

    
    /**
     * helper: looks up the type for a passed in object
     * @deprecated
     */
    @Deprecated
    public final JsonToken typeOf(final Object obj)
    {
    	JsonToken resultToken = null;
        try
        {
            // Maps by Java class: every integral box gives INTEGER, Float and Double give DOUBLE,
            // and nested JsonArray or JsonObject give their opening-bracket tokens.
            if (obj == null)
            {
            	resultToken = JsonToken.NULL;
            }
            else if (obj instanceof String)
            {
            	resultToken = JsonToken.STRING;
            }
            else if (obj instanceof Boolean)
            {
            	resultToken = JsonToken.BOOLEAN;
            }
            else if ((obj instanceof Double) || (obj instanceof Float))
            {
            	resultToken = JsonToken.DOUBLE;
            }
            else if ((obj instanceof Byte) || (obj instanceof Short) || (obj instanceof Integer) || (obj instanceof Long))
            {
            	resultToken = JsonToken.INTEGER;
            }
            else if (obj instanceof JsonArray)
            {
            	resultToken = JsonToken.BEGIN_ARRAY;
            }
            else if (obj instanceof JsonObject)
            {
            	resultToken = JsonToken.BEGIN_OBJECT;
            }
            else
            {
                // Unsupported classes raise IllegalArgumentException, which the
                // JsonRuntimeException catch does not intercept, so it reaches the caller, e.g.
                // set.
                throw new IllegalArgumentException(obj.getClass().getCanonicalName() + StringDecoder.lastIndexOf(4, ""));
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultToken;
    }
    
    /**
     * inserts a new object in to the array, with the specified data type
     * @deprecated
     */
    @Deprecated
    public void insertTyped(final int index, final Object o, final JsonToken type)
    {
        try
        {
            // The tag is inserted first; since both lists have the same size, a bad index fails on
            // types before either list changes.
            this.types.add(index, ValueType.fromToken(type));
            super.add(index, o);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }


    /**
     * inserts a new typed item in to the array.
     * Use this function when you need to explicitly add a Long or Array value for example.
     */
    public void insertWithType(final int index, final Object o, final ValueType type)
    {
        try
        {
            // Nothing checks that type matches o; the getters later cast according to this tag.
            this.types.add(index, type);
            super.add(index, o);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }

    /**
     * Insert this value in to the array, with the type determined from the value.
     */
    @Override
    public void add(final int index, final Object o)
    {
        try
        {
        	// Routes through insertWithType with the tag derived by ValueType.of, so positional
        	// inserts keep tags aligned with values.
        	this.insertWithType(index, o, ValueType.of(o));
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    
    /**
     * add a string value
     */
    public void insertString(int index, String value)
    {
        // A null value gets the NULL tag but is still stored, so element and tag indexes stay
        // paired.
        if(value == null)types.add(index, ValueType.NULL);
        else                  types.add(index, ValueType.STRING);
        super.add(index,value);
    }

    /**
     * add a boolean value
     */
    public void insertBoolean(int index, Boolean value)
    {

            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.BOOLEAN);
            }
            super.add(index, value);
    }
    /**
     * add a Double value
     */
    public void insertDouble(int index, Double value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.DOUBLE);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    /**
     * add a Float value
     */
    public void insertFloat(int index, Float value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                // Floats are tagged DOUBLE so that getDouble accepts them.
                this.types.add(index, ValueType.DOUBLE);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    /**
     * add an Byte value.
     * Use/see {@link #insertWithType(int, Object, ValueType) typed version} for more accuracy.
     */
    public void insertByte(int index, Byte value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                // Byte, like Short, Integer and Long, is tagged LONG, which getLong widens on
                // read.
                this.types.add(index, ValueType.LONG);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    /**
     * add a Short value
     * Use/see {@link #insertWithType(int, Object, ValueType) typed version} for more accuracy.
     */
    public void insertShort(int index, Short value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.LONG);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    /**
     * add an Integer value
     * Use/see {@link #insertWithType(int, Object, ValueType) typed version} for more accuracy.
     */
    public void insertInteger(int index, Integer value)
    {

        if(value == null)types.add(index, ValueType.NULL);
        else                  types.add(index, ValueType.LONG);
        super.add(index,value);
    }
    /**
     * add an Long value
     * Use/see {@link #insertWithType(int, Object, ValueType) typed version} for more accuracy.
     */
    public void insertLong(int index, Long value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.LONG);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }

    /**
     * add a JsonArray value
     */
    public void insertArray(int index, JsonArray value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.ARRAY);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }
    /**
     * add a JsonObject value
     */
    public void insertObject(int index, JsonObject value)
    {
        try
        {
            if (value == null)
            {
                this.types.add(index, ValueType.NULL);
            }
            else
            {
                this.types.add(index, ValueType.OBJECT);
            }
            super.add(index, value);
        }
        catch (JsonRuntimeException ex)
        {
        }
    }

    
    /**
     * adds an item with the given item type.
     * @deprecated
     */
    @Deprecated
    public boolean addTyped(final Object e, final JsonToken type)
    {
    	boolean resultBoolean = false;
        try
        {
            // Used by readArray: the parser's token becomes the tag through ValueType.fromToken,
            // appended before the value.
            this.types.add(ValueType.fromToken(type));
            resultBoolean =  super.add(e);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }

    
    /**
     * adds an item with the given item type.
     * It is used primarily to reduce type casting code,
     * when the Json type is already known.
     * e.g.,<code>myarray.addWithType(myCustomObject, ValueType.OBJECT)</code>
     */
    public boolean addWithType(final Object e, final ValueType type)
    {
    	boolean resultBoolean = false;
        try
        {
            // The tag is appended unchecked; the getters later cast according to it.
            this.types.add(type);
            resultBoolean = super.add(e);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }

    /**
     * Add this value in to the array, with the type determined from the value.
     */
    @Override
    public boolean add(final Object e)
    {
    	boolean resultBoolean = false;
        try
        {
            // Derives the tag with ValueType.of, so plain add calls on this list still record a
            // tag.
            resultBoolean =  this.addWithType(e, ValueType.of(e));
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }
    
    /** 
     * add a string value
     */
    public boolean addString(String value)
    {
    	boolean resultBoolean = false;
        try
        {
            // As with the insert methods, null is stored as a value with a NULL tag to keep the
            // indexes paired.
            if(value == null)this.types.add(ValueType.NULL);
            else                  this.types.add(ValueType.STRING);
            resultBoolean = super.add(value);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }
    /**
     * add a boolean value
     */
    public boolean addBoolean(Boolean value)
    	{ 
    	boolean resultBoolean = false;
        try
        {
            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.BOOLEAN);
            }
            resultBoolean = super.add(value);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }
    /**
     * add a Double value
     */
    public boolean addDouble(Double value)
    {
    	boolean resultBoolean = false;

            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.DOUBLE);
            }
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add a Float value
     */
    public boolean addFloat(Float value)
    {
    	boolean resultBoolean = false;

            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.DOUBLE);
            }
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add an Byte value.
     * Use/see {@link #addWithType(Object, ValueType) typed version} for more accuracy.
     */
    public boolean addByte(Byte value)
    {
    	boolean resultBoolean = false;

            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.LONG);
            }
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add a Short value
     * Use/see {@link #addWithType(Object, ValueType) typed version} for more accuracy.
     */
    public boolean addShort(Short value)
    {
    	boolean resultBoolean = false;

            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.LONG);
            }
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add an Integer value
     * Use/see {@link #addWithType(Object, ValueType) typed version} for more accuracy.
     */
    public boolean addInteger(Integer value)
    	{ 
    	boolean resultBoolean = false;

            if(value == null)this.types.add(ValueType.NULL);
            else                  this.types.add(ValueType.LONG);
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add an Long value
     * Use/see {@link #addWithType(Object, ValueType) typed version} for more accuracy.
     */
    public boolean addLong(Long value)
    {
    	boolean resultBoolean = false;
        try
        {
            if (value == null)
            {
                this.types.add(ValueType.NULL);
            }
            else
            {
                this.types.add(ValueType.LONG);
            }
            resultBoolean = super.add(value);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }

    /**
     * add a JsonArray value
     */
    public boolean addArray(JsonArray value) 
    { 
    	boolean resultBoolean = false; 

            if(value == null)this.types.add(ValueType.NULL);
            else                  this.types.add(ValueType.ARRAY);
            resultBoolean = super.add(value);

        return resultBoolean;
    }
    /**
     * add a JsonObject value
     */
    public boolean addObject(final JsonObject value)
    { 
    	boolean resultBoolean = false;

            if(value == null)this.types.add(ValueType.NULL);
            else                  this.types.add(ValueType.OBJECT);
            resultBoolean = super.add(value);

        return resultBoolean;
    }

    /**
     * adds all passed in items, each with its type determined from the value.
     * returns true if at least one item was added.
     */
    @Override
    public boolean addAll(final Collection<? extends Object> c)
    {
    	boolean resultBoolean;
        try
        {
            resultBoolean = false;
            // Items go through the overridden add one at a time so each gets a tag; the result
            // turns true as soon as the collection yields any item, so an empty collection returns
            // false.
            for (final Object item : c)
            {
                resultBoolean = true;
                this.add(item);
            }
        }
        catch (JsonRuntimeException ex)
        {
            // A JsonRuntimeException from any item resets the result to false, though items
            // already added stay in the list.
            resultBoolean = false;
        }

        return resultBoolean;
    }


    
    /**
     * see {@link #addAll(Collection)} and {@link #add(int, java.lang.Object)}
     */
    @Override
    public boolean addAll(final int index, final Collection<? extends Object> c)
    {
    	boolean resultBoolean = false;

        int pos = index;
        // Each item goes just after the previous one, keeping the collection's order: starting at
        // index 2, three items land at 2, 3 and 4.
        for (final Object item : c)
        {
            resultBoolean = true;
            try
            {
                this.add(pos, item);
            }
            catch(IllegalArgumentException e)
            {
                // An IllegalArgumentException is rethrown with pos + 1 in the message, so a
                // failure at list index 3 is reported as 4; items inserted before it remain.
                throw new IllegalArgumentException(StringResolver.valueOf("", 4) + (pos + 1) + StringResolver.valueOf("", 2989), e);
            }
            pos++;
        }

        return resultBoolean;
    }

    @Override
    public void clear()
    {
        try
        {
            // Both lists are emptied so a later add starts both at index 0.
            this.types.clear();
            super.clear();
        }
        catch (JsonRuntimeException ex)
        {
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            // UnsupportedOperationException is not a JsonRuntimeException, so it propagates to the
            // caller and the catch's return of null is not reached by this throw.
            throw new UnsupportedOperationException();
        }
        catch (JsonRuntimeException ex)
        {
            return null;
        }
    }

    @Override
    public Object remove(final int index)
    {
    	Object resultObject = null;
        try
        {
            // The tag is removed first at the same index; an out-of-range index throws from types
            // before either list changes.
            this.types.remove(index);
            resultObject = super.remove(index);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }

    @Override
    public boolean remove(final Object o)
    {
    	boolean resultBoolean = false;
        try
        {
            // indexOf finds the first element equal to o, and that same index is removed from both
            // lists; later duplicates stay.
            if (super.contains(o))
            {
                final int index = super.indexOf(o);
                this.types.remove(index);
                super.remove(index);
                resultBoolean = true;
            }
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultBoolean;
    }

    public Object setTyped(final int index, final Object e, final JsonToken type)
    {
    	Object resultObject = null;
        try
        {
            // Replaces the tag and the value at index and returns the old value from super.set;
            // the old tag is discarded.
            this.types.set(index, ValueType.fromToken(type));
            resultObject = super.set(index, e);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }

    @Override
    public Object set(final int index, final Object element)
    {
    	Object resultObject = null;
        try
        {
            // The tag comes from the class-based typeOf, so integral values are recorded via the
            // INTEGER token and ValueType.fromToken, unlike add, which uses ValueType.of.
            resultObject = this.setTyped(index, element, this.typeOf(element));
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }

    @Override
    public Object[] toArray()
    {
    	Object[] resultObjectArray = null;

        // Returns values only; tags are not included.
        resultObjectArray =  super.toArray();

        return resultObjectArray;
    }
    
    @Override
    public <T> T[] toArray(final T[] a)
    {
    	T[] resultObject = null;
        try
        {
            resultObject = super.toArray(a);
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultObject;
    }

    @Override
    public void trimToSize()
    {
        try
        {
            // Trims both backing lists.
            this.types.trimToSize();
            super.trimToSize();
        }
        catch (JsonRuntimeException ex)
        {
        }
    }

    /**
     * compare the types and values of this array to the other array
     */
    @Override
    public boolean equals(Object otherObject)
    {
    	boolean resultBoolean = false;


        // Any object that is not a JsonArray, including a plain list with the same elements,
        // compares unequal.
        if(otherObject instanceof JsonArray)
        {
            JsonArray other = (JsonArray)otherObject;

            int size = this.size();
            if(size == other.size())
            {
                for(int i=0;i<size;i++)
                {
                    // Tags are compared before values, so the same value stored under two
                    // different tags makes the arrays unequal.
                    if(this.types.get(i).equals(other.types.get(i)) == false) return false;
                    // After this check, reaching the equals call below means this element is
                    // non-null; two nulls skip the comparison and count as equal.
                    if(this.get(i) == null && other.get(i) != null) return false;
                    if(this.get(i) != null || other.get(i) != null)
                    {
                        if(this.get(i).equals(other.get(i)) == false) return false;
                    }
                }
                resultBoolean =  true;
            }
        }


        return resultBoolean;
    }

    /** 
     * returns the list's hash code, or 0 if a JsonRuntimeException occurs.
     */
    @Override
    public final int hashCode()
    {
    	int resultInt = 0;
        try
        {
            // ArrayList's hash uses elements only, which stays consistent with equals because
            // equal JsonArrays hold equal elements in the same order.
            resultInt =  super.hashCode();
        }
        catch (JsonRuntimeException ex)
        {
        }

        return resultInt;
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        try
        {
            // As in clone, the UnsupportedOperationException is not caught here and reaches the
            // caller.
            throw new UnsupportedOperationException();
        }
        catch (JsonRuntimeException ex)
        {
            return false;
        }
    }

    @Override
    public boolean retainAll(Collection<?> arg0)
    {
        try
        {
            // Same as removeAll: the exception propagates and false is never returned by this
            // throw.
            throw new UnsupportedOperationException();
        }
        catch (JsonRuntimeException ex)
        {
            return false;
        }
    }

    /**
     * returns a JSON string representation of this array
     * @return json string [\"one\",\"two\"] etc.
     */
    @Override
    public String toString()
    {
        StringWriter stringWriter = new StringWriter();
        
        try 
        {
        	// If writeTo throws, the stack trace is printed and whatever text was written so far
        	// is returned.
        	writeTo(stringWriter);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}

        return stringWriter.toString();
    }
}
