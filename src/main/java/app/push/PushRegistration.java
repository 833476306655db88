package app.push;

/**
 * Receives each new push token from FirebaseMessagingService.
 */
public interface PushRegistration {

    void sendMessage(String token);
}
