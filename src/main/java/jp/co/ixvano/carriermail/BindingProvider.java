/*
 * Supplies a ConverterBinding; implementations return either themselves or a newly built binding.
 */
package jp.co.ixvano.carriermail;

public interface BindingProvider {
    public <T> ConverterBinding<T> getBinding();
}
