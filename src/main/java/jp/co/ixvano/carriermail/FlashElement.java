/*
 * A text run that stands for one embedded Flash object in the rich editor. It holds a file name
 * (source), a directory (basePath) and alt text, and it attaches a FlashSpan or a placeholder
 * ResourceFlashSpan to the Editable. setSpan and setPlaceholder choose the span, using a real one
 * only when basePath/source exists on disk, and they set needsRefresh so that applyTo re-attaches
 * it. writeBody and writeContent emit output only for a non-placeholder run. Most mutators
 * synchronize on the instance, and the parcel form keeps source, basePath and alt.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.text.Editable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FlashElement extends TextRun{
	private static final String PREFIX_HTML = "<DIV><OBJECT data=\"cid:";
	private static final String SUFFIX_HTML = "\" type=\"application/x-shockwave-flash\"></OBJECT></DIV>";

	private static final boolean DEBUG = false;

	private String source;
	private String basePath;
	private String alt;
	/**
	 * This flag is true while a ResourceFlashSpan stands in for the real FlashSpan.
	 */
	private boolean placeholder;
	private FlashSpan span;
	/**
	 * setPlaceholder sets this flag when the placeholder state changes, and applyTo clears it once
	 * the span has been re-applied.
	 */
	private boolean needsRefresh;

	private static final int TYPE_CODE = 73;
	private static final int SUB_CODE = 44;

	public FlashElement( int length ){
		super( length, 132 );
	}

	/**
	 * The read order must match writeToParcel: a flag int, then source, basePath and alt. A
	 * restored run gets a fresh FlashSpan, and placeholder stays false.
	 */
	public FlashElement( Parcel parcel ){
		super( parcel );

		if( parcel.readInt() == 1 ){
			source = parcel.readString();
			basePath = parcel.readString();
			alt = parcel.readString();
			span = new FlashSpan( source );
		}
	}

	@Override
	public void writeToParcel( Parcel parcel, int flag ){
		super.writeToParcel( parcel, flag );
		synchronized( this ){
			if( source != null ){
				parcel.writeInt( 1 );
				parcel.writeString( source );
				parcel.writeString( basePath );
				parcel.writeString( alt );
			}
			else{
				parcel.writeInt( 0 );
			}
		}
	}

	/**
	 * A null argument still ends with a ResourceFlashSpan (with a null source) if the run was not
	 * already a placeholder. A non-null span is replaced by a new FlashSpan when the run leaves
	 * placeholder state, so the given span is kept only if placeholder was already false.
	 */
	public synchronized void setSpan( FlashSpan span ){
		try{
			if( span == null ){
				this.span = null;
				source = null;
			}
			else{
				this.span = span;
				source = span.getSource();
			}

			if( span == null ){
				setPlaceholder( true );
			}
			else{
				setPlaceholder( !pickTextReversed() );
			}
		}
		catch( CarrierMailException5 e ){
		}
	}

	@Override
	public synchronized void clearEdit( Editable edit ){
		if( span != null && edit != null ){
			edit.removeSpan( span );
		}
	}

	@Override
	public void adjustSize( int max ){
	}

	@Override
	public synchronized boolean applyEdit( RichEditText view, Editable edit ){
		if( span != null && edit != null ){
			edit.setSpan( span, start, start +1, Editable.SPAN_EXCLUSIVE_EXCLUSIVE );
			if( !placeholder && source != null ){
				return true;
			}
		}
		return false;
	}

	@Override
	public void applyTo( RichEditText view ){
		// Work is done only after a placeholder change. The flag is cleared first, then the span
		// is removed and set again on the view's text.
		if( needsRefresh ){
			Editable edit = view.getText();
			needsRefresh = false;
			clearEdit( edit );
			applyEdit( view, edit );
		}
	}

	@Override
	public void removeFrom( RichEditText view ){
	}

	@Override
	public void render( MailTextBuilder out, CharSequence edit, MailSettings4 settings, ClipboardFilter lengths ){
		try{
			writeBody( out, edit, settings, lengths );
		}
		catch( CarrierMailException5 e ){
		}
	}

	@Override
	public synchronized void writeBody( MailTextBuilder out, CharSequence edit, MailSettings4 settings, ClipboardFilter lengths ){
		if( span != null && !placeholder && out != null ){
			// lengths must be non-null here, because its suffix is appended after the markup
			// around the source.
			out.append( StringResolver.valueOf( "", 35 ) ).append( span.getSource() ).append( StringResolver.valueOf( "", 287 ) ).append( lengths.suffix );
		}
	}

	@Override
	public int writeContent( MailTextBuilder out, CharSequence edit, MailSettings4 settings, ClipboardFilter lengths, String charsetString, boolean smaller ) throws UnsupportedEncodingException{
		int ret = 0;
		try{
			// This returns the fixed value 117 for a real Flash run with a source, and 0
			// otherwise. The Editable and the writer are not touched.
			if( !placeholder && source != null ){
				ret = 117;
			}
		}
		catch( CarrierMailException5 e ){
		}
		return ret;
	}

	@Override
	public int writeSegment( MailTextBuilder out, CharSequence edit, MailSettings4 settings, ClipboardFilter lengths, String charsetString, boolean smaller, boolean throttled ) throws UnsupportedEncodingException{
		int length;
		if( isEmpty() ){
			length = 0;
		}
		else{
			// A negative measuredSize means not yet measured. The first call caches writeContent's
			// result, so later calls return it even if the state changes. Empty runs return 0
			// without caching.
			if( measuredSize < 0 ){
				measuredSize = writeContent( out, edit, settings, lengths, charsetString, smaller );
			}
			length = measuredSize;
		}
		return length;
	}

	@Override
	public int writeHeader( MailTextBuilder out, CharSequence edit, String charsetString, boolean smaller, ClipboardFilter lengths ) throws UnsupportedEncodingException{
		return 2;
	}

	@Override
	public int estimateTrailing() throws UnsupportedEncodingException{
		return 1;
	}

	@Override
	public void reset(){
		super.reset();
		// alt and needsRefresh survive a reset; span, source, basePath and placeholder are
		// cleared.
		synchronized( this ){
			span = null;
			source = null;
			basePath = null;
			placeholder = false;
		}
	}

	@Override
	public final boolean startsLine( CharSequence param ){
		return  true;
	}

	@Override
	public final boolean endsLine( CharSequence substition ){
		return true;
	}

	@Override
	public String toString(){
		try{
			return describe( StringDecoder.lastIndexOf( 41, "" ) );
		}
		catch( CarrierMailException5 e ){
			return null;
		}
	}

	public synchronized void setBasePath( String basePath ){
		try{
			this.basePath = basePath;
		}
		catch( CarrierMailException5 e ){
		}
	}

	/**
	 * This checks whether the file basePath + separator + source exists. A null basePath or source
	 * is concatenated as the text "null".
	 */
	public boolean pickTextReversed(){
		boolean ret = false;
		try{
			ret = new File( basePath + File.separator + source ).exists();
		}
		catch( CarrierMailException5 e ){
		}
		return ret;
	}

	/**
	 * Only a real change of state acts. Asking for the current state leaves the span and
	 * needsRefresh untouched.
	 */
	public synchronized void setPlaceholder( boolean placeholder ){
		if( !placeholder && this.placeholder ){
			span = new FlashSpan( source );
			this.placeholder = false;
			needsRefresh = true;
		}
		else if( placeholder && !this.placeholder ){
			span = new ResourceFlashSpan( source );
			this.placeholder = true;
			needsRefresh = true;
		}
	}

	@Override
	public synchronized TextRun createSegment( int start, int end ){
		FlashElement run = null;
		try{
			run = (FlashElement)super.createSegment( start, end );
			run.source = source;
			run.basePath = basePath;
			run.span = new FlashSpan( source );
			run.length = length;
		}
		catch( CarrierMailException5 e ){
		}
		return run;
	}

	// Writes the file name, the alt text, the file length and the file bytes
	public synchronized void writeContent( DataOutputStream out ){
		FileInputStream in = null;
		// Nothing is written for a placeholder, a missing source or a null stream.
		if( !placeholder && source != null && out != null ){
			try{
				File file = new File( basePath + File.separator + source );
				in = new FileInputStream( file );

				// A zero-length file writes nothing at all. A missing file throws
				// FileNotFoundException, which is swallowed.
				long fileLength = file.length();
				if( fileLength > 0 ){
					// Each string is written as its char count followed by writeChars, at two
					// bytes per char, so a reader must read the count and then that many chars. An
					// absent or empty alt is written as a count of 0.
					out.writeInt( source.length() );
					out.writeChars( source );
					if( alt != null && alt.length() > 0 ){
						out.writeInt( alt.length() );
						out.writeChars( alt );
					}
					else{
						out.writeInt( 0 );
					}
					out.writeLong( fileLength );

					byte[] buf = new byte[8000];
					int len;
					// The file is copied in 8000-byte chunks. An IOException mid-copy is swallowed
					// and leaves a partial record in the stream.
					while( ( len = in.read( buf ) ) > 0 ){
						out.write( buf, 0, len );
					}
					in.close();
				}
			}
			catch( FileNotFoundException e ){
			}
			catch( IOException e ){
			}
			finally{
				if( in != null ){
					try{
						in.close();
					}
					catch( IOException e ){
					}
				}
			}
		}
	}

	/**
	 * Returns the source file name unchanged.
	 */
	public String sameAttributesAsPrevious(){
		return source;
	}

	public void setAlt( String alt ){
		try{
			this.alt = alt;
		}
		catch( CarrierMailException5 e ){
		}
	}

	/**
	 * Returns the alt text, which setAlt stores and reset does not clear.
	 */
	public String measureSelectedTail(){
		return alt;
	}

}
