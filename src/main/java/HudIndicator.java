import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A four-digit number drawn from a ten-frame digit image; digits[0] holds the ones.
 */
public final class HudIndicator {
   public int posX;
   public int posY;
   public int value;
   public Sprite[] digits = new Sprite[4];

   public HudIndicator(Image digitImage, int frameWidth, int frameHeight) {
      for(int i = 0; i < 4; ++i) {
         this.digits[i] = new Sprite(digitImage, frameWidth, frameHeight);
      }
   }

   /**
    * Draws the number left to right from posX, posY, neighbouring digits step px apart.
    */
   public final void draw(Graphics g, int step) {
      int rest = this.value;
      for(int i = 0; i < 4; ++i) {
         this.digits[i].setFrame(rest % 10);
         this.digits[i].setPosition(this.posX + (3 - i) * step, this.posY);
         this.digits[i].paint(g);
         rest /= 10;
      }
   }
}
