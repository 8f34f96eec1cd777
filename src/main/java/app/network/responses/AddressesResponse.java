package app.network.responses;

import com.norneno.data.dto.address.Address;

import java.util.List;

/**
 * Answer with the client's saved addresses in a city (client/addresses/).
 */
public class AddressesResponse extends ApiResult {

    /**
     * Null, not empty, when the answer has no "addresses" key.
     */
    private List<Address> addresses;
}
