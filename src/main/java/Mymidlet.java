import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the menu on the first start and keeps the handles the screens share.
 */
public final class Mymidlet extends MIDlet {
   public static Mymidlet midlet;
   public static Display display;
   public static MenuScreen menuScreen;
   public static GameScreen2 gameScreen2;
   public static int level = 1;

   protected final void startApp() {
      if (midlet != this) {
         midlet = this;
         display = Display.getDisplay(this);
         menuScreen = new MenuScreen();
         menuScreen.start();
         display.setCurrent(menuScreen);
      }
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   /**
    * Reports that the distributor's /u.u is missing, so the default port and code are used.
    */
   public static void onMissingPayConfig() {
      System.out.println("NO_PAYCONFIG /u.u");
   }
}
