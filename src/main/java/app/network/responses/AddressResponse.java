package app.network.responses;

import com.norneno.data.dto.address.Address;

/**
 * Answer to saving or deleting an address (client/address/): the address as saved.
 */
public class AddressResponse extends ApiResult {

    /**
     * Gson fills this from the "address" key; null when the key is absent.
     */
    private Address address;
}
