/*
 * Holds the spreadsheet-side helper objects, creating each one on first request and caching it,
 * plus a few flags that callers set and read. The formula bar and the SsMainControl controller are
 * built from the context that MainTool holds statically, so they keep whatever context is in
 * effect at the first getter call. Three static flags are shared by every instance.
 */
package emo.main;

import android.content.Context;

import app.editor.AttributeResolver;
import app.util.DoorSheetUtils;
import app.save.WorkbookSaver;

import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.FormulaBar2;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.kit.SsMainControl;

public class MainControl {
   /**
    * Shared across all instances and reached only through the two static accessors below.
    */
   private static boolean byteArrayMode = false;
   public static boolean forEIOConvert = false;
   public static boolean isWeb = false;
   private AttributeResolver autoShapeManager;
   private CellEditorController ssMainControl;
   /**
    * Public and mutable, so it can be assigned directly, through setFormulaBar or through
    * initFormularBar; the getter only builds one while it is still null.
    */
   public FormulaBar2 formulaBar;
   public WorkbookSaver fileMethods = new WorkbookSaver();
   public boolean ftCalculateStatus;
   private DoorSheetUtils navigation;
   private boolean isFilterHtml;
   private boolean isInSelectRange;
   private boolean isReadFileByHtmlClip;

   public static boolean isbyteArrayMode() {
      return byteArrayMode;
   }

   public static void setByteArrayMode(boolean mode) {
      byteArrayMode = mode;
   }

   public AttributeResolver getAutoShapeManager() {
      if (this.autoShapeManager == null) {
         this.autoShapeManager = new AttributeResolver();
      }

      return this.autoShapeManager;
   }

   public FormulaBar2 getFormulaBar() {
      if (this.formulaBar == null) {
         // Takes MainTool's current context, which is null if setContext has not run yet or
         // dispose has cleared it.
         this.formulaBar = new FormulaBar(MainTool.getContext());
      }

      return this.formulaBar;
   }

   public DoorSheetUtils getNavigation() {
      if (this.navigation == null) {
         this.navigation = new DoorSheetUtils();
      }

      return this.navigation;
   }

   public CellEditorController getSsMainControl() {
      if (this.ssMainControl == null) {
         // Like the formula bar, built once with the context MainTool holds at this moment; later
         // context changes do not reach it.
         this.ssMainControl = new SsMainControl(MainTool.getContext());
      }

      return this.ssMainControl;
   }

   public void initFormularBar(Context context) {
      // Always replaces the cached formula bar, even one already built, and uses the given context
      // instead of MainTool's.
      this.formulaBar = new FormulaBar(context);
   }

   public boolean isFileterHtml() {
      return this.isFilterHtml;
   }

   public boolean isInSelectRange() {
      return this.isInSelectRange;
   }

   public boolean isReadFileByHtmlClip() {
      return this.isReadFileByHtmlClip;
   }

   public void setFileterHtml(boolean isFilterHtml) {
      this.isFilterHtml = isFilterHtml;
   }

   public void setFormulaBar(FormulaBar2 formulaBar) {
      this.formulaBar = formulaBar;
   }

   public void setInSelectRange(boolean isInSelectRange) {
      this.isInSelectRange = isInSelectRange;
   }

   public void setReadFileByHtmlClip(boolean isReadFileByHtmlClip) {
      this.isReadFileByHtmlClip = isReadFileByHtmlClip;
   }
}
