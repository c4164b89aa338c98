/*
 * Declares a byte output that reports its size and position and can seek.
 */
package EvdeVan;

import java.io.OutputStream;

interface SeekableOutput
{
    void write(byte[] b, int off, int len);

    long size();

    void seek(long pos);

    OutputStream getOutputStream();

    long position();

}
