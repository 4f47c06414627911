/**
 * Wraps another callback, showing the game screen's progress on start and hiding it on finish or
 * error before forwarding; with no wrapped callback, errors go to the screen's own handler.
 */
final class ChainedCallback implements Callback {
    private final GameScreen gameScreen;
    private final Callback next;

    public ChainedCallback(GameScreen gameScreen, Callback next) {
        this.gameScreen = gameScreen;
        this.next = next;
    }

    @Override
    public final void onFinish() {
        gameScreen.hideProgress();
        if (next != null) {
            next.onFinish();
        }
    }

    @Override
    public final void onError(Exception e) {
        gameScreen.hideProgress();
        if (next != null) {
            next.onError(e);
        } else {
            gameScreen.handleError(e);
        }
    }

    @Override
    public final void onStart() {
        // Progress is shown before the wrapped callback runs its own start step.
        gameScreen.showProgress();
        if (next != null) {
            next.onStart();
        }
    }
}
