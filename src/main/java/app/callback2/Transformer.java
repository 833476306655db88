package app.callback2;

import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.Storage;
import com.dorvano.persistence.StorageCondition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries one number: kind 3 writes it as the bitrate of a meeting start request (acdmeetstart),
 * kind 4 stores it as the offline workflow count.
 */
public final class Transformer implements SocketMessageWriter, StorageCondition {
    public final int number;
    public final int kind;

    public Transformer(int number, int kind) {
        this.number = number;
        this.kind = kind;
    }

    @Override
    public void writeFields(String messageId, JSONObject json) throws JSONException {
        json.put("bitrate", number);
    }

    @Override
    public boolean matches(Storage store) {
        return PersistenceHelper.setWorkflowsOfflineCount(number, store);
    }
}
