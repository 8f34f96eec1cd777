package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/**
 * The chain's bonus programme (RegionalSettings.bonuses_settings). free_delivery: bonuses paid
 * count toward the free-delivery sum; minimum_sum = false: bonuses paid do not lower the sum
 * checked against the minimum order.
 */
class BonusesSettings {
    /**
     * Every flag is nullable and stays null when the server omits it. Callers must choose the
     * default themselves.
     */
    var enable: Boolean? = null

    @SerializedName("referral_enable")
    var referralEnable: Boolean? = null

    @SerializedName("show_reports")
    var showReports: Boolean? = null

    @SerializedName("free_delivery")
    var freeDelivery: Boolean? = null

    @SerializedName("minimum_sum")
    var minimumSum: Boolean? = null

    @SerializedName("rule_settings")
    var ruleSettings: RuleSettings? = null
}

/**
 * How bonuses are earned (accrual) and spent (withdraw).
 */
class RuleSettings {
    var accrual: AccrualRule? = null
    var withdraw: WithdrawRule? = null
}

/**
 * withdraw: bonuses may be paid at all; decrease: accrual shrinks by the part paid with bonuses;
 * items_percent: percent of the price earned as bonuses.
 */
class AccrualRule {
    var withdraw: Boolean? = null
    var decrease: Boolean? = null

    @SerializedName("items_percent")
    var itemsPercent: Double? = null
}

/**
 * items: the percent of the eligible items' price that may be paid with bonuses.
 */
class WithdrawRule {
    /**
     * A whole percent. For example, 30 on an eligible price of 1000 allows 300 to be paid with
     * bonuses.
     */
    var items: Int? = null
}
