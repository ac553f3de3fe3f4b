/*
 * Holds a converter class and a field name and builds ConverterBinding objects from them.
 * getBinding and build return a new binding on each call, and a caught FactoryException yields
 * null.
 */
package jp.co.ixvano.carriermail;

public class BindingFactory<T> implements BindingProvider {
    
    private Class<? extends ValueConverter<T>> converterClass;
    private String name;
    
    @Override
    public ConverterBinding<T> getBinding() {
        return build();
    }

    public BindingFactory(Class<? extends ValueConverter<T>> converterClass, String name) {
        super();
        this.converterClass = converterClass;
        this.name = name;
    }

    public final ConverterBinding<T> build() {
        try {
            return new ConverterBinding<T>(converterClass, name);
        }
        catch (FactoryException e) {
            return null;
        }
    }

    /**
     * Builds a binding under another name while this factory keeps its own name, unlike
     * ConverterBinding.withName, which renames in place.
     */
    public ConverterBinding<T> withName(String name) {
        try {
            return new ConverterBinding<T>(converterClass, name);
        }
        catch (FactoryException e) {
            return null;
        }
    }
}
