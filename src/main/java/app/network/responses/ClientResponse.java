package app.network.responses;

import com.norneno.data.dto.Client;

/**
 * Answer to signing in (client/): the client now signed in.
 */
public class ClientResponse extends ApiResult {

    /**
     * Null when the answer has no "client" object.
     */
    private Client client;

    public Client getClient() {
        return client;
    }
}
