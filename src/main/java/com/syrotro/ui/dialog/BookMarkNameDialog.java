/*
 * A dialog that asks for a bookmark name, checks it against the names passed in, and hands the
 * accepted name to the InputNameCallBack. Its hint shows a suggested default name built from the
 * existing names. An input filter blocks symbol and surrogate characters, a text watcher shows a
 * duplicate warning while typing, and the confirm button checks again before calling back and
 * dismissing. show and dismiss are overridden to raise the soft keyboard on open and hide it on
 * close.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.office.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookMarkNameDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View bookMarkNameLayout;
    private EditText edit;
    private String[] originNames;
    private TextView sure;
    private TextView nameDescribe;
    private InputNameCallBack mCallBack;

    public BookMarkNameDialog(@NonNull Context context, String[] originNames, InputNameCallBack inputNameCallBack) {
        super(context, com.syrotro.upgrade.R.style.yozo_ui_password_dialog);
        mContext = context;
        mCallBack = inputNameCallBack;
        this.originNames = originNames;
        initView();
    }

    private void initView() {
        bookMarkNameLayout = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_book_mark_name_dialog, null);
        edit = bookMarkNameLayout.findViewById(R.id.bookmark_name_edit);
        edit.setHint(generateDefaultName());
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter     (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start ;i < end;i++){
                     int type = Character.getType(source.charAt(i));
                     if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL ){
                         Toast.makeText(mContext,R.string.yozo_ui_require_bookname_hint,Toast.LENGTH_SHORT).show();
                         return "";
                     }
                }
                return null;
            }
        };

        edit.setFilters(new InputFilter[]{inputFilter});

        sure = bookMarkNameLayout.findViewById(com.syrotro.upgrade.R.id.sure_btn);
        nameDescribe = bookMarkNameLayout.findViewById(R.id.name_describe);
        setContentView(bookMarkNameLayout);
        if (edit != null){
            edit.addTextChangedListener(nameWatcher);
        }
        if (sure != null) {
            sure.setOnClickListener(this);
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit text's window token is used here, so the keyboard is hidden before the dialog
        // window goes away.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * Scans the existing names of the form label_digits and appends one more than the largest
     * number found, or 1 if none match. Example: with label L, the names L_3 and L_1 raise
     * maxCount to 4 on the first and leave it there on the second, so the suggestion is L_4.
     */
    public String generateDefaultName(){
        StringBuffer sb = new StringBuffer();
        String bookmark = mContext.getResources().getString(R.string.yozo_ui_book_mark);
        sb.append(bookmark);
        sb.append("_");
        if (originNames == null){
            sb.append(1);
        }else {
            int maxCount = 1;
            for (String name : originNames){
                // 名字是 bookmark + "_" + count时
                if (name.contains("_")){
                    // Only the text up to the second underscore is read, so L_2_copy counts as
                    // number 2.
                    String[] nameArray = name.split("_");
                    if (nameArray.length >= 2 && bookmark.equals(nameArray[0]) && !nameArray[1].isEmpty() && isNumeric(nameArray[1])){
                        int currentCount = Integer.parseInt(nameArray[1]);
                        if (maxCount <= currentCount){
                            maxCount = currentCount + 1;
                        }
                    }
                }
            }
            sb.append(maxCount);
        }
        return sb.toString();
    }

    /**
     * Matches case-insensitively against the trimmed new name, while the existing names are
     * compared as given. Returns false when no list was supplied.
     */
    public boolean isNameAlreadyExits(String newName){
        if (originNames != null){
            int spot = 0;
            for (int index = 0;index < originNames.length;index++){
                if (originNames[index].equalsIgnoreCase(newName.trim())){
                    spot++;
                }
            }
            return spot == 0 ? false : true;
        }
        return false;
    }

    public boolean isNumeric(String str){
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrotro.upgrade.R.id.sure_btn) {
            String editStr = edit.getText().toString();
            // Text made only of spaces is rejected, while a truly empty field accepts the
            // suggested name from the hint.
            if (TextUtils.isEmpty(editStr.trim())){
                if (editStr.length() != 0){
                    ToastUtil.showShort(R.string.yozo_ui_pls_bookmark_name_not_empty);
                    return;
                }
                mCallBack.onClicked(edit.getHint().toString().trim()); // 点击时edit的text为空，所以使用hint中的默认书签名
                dismiss();
                return;
            }
            if (isNameAlreadyExits(editStr)){
                ToastUtil.showShort(R.string.yozo_ui_pls_bookmark_already_exist_pls_reenter);
                return;
            }
            // The name passed on is trimmed, matching the trimmed form used in the duplicate
            // check.
            mCallBack.onClicked(edit.getText().toString().trim());
            dismiss();
        }
    }

    @Override
    public void show() {
        // Clearing these flags lets the dialog window take input focus and show the soft keyboard,
        // which is then asked to stay visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    /**
     * Built as a field initializer, so it already exists when the constructor calls initView and
     * registers it.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isNameAlreadyExits(s.toString())) {
                nameDescribe.setText(R.string.yozo_ui_pls_bookmark_already_exist_pls_reenter);
                nameDescribe.setVisibility(View.VISIBLE);
            } else {
                nameDescribe.setText("");
                // INVISIBLE keeps the message's space reserved, so the layout does not shift as
                // the warning comes and goes.
                nameDescribe.setVisibility(View.INVISIBLE);
            }
        }
    };

    public interface InputNameCallBack {
        void onClicked(String name);
    }
}
