package ui;

/**
 * What a core manager hands out as its layout factory: the network manager that serves it.
 */
public interface UiFactory {
}
