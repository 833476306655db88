package api;

/**
 * A network manager seen as the provider of the backend's API; core managers hand out their
 * client under this type.
 */
public interface ApiProvider {
}
