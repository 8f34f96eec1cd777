/*
 * Supplies per-field UI settings (autofill hint, keyboard input type, icon, multi-line flag) for
 * form fields, checks the values typed into them, and moves data between those fields and a User.
 * Forms arrive as a Map from FormField to FieldView: validateAll walks it through validateField,
 * which uses getEmptyErrorText, isInvalidEmail and isInvalidValue, while fillUser and
 * applyClientDefaults copy values between the map and a User. The class keeps no state of its own;
 * besides its arguments it reads only the stored client from UserPrefs and the theme from
 * SettingsPrefs.
 */
package com.norneno.domain.offers

import android.os.Build
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import app.storage.SettingsPrefs
import app.storage.UserPrefs
import app.ui.helpers.DrawableResources
import app.ui.helpers.StringResources
import com.norneno.data.dto.TextData
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.User
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.FieldView
import com.norneno.presentation.base.view.titlelist.FormField
import kz.NorneNo.KaragandaRayan.R
import java.util.Locale
import java.util.regex.Pattern

class FormValidator {

    /**
     * Picks the message shown when a checked field is blank; names not listed fall back to the
     * field's own hint string (name.hintResId), so such a field shows its hint text as the error.
     */
    private fun getEmptyErrorText(name: TextDataModelName): String {
        return when (name) {
            TextDataModelName.SENDER_NAME -> R.string.error_empty_sender_name
            TextDataModelName.SENDER_PHONE -> R.string.error_empty_sender_phone
            TextDataModelName.SENDER_EMAIL -> R.string.error_empty_sender_email
            TextDataModelName.RECIPIENT_NAME -> R.string.error_empty_recipient_name
            TextDataModelName.RECIPIENT_PHONE -> R.string.error_empty_recipient_phone
            TextDataModelName.ZIP_CODE -> R.string.error_empty_zip_code
            TextDataModelName.STREET -> R.string.error_empty_street
            TextDataModelName.HOME -> R.string.error_empty_home
            TextDataModelName.HOUSING -> R.string.error_empty_housing
            TextDataModelName.ENTRANCE -> R.string.error_empty_entrance
            TextDataModelName.ENTRANCE_CODE -> R.string.error_empty_entrance_code
            TextDataModelName.FLOOR -> R.string.error_empty_floor
            TextDataModelName.APARTMENT -> R.string.error_empty_apartment
            TextDataModelName.PERSONS -> R.string.error_empty_persons
            TextDataModelName.DISCOUNT -> R.string.error_empty_discount
            TextDataModelName.COMMENT -> R.string.error_empty_comment
            TextDataModelName.GREETING_CARD -> R.string.error_empty_greeting_card
            // Both pre-order names share one message, as do the two birthday names and the two
            // gender names below.
            TextDataModelName.PRE_ORDER_DELIVER_TO,
            TextDataModelName.PRE_ORDER_PREPARE_FOR -> R.string.error_empty_delivery_to
            TextDataModelName.PAYMENT_TYPE -> R.string.error_empty_payment_type
            TextDataModelName.CHANGE -> R.string.error_empty_change
            TextDataModelName.CLIENT_NAME -> R.string.auth_error_empty_name
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CLIENT_PHONE -> R.string.auth_error_phone
            TextDataModelName.CLIENT_GENDER,
            TextDataModelName.CANDIDATE_GENDER -> R.string.auth_error_empty_gender
            TextDataModelName.CANDIDATE_NAME -> R.string.new_candidate_error_name
            TextDataModelName.CANDIDATE_PHONE -> R.string.new_candidate_error_phone
            TextDataModelName.CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
            else -> name.hintResId
        }.let { StringResources.getString(it) }
    }

    /**
     * The View.AUTOFILL_HINT_* constants exist from API 26 (O), so older devices get null; a
     * callers' null means no hint is set.
     */
    fun getAutofillHint(field: FormField): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }

        // A declared EMAIL or PHONE type wins over the model name; any other type drops through
        // the empty branch to the name-based mapping below.
        field.textDataType()?.let { type ->
            when (type) {
                TextDataType.EMAIL -> return View.AUTOFILL_HINT_EMAIL_ADDRESS
                TextDataType.PHONE -> return View.AUTOFILL_HINT_PHONE
                else -> {
                }
            }
        }

        return when (field.modelName) {
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME -> View.AUTOFILL_HINT_NAME
            TextDataModelName.SENDER_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
            TextDataModelName.RECIPIENT_PHONE,
            TextDataModelName.SENDER_PHONE -> View.AUTOFILL_HINT_PHONE
            else -> null
        }
    }

    /**
     * Same priority as getAutofillHint: a field typed INTEGER gets TYPE_CLASS_NUMBER whatever its
     * name, and only untyped or other-typed fields reach the name table, where unlisted names get
     * plain text.
     */
    fun getInputType(field: FormField): Int {
        field.textDataType()?.let { type ->
            when (type) {
                TextDataType.EMAIL -> return EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                TextDataType.PHONE -> return EditorInfo.TYPE_CLASS_PHONE
                TextDataType.INTEGER -> return EditorInfo.TYPE_CLASS_NUMBER
                TextDataType.STRING -> return EditorInfo.TYPE_CLASS_TEXT
                else -> {
                }
            }
        }

        return when (field.modelName) {
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.RECIPIENT_PHONE,
            TextDataModelName.CLIENT_PHONE,
            TextDataModelName.CANDIDATE_PHONE -> EditorInfo.TYPE_CLASS_PHONE

            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CANDIDATE_EMAIL -> EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            // CLIENT_BIRTHDAY uses a numeric keyboard here, so a birthday entered as text would
            // need another input type.
            TextDataModelName.DEVELOPER_SETTINGS_POINT_ID,
            TextDataModelName.PERSONS,
            TextDataModelName.CHANGE,
            TextDataModelName.ZIP_CODE,
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.FLOOR,
            TextDataModelName.APARTMENT,
            TextDataModelName.ENTRANCE -> EditorInfo.TYPE_CLASS_NUMBER

            TextDataModelName.COMMENT,
            TextDataModelName.GREETING_CARD,
            TextDataModelName.CANDIDATE_MESSAGE -> {
                // Для многострочных полей флаги требуются
                EditorInfo.TYPE_CLASS_TEXT or
                EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES or
                EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
            }

            TextDataModelName.STREET,
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CANDIDATE_NAME,
            TextDataModelName.ADDRESS_LINE_1,
            TextDataModelName.ADDRESS_LINE_2 -> {
                // Sentence capitalisation makes the keyboard start each sentence with a capital
                // letter for names and addresses.
                EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
            }

            else -> EditorInfo.TYPE_CLASS_TEXT
        }
    }

    /**
     * Returns ic_mappin for any name not listed.
     */
    fun getIconResId(name: TextDataModelName): Int {
        return when (name) {
            TextDataModelName.COUNTRY              -> R.drawable.ic_country
            TextDataModelName.CITY                 -> R.drawable.ic_city
            TextDataModelName.CLIENT_NAME,
            TextDataModelName.ADDRESS_NAME,
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CANDIDATE_NAME       -> R.drawable.ic_name
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.PRE_ORDER_PREPARE_FOR,
            TextDataModelName.PRE_ORDER_DELIVER_TO,
            TextDataModelName.ORDER_TIME,
            TextDataModelName.CANDIDATE_BIRTHDAY         -> R.drawable.ic_calendar
            TextDataModelName.CLIENT_GENDER,
            TextDataModelName.CANDIDATE_GENDER     -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.CLIENT_PHONE,
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.RECIPIENT_PHONE,
            TextDataModelName.CANDIDATE_PHONE      -> R.drawable.ic_telephone
            TextDataModelName.CLIENT_REFERRAL_CODE -> R.drawable.ic_handshake
            TextDataModelName.GREETING_CARD        -> R.drawable.ic_postcard
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CANDIDATE_EMAIL      -> R.drawable.ic_email
            TextDataModelName.ENTRANCE_CODE        -> R.drawable.ic_code
            TextDataModelName.FLOOR                -> R.drawable.ic_floor
            TextDataModelName.APARTMENT            -> R.drawable.ic_apartment
            TextDataModelName.DISCOUNT             -> R.drawable.ic_credit_card
            TextDataModelName.PERSONS,
            TextDataModelName.VACANCY_COUNT        -> R.drawable.ic_person
            TextDataModelName.COMMENT,
            TextDataModelName.CANDIDATE_MESSAGE    -> R.drawable.ic_comment
            TextDataModelName.CHANGE               -> R.drawable.ic_change
            TextDataModelName.SELECT_ADDRESS,
            TextDataModelName.CLIENT_ADDRESSES     -> R.drawable.ic_house
            TextDataModelName.ADDRESS_DISTRICT,
            TextDataModelName.SELECT_LOCATION,
            TextDataModelName.PICKUP               -> R.drawable.ic_map
            TextDataModelName.PAYMENT_TYPE,
            TextDataModelName.ORDER_TOTAL          -> R.drawable.ic_wallet
            TextDataModelName.CONTACTLESS_SERVICE  -> R.drawable.ic_contactless_service
            TextDataModelName.ORDER_NUMBER         -> R.drawable.ic_number
            // The status icon is read from the current theme at call time, so it follows a theme
            // change on the next call.
            TextDataModelName.ORDER_STATUS         -> DrawableResources.getDrawableRes(SettingsPrefs.getTheme())
            TextDataModelName.ORDER_DISCOUNT,
            TextDataModelName.ORDER_DISCOUNT_PICKUP-> R.drawable.ic_discount
            TextDataModelName.ORDER_BONUSES_ACCRUAL,
            TextDataModelName.ORDER_BONUSES_WITHDRAW,
            TextDataModelName.CLIENT_BALANCE_BONUSES,
            TextDataModelName.VACANCY_SALARY       -> R.drawable.ic_bonuses
            TextDataModelName.CLIENT_USER_ID       -> R.drawable.ic_identification
            TextDataModelName.SETTINGS_THEME       -> R.drawable.ic_theme
            TextDataModelName.VACANCY_NAME         -> R.drawable.ic_vacancy_title
            TextDataModelName.VACANCY_DESCRIPTION  -> R.drawable.ic_vacancy_description
            TextDataModelName.VACANCY_CAUSE        -> R.drawable.ic_vacancy_cause
            TextDataModelName.VACANCY_REQUIREMENTS -> R.drawable.ic_vacancy_requirements
            TextDataModelName.VACANCY_DUTIES       -> R.drawable.ic_vacancy_duties
            TextDataModelName.VACANCY_CONDITIONS   -> R.drawable.ic_vacancy_conditions
            TextDataModelName.CANDIDATE_EDUCATION  -> R.drawable.ic_vacancy_education
            else                                   -> R.drawable.ic_mappin
        }
    }

    /**
     * Lists the same three names that get TYPE_TEXT_FLAG_MULTI_LINE in getInputType; the two lists
     * must be changed together.
     */
    fun isMultiline(name: TextDataModelName): Boolean {
        return when (name) {
            TextDataModelName.COMMENT,
            TextDataModelName.GREETING_CARD,
            TextDataModelName.CANDIDATE_MESSAGE -> true
            else -> false
        }
    }

    /**
     * Uppercasing with Locale.US keeps names like "city" mapping to CITY even under locales with
     * other casing rules; an unknown name makes valueOf throw and the method returns null.
     */
    fun parseModelName(data: TextData): TextDataModelName? {
        return try {
            TextDataModelName.valueOf(data.name.uppercase(Locale.US))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Validates one field. Returns the error text when there's something
     * wrong, or null when the field passes.
     */
    private fun validateField(field: FormField, fieldView: FieldView, phoneRegex: String?): String? {
        // Because && binds tighter than ||, a field is checked when it is required, or when it is
        // RECIPIENT_PHONE with non-empty text; all other fields pass with null.
        val requiredModel = field.requiredModel()
        // The run block's labelled returns yield the first failing check's message; despite its
        // name, hasError holds that String or null.
        val hasError = run {
            // an optional recipient phone is still validated once it has a value
            if (requiredModel || field.modelName == TextDataModelName.RECIPIENT_PHONE && fieldView.textValue.isNotEmpty()) {
                val value = fieldView.textValue
                when {
                    // check if value is empty
                    value.trim().isEmpty() -> return@run getEmptyErrorText(field.modelName)

                    // check if value is incorrect email
                    isInvalidEmail(field, value) -> return@run StringResources.getString(R.string.error_incorrect_email)

                    // check phone format
                    isInvalidValue(field.modelName, value, phoneRegex) -> return@run StringResources.getString(R.string.error_incorrect_phone)

                    else -> return@run null
                }
            }
            null
        }

        return hasError
    }

    /**
     * Only SENDER_EMAIL is matched against Patterns.EMAIL_ADDRESS; other email fields pass this
     * check whatever they contain.
     */
    private fun isInvalidEmail(field: FormField, value: String): Boolean {
        return field.modelName == TextDataModelName.SENDER_EMAIL && !Patterns.EMAIL_ADDRESS.matcher(value).matches()
    }

    /**
     * A null value is always invalid; otherwise only the three phone names are tested, and only
     * when phoneRegex is non-null and non-empty. matches() needs the whole value to match, e.g.
     * regex "\\+7\\d{10}" accepts "+77001234567" but rejects "8 700 123 45 67".
     */
    fun isInvalidValue(name: TextDataModelName, value: String?, phoneRegex: String?): Boolean {
        return value == null
                || (name == TextDataModelName.SENDER_PHONE || name == TextDataModelName.RECIPIENT_PHONE || name == TextDataModelName.CLIENT_PHONE)
                && phoneRegex != null
                && phoneRegex.isNotEmpty()
                && !Pattern.compile(phoneRegex).matcher(value).matches()
    }

    /**
     * Mutates and returns the passed user, or a new User when it is null; every field is written
     * by model name, empty text included.
     */
    fun fillUser(user: User?, map: Map<FormField, FieldView>): User {
        val u = user ?: User()
        for ((key, value) in map) {
            u.setData(key.modelName, value.textValue)
        }
        return u
    }

    /**
     * Stops at the first field that fails, in the map's iteration order, so only one message is
     * returned; an empty map or a fully passing one gives null.
     */
    fun validateAll(map: Map<FormField, FieldView>, phoneRegex: String?): String? {
        for ((key, value) in map) {
            val err = validateField(key, value, phoneRegex)
            if (err != null) return err
        }

        return null
    }

    /**
     * Fills every field from the user's data; an empty sender name or phone
     * falls back to the stored client.
     */
    fun applyClientDefaults(map: Map<FormField, FieldView>, user: User) {
        // Each field takes the user's stored value for its model name before the sender fallbacks
        // below are tried.
        for ((field, value) in map) {
            var data = user.getData(field.modelName)

            if (field.modelName == TextDataModelName.SENDER_NAME && data.isNullOrEmpty()) {
                // If there is no stored client the lookup yields null, so data stays null or
                // empty.
                data = UserPrefs.getClient()?.name
            }
            // The phone fallback applies only when the user's value is null or empty, like the
            // name fallback above.
            if (field.modelName == TextDataModelName.SENDER_PHONE) {
                if (data.isNullOrEmpty()) {
                    data = UserPrefs.getClient()?.phone
                }
            }

            // Every view in the map is overwritten, even when data ended up null or empty.
            value.setText(data)
        }
    }
}
