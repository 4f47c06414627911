/**
 * Hooks a background task calls when it starts, finishes or fails.
 */
interface Callback
{
    void onStart();

    void onFinish();

    void onError(Exception e);
}
