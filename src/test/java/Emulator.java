import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts Mymidlet in MicroEmulator's headless host, as the README's start command does in a
 * window, and drives it with the device's key codes.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** A new MIDlet on its menu, with the level a first start has. */
    static MenuScreen startMidlet() {
        if (Mymidlet.gameScreen2 != null) {
            set(Mymidlet.gameScreen2, "running", false);
            Mymidlet.gameScreen2 = null;
        }
        Mymidlet.level = 1;
        Mymidlet previous = Mymidlet.midlet;
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "Mymidlet"});
        await(() -> Mymidlet.midlet != previous && Mymidlet.display.getCurrent() instanceof MenuScreen);
        return Mymidlet.menuScreen;
    }

    /** A new MIDlet, past its menu into play at the given level, on a map with nothing on it. */
    static GameScreen2 play(int level) {
        startMidlet();
        Mymidlet.level = level;
        press(LEFT_SOFT);
        return playing();
    }

    /** Waits for the current level to be built and running, then empties its map. */
    static GameScreen2 playing() {
        await(() -> Mymidlet.gameScreen2 != null && Mymidlet.gameScreen2.screenState == 0);
        for (int[] row : (int[][]) get(Mymidlet.gameScreen2, "tileMap")) {
            Arrays.fill(row, 0);
        }
        return Mymidlet.gameScreen2;
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(Mymidlet.midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(Mymidlet.midlet).getDisplayAccess().keyReleased(keyCode);
    }

    static Player player(GameScreen2 game) {
        return (Player) get(game, "player");
    }

    /** Puts a map code in row 1 two columns ahead of the player, waits until it is hit, and gives its cell. */
    static int runInto(GameScreen2 game, int code) {
        int[][] map = (int[][]) get(game, "tileMap");
        int col = player(game).posX / 50 + 2;
        map[1][col] = code;
        await(() -> map[1][col] != code);
        return map[1][col];
    }

    /** Takes the player to posX, past the frame that may be moving it. */
    static void moveTo(GameScreen2 game, int posX) {
        await(() -> {
            player(game).posX = posX;
            sleep(30);
            return player(game).posX >= posX;
        });
    }

    /** The colour of a pixel of the game's last frame. */
    static int pixel(GameScreen2 game, int x, int y) {
        int[] rgb = new int[1];
        ((Image) get(game, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The flat colour of a placeholder image. */
    static int colour(String image) throws Exception {
        int[] rgb = new int[1];
        Image.createImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
