import javax.microedition.lcdui.Command;

/**
 * A Command that also carries a key, a tag and a URL next to the label, type and priority that
 * Command itself keeps. Both public constructors go through the private one, and callers read the
 * extra values back through the getters once the command is fired.
 */
final class ActionCommand extends Command {
    private final String key;
    private final String tag;
    private final String url;
    private final Runnable action;

    private ActionCommand(String key, int commandType, int priority, String url, String tag, String label, Runnable handler) {
        // Label, type and priority go to Command; only the remaining values are kept here.
        super(label, commandType, priority);

        this.key = key;
        this.url = url;
        this.tag = tag;
        this.action = null;
    }

    /**
     * Passes the key and tag it is given. The second constructor has neither and passes null for both.
     */
    public ActionCommand(String key, int commandType, int priority, String url, String tag, String label) {
        this(key, commandType, priority, url, tag, label, null);
    }

    public ActionCommand(String url, String label, int commandType, int priority) {
        this(null, commandType, priority, url, null, label, null);
    }

    public final String getKey() {
        return key;
    }

    public final String getTag() {
        return tag;
    }

    public final String getUrl() {
        return url;
    }

    public final Runnable getAction() {
        return action;
    }
}
