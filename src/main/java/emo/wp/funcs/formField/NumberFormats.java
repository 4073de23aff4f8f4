package emo.wp.funcs.formField;

import emo.resource.object.wpconstants.WpmodelObj;

/**
 * The number formats of a text form field, by the format index the field stores
 * (FormFieldHandler.getTextFormFormat): index i is WpmodelObj.NUMBER_SHOW_(i+1).
 */
public final class NumberFormats {

    public static final String[] PATTERNS = {WpmodelObj.NUMBER_SHOW_1, WpmodelObj.NUMBER_SHOW_2,
            WpmodelObj.NUMBER_SHOW_3, WpmodelObj.NUMBER_SHOW_4, WpmodelObj.NUMBER_SHOW_5,
            WpmodelObj.NUMBER_SHOW_6};

    private NumberFormats() {
    }
}
