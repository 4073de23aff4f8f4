/*
 * Keeps the paging state of a find session over a PgFindReplace. doSearchAll() counts matches for
 * a new term and marks the session as fresh. doSearch() moves a local index that wraps at either
 * end, and asks the finder for the next or previous hit. is2First() and is2Last() report whether
 * the last step wrapped around.
 */
package emo.main.search;

import emo.pg.ptext.PgFindReplace;

public class PGSearchControl {
    /** 需要查找的文本 */
    private String searchText;
    /** 查找结果个数 */
    private int searchCounts;
    /** 查找结果索引 */
    private int searchIndex;
    /** 是否全部查找 */
    private boolean allSearched;
    /** 标识查找状态(true:第一次， false:非第一次) */
    private boolean isFirstTime;

    private SearchStatus searchStatus;

    private PgFindReplace pgFind;

    private enum SearchStatus {
        FIRST_TIME,
        NEXT,
        PREV
    }

    public PGSearchControl(PgFindReplace pgFind) {
        searchText = null;
        searchCounts = 0;
        searchIndex = 0;
        allSearched = false;
        isFirstTime = false;
        searchStatus = SearchStatus.FIRST_TIME;
        this.pgFind = pgFind;

    }

    /**
     * Null input or a missing finder returns null without touching state; an empty term resets the
     * session.
     */
    public PGSearchObject doSearch(String findString, boolean isNext) {
        if (findString == null || pgFind == null) {
            return null;
        }
        if (findString.length() == 0) {
            reset();
            return null;
        }
        // Only a new or changed term triggers a full recount, so repeated calls with the same term
        // just step through the matches.
        if (searchText == null || findString.compareTo(searchText) != 0) {
            doSearchAll(findString);
        }
        // 如果查找个数为0，表示没有查找到相同的内容（此时返回null）
        if (searchCounts == 0)
            return null;
        if (isNext) {
            // The first step after a recount consumes the fresh flag and leaves the index at 0, so
            // the finder's first hit matches index 0.
            if (isFirstTime) {
                isFirstTime = false;
            } else {
                // Wraps forward, e.g. with 3 matches index 2 becomes 0, which together with NEXT
                // makes is2First() true.
                if (searchIndex == (searchCounts - 1)) {
                    searchIndex = 0;
                } else {
                    searchIndex++;
                }
                searchStatus = SearchStatus.NEXT;
            }
            return pgFind.findForwardEx(false, false, findString);
        } else {
            if (isFirstTime) {
                isFirstTime = false;
            } else {
                // Wraps backward, e.g. with 3 matches index 0 becomes 2, which together with PREV
                // makes is2Last() true.
                if (searchIndex == 0) {
                    searchIndex = searchCounts - 1;
                } else {
                    searchIndex--;
                }
                searchStatus = SearchStatus.PREV;
            }
            return pgFind.findBackwardEx(false, false, findString);

        }
    }

    /**
     * Clears all state before counting, so a term with no matches leaves searchCounts at 0 and
     * doSearch returns null.
     */
    public synchronized void doSearchAll(String findString) {
        if (findString == null || findString.length() == 0 || pgFind == null) {
            return;
        }
        reset();
        searchCounts = pgFind.findAllEx(false, false, findString);
        searchText = findString;
        allSearched = true;
        isFirstTime = true;
    }

    /**
     * 获取查找个数
     */
    public int getSearchCounts() {
        return searchCounts;
    }

    /**
     * 获取当前索引
     */
    public int getSearchIndex() {
        return searchIndex;
    }

    /**
     * 是否跳转到第一个
     */
    public boolean is2First() {
        // Requires more than one match, so a single result never reports a wrap.
        return searchCounts > 1 && allSearched && searchIndex == 0 && searchStatus == SearchStatus.NEXT;
    }

    /**
     * 是否跳转到最后一个
     */
    public boolean is2Last() {
        return searchCounts > 1 && allSearched && searchIndex == (searchCounts - 1) && searchStatus == SearchStatus.PREV;
    }

    /**
     * 判断关键字是否与当前保存的关键字一致，以及是否以及查找完成
     *
     * @param findString 关键字
     */
    public boolean isAllSearched(String findString) {
        return searchText != null && searchText.compareTo(findString) == 0 && allSearched;
    }

    /**
     * 重置
     */
    public void reset() {
        searchCounts = 0;
        searchIndex = 0;
        searchText = null;
        allSearched = false;
        isFirstTime = false;
        searchStatus = SearchStatus.FIRST_TIME;
    }
}
