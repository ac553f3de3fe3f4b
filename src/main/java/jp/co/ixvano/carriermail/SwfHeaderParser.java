package jp.co.ixvano.carriermail;

/**
 * SWF header
 * +----------------------------------------+    -----
 * |  Signature UI8              3 bytes=`FWS' or `CWS' |      |
 * |  Version   UI8              1 bytes       |      |  8 bytes
 * |  FileLength UI32            4 bytes       |      |
 * +----------------------------------------+    -----
 * |  FrameSize  RECT                          |
 * +----------------------------------------+
 *
 * <HR>
 * RECT structure
 * 5 bits holding the bit count, followed by 4 values of that bit count.
 * Values are in twips (1/20 pixel).
 */
public class SwfHeaderParser {
    private static final String HEADER_TAG       	= "SWFHeader";
	private static final boolean DEBUG          	= false;
	
	private int nbits;
	private int width;
	private int height;
	private int frameRate    = -1;
	private int frameCount   = -1;
	
	public SwfHeaderParser(byte[] bytes) {
		super();
		
		try {
			parse(bytes);
		} catch(Exception e) {
		}
	}
	
	public void parse (byte[] bytes) throws Exception {
		
		try {
		    do {
				if (! isSwf(bytes)) {
					break;
				}
		
				////////////////////////////////////////////////////////
		        // rect
		
				// The RECT starts after the 8-byte header:
				// Signature (3 bytes), version (1 byte), FileLength (4 bytes)
				int offsetBit	= 8;
				
				nbits 	= (bytes[offsetBit] & 0xFF) >> 3; 
		
				// Position
				BitPosition x0	= readBits(bytes, offsetBit,  5, nbits);
				BitPosition x1	= readBits(bytes, x0.byteCount, x0.bitPos, nbits);
				BitPosition y0	= readBits(bytes, x1.byteCount, x1.bitPos, nbits);
				BitPosition y1	= readBits(bytes, y0.byteCount, y0.bitPos, nbits);
		        
		        width	= x1.value;
				height	= y1.value;
		
				frameRate  = twipsToPixels(width);
				frameCount = twipsToPixels(height);
		    } while (false);
		    
		} catch (HeaderException2 e) {
        } finally {
        }
	}

	private class BitPosition {
		public int bitPos		= 0;
		public int byteCount	= 0;
		public int value		= 0;
		public int nextByte		= 0;
        
        @SuppressWarnings("unused")
        public int byteOffset = 0;
        
        @SuppressWarnings("unused")
        public int bitCount = 0;
        
		private BitPosition (int bitCount,
                             int byteOffset,
                             int value) {
			super();
            
            this.bitCount   = bitCount;
            this.byteOffset = byteOffset;
            this.value      = value;
            
			bitPos			= this.bitCount;
            
			if (this.bitCount <= 7) {
				++ bitPos;
				nextByte = byteCount = byteOffset;
			} else {
				bitPos = 0;
				nextByte = ++ byteCount;
			}
		}
	}

	/**
    * Reads nbits bits starting at the given byte and bit position and returns the value
    * with the position of the last bit read.
    */
    
    private final BitPosition readBits(byte[] bytes, int offsetByte, int offsetBit, int nbits) {
		int i = 0;
		int value = 0;
		int shift = 7 - offsetBit;
		int byteIdx = offsetByte;
		int lastByte = offsetByte;
		int lastBit = offsetBit;
		int bitPos = offsetBit;
		while (i < nbits) {
			while (true) {
				if (bitPos >= 8) {
					bitPos = lastBit;
					break;
				}
				value <<= 1;
				int bit =  (bytes[byteIdx] & 0xFF) >> shift & 1;
				value += bit;
				shift--;
				i++;
				if (i == nbits) break;
				lastBit = bitPos;
				bitPos++;
			}
			shift = 7;
			lastBit = bitPos;
			bitPos = 0;
			lastByte = byteIdx++;
		}

		BitPosition ret = new BitPosition(lastBit, lastByte, value);
		return ret;
    }
    
    // twips -> pixel
    private final int twipsToPixels(int n) {
		return n / 20;
    }

    // pixel -> twips
    private final int pixelsToTwips(int n) {
        return n * 20;
    }

    // Checks the FWS / CWS signature
    private final boolean isSwf(byte[] bytes) {
		int offsetIndex	= 0;
		return (offsetIndex + 3 <= bytes.length && (bytes[offsetIndex] == 'F' || bytes[offsetIndex] == 'C') &&
            bytes[offsetIndex+1] == 'W' &&
            bytes[offsetIndex+2] == 'S') ? true : false;
    }

    public int getFrameCount() {
    	return frameCount;
    }

   	public int getFrameRate() {
   	    return frameRate;
   	}
}
