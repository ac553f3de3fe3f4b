package jp.co.ixvano.carriermail;

/** Asked by a screen's {@link LifecycleHandler} whether a press of the back key is taken by the screen. */
public interface BackKeyInterceptor {
    boolean shouldIntercept(boolean longPress);
}
