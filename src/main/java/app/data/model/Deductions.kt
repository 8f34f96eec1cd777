package app.data.model

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.specialOffers.SpecialOffer

/**
 * The special offers of the current district, as the sales list shows them (informing ones become
 * sale cards).
 */
class Deductions(
    @field:SerializedName("special_offers") val specialOffers: List<SpecialOffer>?
)
