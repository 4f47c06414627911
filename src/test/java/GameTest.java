/*
 * Drives the MIDlet with key presses and reads the game's private fields and last frame by
 * reflection. The game changes state asynchronously, frame by frame, so most checks wait with
 * Emulator.await instead of asserting at once. The fixed numbers are the values the game must
 * produce: lane y positions, sprite widths, map codes, scores and pixel positions.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The game as a player meets it: menu, play, lanes, pick-ups, forms, obstacles and the end screens.
 */
public class GameTest {
    @Test
    public void startShowsTheMenuWithItsSoftKeyLabels() {
        MenuScreen menu = Emulator.startMidlet();
        assertSame(menu, Mymidlet.display.getCurrent());
        // Painting into a 240 x 320 image lets the test read pixels without the device's screen.
        Image frame = Image.createImage(240, 320);
        menu.paint(frame.getGraphics());
        // Both labels are drawn with a bottom anchor at y 318, so they fall inside the 30-pixel
        // strips above the bottom of the left and right corners.
        assertTrue(hasLightText(frame, 0, 290, 60, 30));
        assertTrue(hasLightText(frame, 180, 290, 60, 30));
    }

    @Test
    public void rightSoftKeyOnTheMenuEndsTheMidlet() {
        Emulator.startMidlet();
        Mymidlet midlet = Mymidlet.midlet;
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.await(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void leftSoftKeyOnTheMenuRunsLevelOneWithItsHeader() throws Exception {
        GameScreen2 game = Emulator.play(1);
        assertSame(game, Mymidlet.display.getCurrent());
        Player player = Emulator.player(game);
        int from = player.posX;
        Emulator.sleep(300);
        assertTrue(player.posX > from);
        // Besides moving, posX must keep advancing in whole steps of speedX.
        assertEquals(0, player.posX % player.speedX);
        // Each header image is one flat colour, so a single pixel of the frame at its drawn place
        // proves it was painted there.
        int header = Emulator.colour("/biaotou.png");
        int score = Emulator.colour("/numfen.png");
        int level = Emulator.colour("/numguan.png");
        int life = Emulator.colour("/shengming.png");
        int item = Emulator.colour("/taocha.png");
        int arrow = Emulator.colour("/jiantou.png");
        Emulator.await(() -> Emulator.pixel(game, 2, 2) == header && Emulator.pixel(game, 22, 60) == score
                && Emulator.pixel(game, 20, 25) == level && Emulator.pixel(game, 188, 22) == life
                && Emulator.pixel(game, 105, 20) == item && Emulator.pixel(game, 225, 305) == arrow);
    }

    @Test
    public void arrowsPickTheLaneWithTheSmokeButNotDuringTheHitPause() {
        GameScreen2 game = Emulator.play(1);
        Player player = Emulator.player(game);
        Sprite smoke = (Sprite) Emulator.get(game, "effectSprite");
        // Each row holds key, player state, lane y, sprite width; the smoke follows 30 px above
        // the lane, e.g. UP gives state 1 at y 40 and smoke at y 10.
        int[][] lanes = {{Emulator.UP, 1, 40, 30}, {Emulator.DOWN, 2, 230, 44}, {Emulator.RIGHT, 0, 120, 41}};
        for (int[] lane : lanes) {
            Emulator.press(lane[0]);
            Emulator.await(() -> player.state == lane[1] && player.posY == lane[2] && player.getWidth() == lane[3]
                    && smoke.getY() == lane[2] - 30);
        }
        // A long timer keeps the hit pause active for the whole check, so UP must leave the walker
        // in lane 0 at y 120, where the last RIGHT put it.
        Emulator.set(game, "hitPauseTimer", 1000);
        Emulator.set(game, "hitPause", true);
        Emulator.press(Emulator.UP);
        Emulator.sleep(400);
        assertEquals(0, player.state);
        assertEquals(120, player.posY);
    }

    @Test
    public void coinsScoreWithTheirPopupAndItemsAreHeldInTheHeader() throws Exception {
        GameScreen2 game = Emulator.play(1);
        Player player = Emulator.player(game);
        // Each row holds map code and points. After a hit the cell holds a popup code that starts
        // at code times 100 and may drop by up to 3 before it is read, e.g. code 2 leaves 197 to
        // 200.
        int[][] coins = {{1, 10}, {2, 20}, {3, 50}};
        for (int[] coin : coins) {
            int score = player.score;
            int popup = Emulator.runInto(game, coin[0]);
            assertEquals(score + coin[1], player.score);
            assertTrue(popup <= coin[0] * 100 && popup >= coin[0] * 100 - 3);
        }
        String[] icons = {"/taoyun.png", "/taoxiang.png", "/taowa.png"};
        for (int item = 1; item <= 3; item++) {
            // Map codes 10, 11 and 12 give items 1, 2 and 3, each shown by its own icon at 105,
            // 20.
            Emulator.runInto(game, 9 + item);
            assertEquals(item, player.item);
            int icon = Emulator.colour(icons[item - 1]);
            Emulator.await(() -> Emulator.pixel(game, 105, 20) == icon);
        }
    }

    @Test
    public void fireSpendsTheItemOnAnEightyFrameFormThatFallsBackToItsLane() {
        GameScreen2 game = Emulator.play(1);
        Player player = Emulator.player(game);
        // item, form state, y, width, then the plain state, y and width it falls back to
        int[][] forms = {{1, 3, 20, 34, 1, 40, 30}, {2, 4, 120, 65, 0, 120, 41}, {3, 5, 230, 40, 2, 230, 44}};
        for (int[] form : forms) {
            player.item = form[0];
            Emulator.press(Emulator.FIRE);
            Emulator.await(() -> player.state == form[1] && player.posY == form[2] && player.getWidth() == form[3]);
            assertEquals(0, player.item);
            // The form starts at 80 frames, so a value above 60 shows that it was read within 20
            // frames of starting.
            assertTrue(player.timer > 60 && player.timer <= 80);
            Emulator.await(() -> Emulator.pixel(game, 139, 36) == 0x00FF00);
            // Cutting the timer to 2 ends the form within a couple of frames instead of waiting
            // out the full 80.
            player.timer = 2;
            Emulator.await(() -> player.state == form[4] && player.posY == form[5] && player.getWidth() == form[6]);
        }
    }

    @Test
    public void obstaclesGiveTheCorrectMarkOnlyToTheirFormAndPauseTheRun() {
        GameScreen2 game = Emulator.play(1);
        Player player = Emulator.player(game);
        // item spent on a form (0: the walker), obstacle code, whether the form beats it
        // The spear (8) is left out: MicroEmulator 2.0.4's Sprite.setImage keeps the collision box of the
        // first image, so the tile sprite's 23 x 23 box at y 95 never reaches a lane.
        int[][] cases = {{1, 4, 1}, {2, 5, 1}, {3, 6, 1}, {0, 5, 0}, {1, 7, 0}, {3, 9, 0}};
        for (int[] hit : cases) {
            // A new case starts only after the previous hit pause has ended, since keys are
            // ignored during it.
            Emulator.await(() -> !(Boolean) Emulator.get(game, "hitPause"));
            player.lives = 3;
            player.item = hit[0];
            // RIGHT puts the plain walker in lane 0 (state 0); FIRE spends the item on form state
            // item + 2.
            Emulator.press(hit[0] == 0 ? Emulator.RIGHT : Emulator.FIRE);
            Emulator.await(() -> player.state == (hit[0] == 0 ? 0 : hit[0] + 2));
            int score = player.score;
            int mark = Emulator.runInto(game, hit[1]);
            assertTrue((Boolean) Emulator.get(game, "hitPause"));
            assertTrue((Integer) Emulator.get(game, "hitPauseTimer") > 15);
            // A beaten obstacle leaves mark 500, adds 100 points and keeps all 3 lives; otherwise
            // it leaves mark 400 and costs a life.
            assertEquals(hit[2] == 1 ? 500 : 400, mark);
            assertEquals(score + 100 * hit[2], player.score);
            assertEquals(2 + hit[2], player.lives);
            int posX = player.posX;
            Emulator.sleep(300);
            // An unchanged posX after 300 ms shows that the run halts during the pause.
            assertEquals(posX, player.posX);
        }
    }

    @Test
    public void reachingColumn150WinsWithAScoreAndLosesWithout() {
        GameScreen2 game = Emulator.play(1);
        finish(game, 10, 2);
        Emulator.press(Emulator.LEFT_SOFT);
        // Going on reuses the same GameScreen2 rather than making a new one.
        assertSame(game, Emulator.playing());
        assertEquals(2, Mymidlet.level);
        finish(game, 0, 1);
    }

    @Test
    public void winScreenGoesOnCappedAtLevelFourOrBackToTheMenu() {
        GameScreen2 game = Emulator.play(4);
        // Winning on level 4 and going on stays at level 4.
        finish(game, 10, 2);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.playing();
        assertEquals(4, Mymidlet.level);
        finish(game, 10, 2);
        Emulator.press(Emulator.RIGHT_SOFT);
        menuAfter(game);
    }

    @Test
    public void loseScreenReplaysTheLevelOnAFreshMapOrGoesBackToTheMenu() {
        GameScreen2 game = Emulator.play(3);
        Object map = Emulator.get(game, "tileMap");
        finish(game, 0, 1);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.playing();
        assertEquals(3, Mymidlet.level);
        // Replaying builds a new map array, so the map emptied by playing() is not reused.
        assertNotSame(map, Emulator.get(game, "tileMap"));
        finish(game, 0, 1);
        Emulator.press(Emulator.RIGHT_SOFT);
        menuAfter(game);
    }

    @Test
    public void rightSoftKeyInPlayGoesBackToTheMenu() {
        GameScreen2 game = Emulator.play(1);
        Emulator.press(Emulator.RIGHT_SOFT);
        menuAfter(game);
    }

    @Test
    public void eachLevelRunsItsOwnMapAndShowsItsDigit() {
        for (int level = 1; level <= 4; level++) {
            GameScreen2 game = Emulator.play(level);
            LookupTables tables = (LookupTables) Emulator.get(game, "levelData");
            int[][][] maps = {tables.level1Map, tables.level2Map, tables.level3Map, tables.level4Map};
            // The running map is the same array as that level's table, not a copy.
            assertSame(maps[level - 1], Emulator.get(game, "tileMap"));
            HudIndicator hud = (HudIndicator) Emulator.get(game, "levelHud");
            int digit = level;
            // The ones digit of the level HUD shows the level number.
            Emulator.await(() -> hud.digits[0].getFrame() == digit && hud.digits[0].isVisible());
        }
    }

    private static void finish(GameScreen2 game, int score, int screenState) {
        Emulator.player(game).score = score;
        // 7440 is 60 px short of 7500, where column 150 begins at 50 px per column as runInto
        // counts columns; at speedX 10 that is six frames.
        Emulator.moveTo(game, 7440);
        Emulator.await(() -> game.screenState == screenState);
    }

    private static void menuAfter(GameScreen2 game) {
        Emulator.await(() -> Mymidlet.display.getCurrent() instanceof MenuScreen);
        // Leaving for the menu drops the shared game reference and stops the run loop.
        assertNull(Mymidlet.gameScreen2);
        assertTrue(!(Boolean) Emulator.get(game, "running"));
    }

    private static boolean hasLightText(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int pixel : rgb) {
            // The low byte is blue; the labels are drawn light on a black fill, so any value above
            // 0x80 marks text.
            if ((pixel & 0xFF) > 0x80) {
                return true;
            }
        }
        return false;
    }
}
