package jp.co.ixvano.carriermail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Processor interface for View attributes
 */
public interface AttributeHandler {

    /**
     * Reads a value from the attributes.
     * @param context context
     * @param attrs attribute set
     */
    String parseValue(Context context, AttributeSet attrs);

    /**
     * Applies a value to the view.
     * @param view target view
     * @param value value to apply
     */
    void applyValue(View view, String value);

}
