package app.network.responses;

import com.norneno.data.dto.Client;

/**
 * Answer with the signed-in client (client/?action=info, also profile updates and sign-out).
 */
public class ClientInfoResponse extends ApiResult {

    /**
     * Null when the answer has no "client" object.
     */
    private Client client;

    public Client getClient() {
        return client;
    }
}
