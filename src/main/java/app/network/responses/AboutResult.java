package app.network.responses;

import com.norneno.data.dto.about.About;

/**
 * Answer with the chain's "about" page (firm/about/).
 */
public class AboutResult extends ApiResult {

    /**
     * Null when the answer has no "about" object.
     */
    private About about;

    public About getAbout() {
        return about;
    }
}
