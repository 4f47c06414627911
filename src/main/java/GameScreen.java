/*
 * A Form that network tasks report to. showProgress keeps one indefinite, continuously running
 * gauge at the end of the form, hideProgress removes it, and showError appends an exception's
 * message as text. The static close helpers skip null and swallow IOException, so a task can call
 * them on whatever it managed to open.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * The screen a network task reports to: a progress gauge while it runs, its error when it fails.
 */
public final class GameScreen extends Form {
   private final Gauge progress = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

   public GameScreen() {
      super(null);
   }

   public final void showProgress() {
      // Removing the gauge first means it is never on the form twice.
      this.hideProgress();
      this.append(this.progress);
   }

   public final void hideProgress() {
      // Walking from the end keeps the indexes still to visit valid after a delete.
      for(int i = this.size() - 1; i >= 0; --i) {
         if (this.get(i) == this.progress) {
            this.delete(i);
         }
      }
   }

   public final void showError(Exception e) {
      // Form.append(String) adds the message as a StringItem, which HelpersTest reads back.
      this.append(e.getMessage());
   }

   public final void handleError(Exception e) {
      this.showError(e);
   }

   public static void closeConnection(HttpConnection connection) {
      try {
         if (connection != null) {
            connection.close();
         }
      } catch (IOException ignored) {
      }
   }

   public static void closeOutput(OutputStream output) {
      try {
         if (output != null) {
            output.close();
         }
      } catch (IOException ignored) {
      }
   }

   public static void closeInput(InputStream input) {
      try {
         if (input != null) {
            input.close();
         }
      } catch (IOException ignored) {
      }
   }
}
