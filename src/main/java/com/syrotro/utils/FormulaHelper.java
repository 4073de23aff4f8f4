/*
 * Supplies spreadsheet function names by category, help text for each function, and a saved list
 * of recently used functions. Names and categories come from the Chinese raw function resource,
 * parsed once with GetResource in the constructor. Help text comes either from string resources or
 * from a raw resource chosen by the app's language marker. The recent list lives in a small text
 * file in the app files directory and is created from defaults on first read.
 */
package com.syrotro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import com.syrotro.GetResource;
import com.syrotro.office.home.ui.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公式Helper
 */
public class FormulaHelper {

    /**
     * Category codes for getFunctions; only the codes in MAP_FUNCTION_TYPE, plus TYPE_RECENT and
     * TYPE_ALL, return a list.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_AUTOSUM = 1;
    public static final int TYPE_RECENT = 2;
    public static final int TYPE_TRIGONOMETRIC = 3;
    public static final int TYPE_FINANCE = 4;
    public static final int TYPE_LOGIC = 5;
    public static final int TYPE_TEXT = 6;
    public static final int TYPE_TIME = 7;
    public static final int TYPE_SEARCH = 8;
    public static final int TYPE_STATISTICS = 9;
    public static final int TYPE_PROJECT = 10;
    public static final int TYPE_DATABASE = 11;
    public static final int TYPE_INFORMATION = 12;


    /**
     * Maps each category code to its key in the function resource; TYPE_ALL, TYPE_AUTOSUM and
     * TYPE_RECENT have no entry and are handled separately in getFunctions.
     */
    private static final Map<Integer, String> MAP_FUNCTION_TYPE = new HashMap<Integer, String>() {
        {
            put(TYPE_TRIGONOMETRIC, "数学与三角函数_Type");
            put(TYPE_FINANCE, "财务_Type");
            put(TYPE_LOGIC, "逻辑_Type");
            put(TYPE_TEXT, "文本_Type");
            put(TYPE_TIME, "日期与时间_Type");
            put(TYPE_SEARCH, "查找_Type");
            put(TYPE_STATISTICS, "统计_Type");
            put(TYPE_PROJECT, "工程_Type");
            put(TYPE_DATABASE, "数据库_Type");
            put(TYPE_INFORMATION, "信息_Type");
        }
    };
    public static final String FUNCTION_SUM = "SUM";
    public static final String FUNCTION_COUNT = "COUNT";
    public static final String FUNCTION_AVERAGE = "AVERAGE";
    public static final String FUNCTION_MAX = "MAX";
    public static final String FUNCTION_MIN = "MIN";
    private static final int MAX_RECENT_COUNT = 10;

    private Context mContext;
    private GetResource mFunctionResource;
    /**
     * Used when the recent file is missing or unreadable. It holds 11 names, one more than
     * MAX_RECENT_COUNT, so the cap first applies at the first addRecentFunction call.
     */
    private final String[] DEFAULT_RECENT = new String[]{
            FUNCTION_SUM, FUNCTION_COUNT,
            "IF", FUNCTION_AVERAGE,
            "CHAR", FUNCTION_MAX,
            FUNCTION_MIN, "DATE",
            "DB", "TIME",
            "RANGE",
    };

    public FormulaHelper(Context context) {
        mContext = context;
        String str = mContext.getResources().getText(R.raw.function_ch).toString();
        // The text must contain a '.'; everything from its last '.' onward is dropped before
        // parsing, and without one, substring throws.
        mFunctionResource = new GetResource(str.substring(0, str.lastIndexOf(".")));
    }

    /**
     * 获得最近使用过的函数
     *
     * @return 最近使用过的函数
     */
    private String[] getRecentFunction() {
        // Reads one function name per non-empty line, most recent first. A missing file is first
        // written from DEFAULT_RECENT, and a read error returns the DEFAULT_RECENT array itself.
        File functions = new File(mContext.getFilesDir(), "functions");
        if (!functions.exists()) {
            setRecentFunction(DEFAULT_RECENT);
        }
        BufferedReader reader = null;
        String[] recentFunction;
        try {
            List<String> recent = new ArrayList<>();
            reader = new BufferedReader(new FileReader(functions));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    recent.add(line);
                }
            }

            recentFunction = new String[recent.size()];
            recent.toArray(recentFunction);
        } catch (IOException e) {
            recentFunction = DEFAULT_RECENT;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return recentFunction;
    }

    /**
     * 设置最近使用的函数列表
     *
     * @param recent 最近使用过的函数列表
     */
    private void setRecentFunction(String[] recent) {
        // Overwrites the file with the names joined by newlines, with no trailing newline; a write
        // error is only printed.
        File functions = new File(mContext.getFilesDir(), "functions");
        functions.getParentFile().mkdirs();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(functions));
            for (int i = 0; i < recent.length; i++) {
                if (i > 0) {
                    writer.append('\n');
                }
                writer.write(recent[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把函数添加到最近使用的函数列表中
     *
     * @param function 要添加的函数名
     */
    public void addRecentFunction(String function) {
        // Moves an existing entry to the front instead of duplicating it, then keeps the first 10.
        // For example, adding IF to the 11 defaults removes it from index 2 and puts it first, and
        // the 11th entry, RANGE, is cut.
        String[] recent = getRecentFunction();
        List<String> recentList;
        recentList = new ArrayList<>(Arrays.asList(recent));
        int index = recentList.indexOf(function);
        if (index >= 0) {
            recentList.remove(index);
        }
        recentList.add(0, function);
        List<String> subList;
        if (recentList.size() > MAX_RECENT_COUNT) {
            subList = recentList.subList(0, MAX_RECENT_COUNT);
        } else {
            subList = recentList;
        }
        recent = new String[subList.size()];
        subList.toArray(recent);
        setRecentFunction(recent);
    }

    /**
     * 从语言资源文件获取所有函数
     *
     * @return 所有函数(升序)
     */
    public String[] getAllFunctions() {
        // Each name listed under FunctionType is a category whose functions are stored under that
        // name plus _Type. Categories without an entry are skipped, and a function found in
        // several categories appears once per category.
        String[] functionTypes = mFunctionResource.getStringOne("FunctionType");
        List<String> allFunctions = new ArrayList<>();
        for (String functionType : functionTypes) {
            String[] functions = mFunctionResource.getStringOne(functionType + "_Type");
            if (functions != null) {
                allFunctions.addAll(Arrays.asList(functions));
            }
        }
        // Uses natural String order, so the sort is case-sensitive.
        Collections.sort(allFunctions);
        String[] array = new String[allFunctions.size()];
        allFunctions.toArray(array);
        return array;
    }

    public CharSequence getFunctionInfo(String function) {
        // For ZH, the help is an HTML string resource named after the function, or empty if none
        // exists; other markers read a raw resource, which is parsed again on every call.
        if ("ZH".equals(mContext.getResources().getString(R.string.a0000_version))) {
            int resId = mContext.getResources().getIdentifier(function, "string", mContext.getPackageName());
            CharSequence sss;
            if (resId > 0) {
                sss = Html.fromHtml(mContext.getResources().getString(resId));
            } else {
                sss = "";
            }
            return sss;
        } else {
            int comments;
            // JA and TCH each pick their own file; any other marker falls back to English.
            if ("JA".equals(mContext.getResources().getString(R.string.a0000_version))) {
                comments = R.raw.function_ja;
            } else if ("TCH".equals(mContext.getResources().getString(R.string.a0000_version))) {
                comments = R.raw.function_tch;
            } else {
                comments = R.raw.function_en;
            }
            String str = mContext.getResources().getText(comments).toString();
            GetResource getResource = new GetResource(str.substring(0, str.lastIndexOf(".")));
            {
                // Entries under the function plus _Comment are joined by a blank line, so entries
                // a and b give a, two newlines, then b; a missing key gives an empty string.
                String[] info = getResource.getStringOne(function + "_Comment");
                if (info == null) {
                    return "";
                }
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < info.length; i++) {
                    result.append(info[i]);
                    if (i < info.length - 1) {
                        result.append("\n\n");
                    }
                }
                return result;
            }
        }
    }


    /**
     * 根据函数类型获取函数列表
     *
     * @param type 函数类型
     * @return 函数列表，未知类型返回null
     */
    public String[] getFunctions(int type) {
        String[] functionsType = null;
        // Mapped categories are checked first; TYPE_AUTOSUM and any unknown code fall through to
        // null.
        if (MAP_FUNCTION_TYPE.get(type) != null) {
            functionsType = mFunctionResource.getStringOne(MAP_FUNCTION_TYPE.get(type));
        } else if (type == TYPE_RECENT) {
            // 最近使用
            functionsType = getRecentFunction();
        } else if (type == TYPE_ALL) {
            functionsType = getAllFunctions();
        }
        return functionsType;
    }


}
