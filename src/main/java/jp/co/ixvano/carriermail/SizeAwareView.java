package jp.co.ixvano.carriermail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Derived view class that can notify attached listeners when its size has
 * changed.
 */
public class SizeAwareView extends View {
    /**
     * Interface definition for a callback to be invoked when a view has been
     * resized.
     */
    public interface SizeListener {
        /**
         * Callback triggered when a view's size changes.
         * @param w
         *            Current width of this view.
         * @param h
         *            Current height of this view.
         * @param oldw
         *            Old width of this view.
         * @param oldh
         *            Old height of this view.
         */
        abstract void onViewSized(final int w, final int h,
                final int oldw, final int oldh);
    }

    /**
     * Listener to receive resize events.
     */
    private SizeListener listener;

    /**
     * Constructor.
     * @param context
     *            The current context.
     */
    public SizeAwareView(final Context context) {
        super(context);
    }
    /**
     * Constructor.
     * @param context
     *            The current context.
     * @param attrs
     *            The attribute set applied to this view.
     */
    public SizeAwareView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the new size change listener for this view.
     * @param newListener
     *            The new listener instance.
     */
    public void setSizeListener(final SizeListener newListener) {
        try {
            listener = newListener;
        } catch (ListenerException e) {
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h,
            final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onViewSized(w, h, oldw, oldh);
        }
    }
}
