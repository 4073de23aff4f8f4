/*
 * Formats a value by handing the pattern to a FormatScanner and then post-processing the scanner's
 * buffer. computeText chooses what to scan and runs the scanner. layout removes "*x" fill markers,
 * pads with the fill character to fill the spare width or height, and replaces overflowing text
 * with '#'. formatWithPattern runs both steps for a standalone number, using the default font and
 * a width of 20000, and returns the display text.
 */
package emo.commonkit.number;

public class PatternNumberFormat
  extends BaseNumberRenderer
{
  /**
   * One scanner is reused across calls. layout reads its overflow flag, buffer, color and layout
   * hint from the latest scan.
   */
  private FormatScanner formatter = new FormatScanner();
  private String scanPattern;
  private boolean textOnly;
  
  @Override
  protected void computeText()
  {
    this.scanPattern = this.pattern;
    // For text input, the first section containing '@' is scanned; if the pattern has no '@', it
    // is "@" alone. For example, "#,##0;@" scans "@".
    if (this.fromText) {
      if (this.pattern.indexOf('@') != -1)
      {
        String[] sections = this.scanPattern.split(";");
        for (int i = 0; i < sections.length; i++) {
          if (sections[i].indexOf('@') != -1)
          {
            this.scanPattern = sections[i];
            break;
          }
        }
      }
      else
      {
        this.scanPattern = "@";
      }
    }
    this.formatter.setValueText(this.valueText);
    this.formatter.scan(this.scanPattern, this.value, this.font, this.viewContext, this.width, this.textOnly, this.maxHeight, this.shrinkToFit, this.precision);
  }
  
  @Override
  protected void layout()
  {
    if (this.formatter.isOverflow())
    {
      // On overflow, the text is the number of '#' that fit in width, truncated, and the reported
      // width is width - 4.
      this.text = repeatChar('#', (int)(this.width / this.metrics.charWidth('#', this.viewContext, false, this.font.symbol)));
      BaseNumberRenderer.setMeasuredText(this.text);
      BaseNumberRenderer.setTextWidth(this.width - 4);
      BaseNumberRenderer.setDisplayText(this.text);
      BaseNumberRenderer.setTextColor(this.formatter.getColor());
    }
    else
    {
      char fillChar = '\000';
      int fillIndex = 0;
      StringBuffer buffer = this.formatter.getBuffer();
      // "*x" marks a fill character: remember it and its position, then drop the marker
      for (int k = 0; k < buffer.length() - 1;) {
        if (buffer.charAt(k) == '*')
        {
          fillChar = buffer.charAt(k + 1);
          fillIndex = k;
          buffer.deleteCharAt(k);
          buffer.deleteCharAt(k);
          // The scan restarts after each removal, so fillIndex ends at the last marker. A '*' in the final
          // position is left in place.
          k = 0;
        }
        else
        {
          k++;
        }
      }
      this.text = buffer.toString();
      // A lone negative zero is shown as "0".
      if (this.text.equals("-0")) {
        this.text = "0";
      }
      if (this.formatter.collapsesSpaces()) {
        // replaceAll replaces non-overlapping pairs, so four spaces become two rather than one.
        this.text = this.text.replaceAll("  ", " ");
      }
      BaseNumberRenderer.setMeasuredText(this.text);
      // The width is measured before any fill is inserted, so it covers only the content.
      float textWidth = this.metrics.stringWidth(this.text, this.viewContext, this.antialias, this.font.symbol);
      BaseNumberRenderer.setTextWidth(textWidth);
      if (fillChar != '\000') {
        if (this.shrinkToFit)
        {
          // Inserts one fill character per spare line at fillIndex. For example, maxHeight 45,
          // text height 15 and line height 15 give 2 copies.
          int lineHeight = this.metrics.getHeight();
          int spareHeight = this.maxHeight - measureHeight(this.metrics, this.metrics, this.text);
          int copies = spareHeight / lineHeight;
          if (copies > 0) {
            for (int i2 = 0; i2 < copies; i2++) {
              buffer.insert(fillIndex + i2, fillChar);
            }
          }
        }
        else
        {
          // Inserts as many fill characters as fit in the spare width. For example, (100 - 70) / 5
          // gives 6 copies; a negative count adds none.
          float fillCharWidth = this.metrics.charWidth(fillChar, this.viewContext, this.antialias, this.font.symbol);
          float fillStep = fillCharWidth < 1.0F ? 1.0F : fillCharWidth;
          int copies = (int)((this.availableWidth - textWidth) / fillStep);
          if (copies >= 0) {
            for (int k = 0; k < copies; k++) {
              buffer.insert(fillIndex + k, fillChar);
            }
          }
        }
      }
      // The text is rebuilt from the padded buffer, so the "-0" and double-space cleanups run
      // again on it.
      this.text = buffer.toString();
      if (this.text.equals("-0")) {
        this.text = "0";
      }
      if (this.formatter.collapsesSpaces()) {
        this.text = this.text.replaceAll("  ", " ");
      }
      // With shrinkToFit, overflowing text becomes one '#' per line that fits. Otherwise, when the
      // rounded width exceeds availableWidth and width is set, it becomes the number of '#' that
      // fit, with 0.8 added to a fraction below one.
      if (this.shrinkToFit)
      {
        int m = measureHeight(this.metrics, this.metrics, this.text);
        if ((m > this.maxHeight) && (this.maxHeight != -1))
        {
          this.text = repeatChar('#', this.maxHeight / this.metrics.getHeight());
        }
      }
      else if ((int)(textWidth + 0.5) > this.availableWidth)
      {
        if (this.width != -1)
        {
          double d = (double)this.width / this.metrics.charWidth('#', this.viewContext, false, this.font.symbol);
          this.text = repeatChar('#', (int)(d < 1.0D ? d + 0.8D : d));
        }
      }
      BaseNumberRenderer.setDisplayText(this.text);
      BaseNumberRenderer.setTextColor(this.formatter.getColor());
      BaseNumberRenderer.setLayoutHint(this.formatter.getLayoutHint());
    }
  }
  
  public String formatWithPattern(double number, String formatPattern)
  {
    boolean ampmAdded = false;
    // A pattern starting "h时" gets a prefix in front. The first two characters of the displayed
    // result are dropped again below.
    if (formatPattern.startsWith("h时"))
    {
      formatPattern = "上午/下午" + formatPattern;
      ampmAdded = true;
    }
    formatPattern = formatPattern.contains("AMPM") ? formatPattern.replace("AMPM", "AM/PM") : formatPattern;
    this.fromText = false;
    this.value = number;
    int i = (int)number;
    // A whole value is given in integer form, so 3.0 gives "3" and 3.5 gives "3.5".
    this.valueText = ((number - i == 0.0D ? Integer.toString(i) : Double.toString(number)));
    this.pattern = formatPattern;
    setFont(NumberFormatter.getDefaultFont());
    // The fixed width of 20000 serves as both width and availableWidth for the overflow checks in
    // layout.
    this.width = 20000;
    this.availableWidth = this.width;
    computeText();
    layout();
    String displayed = BaseNumberRenderer.getDisplayText();
    // Results of three characters or fewer keep their first two characters.
    if ((ampmAdded) && (displayed.length() > 3)) {
      displayed = displayed.substring(2);
    }
    return displayed;
  }
  
  public void setTextOnly(boolean textOnly)
  {
    this.textOnly = textOnly;
  }
}
