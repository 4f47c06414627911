/*
 * Plays into the retry, skip and help offers and checks that each paid choice takes effect only
 * once both of its messages are sent. The SMS connection's static counters record each sent and
 * refused message. The last test calls SmsSender directly, with and without the distributor files,
 * and checks the address and text it sends.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The paid offers and the SMS payment behind them, against the billing stand-in.
 */
public class PaymentTest {
    @Before
    public void unpaid() {
        // The connection's counters are static and survive between tests, so each test starts with
        // nothing allowed, nothing sent and nothing refused.
        Connection.allow(0);
        Connection.sent.clear();
        Connection.refused = 0;
    }

    @Test
    public void losingTheLastLifeOpensTheRetryOffer() {
        GameScreen2 game = retryOffer(1);
        assertEquals(0, Emulator.player(game).lives);
    }

    @Test
    public void retryOfferReplaysTheLevelOnlyWhenBothMessagesAreSent() {
        GameScreen2 game = retryOffer(2);
        Emulator.press(Emulator.LEFT_SOFT);
        // With nothing allowed the first message is refused and the second is never tried, so
        // nothing is sent and the offer stays open.
        Emulator.await(() -> Connection.refused == 1);
        Emulator.sleep(300);
        assertEquals(1, Connection.refused);
        assertEquals(0, Connection.sent.size());
        assertEquals(3, game.screenState);

        // One message allowed: the first is sent, the second refused, and the offer still stays
        // open.
        Connection.allow(1);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> Connection.refused == 2);
        assertEquals(1, Connection.sent.size());
        assertEquals(3, game.screenState);

        Connection.allow(2);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.playing();
        // Both messages now go through, making 3 sent in all; the level replays with one life.
        assertEquals(3, Connection.sent.size());
        assertEquals(2, Mymidlet.level);
        assertEquals(1, Emulator.player(game).lives);

        // Losing that one life opens the offer again; the right soft key declines it for the lose
        // screen.
        Emulator.runInto(game, 5);
        Emulator.await(() -> game.screenState == 3);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await(() -> game.screenState == 1);
    }

    @Test
    public void skipOfferGoesToTheNextLevelOnlyWhenBothMessagesAreSent() {
        GameScreen2 game = Emulator.play(1);
        // The left soft key during play opens the skip offer.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> game.screenState == 5);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> Connection.refused == 1);
        assertEquals(5, game.screenState);

        Connection.allow(2);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.playing();
        assertEquals(2, Connection.sent.size());
        assertEquals(2, Mymidlet.level);

        help(game);
    }

    @Test
    public void helpScreenGoesOnPlayingSkipsALevelOrLeaves() {
        GameScreen2 game = Emulator.play(3);
        help(game);
        int posX = Emulator.player(game).posX;
        // Fire on the help screen resumes the same run, with posX advancing again.
        Emulator.press(Emulator.FIRE);
        Emulator.await(() -> game.screenState == 0 && Emulator.player(game).posX > posX);

        help(game);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.playing();
        assertEquals(4, Mymidlet.level);

        help(game);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await(() -> Mymidlet.display.getCurrent() instanceof MenuScreen);
    }

    @Test
    public void payReadsTheDistributorsFilesIntoTheMessageOrSendsNoFile() throws Exception {
        Emulator.startMidlet();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Connection.allow(1);
            // Without the files, a sent message returns 0 and a refused one returns 2 and prints
            // SEND_FAIL.
            assertEquals(0, new SmsSender().pay((byte) 12));
            assertEquals(2, new SmsSender().pay((byte) 12));
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("NO_PAYCONFIG"));
        assertTrue(printed.toString().contains("SEND_FAIL"));
        assertEquals("sms://106691608", Connection.sent.get(0).address);
        assertEquals("30NOFILEPM12", Connection.sent.get(0).payload);

        // The files go in the root SmsSender was loaded from, so looking up /w.w and /u.u as
        // resources finds them.
        File classes = new File(SmsSender.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File config = ints(new File(classes, "w.w"), 5, 7, 9);
        File codeAndPort = ints(new File(classes, "u.u"), 44, 1066);
        try {
            Connection.allow(1);
            assertEquals(0, new SmsSender().pay((byte) 12));
        } finally {
            // Deleting the files in finally keeps the other tests on the no-file path.
            config.delete();
            codeAndPort.delete();
        }
        // The second int of u.u, 1066, becomes the SMS port.
        assertEquals("sms://1066", Connection.sent.get(1).address);
        assertEquals("44G5W7PS9PM12", Connection.sent.get(1).payload);
    }

    private static GameScreen2 retryOffer(int level) {
        GameScreen2 game = Emulator.play(level);
        Emulator.runInto(game, 5);
        Emulator.await(() -> game.screenState == 3);
        return game;
    }

    private static void help(GameScreen2 game) {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.await(() -> game.screenState == 5);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await(() -> game.screenState == 4);
    }

    private static File ints(File file, int... values) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        for (int value : values) {
            // Each int is written as four big-endian bytes, the form DataInputStream.readInt reads
            // back.
            out.writeInt(value);
        }
        out.close();
        return file;
    }
}
