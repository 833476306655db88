/*
 * Holds a single ClientContext reference in a final field.
 */
package app.tasks;

public final class ControllerHolder {

    public final app.tasks.ClientContext client;

    public ControllerHolder(app.tasks.ClientContext client) {
        this.client = client;
    }
}
