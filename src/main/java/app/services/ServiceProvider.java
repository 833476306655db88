package app.services;

/**
 * The customer side's network service, as the core manager hands it out; callers cast it on to
 * the customer network manager that implements it.
 */
public interface ServiceProvider {
}
