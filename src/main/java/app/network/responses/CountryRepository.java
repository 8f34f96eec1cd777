package app.network.responses;

import com.norneno.data.dto.locations.Country;

import java.util.List;

/**
 * Answer with every place the chain works (firm/locations/): countries, their cities and
 * districts.
 */
public class CountryRepository extends ApiResult {

    /**
     * Null, not empty, when the key is missing, so callers must check.
     */
    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
