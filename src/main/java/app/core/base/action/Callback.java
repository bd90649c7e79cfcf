package app.core.base.action;

/**
 * A piece of work handed along to run later (for example once an icon-editor image is written).
 */
@FunctionalInterface
public interface Callback {

    void run();
}
