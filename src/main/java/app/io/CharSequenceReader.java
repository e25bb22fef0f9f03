package app.io;

import java.io.IOException;
import java.io.Reader;

public class CharSequenceReader extends Reader {
    private int position = 0;
    private int markPosition = 0;
    private String text;
    private int length;

    public CharSequenceReader(String text) {
        this.text = text;
        this.length = text.length();
    }

    /**
     * Check to make sure that the stream has not been closed.
     */
    private void ensureOpen() throws IOException {
        if (text == null) {
            throw new IOException("Stream closed");
        }
    }

    /**
     * Read a single character.
     *
     * @throws IOException If an I/O error occurs.
     * @return The character read, or -1 if the end of the stream has been
     * reached.
     */
    public int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (position >= length) {
                return -1;
            } else {
                return text.charAt(position++);
            }
        }
    }

    /**
     * Read characters into a portion of an array.
     *
     * @param cbuf    Destination buffer.
     * @param off    Offset at which to start writing characters.
     * @param len    Maximum number of characters to read.
     *
     * @throws IOException If an I/O error occurs.
     * @return The number of characters read, or -1 if the end of the
     * stream has been reached.
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            ensureOpen();
            if ((off < 0) || (off > cbuf.length) || (len < 0) ||
                    ((off + len) > cbuf.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            if (position >= length) {
                return -1;
            }
            int count = Math.min(length - position, len);
            text.getChars(position, position + count, cbuf, off);
            position += count;
            return count;
        }
    }


    /**
     * Skip characters.
     *
     * @param n  The number of characters to skip.
     * @throws IOException If an I/O error occurs.
     * @return The number of characters actually skipped.
     */
    public long skip(long n) throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (position >= length) {
                return 0;
            }
            // Bound skip by beginning and end of the source
            long r = Math.min(length - position, n);
            r = Math.max(-position, r);
            position += r;
            return r;
        }
    }

    /**
     * Tell whether this stream is ready to be read.
     *
     * @return  True if the next read() is guaranteed not to block for input
     * @throws IOException If an I/O error occurs.
     */
    public boolean ready() throws IOException {
        synchronized(lock) {
            ensureOpen();
            return true;
        }
    }

    /**
     * Tell whether this stream supports the mark() operation, which it does.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * @param readAheadLimit Limit on the number of characters that
     * may be read while still preserving the mark.  Because
     * the stream's input comes from a string, there
     * is no actual limit, so this argument must not be negative, but is
     * otherwise ignored.
     *
     * @throws IllegalArgumentException If readAheadLimit is
     * negative
     * @throws IOException If an I/O error occurs
     */
    public void mark(int readAheadLimit ) throws IOException {
        if (readAheadLimit < 0){
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock) {
            ensureOpen();
            markPosition = position;
        }
    }

    /**
     * Reset the stream to the most recent mark.
     *
     * @throws  IOException If an I/O error occurs.
     */
    public void reset() throws IOException {
        synchronized (lock) {
            ensureOpen();
            position = markPosition;
        }
    }

    /**
     * Close the stream.
     */
    public void close() {
        text = null;
    }
}
