/*
 * Keeps the Android context, canvas, paint and a Graphics2D in static fields, so any code can
 * reach them without passing them around. The Graphics2D is built lazily from the context, canvas
 * and paint present at its first request and is reused after that. dispose clears every field and
 * disposes the Graphics2D.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.Graphics2D;

import emo.commonkit.font.GraphicsContext;

public class MainTool {
   private static Canvas mainCanvas = null;
   private static Context mainContext = null;
   private static Paint mainPaint = null;
   /**
    * No setter exists, so this value stays fixed.
    */
   private static int KEYBOARD_HEIGHT = 208;
   private static Bitmap m_Bitmap = null;
   private static Graphics2D g2d;

   public static void dispose() {
      mainCanvas = null;
      mainPaint = null;
      m_Bitmap = null;
      if (g2d != null) {
         g2d.dispose();
         g2d = null;
      }

      mainContext = null;
   }

   public static Canvas getCanvas() {
      return mainCanvas;
   }

   public static Context getContext() {
      return mainContext;
   }

   public static Graphics2D getGraphics() {
      if (g2d == null) {
         // Later setCanvas, setPaint or setContext calls do not reach this cached object until
         // dispose resets it to null.
         g2d = GraphicsContext.createGraphics(getContext(), mainCanvas, mainPaint);
      }

      return g2d;
   }

   public static int getKeyboardHeight() {
      return KEYBOARD_HEIGHT;
   }

   public static Paint getPaint() {
      return mainPaint;
   }

   protected static void setCanvas(Canvas canvas) {
      mainCanvas = canvas;
   }

   public static void setContext(Context context) {
      mainContext = context;
   }

   protected static void setPaint(Paint paint) {
      mainPaint = paint;
   }
}
