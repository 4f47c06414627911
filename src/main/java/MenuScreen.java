import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu: the left soft key starts the game at Mymidlet.level, the right one ends the MIDlet.
 */
public final class MenuScreen extends Canvas {
   public final void start() {
      this.setFullScreenMode(true);
   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(16777215);
      g.drawString("开始", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
   }

   protected final void keyPressed(int keyCode) {
      if (keyCode == -6) {
         Mymidlet.gameScreen2 = new GameScreen2();
         Mymidlet.gameScreen2.start();
         Mymidlet.display.setCurrent(Mymidlet.gameScreen2);
      } else if (keyCode == -7) {
         Mymidlet.midlet.notifyDestroyed();
      }
   }
}
