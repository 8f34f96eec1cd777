/*
 * Builds four int lookup tables, each indexed by the ordinal of a TextDataType or
 * TextDataModelName constant. A listed constant maps to a small positive case number, and every
 * other constant keeps the default 0 of a new int array. The static initializer fills the tables
 * once, when the class is first initialized, and code reads them through public static fields.
 */
package com.norneno.domain.offers;

import com.norneno.data.dto.TextDataType;
import com.norneno.data.dto.textdata.TextDataModelName;

/* Ordinal lookup tables used by switches over TextDataType and TextDataModelName. */
public final class TextDataInputSwitchMappings {

    public static final int[] MODEL_NAME_ORDINALS_1;
    public static final int[] MODEL_NAME_ORDINALS_2;
    public static final int[] MODEL_NAME_ORDINALS_3;
    public static final int[] TYPE_ORDINALS;

    static {
        // Sizing the array by values().length keeps every ordinal in range; a constant added to
        // the enum later gets a slot that reads 0.
        MODEL_NAME_ORDINALS_1 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_1[TextDataModelName.SELECT_LOCATION.ordinal()] = 1;

        MODEL_NAME_ORDINALS_2 = new int[TextDataModelName.values().length];
        MODEL_NAME_ORDINALS_2[TextDataModelName.SELECT_LOCATION.ordinal()] = 1;

        MODEL_NAME_ORDINALS_3 = new int[TextDataModelName.values().length];
        // Numbers run from 1 to 8 in assignment order, so the slot at PICKUP.ordinal() reads 5
        // here.
        MODEL_NAME_ORDINALS_3[TextDataModelName.PRE_ORDER_DELIVER_TO.ordinal()] = 1;
        MODEL_NAME_ORDINALS_3[TextDataModelName.PRE_ORDER_PREPARE_FOR.ordinal()] = 2;
        MODEL_NAME_ORDINALS_3[TextDataModelName.SELECT_ADDRESS.ordinal()] = 3;
        MODEL_NAME_ORDINALS_3[TextDataModelName.SELECT_LOCATION.ordinal()] = 4;
        MODEL_NAME_ORDINALS_3[TextDataModelName.PICKUP.ordinal()] = 5;
        MODEL_NAME_ORDINALS_3[TextDataModelName.ADDRESS_TYPE.ordinal()] = 6;
        MODEL_NAME_ORDINALS_3[TextDataModelName.ADDRESS_DISTRICT.ordinal()] = 7;
        MODEL_NAME_ORDINALS_3[TextDataModelName.PAYMENT_TYPE.ordinal()] = 8;

        TYPE_ORDINALS = new int[TextDataType.values().length];

        TYPE_ORDINALS[TextDataType.STRING.ordinal()] = 1;
        TYPE_ORDINALS[TextDataType.INTEGER.ordinal()] = 2;
        TYPE_ORDINALS[TextDataType.PHONE.ordinal()] = 3;
        TYPE_ORDINALS[TextDataType.EMAIL.ordinal()] = 4;
        TYPE_ORDINALS[TextDataType.BOOLEAN.ordinal()] = 5;
    }
}
