/*
 * Callback that receives a Task; Task.runContinuations calls it for each registered entry.
 */
package app.tasks2;

public interface Continuation {
    void run(Task task);
}
