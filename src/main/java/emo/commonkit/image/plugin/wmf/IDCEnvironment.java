/*
 * Device-context operations that GDI objects use when selected: coordinate mapping, color
 * remapping, background and text state, the pen position, the window and viewport, and setting the
 * current font and pen.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

public interface IDCEnvironment {
	
	  public int adjustX(int x);
	  
	  /**
	   * Same mapping as adjustX, but the division keeps its fraction.
	   */
	  public double adjustX_(int x); 
	  
      public int adjustY(int y);

      public double adjustY_(int y);
      
      /**
       * Returns the replacement for color from the pair array, or the color itself when no pair
       * matches.
       */
      public Color changeColor(Color color);

      public Color getBKColor();
      
      public int getBKMode();
      
      public Color[] getChangeColor();
      
      public BasicBrush getCurrentBrush();

      public int getTextAlign();

      public Color getTextColor();
      
      public Point getCurrentPos();

      public Rectangle getViewport();
      
      public Rectangle getWindow();
      
      public void moveTo(int x, int y);
      
      public void setChangeColor(Color[] changeColor);
      
      public void setCurrentFont(BasicFont font);
      
      public void setCurrentPen(BasicPen pen);
}
