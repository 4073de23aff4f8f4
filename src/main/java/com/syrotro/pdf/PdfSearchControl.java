/*
 * Runs a text search over every page of a PDF and steps through the matches one at a time,
 * wrapping at either end. doSearchAll scans the pages, filling the static state kept in
 * SearchTaskResult, and records the count and the query. doSearch rescans only when the query
 * changes, then moves an index that it writes back to SearchTaskResult.currentResultIndex.
 * setSearchingCancelled can stop a scan between pages, and the partial results are then treated as
 * incomplete.
 */
package com.syrotro.pdf;

import android.graphics.RectF;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

import java.util.List;

public class PdfSearchControl {
    private PdfDocument document;
    private PdfiumCore core;

    /**
     * The query whose results are loaded; null after reset or after a cancelled scan, which makes
     * the next doSearch rescan.
     */
    private String searchText = null;
    private int searchCounts = 0;
    private int searchIndex = 0;

    private boolean allSearched = false;
    /**
     * Set by a completed scan so that the next doSearch returns match 0 without stepping.
     */
    private boolean isFirstTime = false;
    private SearchStatus searchStatus = SearchStatus.FIRST_TIME;

    private boolean searchingCancelled = false;

    /**
     * Returns null when there are no matches or the index is outside currentResult, e.g. size 3
     * with index 3.
     */
    private List<RectF> getOffsetData(int index) {
        if (SearchTaskResult.resultTotal == 0 ||
                SearchTaskResult.currentResult == null ||
                index < 0 || index > (SearchTaskResult.currentResult.size() - 1)
        ) {
            return null;
        }

        return SearchTaskResult.currentResult.get(index);
    }

    private void searchAll(String query) {
        // Cleared here, so a cancel requested before the scan starts has no effect; only one set
        // during the loop stops it.
        searchingCancelled = false;

        SearchTaskResult.clean();

        int pageCount = core.getPageCount(document);
        for (int i = 0; i >= 0 && i < pageCount && !searchingCancelled; i++) {
            List<List<RectF>> searchBoxesList = core.searchPage(document, i, query);

            if (searchBoxesList.size() > 0) {
                SearchTaskResult result = new SearchTaskResult(query, i, searchBoxesList);
                SearchTaskResult.set(i, result);
            }
        }
    }


    public PdfSearchControl(PdfiumCore core, PdfDocument document) {
        this.core = core;
        this.document = document;
    }

    /**
     * @return the search result offset list or null
     */
    public List<RectF> doSearch(String query, boolean forward) {
        if (query == null) {
            return null;
        }

        // A differing query triggers a full rescan, which also resets searchIndex to 0.
        if (this.searchText == null || (query.compareTo(this.searchText)) != 0) {
            doSearchAll(query);
        }

        if (SearchTaskResult.resultTotal == 0) {
            return null;
        }

        if (isFirstTime) {
            isFirstTime = false;
        } else {
            // Wraps at both ends, e.g. with 3 matches forward from 2 goes to 0 and backward from 0
            // goes to 2.
            if (forward) {
                if (searchIndex == SearchTaskResult.resultTotal - 1) {
                    searchIndex = 0;
                } else {
                    searchIndex++;
                }
                searchStatus = SearchStatus.NEXT;
            } else {
                if (searchIndex == 0) {
                    searchIndex = SearchTaskResult.resultTotal - 1;
                } else {
                    searchIndex--;
                }
                searchStatus = SearchStatus.PREV;
            }
        }

        SearchTaskResult.currentResultIndex = searchIndex;

        List<RectF> topResult = getOffsetData(searchIndex);

        return topResult;
    }

    public synchronized void doSearchAll(String query) {
        if ((core == null) || (document == null)) {
            return;
        }

        if (query == null || query.length() == 0) {
            return;
        }

        // Clears the previous query's counts and index before scanning.
        reset();

        searchAll(query);

        //set to current result
        if (SearchTaskResult.resultTotal > 0 && SearchTaskResult.results != null) {
            for (Integer pageNumber : SearchTaskResult.results.keySet()) {
                SearchTaskResult result = SearchTaskResult.get(pageNumber);
                if (result != null) {
                    for (List<RectF> item : result.searchBoxesList) {
                        SearchTaskResult.setCurrent(item, result.pageNumber);
                    }
                }
            }
        }

        searchCounts = SearchTaskResult.resultTotal;
        // After a cancel, searchText stays null so the same query is scanned again, and
        // allSearched stays false.
        searchText = searchingCancelled ? null : query;
        allSearched = !searchingCancelled;
        isFirstTime = true;
    }

    public int getSearchCounts() {
        return searchCounts;
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    public boolean is2First() {
        // Forward steps reach index 0 only by wrapping, so this is true right after wrapping from
        // last to first.
        return (searchCounts > 1 && allSearched && searchIndex == 0 && searchStatus == SearchStatus.NEXT);
    }

    public boolean is2Last() {
        // Backward steps reach the last index only by wrapping from index 0.
        return (searchCounts > 1 && allSearched && searchIndex == searchCounts - 1 && searchStatus == SearchStatus.PREV);
    }

    public boolean isAllSearched(String query) {
        return (searchText != null && searchText.compareTo(query) == 0 && allSearched);
    }

    public boolean isSearchingCancelled() {
        return searchingCancelled;
    }

    public void reset() {
        SearchTaskResult.clean();

        searchCounts = 0;
        searchIndex = 0;
        searchText = null;
        allSearched = false;
        isFirstTime = false;
        searchStatus = SearchStatus.FIRST_TIME;
    }

    public void setSearchingCancelled(boolean cancelled) {
        this.searchingCancelled = cancelled;
    }

    /**
     * Direction of the last step, used by is2First and is2Last.
     */
    private enum SearchStatus {FIRST_TIME, NEXT, PREV}
}
