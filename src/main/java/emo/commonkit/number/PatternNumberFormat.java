package emo.commonkit.number;

public class PatternNumberFormat
  extends BaseNumberRenderer
{
  private FormatScanner formatter = new FormatScanner();
  private String text2;
  private boolean textOnly;
  
  @Override
  protected void computeText()
  {
    this.text2 = this.pattern;
    // Text input uses the first section holding '@'. With no '@', "@" alone shows the text
    // unchanged.
    if (this.fromText) {
      if (this.pattern.indexOf('@') != -1)
      {
        String[] arrayOfString = this.text2.split(";");
        for (int i = 0; i < arrayOfString.length; i++) {
          if (arrayOfString[i].indexOf('@') != -1)
          {
            this.text2 = arrayOfString[i];
            break;
          }
        }
      }
      else
      {
        this.text2 = "@";
      }
    }
    this.formatter.setValueText(this.valueText);
    this.formatter.scan(this.text2, this.value, this.font, this.viewContext, this.width, this.textOnly, this.maxHeight, this.shrinkToFit, this.precision);
  }
  
  @Override
  protected void layout()
  {
    if (this.formatter.isOverflow())
    {
      // Overflow fills the cell with '#', and the width is reported 4 below the cell width.
      this.text = repeatChar('#', (int)(this.width / this.metrics.charWidth('#', this.viewContext, false, this.font.symbol)));
      BaseNumberRenderer.setMeasuredText(this.text);
      BaseNumberRenderer.setTextWidth(this.width - 4);
      BaseNumberRenderer.setDisplayText(this.text);
      BaseNumberRenderer.setTextColor(this.formatter.getColor());
    }
    else
    {
      char c = '\000';
      int j = 0;
      StringBuffer localStringBuffer1 = this.formatter.getBuffer();
      // "*x" marks a fill character: remember it and its position, then drop the marker
      for (int k = 0; k < localStringBuffer1.length() - 1;) {
        if (localStringBuffer1.charAt(k) == '*')
        {
          c = localStringBuffer1.charAt(k + 1);
          j = k;
          localStringBuffer1.deleteCharAt(k);
          localStringBuffer1.deleteCharAt(k);
          // The scan restarts after each removal, so j ends at the last marker. A '*' in the final
          // position is left in place.
          k = 0;
        }
        else
        {
          k++;
        }
      }
      this.text = localStringBuffer1.toString();
      // A negative zero after rounding is shown unsigned.
      if (this.text.equals("-0")) {
        this.text = "0";
      }
      // Applied both before measuring and after the fill is inserted.
      if (this.formatter.collapsesSpaces()) {
        this.text = this.text.replaceAll("  ", " ");
      }
      BaseNumberRenderer.setMeasuredText(this.text);
      float f = this.metrics.stringWidth(this.text, this.viewContext, this.antialias, this.font.symbol);
      BaseNumberRenderer.setTextWidth(f);
      if (c != '\000') {
        if (this.shrinkToFit)
        {
          int n = this.metrics.getHeight();
          int i1 = this.maxHeight - measureHeight(this.metrics, this.metrics, this.text);
          int m = i1 / n;
          if (m > 0) {
            for (int i2 = 0; i2 < m; i2++) {
              // Each copy goes in at the marker position, pushing the following text right.
              localStringBuffer1.insert(j + i2, c);
            }
          }
        }
        else
        {
          float f2 = this.metrics.charWidth(c, this.viewContext, this.antialias, this.font.symbol);
          float f1 = f2 < 1.0F ? 1.0F : f2;
          int i2 = (int)((this.availableWidth - f) / f1);
          if (i2 >= 0) {
            for (int k = 0; k < i2; k++) {
              localStringBuffer1.insert(j + k, c);
            }
          }
        }
      }
      this.text = localStringBuffer1.toString();
      if (this.text.equals("-0")) {
        this.text = "0";
      }
      if (this.formatter.collapsesSpaces()) {
        this.text = this.text.replaceAll("  ", " ");
      }
      if (this.shrinkToFit)
      {
        int m = measureHeight(this.metrics, this.metrics, this.text);
        if ((m > this.maxHeight) && (this.maxHeight != -1))
        {
          this.text = repeatChar('#', this.maxHeight / this.metrics.getHeight());
        }
      }
      else if ((int)(f + 0.5) > this.availableWidth)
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
  
  public String formatWithPattern(double paramDouble, String paramString)
  {
    boolean bool = false;
    if (paramString.startsWith("h时"))
    {
      // This prefix is added only for patterns starting "h时", and its two leading output
      // characters are cut off again below.
      paramString = "上午/下午" + paramString;
      bool = true;
    }
    paramString = paramString.contains("AMPM") ? paramString.replace("AMPM", "AM/PM") : paramString;
    this.fromText = false;
    this.value = paramDouble;
    int i = (int)paramDouble;
    // Whole values print without a fraction, e.g. 5.0 gives "5" and 5.25 gives "5.25".
    this.valueText = ((paramDouble - i == 0.0D ? Integer.toString(i) : Double.toString(paramDouble)));
    this.pattern = paramString;
    setFont(NumberFormatter.getDefaultFont());
    // A wide fixed width keeps ordinary results from overflowing into '#'.
    this.width = 20000;
    this.availableWidth = this.width;
    computeText();
    layout();
    String str = BaseNumberRenderer.getDisplayText();
    if ((bool) && (str.length() > 3)) {
      str = str.substring(2);
    }
    return str;
  }
  
  public void setTextOnly(boolean paramBoolean)
  {
    this.textOnly = paramBoolean;
  }
}
