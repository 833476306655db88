package app.consumers;

/**
 * A callback that receives one object, typically the activity or view it acts on; implementors
 * cast it to the type their kind expects.
 */
public interface ActivityConsumer {
    void accept(Object target);
}
