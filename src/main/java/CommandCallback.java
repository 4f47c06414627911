import javax.microedition.lcdui.Command;

/**
 * Adds its command to the game screen only once the task finishes, so the command is not offered
 * while the task runs; errors are shown on the screen and start does nothing.
 */
final class CommandCallback implements Callback {
    private final GameScreen gameScreen;
    private final Command command;

    public CommandCallback(GameScreen gameScreen, Command command) {
        this.gameScreen = gameScreen;
        this.command = command;
    }

    @Override
    public final void onFinish() {
        gameScreen.addCommand(command);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onError(Exception e) {
        gameScreen.showError(e);
    }
}
