/*
 * Overrides stack-trace printing to write at most a configured number of the captured frames, each
 * preceded by a fixed prefix string; runtime errors raised while printing are reported through a
 * logger looked up once when the class loads.
 */
package jp.co.ixvano.carriermail;

import java.io.PrintWriter;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

final public class DepthLimitedThrowable extends Throwable {
    private static final long serialVersionUID = 1L;
    final static private DcmPrettyLog logger;
    static {
        // A temporary local lets the static final field be assigned exactly once on either branch.
        DcmPrettyLog l;
        try {
            l = LogFactory.getLogger(StringDecoder.lastIndexOf(98,"(3j&)i&=>/#.!\"?\u007f12&'?2*4;20s++im,@eijT|hi`X\u007foluA`zzase"));
        } catch (LoadFailureException e) {
            l = null;
        }
        logger = l;
    }
    
    final
    private int maxDepth;
    
    public DepthLimitedThrowable() {
        this(-1);
    }
    
    public DepthLimitedThrowable(int maxDepth) {
        this.maxDepth = maxDepth;
    }
    
    // Prints at most maxDepth frames; a negative depth prints the whole stack.
    @Override
    public void printStackTrace(PrintWriter s) {
        try {
            StackTraceElement[] stack = this.getStackTrace();
            int maxDepth = this.maxDepth;
            // Clamps the limit: a depth of 10 with 4 frames prints 4, so no index goes out of
            // range.
            if (maxDepth < 0 || stack.length < maxDepth) {
                maxDepth = stack.length;
            }
            for (int stackDepth = 0; stackDepth < maxDepth; stackDepth++) {
                s.println(StringResolver.valueOf("|}\u001e\u007f",92) + stack[stackDepth]);
            }
        }
        catch (RuntimeException x) {
            logger.error(StringDecoder.lastIndexOf(6, "vuag~XxlmdDcspq=?"), x);
        }
    }
}
