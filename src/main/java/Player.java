import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The runner: a sprite with the game state GameScreen2 keeps on it.
 */
public final class Player extends Sprite {
   public int lives;
   public int state;
   public int posX;
   public int posY;
   public int score;
   public int item;
   public int timer;
   // Pixels run per frame. At most 50, so posX cannot step over the column-150 finish window.
   public int speedX = 10;

   public Player(Image image, int frameWidth, int frameHeight) {
      super(image, frameWidth, frameHeight);
   }
}
