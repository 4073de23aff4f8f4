/*
 * Attribute state that adds a counter, a flag, a ParseState and a LayoutLimits style; reset and
 * release clear these together with the inherited state.
 */
package emo.fc.rtf;

import emo.fc.html.AttributeState;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.f.writer.ParseState;

public class StyleState extends AttributeState {
  public int count;
  public boolean flagged;
  public ParseState extras;
  public LayoutLimits paragraphStyle;

  @Override
  public void release() {
    super.release();
    paragraphStyle = null;
    extras = null;
  }

  @Override
  public void reset() {
    super.reset();
    clearFields();
  }

  public void clearFields() {
    paragraphStyle = null;
    flagged = false;
    count = 0;
    extras = null;
  }
  
  /**
   * The copy carries only the four added fields: it clones the style and copies only the value of
   * extras. The inherited attribute state is not copied.
   */
  public StyleState copy() {
    StyleState copy = new StyleState();
    if (paragraphStyle != null) {
      copy.paragraphStyle = paragraphStyle.clone();
    }
    copy.flagged = flagged;
    copy.count = count;
    if (extras != null) {
      copy.extras = new ParseState();
      copy.extras.value = extras.value;
    }
    return copy;
  }

  /**
   * Clears the inherited history, names and cache and zeroes index, but leaves the added fields as
   * they are.
   */
  public void clearAll() {
    attributeHistory.clear();
    names.clear();
    index = 0;
    cache.clear();
    active = false;
  }

}
