/*
 * Holds one cell formula: its type, its calculation flags, its parsed token array, a byte stack
 * used only around save and load, and its last computed value. Before a save, adjustBeforeSave
 * fills the stack for the type and turns EDouble/ELong values into plain Double/Long; getBytes
 * then writes the value, the stack and formulaType. After a load, adjustAfterOpen restores the
 * index or tokens from the stack. Both paths drop the stack. During recalculation the calculator
 * reads through getValueForCalc and writes through setValueForCalc or setArrayFormulaValueForCalc,
 * which pass into setResultValue; it reuses mutable EDouble/ELong holders where it can.
 */
package emo.ss1.data;

import app.autosave.BinderFile;
import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;

import emo.commonkit.ColorUtil;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.JumpToken;
import emo.ss.calc.recalc.RecalcListener;
import emo.ss.model.format.NotAttribute;
import emo.ss.filter.RangeOps;

import java.io.IOException;
import java.io.Serializable;

public class Formula implements DoorsAttribute, SheetFormula, CellAttributeSet, AttributedObject, Serializable, RecalcListener {
   /**
    * Packed field: getFormulaType reads the low 8 bits and getFormulaState reads bits 8 and up.
    * The 512 and 1024 bits toggled by setNeedCalculate and setRecalculated lie inside that state
    * range, so setFormulaState overwrites them too.
    */
   private int formulaType = 0;
   /**
    * Calculation flags, separate from formulaType and not serialized; the masks tested here are
    * 1024, 2048, 12288, 15360 (1024|2048|4096|8192) and 16384.
    */
   public transient int formulaFlag;
   /**
    * Not serialized; for types other than 1 and 3 it is rebuilt from the stack in adjustAfterOpen.
    */
   private transient CToken[] tokenArray;
   /**
    * Non-null only from adjustBeforeSave until adjustAfterSave, or from loading until
    * adjustAfterOpen, since both of those set it to null.
    */
   private byte[] stack;
   private Object value;
   /**
    * Used only by type 1 formulas, for equality, hashing and the saved stack; -1 until set.
    */
   private transient int index = -1;
   /**
    * sheet, row and col give setResultValue the cell whose display format drives rounding when
    * precision-as-displayed is on.
    */
   public transient Worksheet sheet;
   public transient int row;
   public transient short col;
   public transient SheetFormula prevFml;
   public transient SheetFormula nextFml;

   public Formula() {
      this(0);
   }

   public Formula(int type) {
      // The mask keeps only the type byte, so no state bits come from the constructor argument.
      this.formulaType = type & 255;
   }

   /**
    * Needs the stack set by loading. Type 1 reads its index and array flag (byte 2) from the
    * stack. Type 3 restores nothing here. Other types go to FormulaUtil with the sheet's parent to
    * rebuild the formula. The stack is then released in every case.
    */
   public void adjustAfterOpen(DoorsSheet sh, int row, int col) {
      switch(this.getFormulaType()) {
      case 1:
         this.index = FormulaUtil.readIntOperand(this.stack);
         FormulaUtil.applyArrayFlag(this.stack[2], this);
         break;
      case 3:
         break;
      default:
         FormulaUtil.decompileFormula(sh.getParent(), this);
      }

      this.stack = null;
   }

   public void adjustAfterSave(DoorsSheet sh, int row, int col) {
      this.stack = null;
   }

   /**
    * Type 1 saves only its index plus calc flags, type 3 stores its text through FormulaUtil, and
    * other types are compiled into the stack. A mutable EDouble 2.5 is then replaced by Double 2.5
    * so the stored value is a plain boxed number.
    */
   public void adjustBeforeSave(DoorsSheet sh, int row, int col) {
      Object plainValue;
      if (this.getFormulaType() == 1) {
         this.stack = FormulaUtil.indexBytes(this.index);
         FormulaUtil.setCalcFlag(this.stack, this);
      } else if (this.getFormulaType() == 3) {
         FormulaUtil.storeFormulaText((Worksheet)sh, row, col, this);
      } else {
         FormulaUtil.compileFormula(sh.getParent(), this);
      }

      if (this.value instanceof EDouble) {
         plainValue = new Double(((EDouble)this.value).value);
      } else {
         if (!(this.value instanceof ELong)) {
            return;
         }

         plainValue = new Long(((ELong)this.value).value);
      }

      this.value = plainValue;
   }

   public long adjustDOORSAddress(int range, int adjustLength, int anchor, int frontAnchor, long value) {
      return -1L;
   }

   public void clear(DoorsSheet sh, int row, int col) {
   }

   public void clearFlag(int flag) {
      this.formulaFlag &= ~flag;
   }

   public DoorsAttribute clone(DoorsSheet srcSheet, int src, DoorsSheet desSheet, int attrIndex, int des) {
      return (DoorsAttribute)this.clone();
   }

   /**
    * After the shallow copy the token array is deep-copied so edits to one formula's tokens never
    * reach the other.
    */
   public Object clone() {
      try {
         Formula formula = (Formula)super.clone();
         if (this.tokenArray != null) {
            formula.tokenArray = this.cloneTokenArray();
         }

         if (this.formulaFlag != 0) {
            // Only bits 0x8002 survive when any flag is set; for example flags 0x8402 become
            // 0x8002, so the copy does not inherit pending recalculation state.
            formula.formulaFlag &= 32770;
         }

         // The value is assigned through emo.ss.filter.FormulaUtil.setCellValue after the shallow copy made
         // by super.clone.
         emo.ss.filter.FormulaUtil.setCellValue(formula, this.value);
         return formula;
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   /**
    * Requires a non-null tokenArray. Each token is cloned once. A JumpToken whose type is not 256
    * gets one copy2GotoToken made from its clone, and that copy is put in every later slot whose
    * JumpToken shares the same jumpTable array, so the copy keeps the tokens' sharing. With [jump
    * A, x, goto A] sharing table A, slot 2 is filled while i is 0 and skipped by the null check
    * when i is 2.
    */
   public CToken[] cloneTokenArray() {
      int length = this.tokenArray.length;
      CToken[] clone = new CToken[length];

      for(int i = 0; i < length; ++i) {
         if (clone[i] == null) {
            CToken t1 = this.tokenArray[i];
            CToken ct = clone[i] = (CToken)t1.clone();
            if (t1 instanceof JumpToken) {
               JumpToken jt = (JumpToken)t1;
               short[] ctj = jt.jumpTable;
               if (jt.getType() != 256) {
                  JumpToken jt2 = null;

                  for(int j = i + 1; j < length; ++j) {
                     CToken t2 = this.tokenArray[j];
                     if (t2 instanceof JumpToken && ctj == ((JumpToken)t2).jumpTable) {
                        if (jt2 == null) {
                           jt2 = ((JumpToken)ct).copy2GotoToken();
                        }

                        clone[j] = jt2;
                     }
                  }
               }
            }
         }
      }

      return clone;
   }

   public void dispose() {
      this.stack = null;
      this.tokenArray = null;
   }

   /**
    * Values and flags are ignored. Type 1 formulas match on index and all others on token-by-token
    * equality, which hashCode mirrors.
    */
   public boolean equals(Object obj) {
      if (!(obj instanceof Formula)) {
         return false;
      } else {
         int t1 = this.getFormulaType();
         Formula f2 = (Formula)obj;
         int t2 = f2.getFormulaType();
         if (t2 != t1) {
            return false;
         } else if (t1 == 1) {
            return f2.index == this.index;
         } else {
            return this.equalsTokenArray(f2.tokenArray);
         }
      }
   }

   /**
    * If either array is null they are equal only when both are null.
    */
   public boolean equalsTokenArray(CToken[] ctArr) {
      if (this.tokenArray != null && ctArr != null) {
         int tmpLength = this.tokenArray.length;
         if (tmpLength != ctArr.length) {
            return false;
         } else {
            for(int i = 0; i < tmpLength; ++i) {
               if (!this.tokenArray[i].equals(ctArr[i])) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return this.tokenArray == ctArr;
      }
   }

   public int getAttrType() {
      return 0;
   }

   /**
    * Layout: serialized value bytes (if any), then the stack (present only after
    * adjustBeforeSave), then 4 bytes of formulaType including its state bits.
    */
   public byte[] getBytes(DoorsSheet sheet, int attrIndex) {
      byte[] b1 = RangeOps.serializeValue(sheet, this.value, attrIndex);
      GrowableBytes gb = new GrowableBytes();
      if (b1 != null) {
         gb.appendBytes(b1);
      }

      if (this.stack != null) {
         gb.appendBytes(this.stack);
      }

      b1 = new byte[4];
      PrimitiveBytes.writeInt(b1, 0, this.formulaType);
      gb.appendBytes(b1);
      return gb.toByteArray();
   }

   public long getCompatibleIndex() {
      return -10000L;
   }

   public long getDoorsObjectSize(int mask) {
      return 0L;
   }

   public int getDoorsObjectType() {
      return 2883584;
   }

   public Object getExactValue() {
      return this.value;
   }

   public boolean getFlag(int flag) {
      return (flag & this.formulaFlag) != 0;
   }

   public int getFormulaState() {
      return this.formulaType >>> 8;
   }

   public int getFormulaType() {
      return this.formulaType & 255;
   }

   public int getIndex() {
      return this.index;
   }

   /**
    * A Number that is not a double is classified by whether it survives an int cast: Long 5 gives
    * 38921, but Long 3000000000 casts to -1294967296 and gives 38922.
    */
   public int getInternalType() {
      if (!(this.value instanceof Double) && !(this.value instanceof EDouble)) {
         if (this.value instanceof Number) {
            long tmpLong = ((Number)this.value).longValue();
            return tmpLong == (long)((int)tmpLong) ? 38921 : 38922;
         } else {
            return 2883584;
         }
      } else {
         return 38923;
      }
   }

   public int getSharedAttrIndex() {
      return 0;
   }

   public byte[] getStack() {
      return this.stack;
   }

   public final CToken[] getTokenArray() {
      return this.tokenArray;
   }

   /**
    * Returns fresh Double/Long copies so callers never hold the EDouble/ELong holders that
    * setResultValue edits in place.
    */
   public Object getValue() {
      if (this.value instanceof EDouble) {
         return new Double(((EDouble)this.value).value);
      } else {
         return this.value instanceof ELong ? new Long(((ELong)this.value).value) : this.value;
      }
   }

   /**
    * The stored value is returned unless the calculator is dirty, recalculation is not enabled,
    * the formula has a flag in 15360, and its type is not 3. In that case the status is raised and
    * error 14 is returned. A 4096 or 8192 bit forces status 8192. Otherwise, with 1024 set and
    * 2048 clear, status 1024 is applied only if lower, and the formula moves to the head of the
    * recalculation list. With 2048 set, status rises to 2048 only if lower.
    */
   public final Object getValueForCalc(FormulaCalculator calculator) {
      int flags = this.formulaFlag;
      if ((flags & 16384) != 0) {
         calculator.finished = true;
      }

      if (!calculator.dirty) {
         return this.value;
      } else if ((flags & 15360) != 0 && !calculator.isRecalcEnabled()) {
         if ((this.formulaType & 255) == 3) {
            return this.value;
         } else {
            int status;
            if (this.getFlag(12288)) {
               status = 8192;
               calculator.status = status;
            } else if (!this.getFlag(2048)) {
               if (this.getFlag(1024) && calculator.status < 1024) {
                  calculator.status = 1024;
                  calculator.recalcContext.moveFormulaToHead(this);
               }
            } else if (calculator.status < 2048) {
               status = 2048;
               calculator.status = status;
            }

            return emo.ss.filter.FormulaUtil.errorType14;
         }
      } else {
         return this.value;
      }
   }

   public String getValueString() {
      return this.toString();
   }

   /**
    * EDouble and ELong report the same codes as Double and Long; null or any other type gives 0.
    */
   public int getValueType() {
      if (!(this.value instanceof Double) && !(this.value instanceof EDouble)) {
         if (this.value instanceof String) {
            return -1879048201;
         } else if (this.value instanceof Long || this.value instanceof ELong) {
            return -1879048208;
         } else if (this.value instanceof FormulaCommonError) {
            return 2752512;
         } else if (this.value instanceof Boolean) {
            return -1879048203;
         } else {
            return 0;
         }
      } else {
         return -1879048210;
      }
   }

   public boolean hasRecalcFlag() {
      return (this.formulaFlag & 1024) != 0;
   }

   /**
    * Reads bit 1024 of formulaType, not the formulaFlag bit that hasRecalcFlag reads.
    */
   public boolean hasRecalculated() {
      return emo.ss.filter.FormulaUtil.hasFlag(this.formulaType, 1024);
   }

   /**
    * Consistent with equals: type 1 hashes the index, others only the token count, so equal token
    * arrays hash alike.
    */
   public int hashCode() {
      int t = this.getFormulaType();
      if (t == 1) {
         return 31 * t + this.index;
      }

      return this.tokenArray == null ? t : 31 * t + this.tokenArray.length;
   }

   public boolean isRegularState() {
      return (this.formulaFlag & 15360) == 0;
   }

   public boolean needCalculate() {
      return (this.formulaType & 512) != 0;
   }

   public void prepareMove(DoorsSheet src, int mask1, DoorsSheet des, int attrIndex, int mask2, int mask3) {
   }

   public long readContent(BinderFile bf, long offset, DoorsSheet offset1, int offset2, int refIndex) throws IOException {
      return -1L;
   }

   /**
    * When dirty, a formula without flag 1024 ignores the result. A null-error result is stored
    * only as a marker on cf itself: value defaults to ZERO, status is copied into depth and flag
    * 16384 is set. Otherwise cf with status 4 sets depth 4 and keeps its old value, cf with any
    * other status resets depth to 0, and other cells clear flag 1024 before storing.
    */
   public void setArrayFormulaValueForCalc(Worksheet sheet, int r, int c, SheetFormula cf, Object value1, Object value2, FormulaCalculator calculator) {
      if (calculator.isDirty()) {
         if (!this.getFlag(1024)) {
            return;
         }

         if (emo.ss.filter.FormulaUtil.isNullError(value2)) {
            if (this == cf) {
               if (this.value == null) {
                  this.value = ColorUtil.ZERO;
               }

               calculator.depth = calculator.status;
               this.setFlag(true, 16384);
            }

            return;
         }

         if (this == cf) {
            if (calculator.status == 4) {
               calculator.depth = 4;
               return;
            }

            calculator.depth = 0;
         } else {
            this.setFlag(false, 1024);
         }
      }

      this.setResultValue(value1, value2, calculator);
   }

   public void setCompatibleIndex(long compatibleIndex) {
   }

   public void setFlag(int flag) {
      this.formulaFlag |= flag;
   }

   public void setFlag(boolean set, int flag) {
      this.formulaFlag = set ? this.formulaFlag | flag : this.formulaFlag & ~flag;
   }

   /**
    * The state goes above the type byte: state 2 with type 1 gives 0x201, which also sets the 512
    * needCalculate bit.
    */
   public void setFormulaState(int state) {
      this.formulaType = state << 8 | this.formulaType & 255;
   }

   public void setFormulaType(int type) {
      this.formulaType = type & 255 | this.formulaType & -256;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setNeedCalculate(boolean calculate) {
      this.formulaType = emo.ss.filter.FormulaUtil.setFlag(this.formulaType, calculate, 512);
   }

   public void setRecalcFlag() {
      this.formulaFlag |= 1024;
   }

   public void setRecalculated(boolean recalculated) {
      this.formulaType = emo.ss.filter.FormulaUtil.setFlag(this.formulaType, recalculated, 1024);
   }

   /**
    * value1 is the holder to update and value2 the new result; flag 16384 first mirrors
    * calculator.finished.
    */
   public void setResultValue(Object value1, Object value2, FormulaCalculator calculator) {
      this.formulaFlag = calculator.finished ? this.formulaFlag | 16384 : this.formulaFlag & ~16384;
      Object tmpNumber;
      if (value2 instanceof Number) {
         if (value2 instanceof Long) {
            this.value = value2;
         } else {
            // An ELong result may be copied into an existing holder; if the holder is not an
            // ELong, a clone becomes the new value.
            if (value2 instanceof ELong) {
               if (value2 == value1) {
                  return;
               }

               if (value1 instanceof EDouble) {
                  ((EDouble)value1).value = ((ELong)value2).doubleValue();
               }

               if (value1 instanceof ELong) {
                  ((ELong)value1).value = ((ELong)value2).longValue();
                  return;
               }

               tmpNumber = ((ELong)value2).clone();
            } else if (value2 instanceof EDouble) {
               double lVal;
               long longVal;
               // With precision-as-displayed on, a non-integral result is rounded to the cell's
               // format (a NaN rounding is ignored), and the same-object shortcut is skipped so
               // rounding still applies.
               if (calculator.precisionAsDisplayed) {
                  lVal = ((EDouble)value2).doubleValue();
                  longVal = (long)lVal;
                  if (longVal != lVal) {
                     double r = NotAttribute.roundToDisplayPrecision(this.sheet, this.row, this.col, lVal);
                     if (!Double.isNaN(r)) {
                        lVal = r;
                     }
                  }
               } else {
                  if (value2 == value1) {
                     return;
                  }

                  lVal = ((EDouble)value2).doubleValue();
                  longVal = (long)lVal;
               }

               // Holders are reused when the kind fits; otherwise integral results get an ELong
               // and others an EDouble: 3.0 gives ELong 3, 2.5 gives EDouble 2.5.
               if (value1 instanceof EDouble) {
                  ((EDouble)value1).value = lVal;
                  return;
               }

               if (value1 instanceof ELong) {
                  if (longVal == lVal) {
                     ((ELong)value1).value = longVal;
                     return;
                  }

                  tmpNumber = new EDouble(lVal);
               } else if (longVal == lVal) {
                  tmpNumber = new ELong(longVal);
               } else {
                  tmpNumber = new EDouble(lVal);
               }
            } else {
               // Any Number reaching this branch is unboxed as a Double.
               double lValue = (Double)value2;
               long longValue = (long)lValue;
               if (calculator.precisionAsDisplayed && longValue != lValue) {
                  double r;
                  if (!Double.isNaN(r = NotAttribute.roundToDisplayPrecision(this.sheet, this.row, this.col, lValue))) {
                     lValue = r;
                  }
               }

               if (value1 instanceof EDouble) {
                  ((EDouble)value1).value = lValue;
                  return;
               }

               if (value1 instanceof ELong) {
                  if (longValue == lValue) {
                     ((ELong)value1).value = longValue;
                     return;
                  }

                  tmpNumber = new EDouble(lValue);
               } else if (longValue == lValue) {
                  tmpNumber = new ELong(longValue);
               } else {
                  tmpNumber = new EDouble(lValue);
               }
            }

            this.value = tmpNumber;
         }
      } else if (value1 == null || value2 != value1) {
         if (value2 == null) {
            if (value1 instanceof EDouble) {
               ((EDouble)value1).value = 0.0D;
            } else if (value1 instanceof ELong) {
               ((ELong)value1).value = 0L;
            } else {
               this.value = ColorUtil.ZERO;
            }
         } else {
            this.value = value2;
         }

      }
   }

   public void setStack(byte[] stack) {
      this.stack = stack;
   }

   public void setTokenArray(CToken[] tokens) {
      if (this.formulaFlag != 0) {
         // Same mask as clone: new tokens keep only bits 0x8002 of the flags.
         this.formulaFlag = this.formulaFlag & '\u8002';
      }

      this.tokenArray = tokens;
   }

   public void setValue(Object o) {
      this.value = o;
   }

   /**
    * While dirty with a nonzero status the result is dropped: the value is only defaulted to ZERO
    * and flag 16384 is set.
    */
   public void setValueForCalc(Object value1, Object value2, FormulaCalculator calculator) {
      if (calculator.dirty && calculator.status != 0) {
         if (this.value == null) {
            this.value = ColorUtil.ZERO;
         }

         this.formulaFlag |= 16384;
      } else {
         this.setResultValue(value1, value2, calculator);
      }

   }

   public String toString() {
      return FormulaText.valueToText(this.value);
   }

   /**
    * Nothing is written here; this class supplies its bytes through getBytes.
    */
   public long writeContent(BinderFile bf, DoorsSheet sh, int row, int col) throws IOException {
      return -1L;
   }
}
