/*
 * Login and input checks. Login state is decided from a cookie list stored in shared preferences
 * under "cookie": the user is logged in when an access_token cookie is present whose value is not
 * the two-character quoted empty string. isLoginStateInFile first refreshes that stored list from
 * CookiesManagerUtility and then runs the same check. The rest are regex checks for phone numbers,
 * email and passwords.
 */
package com.syrotro.io.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.io.IOModule;
import com.syrotro.io.file.CookiesManagerUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;

public class LoginUtil {

    public static boolean isLoginState() {
        return isLoginState(IOModule.getContext());
    }

    public static boolean isLoginState(Context context) {
        //判断cookie是否存在
        List<Cookie> cookieList = SharedPreferencesUtil.getInstance(context).getCookieListSP("cookie");
        if (null == cookieList) {
            return false;
        }
        for (Cookie cookie : cookieList) {
            // Only the cookie name and the value's length are logged, never the value itself.
            Loger.i("cookie name: " + cookie.name());
            Loger.i("cookie value length: " + cookie.value().length());
            //遍历cookie，若存在access_token，则校验为登录状态
            if ("access_token".equals(cookie.name())) {
                if (!"\"\"".equals(cookie.value())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测手机正则
     *
     * @return true 是， false 否
     */
    public static boolean isPhoneNumber(@Nullable String str) {
        // The length check rejects anything but 11 characters before the regex runs. The pattern
        // requires a three-character prefix from the listed set followed by eight digits, so
        // "13812345678" matches.
        if (str == null || TextUtils.isEmpty(str) || str.length() != 11) {
            return false;
        }
        String regExp = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19)[8-9]|(147|145))\\d{8}$";
        return Pattern.matches(regExp, str);
    }

    /**
     * 检测邮箱正则
     *
     * @return true 是， false 否
     */
    public static boolean isEmail(String str) {
        // The local part allows only letters, digits and CJK ideographs. The domain needs at least
        // one dot-separated suffix after the first label.
        String regExp = "^[A-Za-z0-9\\u4e00-\\u9fa5]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 密码是否是字符加数字,且长度为6-12位
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;
        boolean isLetter = false;
        // The loop only records whether at least one digit and one letter appear. The regex then
        // limits the string to 6 to 12 ASCII letters or digits, so "abc123" passes and "abcdef"
        // fails.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]{6,12}$";
        return isDigit && isLetter && str.matches(regex);
    }

    public static boolean isLoginStateInFile(Context context){
        ArrayList<Cookie> cookieList = CookiesManagerUtility.getCookies(context);
        // The cookies must be written to preferences before isLoginState runs, because that method
        // reads only the stored list.
        SharedPreferencesUtil.getInstance(context).putCookieListSP("cookie",cookieList);
        return isLoginState(context);
    }
}
