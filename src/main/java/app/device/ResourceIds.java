package app.device;

/**
 * Serves as a constant representation of specific resource ids.
 */
public abstract class ResourceIds {

    /**
     * These are fixed literal ints, so they must be kept in step with the resource ids they refer
     * to.
     */
    public static final int FIRST_ID = 2131034112;

    public static final int SECOND_ID = 2131034113;

    public static final int THIRD_ID = 2131034115;
}
