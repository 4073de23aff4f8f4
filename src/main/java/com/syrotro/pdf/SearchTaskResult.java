/*
 * Holds text-search results as static state shared across the app. This state is a page-ordered
 * map from page number to the match rectangles on that page, a running match total, a cursor
 * index, and parallel lists of current rectangles and their page numbers. Each match is one list
 * of rectangles, since a match can span several boxes. clean empties and nulls everything, while
 * set and setCurrent create the containers lazily.
 */
package com.syrotro.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchTaskResult {

    public final String txt;
    public final int pageNumber;
    public List<List<RectF>> searchBoxesList;

    public static int resultTotal = 0; // 总结果数
    public static int currentResultIndex = 0;// 当前搜索结果行
    static Map<Integer, SearchTaskResult> results = null;// 搜索结果
    static List<List<RectF>> currentResult = null;// 当前搜索结果
    public static ArrayList<Integer> currentResultPageIndex = null;//当前搜索的页码

    SearchTaskResult(final String txt, final int pageNumber, List<List<RectF>> list) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxesList = list;
    }
    //清除搜索结果
    public static void clean() {
        if (results != null) {
            for (Integer page : results.keySet()) {
                SearchTaskResult taskResult = results.get(page);
                if (taskResult != null) {
                    List<List<RectF>> lists = taskResult.searchBoxesList;
                    if (lists != null) {
                        for (int i = 0; i < lists.size(); i++) {
                            List<RectF> list = lists.get(i);
                            if (list != null) {
                                list.clear();
                            }
                        }
                        lists.clear();
                    }
                }
            }
            results.clear();
            results = null;
            // The total and the index are reset only when a result map existed.
            resultTotal = 0;
            currentResultIndex = 0;
        }
        if (currentResult != null) {
            for (int i = 0; i < currentResult.size(); i++) {
                List<RectF> result = currentResult.get(i);
                if (result != null) {
                    result.clear();
                }
            }
            currentResult.clear();
            currentResult = null;
        }
        if (currentResultPageIndex != null) {
            currentResultPageIndex.clear();
            currentResultPageIndex = null;
        }
    }

    // 页码对应的搜索结果，每个结果包含多组矩形
    public static SearchTaskResult get(Integer pageNumber) {
        return results == null ? null : results.get(pageNumber);
    }

    public static List<List<RectF>> getCurrent() {
        return currentResult == null ? null : currentResult;
    }

    /**
     * True before the first per-page set and after clean, meaning no search has stored results.
     */
    public static boolean isEmpty() {
        return results == null;
    }

    /**
     * A single result slot kept apart from the per-page map; clean does not reset it.
     */
    private static SearchTaskResult singleton;

    public static void set(SearchTaskResult result) {
        singleton = result;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    // 设置页码对应的搜索结果，并累加结果总数
    public static void set(Integer pageNumber, SearchTaskResult searchTaskResult) {
        if (results == null) {
            // A TreeMap keeps the pages in ascending order.
            results = new TreeMap<>();
        }
        results.put(pageNumber, searchTaskResult);
        // Each match on the page adds one: page 3 with 2 matches and then page 7 with 1 give a
        // total of 3.
        resultTotal += searchTaskResult.searchBoxesList.size();
    }

    public static void setCurrent(List<RectF> rectf, int pageNumber) {
        if (currentResult == null) {
            currentResult = new ArrayList<>();
        }
        if (currentResultPageIndex == null) {
            currentResultPageIndex = new ArrayList<>();
        }
        // Both lists grow together, so index i of currentResult belongs to the page stored at
        // index i of currentResultPageIndex.
        currentResult.add(rectf);
        currentResultPageIndex.add(pageNumber);
    }
}
