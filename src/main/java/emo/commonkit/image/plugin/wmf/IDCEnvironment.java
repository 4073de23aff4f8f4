package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.AwtColor;
import com.android.java.awt.Point;
import com.android.java.awt.ViewRect;

public interface IDCEnvironment {
	
	  public int adjustX(int x);
	  
	  public double adjustX_(int x); 
	  
      public int adjustY(int y);

      public double adjustY_(int y);
      
      public AwtColor changeColor(AwtColor color);

      public AwtColor getBKColor();
      
      public int getBKMode();
      
      public AwtColor[] getChangeColor();
      
      public BasicBrush getCurrentBrush();

      public int getTextAlign();

      public AwtColor getTextColor();
      
      public Point getCurrentPos();

      public ViewRect getViewport();
      
      public ViewRect getWindow();
      
      public void moveTo(int x, int y);
      
      public void setChangeColor(AwtColor[] changeColor);
      
      public void setCurrentFont(BasicFont font);
      
      public void setCurrentPen(BasicPen pen);
}
