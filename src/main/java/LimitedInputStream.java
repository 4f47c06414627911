import java.io.IOException;
import java.io.InputStream;

/**
 * Caps how many bytes can be read or skipped from the wrapped stream at the limit given to the
 * constructor. It counts bytes consumed so far.
 */
final class LimitedInputStream extends InputStream {
    private final InputStream source;
    private final long limit;
    private long count;

    public LimitedInputStream(InputStream source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public final int read() throws IOException {
        if (count >= limit) {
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
        if (count >= limit) {
            return -1;
        }
        // Shrinks the request to what remains. For example, with limit 10, count 7 and len 5,
        // only 3 bytes are asked for.
        if (count + len >= limit) {
            len = (int) (limit - count);
        }
        int read = source.read(buffer, offset, len);
        if (read > 0) {
            count += read;
        }
        return read;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Skipping never passes the limit. The skip is clamped to limit minus count.
        if (n > limit - count) {
            n = limit - count;
        }
        long skipped = source.skip(n);
        count += skipped;
        return skipped;
    }

    public final long getCount() {
        return count;
    }
}
