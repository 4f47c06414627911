/*
 * Tests the callbacks, stream closer, limited stream and command type that network code uses. Each
 * callback is run against a new GameScreen and checked by the items left on the form. StreamCloser
 * runs as a thread and is joined before its close order is checked. LimitedInputStream is checked
 * for what it returns and counts at and past its limit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The connection helpers, on the GameScreen they report to, in the emulator that their screens need.
 */
public class HelpersTest {
    @BeforeClass
    public static void device() {
        // The forms made here need a running MIDlet and display, so one is started once for the
        // class.
        Emulator.startMidlet();
    }

    @Test
    public void chainedCallbackShowsProgressAroundTheNextCallbackOrHandlesItsError() {
        GameScreen screen = new GameScreen();
        List<String> calls = new ArrayList<String>();
        Callback next = new Callback() {
            public void onStart() {
                // Recording the form size at each forwarded call shows whether the gauge is
                // already on or already gone.
                calls.add("start " + screen.size());
            }

            public void onFinish() {
                calls.add("finish " + screen.size());
            }

            public void onError(Exception e) {
                calls.add("error " + e.getMessage() + " " + screen.size());
            }
        };
        ChainedCallback chained = new ChainedCallback(screen, next);
        chained.onStart();
        assertTrue(screen.get(0) instanceof Gauge);
        chained.onFinish();
        chained.onStart();
        chained.onError(new IOException("refused"));
        // The gauge is shown before next.onStart and hidden before next.onFinish or next.onError.
        assertEquals(Arrays.asList("start 1", "finish 0", "start 1", "error refused 0"), calls);

        // With no next callback, an error hides the gauge and leaves only the message on the form.
        ChainedCallback last = new ChainedCallback(screen, null);
        last.onStart();
        last.onError(new IOException("no route"));
        assertEquals(1, screen.size());
        assertEquals("no route", ((StringItem) screen.get(0)).getText());
    }

    @Test
    public void commandCallbackAddsItsCommandOnFinishAndShowsAnError() throws Exception {
        GameScreen screen = new GameScreen();
        Command buy = new Command("Buy", Command.OK, 1);
        CommandCallback callback = new CommandCallback(screen, buy);
        callback.onStart();
        callback.onFinish();
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(((Vector<?>) commands.invoke(screen)).contains(buy));
        callback.onError(new IOException("timeout"));
        // By the time of the error the gauge is gone, so the message is the first item.
        assertEquals("timeout", ((StringItem) screen.get(0)).getText());
    }

    @Test
    public void streamCloserClosesConnectionOutputAndInputInOrderPastFailuresAndNulls() throws Exception {
        List<String> closed = new ArrayList<String>();
        StreamCloser closer = new StreamCloser();
        closer.connection = (HttpConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpConnection.class}, (proxy, method, args) -> {
                    closed.add(method.getName());
                    throw new IOException("reset");
                });
        closer.output = new ByteArrayOutputStream() {
            public void close() {
                closed.add("output");
            }
        };
        closer.input = new ByteArrayInputStream(new byte[0]) {
            public void close() {
                closed.add("input");
            }
        };
        closer.start();
        closer.join();
        assertEquals(Arrays.asList("close", "output", "input"), closed);
        // A closer with all three fields null must run without throwing.
        new StreamCloser().run();
    }

    @Test
    public void limitedInputStreamStopsAtItsLimitAndCountsTheBytesConsumed() throws IOException {
        byte[] buffer = new byte[10];
        LimitedInputStream blocks = new LimitedInputStream(new ByteArrayInputStream("abc".getBytes()), 10);
        while (blocks.read(buffer, 0, 10) != -1) {
            // read to the end
        }
        // The count equals the bytes delivered, whether read in blocks or one at a time.
        assertEquals(3, blocks.getCount());
        LimitedInputStream bytes = new LimitedInputStream(new ByteArrayInputStream("abc".getBytes()), 10);
        while (bytes.read() != -1) {
            // read to the end
        }
        assertEquals(3, bytes.getCount());

        LimitedInputStream capped = new LimitedInputStream(new ByteArrayInputStream("abcdefgh".getBytes()), 5);
        // With a limit of 5, skipping 2 leaves 3, so the read gets 3 although 10 were asked for
        // and 6 remain in the source.
        assertEquals(2, capped.skip(2));
        assertEquals(3, capped.read(buffer, 0, 10));
        assertEquals(-1, capped.read());
        assertEquals(0, capped.skip(4));
        // Skipped bytes count towards the limit: 2 skipped plus 3 read make 5.
        assertEquals(5, capped.getCount());

        LimitedInputStream drained = new LimitedInputStream(new ByteArrayInputStream("abcdefgh".getBytes()), 5);
        drained.read();
        // After one byte, 4 remain under the limit, so even Long.MAX_VALUE skips only 4.
        assertEquals(4, drained.skip(Long.MAX_VALUE));
        assertEquals(5, drained.getCount());
        LimitedInputStream large = new LimitedInputStream(new ByteArrayInputStream("abc".getBytes()), 3000000000L);
        // A limit beyond the int range does not cut a read short.
        assertEquals(3, large.read(buffer, 0, 10));
    }

    @Test
    public void actionCommandCarriesItsUrlTagAndKey() {
        // Arguments in order: key, command type, priority, URL, tag and label.
        ActionCommand buy = new ActionCommand("buy", Command.OK, 1, "http://localhost/x", "t", "Buy");
        assertEquals("Buy", buy.getLabel());
        assertEquals(Command.OK, buy.getCommandType());
        assertEquals(1, buy.getPriority());
        assertEquals("http://localhost/x", buy.getUrl());
        assertEquals("t", buy.getTag());
        assertEquals("buy", buy.getKey());
    }
}
