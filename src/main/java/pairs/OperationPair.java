/*
 * Holds two untyped values together, set once in the constructor.
 */
package pairs;

public final class OperationPair {
    public final Object first;
    public final Object second;

    public OperationPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
