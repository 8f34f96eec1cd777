package app.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the version check (firm/application/?action=version): the newest version and whether
 * this one must be updated.
 */
public class AppVersionResponse extends ApiResult {

    private String version;
    /**
     * A missing key reads as false, so no update is forced.
     */
    @SerializedName("update_required")
    private boolean updateRequired;

    public boolean isUpdateRequired() {
        return updateRequired;
    }
}
