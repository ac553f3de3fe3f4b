/*
 * Builds readable text about the device's Configuration and Display. Each integer field is looked
 * up in a static map from Android constants to label strings. describeConfiguration joins a header
 * and four labelled lines with newlines, with no newline after the last. describeDisplay formats
 * one rotation label. A value missing from its map yields null from get, which StringBuilder and
 * String.format print as "null". Only ConfigurationException3 is caught, so a null Configuration
 * or Display still throws NullPointerException.
 */
package jp.co.ixvano.carriermail;

import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    /**
     * This map and the ones after it are filled once in anonymous HashMap subclass initializers,
     * and no code here changes them afterwards.
     */
    private static final Map<Integer, String> ORIENTATION_NAMES = new HashMap<Integer, String>(){
	{
	    put( Configuration.ORIENTATION_LANDSCAPE, StringResolver.valueOf( "", 2109 ) );
	    put( Configuration.ORIENTATION_PORTRAIT, StringDecoder.lastIndexOf( 172, "" ) );
	    put( Configuration.ORIENTATION_SQUARE, StringDecoder.lastIndexOf( -81, "" ) );
	    put( Configuration.ORIENTATION_UNDEFINED, StringResolver.valueOf( "", 135 ) );
	}
    };

    private static final Map<Integer, String> HARD_KEYBOARD_HIDDEN_NAMES = new HashMap<Integer, String>(){
	{
	    put( Configuration.HARDKEYBOARDHIDDEN_NO, StringDecoder.lastIndexOf( 6, "" ) );
	    put( Configuration.HARDKEYBOARDHIDDEN_UNDEFINED, StringResolver.valueOf( "", 945 ) );
	    put( Configuration.HARDKEYBOARDHIDDEN_YES, StringDecoder.lastIndexOf( -39, "" ) );
	}
    };

    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<Integer, String>(){
	{
	    put( Configuration.KEYBOARD_12KEY, StringDecoder.lastIndexOf( 825, "" ) );
	    put( Configuration.KEYBOARD_NOKEYS, StringDecoder.lastIndexOf( -15, "" ) );
	    put( Configuration.KEYBOARD_QWERTY, StringDecoder.lastIndexOf( 551, "" ) );
	    put( Configuration.KEYBOARD_UNDEFINED, StringDecoder.lastIndexOf( -38, "" ) );
	}
    };

    private static final Map<Integer, String> KEYBOARD_HIDDEN_NAMES = new HashMap<Integer, String>(){
	{
	    put( Configuration.KEYBOARDHIDDEN_NO, StringResolver.valueOf( "", -45 ) );
	    put( Configuration.KEYBOARDHIDDEN_UNDEFINED, StringResolver.valueOf( "", 767 ) );
	    put( Configuration.KEYBOARDHIDDEN_YES, StringResolver.valueOf( "", 1221 ) );
	}
    };

    /**
     * The keys here are Surface rotation constants, which is what Display.getOrientation returns.
     */
    private static final Map<Integer, String> DISPLAY_ORIENTATION_NAMES = new HashMap<Integer, String>(){
	{
	    put( Surface.ROTATION_0, StringDecoder.lastIndexOf( 6, "" ) );
	    put( Surface.ROTATION_90, StringDecoder.lastIndexOf( 5, "" ) );
	    put( Surface.ROTATION_180, StringResolver.valueOf( "", 27 ) );
	    put( Surface.ROTATION_270, StringDecoder.lastIndexOf( -76, "" ) );
	}
    };

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private DeviceInfo(){
    }

    public static String describeConfiguration( Configuration config ){
	try{
	    StringBuilder buf = new StringBuilder( StringDecoder.lastIndexOf( 37, "" ) );
	    // The appends run in order: orientation, keyboard, keyboard hidden, then hard keyboard
	    // hidden, each after its own label string.
	    buf.append( StringDecoder.lastIndexOf( 74, "" ) ).append( ORIENTATION_NAMES.get( config.orientation ) ).append( "\n" );
	    buf.append( StringResolver.valueOf( "", 85 ) ).append( KEYBOARD_NAMES.get( config.keyboard ) ).append( "\n" );
	    buf.append( StringResolver.valueOf( "", 106 ) ).append( KEYBOARD_HIDDEN_NAMES.get( config.keyboardHidden ) ).append( "\n" );
	    buf.append( StringDecoder.lastIndexOf( 731, "" ) ).append( HARD_KEYBOARD_HIDDEN_NAMES.get( config.hardKeyboardHidden ) );
	    return buf.toString();
	}
	catch( ConfigurationException3 e ){
	    return null;
	}
    }


    public static String describeDisplay( Display display ){
	try{
	    // The format string receives a single argument, the rotation label.
	    return String.format( StringDecoder.lastIndexOf( 11, "" ), DISPLAY_ORIENTATION_NAMES.get( display.getOrientation() ) );
	}
	catch( ConfigurationException3 e ){
	    return null;
	}
    }

}
