/*
 * Lets a type expose the LogTagSupplier that yields its log tag.
 */
package app.callbacks;

public interface LogTagged {
    LogTagSupplier getLogTag();
}
