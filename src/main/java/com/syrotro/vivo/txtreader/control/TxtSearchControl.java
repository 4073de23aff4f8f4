/*
 * Finds every case-insensitive occurrence of a search string in the model's paragraphs and steps a
 * cursor through the result list. doSearch runs the full scan through doSearchAll whenever the
 * text changes. It then moves searchIndex forward or back, wrapping at the ends or jumping
 * relative to a selection. doReplaceThenSearchNext drops the current hit and shifts later offsets
 * in the same paragraph. All methods share allData, searchIndex and the status flags, which reset
 * clears.
 */
package com.syrotro.vivo.txtreader.control;

import com.syrotro.vivo.txtreader.beans.SearchInfo;
import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.view.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class TxtSearchControl {
  /**
   * Source of the paragraphs that findAllContent scans.
   */
  TxtModel model;

  private String searchText = null;
  private int searchCounts = 0;
  private int searchIndex = 0;
  private List<SearchInfo> allData = null;
  private boolean allSearched = false;
  /**
   * Set by doSearchAll so that the next doSearch returns the first hit without stepping past it.
   */
  private boolean isFirstTime = false;

  private enum SearchStatus {
    FIRST_TIME,
    NEXT,
    PREV
  }

  /**
   * Direction of the last step; is2First and is2Last read it to tell whether a step wrapped
   * around.
   */
  private SearchStatus searchStatus = SearchStatus.FIRST_TIME;
  /**
   * Checked before each paragraph in findAllContent; setting it true stops the scan early and
   * leaves a partial result list.
   */
  private boolean searchingCancelled = false;

  public TxtSearchControl(TxtModel txtModel) {
    model = txtModel;
  }


  /**
   * Picks the first hit that starts after the cursor start (forward) or the last hit that ends
   * before it (backward), comparing paragraph index first and offset second. If no hit qualifies,
   * searchIndex keeps its previous value, so stepping forward past the last hit stays put rather
   * than wrapping.
   */
  private void findSearchIndexBySelection(boolean bNext, SelectionInfo cursor) {
    int count = allData.size();

    if (bNext) {
      for (int i = 0; i < count; i++) {
        SearchInfo data = allData.get(i);

        if (data.getParagraphIndex() > cursor.getStartParagraph()) {
          searchIndex = i;
          return;
        }

        if (data.getParagraphIndex() == cursor.getStartParagraph() &&
                data.getStartOffset() > cursor.getStartOffset()
        ) {
          searchIndex = i;
          return;
        }
      }
    } else {
      // Start at the last valid index and scan down toward 0.
      count--;
      for (int i = count; i >= 0; i--) {
        SearchInfo data = allData.get(i);

        if (data.getParagraphIndex() < cursor.getStartParagraph()) {
          searchIndex = i;
          return;
        }

        if (data.getParagraphIndex() == cursor.getStartParagraph() &&
                data.getEndOffset() < cursor.getStartOffset()
        ) {
          searchIndex = i;
          return;
        }
      }
    }
  }

  /**
   * Returns null when there are no results; otherwise index must be in range.
   */
  private SearchInfo getOffsetData(int index) {
    if (allData == null || allData.size() == 0)
      return null;

    return allData.get(index);
  }

  /**
   * 替换后搜索
   */
  public SearchInfo doReplaceThenSearchNext(String sourceWord, String replaceWord) {

    // Index -1 marks that no hit is current.
    if (allData == null || allData.size() == 0) {
      searchCounts = 0;
      searchIndex = -1;
      return null;
    }

    // After the removal this slot holds the following hit, so searchIndex already points at the
    // next one without being incremented.
    int removedIndex = searchIndex;
    SearchInfo lastSearchInfo = allData.remove(removedIndex);
    searchCounts = allData.size();
    if (allData.size() == 0) {
      searchIndex = -1;
      return null;
    } else if (searchIndex == allData.size()) {
      searchIndex = allData.size() - 1;
    }

    // adjust the search info start and end offset in the same search paragraph, including the next offset.
    for (int i = removedIndex; i < allData.size(); i++) {
      // Example: replacing "cat" with "horse" moves a later hit in the same paragraph from 10 to
      // 12, ending at 15; hits in other paragraphs keep their offsets.
      SearchInfo nextSearchInfo = allData.get(i);
      if (nextSearchInfo.getParagraphIndex() == lastSearchInfo.getParagraphIndex()) {
        int start = nextSearchInfo.getStartOffset() + replaceWord.length() - sourceWord.length();
        nextSearchInfo.setStartOffset(start);
        // The end offset is rebuilt from the source word length because the remaining hits still
        // cover unreplaced text.
        nextSearchInfo.setEndOffset(start+sourceWord.length());
      }
    }

    // A following doSearch then steps from searchIndex instead of returning it unchanged.
    isFirstTime = false;
    return getOffsetData(searchIndex);
  }

  /**
   * 搜索全文
   */
  public SearchInfo doSearch(final String searchText, boolean isNext, final SelectionInfo cursor) {
    if (searchText == null) return null;

    // Rescans only when the text differs exactly (compareTo is case-sensitive), so repeated calls
    // with the same text reuse allData.
    if (this.searchText == null ||
            searchText.compareTo(this.searchText) != 0
    ) {
      doSearchAll(searchText);
    }

    if (allData == null || allData.size() == 0) {
      return null;
    }

    // The first call after a fresh scan returns index 0 as it is; later calls move the index.
    if (!isFirstTime) {
      if (isNext) {
        if (cursor == null) {
          // Wraps around: with 3 hits, a forward step from 2 gives 0.
          searchIndex = (searchIndex == allData.size() - 1) ? 0 : searchIndex + 1;
        } else {
          findSearchIndexBySelection(true, cursor);
        }
        searchStatus = SearchStatus.NEXT;
      } else {
        if (cursor == null) {
          // Wraps around: with 3 hits, a backward step from 0 gives 3 - 1 = 2, and from 2 it gives
          // 1.
          searchIndex = ((searchIndex == 0) ? allData.size() : searchIndex) - 1;
        } else {
          findSearchIndexBySelection(false, cursor);
        }
        searchStatus = SearchStatus.PREV;
      }
    } else {
      isFirstTime = false;
    }

    return getOffsetData(searchIndex);
  }

  /**
   * 全文搜索
   */
  public synchronized void doSearchAll(String searchText) {
    // Null or empty text keeps the previous results.
    if (searchText == null || searchText.length() == 0) return;
    reset();
    allData = findAllContent(searchText);
    searchCounts = allData.size();
    searchIndex = 0;
    this.searchText = searchText;
    allSearched = true;
    isFirstTime = true;
  }

  /**
   * 查找全部的结果
   */
  public List<SearchInfo> findAllContent(String text) {
    searchingCancelled = false;
    List<Paragraph> allParagraphs = model.getAllParagraphs();
    List<SearchInfo> allSearchInfos = new ArrayList<>();
    // Each paragraph is scanned on its own, so a match never spans two paragraphs.
    for (int i = 0; i < allParagraphs.size() && !searchingCancelled; i++) {
      Paragraph paragraph = allParagraphs.get(i);
      String paragraphText = paragraph.text.toLowerCase();
      int lastFoundIndex = paragraphText.indexOf(text.toLowerCase(), 0);
      while (lastFoundIndex != -1) {
        allSearchInfos.add(new SearchInfo(i, lastFoundIndex, lastFoundIndex + text.length()));
        // The search resumes after the end of the previous match, so overlapping matches are
        // skipped: "aa" in "aaa" yields only offset 0.
        lastFoundIndex = paragraphText.indexOf(text.toLowerCase(), lastFoundIndex + text.length());
      }
    }
    return allSearchInfos;
  }

  public List<SearchInfo> getAllOffsetData() {
    if (allData == null)
      return null;
    return allData;
  }

  public SearchInfo getCurrentOffsetData() {
    if (allData == null || allData.size() == 0)
      return null;

    return allData.get(searchIndex);
  }

  public int getSearchCounts() {
    return searchCounts;
  }

  public int getSearchIndex() {
    return searchIndex;
  }

  public String getSearchText() {
    return this.searchText;
  }

  /**
   * True when there is more than one hit and the last forward step landed on index 0, for example
   * by wrapping from the last hit.
   */
  public boolean is2First() {
    return (searchCounts > 1 && allSearched &&
            searchIndex == 0 &&
            searchStatus == SearchStatus.NEXT);
  }

  public boolean is2Last() {
    return (searchCounts > 1 && allSearched &&
            searchIndex == searchCounts - 1 &&
            searchStatus == SearchStatus.PREV);
  }


  /**
   * Uses an exact, case-sensitive comparison with the stored text.
   */
  public boolean isAllSearched(String searchText) {
    return (this.searchText != null &&
            this.searchText.compareTo(searchText) == 0 && allSearched);
  }

  public boolean isSearchingCancelled() {
    return searchingCancelled;
  }

  public void reset() {
    if (allData != null) {
      allData.clear();
      allData = null;
    }
    searchCounts = 0;
    // -1 marks that no hit is current.
    searchIndex = -1;
    searchText = null;
    allSearched = false;
    isFirstTime = false;
    searchStatus = SearchStatus.FIRST_TIME;
  }

  public void setSearchingCancelled(boolean searchingCancelled) {
    this.searchingCancelled = searchingCancelled;
  }
}
