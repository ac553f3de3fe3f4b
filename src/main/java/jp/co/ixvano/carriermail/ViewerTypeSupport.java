package jp.co.ixvano.carriermail;

/**
 * The viewer-type provider of the fixed-phrase and trusted-list screens under the name they use: the same type as
 * {@link ConnectionMonitor.ViewerTypeProvider}, which their fragments check for.
 */
public final class ViewerTypeSupport {

    private ViewerTypeSupport() {
    }

    public interface ViewerTypeProvider extends ConnectionMonitor.ViewerTypeProvider {
    }
}
