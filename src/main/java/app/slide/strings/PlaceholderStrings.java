/*
 * Localized click-to-add prompts for slide, title, text, subtitle and notes placeholders, read
 * once when the interface is first initialized and unchanged afterward.
 */
package app.slide.strings;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface PlaceholderStrings {
    // 占位符提示文本
    String addSlidePrompt = MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_SLIDE);
    String addTitlePrompt = MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_TITLE);
    String addTextPrompt = MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_TEXT);
    String addSubtitlePrompt = MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_SUBTITLE);
    String addNotesPrompt = MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_NOTES);
}
