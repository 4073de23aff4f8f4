package com.syrotro;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckboxText;
import com.syrotro.vivo.office.R;
import emo.commonkit.number.TextUtil;
import emo.resource.object.format.CellsConstantsObj;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.StringTokenizer;

public class ViewControllerSS extends ViewControllerBase {

    private class SsEditNumberFormatCurrencyOption extends OptionAbstract implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
        private boolean listenerOn = true;
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_currency, null);
        private RadioButton formatStyleView1 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style1);
        private RadioButton formatStyleView2 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style2);
        private RadioButton formatStyleView3 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style3);
        private RadioButton formatStyleView4 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style4);
        private RadioButton formatStyleView5 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style5);
        private RadioGroup formatStyleGroupView = (RadioGroup)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style_group);
        private OptionGroupButton currencySymbolButton;
        private String   symbol;

        SsEditNumberFormatCurrencyOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format_currency));

            formatStyleGroupView.setOnCheckedChangeListener(this);

            currencySymbolButton = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_currency_symbol);
            currencySymbolButton.setOnClickListener(this);

            //设置点击效果
            TouchFeedback.setListBackground(activity,formatStyleView1);
            TouchFeedback.setListBackground(activity,formatStyleView2);
            TouchFeedback.setListBackground(activity,formatStyleView3);
            TouchFeedback.setListBackground(activity,formatStyleView4);
            TouchFeedback.setListBackground(activity,formatStyleView5);
            TouchFeedback.setListBackground(activity,currencySymbolButton);
        }


        /**
         * Builds the five preview labels for a currency format, ordered for buttons 1..5, so index
         * i shows style value 4 - i. The preview number is always 12345.21 in the device's
         * separators, and this call also updates the symbol field.
         */
        private String[] buildNumberStyleText(int currency, boolean useSeparator) {
            // Produces "12345" + decimal separator + "21". The loop appends the digits 2 and then
            // 1.
            StringBuffer buffer =  new StringBuffer("12345");
            String separater = TextUtil.getDecimalSeparator();
            buffer.append(separater);
            for (int i = 2; i > 0 ; i--) {
                buffer.append(Integer.toString(i%10));
            }

            if (useSeparator) {
                separater = TextUtil.getGroupingSeparator();
                // Index 2 falls after the "12", giving "12,345.21" when the grouping separator is
                // ',' and the decimal separator is '.'.
                buffer.insert(2, separater);
            }

            String symbol;
            // Currency 0 has no symbol, so every label in that case is the bare number.
            if (0 != currency) {
                // Only the first space-delimited token of the currency entry is used as the
                // symbol.
                symbol = (new StringTokenizer(CellsConstantsObj.stringCurrency[currency], " ")).nextToken();
                // "R$" gets a trailing space, so it stays apart from the digits even in the
                // layouts that join symbol and number directly.
                if (symbol.equals("R$")) {
                    symbol = "R$ ";
                }
            } else {
                symbol = "";
            }
            // setViewState reads this for the symbol button, so it must be set before the button
            // text is.
            this.symbol = symbol;

            byte currencyType;
            byte[] types = CellsConstantsObj.type;
            // Currencies beyond the type table fall back to layout 4, which puts the symbol and a
            // space before the number.
            if (currency < types.length) {
                currencyType = types[currency];
            } else {
                currencyType = 4;
            }

            String pureNum = buffer.toString();
            String[] styleText = new String[5];
            // In each layout, entries 0 and 1 hold the negative form and entry 2 the plain form.
            // Entries 3 and 4 hold the parenthesized form, except in layout 5, where they take a
            // leading minus.
            switch (currencyType) {
                case 4:
                    styleText[0] = new StringBuilder().append(symbol).append(" ").append("-").append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 0:
                case 1:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 2:
                case 7:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append(" ").append(pureNum).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 3:
                    styleText[0] = new StringBuilder().append("-").append(pureNum).append(" ").append(symbol).toString();
                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();
                    styleText[4] = styleText[3];
                    break;
                case 5:
                    styleText[0] = new StringBuilder().append("-").append(symbol).append("-").append(pureNum).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("-").append(symbol).append(pureNum).toString();

                    styleText[4] = styleText[3];
                    break;
                case 6:
                    styleText[0] = new StringBuilder().append(pureNum).append(" ").append(symbol).append("-").toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 10:
                    styleText[0] = new StringBuilder().append(pureNum).append("- ").append(symbol).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(" ").append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 9:
                    styleText[0] = new StringBuilder().append(symbol).append(" ").append(pureNum).append("-").toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(" ").append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 8:
                    styleText[0] = new StringBuilder().append("-").append(pureNum).append(symbol).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(pureNum).append(symbol).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
                case 11:
                    styleText[0] = new StringBuilder().append(symbol).append("-").append(pureNum).toString();

                    styleText[1] = styleText[0];
                    styleText[2] = new StringBuilder().append(symbol).append(pureNum).toString();
                    styleText[3] = new StringBuilder().append("(").append(styleText[2]).append(")").toString();

                    styleText[4] = styleText[3];
                    break;
            }

            // The order is reversed so that button 1 gets entry 4 and button 5 gets entry 0. This
            // matches the 4..0 style values used in onCheckedChanged and setViewState.
            return new String[] {styleText[4], styleText[3], styleText[2], styleText[1], styleText[0]};
        }

        private void setNumberStyleText(int currency, boolean useSeparator) {
            String[] styleText = buildNumberStyleText(currency, useSeparator);
            formatStyleView1.setText(styleText[0]);
            formatStyleView2.setText(styleText[1]);
            formatStyleView3.setText(styleText[2]);
            formatStyleView4.setText(styleText[3]);
            formatStyleView5.setText(styleText[4]);
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The guard stops the programmatic check() in setViewState from being sent back as a
            // user choice.
            if (! listenerOn) {
                return ;
            } else {
                int styleValue = 0;
                // Button 1..5 maps to style value 4..0, the inverse of the switch in setViewState.
                // Any other id, including -1 when the selection is cleared, maps to 0.
                if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style1) {
                    styleValue = 4;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style2) {
                    styleValue = 3;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style3) {
                    styleValue = 2;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style4) {
                    styleValue = 1;
                } else {
                    styleValue = 0;
                }

                ViewControllerSS.this.performAction(210, styleValue);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the currency symbol page, passing this button's id as its data.
            if (v.getId() == R.id.yozo_ui_ss_option_id_number_format_currency_symbol) {
                ViewControllerSS.this.showOption(R.id.yozo_ui_ss_option_id_number_format_currency_symbol, Integer.valueOf(R.id.yozo_ui_ss_option_id_number_format_currency_symbol));
            }
        }


        @Override
        void setViewState(Object data) {
            boolean isDecimal;
            int currencFormat;
            int currencyType;

            // When an action value is absent, the defaults are no grouping separator, format 1
            // (button 4) and currency 0 (no symbol).
            if (ViewControllerSS.this.getActionValue(315) != null) {
                isDecimal = (Boolean) ViewControllerSS.this.getActionValue(315);
            } else {
                isDecimal = false;
            }

            if (ViewControllerSS.this.getActionValue(316) != null) {
                currencFormat = (Integer)ViewControllerSS.this.getActionValue(316);
            } else {
                currencFormat = 1;
            }

            if (ViewControllerSS.this.getActionValue(317) != null) {
                currencyType = (Integer)ViewControllerSS.this.getActionValue(317);
            } else {
                currencyType = 0;
            }

            // Listeners are muted for the rest of the refresh, so rebuilding labels and checking a
            // button sends no action.
            listenerOn = false;

            // This must run before the button text below, because it sets symbol.
            setNumberStyleText(currencyType, isDecimal);

            currencySymbolButton.setText(activity.getResources().getString(R.string.yozo_ui_ss_option_text_number_format_currency_symbol), symbol);

            // A format outside 0..4 leaves -1, and check(-1) clears the selection instead of
            // picking a button.
            int itemId = -1;
            switch (currencFormat) {
                case 0:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style5;
                    break;
                case 1:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style4;
                    break;
                case 2:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style3;
                    break;
                case 3:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style2;
                    break;
                case 4:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style1;
                    break;
            }
            formatStyleGroupView.check(itemId);

            // Listeners are re-enabled only after check(), since the check fires onCheckedChanged
            // synchronously.
            listenerOn = true;
        }
    }

    private class SsEditNumberFormatNumericalValueOption extends OptionAbstract
            implements RadioGroup.OnCheckedChangeListener,
            OptionGroupCheckboxText.OnCheckedChangeListener {

        private boolean listenerOn = true;

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format_numerica_value, null);

        private OptionGroupCheckboxText thousandsSeparatorView = (OptionGroupCheckboxText) detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_thousands_separator);
        private RadioButton formatStyleView1 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style1);
        private RadioButton formatStyleView2 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style2);
        private RadioButton formatStyleView3 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style3);
        private RadioButton formatStyleView4 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style4);
        private RadioButton formatStyleView5 = (RadioButton)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style5);

        private RadioGroup formatStyleGroupView = (RadioGroup)detailView.findViewById(R.id.yozo_ui_ss_option_id_number_format_style_group);

        SsEditNumberFormatNumericalValueOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format_numerical_value));

            formatStyleGroupView.setOnCheckedChangeListener(this);
            thousandsSeparatorView.setOnCheckedChangeListener(this);

            //设置点击效果
            TouchFeedback.setListBackground(activity, formatStyleView1);
            TouchFeedback.setListBackground(activity, formatStyleView2);
            TouchFeedback.setListBackground(activity, formatStyleView3);
            TouchFeedback.setListBackground(activity, formatStyleView4);
            TouchFeedback.setListBackground(activity, formatStyleView5);
        }

        /**
         * Builds the five numeric preview labels for buttons 1..5. Buttons 1-2 are parenthesized,
         * button 3 is plain and buttons 4-5 have a leading minus, matching style values 4..0.
         */
        private String[] buildNumberStyleText(boolean useSeparator) {
            String integerPart;
            if (useSeparator) {
                integerPart = "###,###";
            } else {
                integerPart = "#";
            }

            // The fraction is always two zeros, so the pattern is "###,###.00" or "#.00".
            char[] fractionPart =  new char[2];
            Arrays.fill(fractionPart, '0');
            String format = integerPart + "." + String.valueOf(fractionPart);

            // '(' and ')' are literal prefix and suffix characters, so 12345.21 formats as
            // "(12,345.21)", or "(12345.21)" without grouping.
            DecimalFormat df2 = new DecimalFormat("(" + format + ")");
            DecimalFormat df1 = new DecimalFormat(format);
            // A '-' in the prefix is written as the locale's minus sign, so a positive value still
            // shows as "-12,345.21".
            DecimalFormat df3 = new DecimalFormat("-" + format);

            // The grouping and decimal symbols come from the default locale, as in the currency
            // previews.
            String style5 = df3.format(12345.21);
            String style4 = df3.format(12345.21);
            String style3 = df1.format(12345.21);
            String style2 = df2.format(12345.21);
            String style1 = df2.format(12345.21);
            return new String[] {style1, style2, style3, style4, style5};
        }

        private void setNumberStyleText(boolean useSeparator) {
            String[] styleText = buildNumberStyleText(useSeparator);
            formatStyleView1.setText(styleText[0]);
            formatStyleView2.setText(styleText[1]);
            formatStyleView3.setText(styleText[2]);
            formatStyleView4.setText(styleText[3]);
            formatStyleView5.setText(styleText[4]);
        }


        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (! listenerOn) {
                return ;
            } else {
                int styleValue = 0;
                if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style1) {
                    styleValue = 4;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style2) {
                    styleValue = 3;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style3) {
                    styleValue = 2;
                } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_style4) {
                    styleValue = 1;
                } else {
                    styleValue = 0;
                }

                // Action 199 is sent with value 2 before the style value on every user selection.
                ViewControllerSS.this.performAction(199, 2);
                ViewControllerSS.this.performAction(201, styleValue);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckboxText checkbox, boolean b) {
            if (! listenerOn) {
                return ;
            }
            // The labels are rebuilt first, so the previews show the new grouping state before
            // action 200 is sent with it.
            setNumberStyleText(b);
            ViewControllerSS.this.performAction(200, b);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object data) {
            boolean isDecimal;
            int numberFormat;

            // The value of action 315 drives the thousands separator checkbox and the previews. It
            // defaults to false, and the format defaults to 1 (button 4).
            if (ViewControllerSS.this.getActionValue(315) != null) {
                isDecimal = (Boolean) ViewControllerSS.this.getActionValue(315);
            } else {
                isDecimal = false;
            }

            if (ViewControllerSS.this.getActionValue(316) != null) {
                numberFormat = (Integer)ViewControllerSS.this.getActionValue(316);
            } else {
                numberFormat = 1;
            }

            // Muting here also covers the checkbox. If setChecked notifies its listener, no action
            // 200 is sent and no labels are rebuilt mid-refresh.
            listenerOn = false;

            thousandsSeparatorView.setChecked(isDecimal);

            int itemId = -1;
            switch (numberFormat) {
                case 0:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style5;
                    break;
                case 1:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style4;
                    break;
                case 2:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style3;
                    break;
                case 3:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style2;
                    break;
                case 4:
                    itemId = R.id.yozo_ui_ss_option_id_number_format_style1;
                    break;
            }
            // As in the currency page, a format outside 0..4 clears the selection.
            formatStyleGroupView.check(itemId);

            listenerOn = true;

            // The labels are rebuilt explicitly, because the muted checkbox listener did not do
            // it.
            setNumberStyleText(isDecimal);
        }
    }
}
