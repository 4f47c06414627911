import java.io.IOException;
import java.io.InputStream;

/**
 * Caps how many bytes can be read or skipped from the wrapped stream at the limit given to the
 * constructor. It counts bytes consumed so far.
 */
final class LimitedInputStream extends InputStream {
    private final InputStream source;
    private final long length;
    private long count;

    public LimitedInputStream(InputStream source, long limit) {
        this.source = source;
        this.length = limit;
    }

    @Override
    public final int read() throws IOException {
        if (count >= length) {
            return -1;
        }
        int value = source.read();
        if (value != -1) {
            count++;
        }
        return value;
    }

    @Override
    public final int read(byte[] buffer, int offset, int len) throws IOException {
        if (count >= length) {
            return -1;
        }
        // Shrinks the request to what remains. For example, with length 10, count 7 and len 5,
        // only 3 bytes are asked for.
        if (count + len >= length) {
            len = (int) (length - count);
        }
        int read = source.read(buffer, offset, len);
        if (read > 0) {
            count += read;
        }
        return read;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Skipping never passes the limit. The skip is clamped to length minus count.
        if (n > length - count) {
            n = length - count;
        }
        long skipped = source.skip(n);
        count += skipped;
        return skipped;
    }

    public final long getCount() {
        return count;
    }
}
