/*
 * Lists the form fields the app knows and binds each to the string resource shown as its label.
 * The key matched against TextData.name is the constant name lower-cased, for example CLIENT_PHONE
 * gives "client_phone", so renaming a constant changes the key that is matched and sent. The
 * constants are grouped by the screen they belong to; moving one between groups changes only its
 * ordinal and its place in values(), not its key.
 */
package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import kz.NorneNo.KaragandaRayan.R

/**
 * Names of form fields. The server describes fields by these names in lower case
 * (TextData.name), and the order sends each value under that lower-case name. [hintResId] is the
 * field's label, also its fallback error text.
 */
enum class TextDataModelName(@StringRes val hintResId: Int) {
    // Location
    COUNTRY(R.string.hint_country),
    CITY(R.string.hint_city),
    /**
     * Distinct from ADDRESS_DISTRICT and ORDER_DISTRICT: the keys are "district",
     * "address_district" and "order_district", so each form matches only its own field even where
     * the label text reads the same.
     */
    DISTRICT(R.string.hint_district),
    SELECT_LOCATION(R.string.hint_select_location),

    // Client profile
    CLIENT_NAME(R.string.hint_client_name),
    /**
     * Same split as for districts: CLIENT_BIRTHDAY gives "client_birthday" and CANDIDATE_BIRTHDAY
     * gives "candidate_birthday", so the profile and the job application never share a field.
     */
    CLIENT_BIRTHDAY(R.string.hint_client_birthday),
    CLIENT_GENDER(R.string.hint_client_gender),
    CLIENT_PHONE(R.string.hint_client_phone),
    CLIENT_REFERRAL_CODE(R.string.hint_client_referral_code),
    CLIENT_USER_ID(R.string.hint_client_user_id),
    CLIENT_ADDRESSES(R.string.hint_client_addresses),
    CLIENT_BALANCE_BONUSES(R.string.hint_client_balance_bonuses),

    // Saved address
    ADDRESS_NAME(R.string.hint_address_name),
    ADDRESS_TYPE(R.string.hint_address_type),
    ADDRESS_DISTRICT(R.string.hint_address_district),
    ADDRESS_LINE_1(R.string.hint_address_line_1),
    ADDRESS_LINE_2(R.string.hint_address_line_2),

    // Order form
    SENDER_NAME(R.string.hint_sender_name),
    /**
     * Four phone fields exist, keyed "sender_phone", "recipient_phone", "client_phone" and
     * "candidate_phone"; picking the wrong constant sends the value under another form's key.
     */
    SENDER_PHONE(R.string.hint_sender_phone),
    SENDER_EMAIL(R.string.hint_sender_email),
    RECIPIENT_NAME(R.string.hint_recipient_name),
    RECIPIENT_PHONE(R.string.hint_recipient_phone),
    GREETING_CARD(R.string.hint_greeting_card),
    STREET(R.string.hint_street),
    HOME(R.string.hint_home),
    HOUSING(R.string.hint_housing),
    ZIP_CODE(R.string.hint_zip_code),
    ENTRANCE(R.string.hint_entrance),
    ENTRANCE_CODE(R.string.hint_entrance_code),
    FLOOR(R.string.hint_floor),
    APARTMENT(R.string.hint_apartment),
    /**
     * DISCOUNT gives "discount", while the past-order ORDER_DISCOUNT gives "order_discount"; the
     * two are separate keys and labels.
     */
    DISCOUNT(R.string.hint_discount),
    PERSONS(R.string.hint_persons),
    COMMENT(R.string.hint_comment),
    CHANGE(R.string.hint_change),
    CONTACTLESS_SERVICE(R.string.hint_contactless_service),
    SELECT_ADDRESS(R.string.hint_select_address),
    PICKUP(R.string.hint_pickup),
    /**
     * The whole name forms the key, "pre_order_prepare_for" and "pre_order_deliver_to", not just
     * the last words.
     */
    PRE_ORDER_PREPARE_FOR(R.string.hint_pre_order_prepare_for),
    PRE_ORDER_DELIVER_TO(R.string.hint_pre_order_deliver_to),
    PAYMENT_TYPE(R.string.hint_payment_type),

    // Past order
    ORDER_NUMBER(R.string.hint_order_number),
    ORDER_TIME(R.string.hint_order_time),
    ORDER_STATUS(R.string.hint_order_status),
    ORDER_DISTRICT(R.string.hint_order_district),
    ORDER_DISCOUNT(R.string.hint_order_discount),
    ORDER_DISCOUNT_PICKUP(R.string.hint_order_discount_pickup),
    ORDER_TOTAL(R.string.hint_order_total),
    ORDER_BONUSES_ACCRUAL(R.string.hint_order_bonuses_accrual),
    ORDER_BONUSES_WITHDRAW(R.string.hint_order_bonuses_withdraw),

    // Settings
    SETTINGS_THEME(R.string.hint_settings_theme),
    /**
     * Keys are "developer_settings_zone" and "developer_settings_point_id", each with its own
     * label resource.
     */
    DEVELOPER_SETTINGS_ZONE(R.string.hint_developer_settings_zone),
    DEVELOPER_SETTINGS_POINT_ID(R.string.hint_developer_settings_point_id),

    // Vacancy
    VACANCY_NAME(R.string.hint_vacancy_name),
    /**
     * Vacancy fields describe a posting and job-application fields the candidate's answers; both
     * groups follow the same lower-case key rule, such as "vacancy_salary".
     */
    VACANCY_DESCRIPTION(R.string.hint_vacancy_description),
    VACANCY_CAUSE(R.string.hint_vacancy_cause),
    VACANCY_COUNT(R.string.hint_vacancy_count),
    VACANCY_REQUIREMENTS(R.string.hint_vacancy_requirements),
    VACANCY_DUTIES(R.string.hint_vacancy_duties),
    VACANCY_CONDITIONS(R.string.hint_vacancy_conditions),
    VACANCY_SALARY(R.string.hint_vacancy_salary),

    // Job application
    CANDIDATE_NAME(R.string.hint_candidate_name),
    CANDIDATE_PHONE(R.string.hint_candidate_phone),
    CANDIDATE_BIRTHDAY(R.string.hint_candidate_birthday),
    CANDIDATE_GENDER(R.string.hint_candidate_gender),
    CANDIDATE_EDUCATION(R.string.hint_candidate_education),
    CANDIDATE_EMAIL(R.string.hint_candidate_email),
    CANDIDATE_MESSAGE(R.string.hint_candidate_message)
}
