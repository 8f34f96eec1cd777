/*
 * Builds seven int lookup tables keyed by enum ordinal: two over TextDataType and five over
 * TextDataModelName. Each table gives the constants it lists consecutive case numbers starting at
 * 1, and leaves all other constants at 0, the default of a new int array. The same constant can
 * get a different number in each table, so a number means something only together with the table
 * it came from. One static initializer creates and fills every table when the class is first
 * initialized, and each array is exposed as a public static final field.
 */
package com.norneno.domain.offers;

import com.norneno.data.dto.TextDataType;
import com.norneno.data.dto.textdata.TextDataModelName;

/* Ordinal lookup tables used by switches over TextDataType and TextDataModelName. */
public final class TextDataSwitchMappings {

    /**
     * Each MODEL_NAME_ORDINALS field holds an array as long as TextDataModelName.values(), read
     * with a constant's ordinal() as the index.
     */
    public static final int[] MODEL_NAME_ORDINALS_1;
    public static final int[] MODEL_NAME_ORDINALS_2;
    public static final int[] MODEL_NAME_ORDINALS_3;
    public static final int[] MODEL_NAME_ORDINALS_4;
    public static final int[] MODEL_NAME_ORDINALS_5;
    /**
     * The TYPE_ORDINALS fields hold arrays as long as TextDataType.values() and are indexed the
     * same way.
     */
    public static final int[] TYPE_ORDINALS_1;
    public static final int[] TYPE_ORDINALS_2;

    static {
        // The tables can be built in any order, because each one depends only on its enum's
        // values() and ordinal(). This table numbers four types, so BOOLEAN, which the other
        // mappings class numbers, reads 0 here.
        TYPE_ORDINALS_1 = new int[TextDataType.values().length];
        TYPE_ORDINALS_1[TextDataType.EMAIL.ordinal()] = 1;
        TYPE_ORDINALS_1[TextDataType.PHONE.ordinal()] = 2;
        TYPE_ORDINALS_1[TextDataType.INTEGER.ordinal()] = 3;
        TYPE_ORDINALS_1[TextDataType.STRING.ordinal()] = 4;

        // Numbers 24 model names from 1 to 24; for example, CANDIDATE_EMAIL reads 1 and
        // CLIENT_BIRTHDAY reads 24. Names that appear only in later tables, such as COUNTRY or
        // CITY, read 0 here.
        MODEL_NAME_ORDINALS_1 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_1[TextDataModelName.CANDIDATE_EMAIL.ordinal()] = 1;
        MODEL_NAME_ORDINALS_1[TextDataModelName.SENDER_EMAIL.ordinal()] = 2;
        MODEL_NAME_ORDINALS_1[TextDataModelName.SENDER_NAME.ordinal()] = 3;
        MODEL_NAME_ORDINALS_1[TextDataModelName.RECIPIENT_NAME.ordinal()] = 4;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CANDIDATE_NAME.ordinal()] = 5;
        MODEL_NAME_ORDINALS_1[TextDataModelName.ADDRESS_LINE_1.ordinal()] = 6;
        MODEL_NAME_ORDINALS_1[TextDataModelName.ADDRESS_LINE_2.ordinal()] = 7;
        MODEL_NAME_ORDINALS_1[TextDataModelName.STREET.ordinal()] = 8;
        MODEL_NAME_ORDINALS_1[TextDataModelName.GREETING_CARD.ordinal()] = 9;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 10;
        MODEL_NAME_ORDINALS_1[TextDataModelName.COMMENT.ordinal()] = 11;
        MODEL_NAME_ORDINALS_1[TextDataModelName.DISCOUNT.ordinal()] = 12;
        MODEL_NAME_ORDINALS_1[TextDataModelName.SENDER_PHONE.ordinal()] = 13;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 14;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CLIENT_PHONE.ordinal()] = 15;
        MODEL_NAME_ORDINALS_1[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 16;
        MODEL_NAME_ORDINALS_1[TextDataModelName.ENTRANCE.ordinal()] = 17;
        MODEL_NAME_ORDINALS_1[TextDataModelName.FLOOR.ordinal()] = 18;
        MODEL_NAME_ORDINALS_1[TextDataModelName.APARTMENT.ordinal()] = 19;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CHANGE.ordinal()] = 20;
        MODEL_NAME_ORDINALS_1[TextDataModelName.PERSONS.ordinal()] = 21;
        MODEL_NAME_ORDINALS_1[TextDataModelName.ZIP_CODE.ordinal()] = 22;
        // DEVELOPER_SETTINGS_POINT_ID is numbered only in this table, with 23; it reads 0 in every
        // other table of this class.
        MODEL_NAME_ORDINALS_1[TextDataModelName.DEVELOPER_SETTINGS_POINT_ID.ordinal()] = 23;
        MODEL_NAME_ORDINALS_1[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 24;

        // Only EMAIL and PHONE get numbers here, as 1 and 2, so STRING, INTEGER and every other
        // TextDataType read 0 in this table.
        TYPE_ORDINALS_2 = new int[TextDataType.values().length];
        TYPE_ORDINALS_2[TextDataType.EMAIL.ordinal()] = 1;
        TYPE_ORDINALS_2[TextDataType.PHONE.ordinal()] = 2;

        // Numbers five sender and recipient names, with SENDER_PHONE at 4 and RECIPIENT_PHONE at
        // 5; CLIENT_PHONE is left out and reads 0.
        MODEL_NAME_ORDINALS_2 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_2[TextDataModelName.SENDER_NAME.ordinal()] = 1;
        MODEL_NAME_ORDINALS_2[TextDataModelName.RECIPIENT_NAME.ordinal()] = 2;
        MODEL_NAME_ORDINALS_2[TextDataModelName.SENDER_EMAIL.ordinal()] = 3;
        MODEL_NAME_ORDINALS_2[TextDataModelName.SENDER_PHONE.ordinal()] = 4;
        MODEL_NAME_ORDINALS_2[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 5;

        // Numbers three names: COMMENT as 1, GREETING_CARD as 2 and CANDIDATE_MESSAGE as 3. The
        // same three read 11, 9 and 10 in MODEL_NAME_ORDINALS_1, and 28, 14 and 65 in
        // MODEL_NAME_ORDINALS_4.
        MODEL_NAME_ORDINALS_3 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_3[TextDataModelName.COMMENT.ordinal()] = 1;
        MODEL_NAME_ORDINALS_3[TextDataModelName.GREETING_CARD.ordinal()] = 2;
        MODEL_NAME_ORDINALS_3[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 3;

        // The largest table numbers 65 model names from 1 to 65 in assignment order, and any name
        // left out reads 0. Each name is assigned once, so no later line overwrites an earlier
        // one. DEVELOPER_SETTINGS_POINT_ID, for example, is absent here and reads 0.
        MODEL_NAME_ORDINALS_4 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_4[TextDataModelName.COUNTRY.ordinal()] = 1;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CITY.ordinal()] = 2;
        MODEL_NAME_ORDINALS_4[TextDataModelName.DISTRICT.ordinal()] = 3;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_NAME.ordinal()] = 4;
        // CLIENT_BIRTHDAY reads 5 here, 24 in MODEL_NAME_ORDINALS_1 and 23 in
        // MODEL_NAME_ORDINALS_5, so a number taken from one table does not identify the same
        // constant in another.
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 5;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_GENDER.ordinal()] = 6;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_PHONE.ordinal()] = 7;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_REFERRAL_CODE.ordinal()] = 8;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ADDRESS_NAME.ordinal()] = 9;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SENDER_NAME.ordinal()] = 10;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SENDER_PHONE.ordinal()] = 11;
        MODEL_NAME_ORDINALS_4[TextDataModelName.RECIPIENT_NAME.ordinal()] = 12;
        MODEL_NAME_ORDINALS_4[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 13;
        MODEL_NAME_ORDINALS_4[TextDataModelName.GREETING_CARD.ordinal()] = 14;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SENDER_EMAIL.ordinal()] = 15;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ADDRESS_LINE_1.ordinal()] = 16;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ADDRESS_LINE_2.ordinal()] = 17;
        MODEL_NAME_ORDINALS_4[TextDataModelName.STREET.ordinal()] = 18;
        MODEL_NAME_ORDINALS_4[TextDataModelName.HOME.ordinal()] = 19;
        MODEL_NAME_ORDINALS_4[TextDataModelName.HOUSING.ordinal()] = 20;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ZIP_CODE.ordinal()] = 21;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ENTRANCE.ordinal()] = 22;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ENTRANCE_CODE.ordinal()] = 23;
        MODEL_NAME_ORDINALS_4[TextDataModelName.FLOOR.ordinal()] = 24;
        MODEL_NAME_ORDINALS_4[TextDataModelName.APARTMENT.ordinal()] = 25;
        MODEL_NAME_ORDINALS_4[TextDataModelName.DISCOUNT.ordinal()] = 26;
        MODEL_NAME_ORDINALS_4[TextDataModelName.PERSONS.ordinal()] = 27;
        MODEL_NAME_ORDINALS_4[TextDataModelName.COMMENT.ordinal()] = 28;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CHANGE.ordinal()] = 29;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SELECT_ADDRESS.ordinal()] = 30;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ADDRESS_DISTRICT.ordinal()] = 31;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SELECT_LOCATION.ordinal()] = 32;
        MODEL_NAME_ORDINALS_4[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 33;
        MODEL_NAME_ORDINALS_4[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 34;
        MODEL_NAME_ORDINALS_4[TextDataModelName.PAYMENT_TYPE.ordinal()] = 35;
        MODEL_NAME_ORDINALS_4[TextDataModelName.PICKUP.ordinal()] = 36;
        // CONTACTLESS_SERVICE is numbered only in this table, as 37; every other table in this
        // class leaves it at 0.
        MODEL_NAME_ORDINALS_4[TextDataModelName.CONTACTLESS_SERVICE.ordinal()] = 37;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_NUMBER.ordinal()] = 38;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_TIME.ordinal()] = 39;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_STATUS.ordinal()] = 40;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_DISTRICT.ordinal()] = 41;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_DISCOUNT.ordinal()] = 42;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_DISCOUNT_PICKUP.ordinal()] = 43;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_TOTAL.ordinal()] = 44;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_BONUSES_ACCRUAL.ordinal()] = 45;
        MODEL_NAME_ORDINALS_4[TextDataModelName.ORDER_BONUSES_WITHDRAW.ordinal()] = 46;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_USER_ID.ordinal()] = 47;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_ADDRESSES.ordinal()] = 48;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CLIENT_BALANCE_BONUSES.ordinal()] = 49;
        MODEL_NAME_ORDINALS_4[TextDataModelName.SETTINGS_THEME.ordinal()] = 50;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_NAME.ordinal()] = 51;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_DESCRIPTION.ordinal()] = 52;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_CAUSE.ordinal()] = 53;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_COUNT.ordinal()] = 54;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_REQUIREMENTS.ordinal()] = 55;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_DUTIES.ordinal()] = 56;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_CONDITIONS.ordinal()] = 57;
        MODEL_NAME_ORDINALS_4[TextDataModelName.VACANCY_SALARY.ordinal()] = 58;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_NAME.ordinal()] = 59;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 60;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_BIRTHDAY.ordinal()] = 61;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_GENDER.ordinal()] = 62;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_EDUCATION.ordinal()] = 63;
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_EMAIL.ordinal()] = 64;
        // CANDIDATE_MESSAGE closes the table at 65. That number equals the entry count, because
        // numbering starts at 1 and has no gaps.
        MODEL_NAME_ORDINALS_4[TextDataModelName.CANDIDATE_MESSAGE.ordinal()] = 65;

        // Numbers 30 names from 1 to 30. Unlike MODEL_NAME_ORDINALS_4, it numbers no ORDER_,
        // VACANCY_ or SETTINGS_ names, and it leaves out ADDRESS_LINE_1, CANDIDATE_EMAIL and
        // CANDIDATE_MESSAGE, which therefore read 0. Shared names take other values here:
        // SENDER_PHONE reads 2 here against 11 there.
        MODEL_NAME_ORDINALS_5 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_5[TextDataModelName.SENDER_NAME.ordinal()] = 1;
        MODEL_NAME_ORDINALS_5[TextDataModelName.SENDER_PHONE.ordinal()] = 2;
        MODEL_NAME_ORDINALS_5[TextDataModelName.SENDER_EMAIL.ordinal()] = 3;
        MODEL_NAME_ORDINALS_5[TextDataModelName.RECIPIENT_NAME.ordinal()] = 4;
        MODEL_NAME_ORDINALS_5[TextDataModelName.RECIPIENT_PHONE.ordinal()] = 5;
        MODEL_NAME_ORDINALS_5[TextDataModelName.ZIP_CODE.ordinal()] = 6;
        MODEL_NAME_ORDINALS_5[TextDataModelName.STREET.ordinal()] = 7;
        MODEL_NAME_ORDINALS_5[TextDataModelName.HOME.ordinal()] = 8;
        MODEL_NAME_ORDINALS_5[TextDataModelName.HOUSING.ordinal()] = 9;
        MODEL_NAME_ORDINALS_5[TextDataModelName.ENTRANCE.ordinal()] = 10;
        MODEL_NAME_ORDINALS_5[TextDataModelName.ENTRANCE_CODE.ordinal()] = 11;
        MODEL_NAME_ORDINALS_5[TextDataModelName.FLOOR.ordinal()] = 12;
        MODEL_NAME_ORDINALS_5[TextDataModelName.APARTMENT.ordinal()] = 13;
        MODEL_NAME_ORDINALS_5[TextDataModelName.PERSONS.ordinal()] = 14;
        MODEL_NAME_ORDINALS_5[TextDataModelName.DISCOUNT.ordinal()] = 15;
        MODEL_NAME_ORDINALS_5[TextDataModelName.COMMENT.ordinal()] = 16;
        MODEL_NAME_ORDINALS_5[TextDataModelName.GREETING_CARD.ordinal()] = 17;
        MODEL_NAME_ORDINALS_5[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 18;
        MODEL_NAME_ORDINALS_5[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 19;
        MODEL_NAME_ORDINALS_5[TextDataModelName.PAYMENT_TYPE.ordinal()] = 20;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CHANGE.ordinal()] = 21;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CLIENT_NAME.ordinal()] = 22;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CLIENT_BIRTHDAY.ordinal()] = 23;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CLIENT_PHONE.ordinal()] = 24;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CLIENT_GENDER.ordinal()] = 25;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CANDIDATE_NAME.ordinal()] = 26;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CANDIDATE_PHONE.ordinal()] = 27;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CANDIDATE_BIRTHDAY.ordinal()] = 28;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CANDIDATE_GENDER.ordinal()] = 29;
        MODEL_NAME_ORDINALS_5[TextDataModelName.CANDIDATE_EDUCATION.ordinal()] = 30;
    }
}
