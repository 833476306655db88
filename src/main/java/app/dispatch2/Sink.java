/*
 * Declares the finish callback on a component and network config, plus shared constant instances.
 */
package app.dispatch2;

import factories.IndexedFactory;

public interface Sink
{
    public static final IndexedFactory firstFactory = new IndexedFactory(26);
    public static final IndexedFactory secondFactory = new IndexedFactory(27);
    public static final IndexedFactory thirdFactory = new IndexedFactory(28);
    public static final IndexedFactory fourthFactory = new IndexedFactory(29);
    /**
     * Type 0 takes SwitchAdapter's default branch, so a_4 calls onFinished on the
     * Operation.Observer it receives.
     */
    public static final SwitchAdapter DEFAULT_ADAPTER = new SwitchAdapter(0);
    
    void finish(final BaseLocationComponent component, final NetworkConfig config);
}
