package shapes;

/**
 * The view a shape manager draws its shapes on; the manager's blocks run with it.
 */
public interface ToolChangeListener {
}
