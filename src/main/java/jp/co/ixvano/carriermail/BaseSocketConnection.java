/*
 * Abstract contract for a buffered socket connection. It re-declares the BufferedLog methods
 * (reset, skip, isEnabled, flush and the two stream getters) as abstract and adds logExchange and
 * setTimeout, all left for subclasses to implement.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public abstract class BaseSocketConnection implements BufferedLog
{
    public abstract void logExchange(String request, String response);

    @Override
    public abstract void reset();

    @Override
    public abstract void skip(int timeout) throws IOException;

    @Override
    public abstract boolean isEnabled();

    @Override
    public abstract void flush() throws IOException;

    @Override
    public abstract BufferedInputStream getInputBuffer();

    @Override
    public abstract BufferedOutputStream getOutputBuffer();

    public abstract void setTimeout(int millisec);
}
