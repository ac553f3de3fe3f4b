/*
 * Pairs a ValueConverter subclass with a field name and creates converter instances that carry
 * that name; as a BindingProvider it returns itself.
 */
package jp.co.ixvano.carriermail;

public class ConverterBinding<T> implements BindingProvider {
    
    public Class<? extends ValueConverter<T>> converterClass;
    public String name;
    
    @Override
    public ConverterBinding<T> getBinding() {
        return this;
    }
    
    public ConverterBinding(Class<? extends ValueConverter<T>> converterClass, String name) {
        super();
        this.converterClass = converterClass;
        this.name = name;
    }

    /**
     * 名前を設定し、このインスタンスを返す。
     * @param name 設定する名前
     * @return このインスタンス
     */
    public ConverterBinding<T> withName(String name) {
        // Renames this binding in place, so every holder of the same object sees the new name; a
        // caught BindingRuntimeException gives null.
        try {
            this.name = name;
            return this;
        }
        catch (BindingRuntimeException e) {
            return null;
        }
    }
    
    /**
     * Each call builds a new converter through the no-argument constructor, wrapping reflective
     * failures in IllegalArgumentException, then copies the current name into it, so a later
     * rename affects only converters created afterwards.
     */
    public ValueConverter<T> createConverter() {
        ValueConverter<T> converter;
        try {
            converter = converterClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        converter.name = name;
        return converter;
    }
}
