package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;

import com.android.java.awt.Color;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.simpletext.control.SimpleTextView;
import emo.wp.model.WPDocument;

import java.lang.ref.WeakReference;

/**
 * abstract text component
 */
public abstract class FTextComponent extends SimpleTextView implements Titleable {
    
    /**
     * a weak reference to the dialog the component resides in.
     */
    protected WeakReference dialog;
    protected int limit;
    /**
     * the mode for controlling editing on keyboard
     */
    protected int mode;
    protected int componentFlag;
    /**
     * the title label of this component.
     */
    private TextView label;
    /**
     * update listener on the inner document
     */
    private ActionListener updataListener;
    private String prefix;
    protected long valueRange;
    
    /**
     * build a delegating text component
     *
     * @param style the style of the delegate, for font height get.
     * @param mode  the mode for controling the keyboard input.
     */
    protected FTextComponent(Context context, int style, int cFlag, int mode,
                             int limit) {
        super(context, style);
        
        setPauseUndo(true);
        this.limit = limit;
        componentFlag = cFlag;
        
        setFocusable(true);
        this.mode = mode | 2;
        setFont(Theme.defaultFont);
    }
    
    /**
     * check whether a property may be changed.
     *
     * @return a positive value if the change is allowed; always 1 here.
     */
    protected int checkProperty(int defaultValue, boolean checkCell) {
        return 1;
    }
    
    /**
     * release pointes to make it able to be garbed.
     */
    public void clearReference() {
        if (mode < 0) return;
        
        mode = -1;
        prefix = null;
        dialog = null;
        updataListener = null;
        if(label!=null){
            label=null;
        }
        Document2 doc = getDocument();
        super.dispose();
        
        if (doc instanceof EBeanDocument) {
            ((EBeanDocument) doc).editor = null;
        }
    }
    
    /**
     * create a document
     */
    public Document2 createDocument(int len) {
        return new EBeanDocument(this, len);
    }
    
    protected void fireUpdate() {
        if (updataListener != null) {
            updataListener.actionPerformed(
                    new ActionEvent(this, -1, null));
        }
    }
    
    /**
     * get the caret's index in the document,
     *
     * @return return the caret's index in the document.
     */
    public int getCaretPosition() {
        return (int) getCaret().getDotOffset();
    }
    
    /**
     * get maximum number of characters can been input .
     */
    public int getLimit() {
        return limit;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    /**
     * get color of selected text.
     */
    public Color getSelectedTextColor() {
        return Color.BLACK;
    }
    
    /**
     * get color used in selecting text.
     */
    public Color getSelectionColor() {
        return Color.BLUE;
    }
    
    /**
     * get title label.
     */
    @Override
    public TextView getTitleLabel() {
        if (componentFlag > 0) {
            for (ViewParent parent=getParent(); parent != null; parent=parent.getParent()) {
                if (parent instanceof Titleable) {
                    return ((Titleable) parent).getTitleLabel();
                }
            }
            return null;
        }
        return label;
    }
    
    /**
     * Parses the text content of this component into a double. The syntax of
     * input text in general is
     * <pre>[+-] [0-9]+ [.[0-9]+] [E [+-] [0-9]+]</pre> or<pre>[+-] .[0-9]+ [E [+-] [0-9]+]</pre>
     * Full-width digits, signs and points are accepted as well.
     *
     * @param string the input text, null means the component's text.
     * @param decs   low byte = most digits kept after the decimal point (0 forbids
     *               a decimal point, negative keeps all); a value beyond a byte
     *               skips trimming the blanks, a value beyond a short takes its
     *               high word as the end of the text.
     * @return the parsed value; {@code Double.POSITIVE_INFINITY} for a blank text;
     * otherwise {@code Double.NaN} if the input is not a valid double.
     */
    public double getValue(String string, int decs) {
        if (string == null) string = getText();
        
        int end;
        int limit = (short) decs;
        if (limit == decs) {
            end = string.length();     // the whole text.
        } else {
            end = decs >> 16;          // the high word gives the end of the text.
            decs = limit;
        }
        
        int i;
        limit = (byte) decs;
        if (limit == decs) {
            // skip the leading and trailing blanks.
            for (i = 0; i < end && string.charAt(i) <= ' '; i++) {
            }
            while (end > i && string.charAt(end - 1) <= ' ') {
                --end;
            }
        } else {
            decs = limit;
            i = 0;
        }
        
        if (i == end) {
            return Double.POSITIVE_INFINITY;   //ship for the blank string.
        }
        
        double stdd1 = 0.1, d = Double.NaN, value = Double.NaN;
        int stdi1 = 0, stdi2 = -1, k1 = -1, k2 = 0, sign = 0, state = 0;
        int c;
        
        while ((i < end) && (state == 0)) {
            c = string.charAt(i++);
            switch (c) {
                case '-':
                case '\uff0d':
                    c = -1;
                case '+':
                case '\uff0b':
                    // a sign may only lead the mantissa or the exponent
                    if (stdi1 == 0 && ((k1 < 0) ? sign : k2) == 0) {
                        if (i == end) {
                            state = 1;    // only a sign.
                        } else if (k1 < 0) {
                            sign = c;
                        } else {
                            k2 = c;
                        }
                    } else {
                        state = -1;
                    }
                    break;
                case '.':
                case ',':
                case '\u3001':
                case '\u3002':
                case '\uff0c':
                case '\uff0e':
                    if (decs != 0 && stdi2 < 0 && k1 < 0) {
                        if (i != end || stdi1 != 0) {
                            if (stdi1 == 0) {    // has no intput digit yet.
                                d = 0;
                                stdi1 = 1;
                            }
                            stdi2 = 0;
                        } else {
                            state = 1;  // only a dot.
                        }
                    } else {
                        state = -1;
                    }
                    break;
                case 'e':
                case 'E':
                    if (stdi1 != 0 && k1 < 0 && (mode & 0x1000) == 0) {
                        if (i != end) {
                            k1 = 0;      // start the exponent.
                            stdi1 = 0;
                        } else {
                            state = 1;   // only a E.
                        }
                    } else {
                        state = -1;
                    }
                    break;
                default:
                    if (c >= 0x30 && (c <= 0x39 || c >= 0xFF10) && c <= 0xFF19) {
                        c &= 0x0F;
                        if (k1 < 0) {
                            if (stdi1 == 0) d = 0;
                            if (stdi2 < 0) {
                                d = d * 10 + c;
                            } else {
                                d += c * stdd1;
                                stdd1 /= 10.0;
                                stdi2++;
                            }
                            // digits beyond the wanted decimals are not kept.
                            if (stdi2 < 0 || stdi2 <= decs || decs < 0) {
                                value = d;
                            }
                        } else {       //working with the power value
                            k1 = k1 * 10 + c;
                            if (k1 >= 1000) {
                                state = -1;
                            }
                        }
                        stdi1 = 1; //has input digits.
                    } else {
                        state = -1;
                    }
                    break;
            }
        }
        
        // convert the double with the specified power
        if (state == 0) {
            if (k1 >= 0) {
                if (k2 < 0) { //reset the sign of power.
                    k1 = -k1;
                }
                if (d != 0) {
                    while (d >= 10) {
                        d /= 10;
                        k1++;
                    }
                    while (d < 1) {
                        d *= 10;
                        k1--;
                    }
                    if (k1 <= 307 && k1 >= -309) {
                        value = d * Math.pow(10, k1);
                    } else {
                        state = -1;
                    }
                } else {
                    value = 0;
                }
            } else if (stdi1 == 0) {  // no digit input
                value = 0;
            }
        }
        
        if (state != 0) {
            // an incomplete input clears bit 0x2000, an invalid one sets it
            mode = (state > 0) ? mode & ~0x2000 : mode | 0x2000;
            return Double.NaN;
        }
        return sign < 0 ? -value : value;
    }
    
    /**
     * get background color of current editor.
     */
    @Override
    public Color getViewBackground() {
        return isEnabled() ? Theme.highlightText : Theme.lightColor;
    }
    
    /**
     * Gets the current color used to render the text view foreground.
     */
    @Override
    public Color getViewForeground() {
        return Theme.shadowColor;
    }
    
    /**
     * sets the caret's dot and mark values to move the caret, setting mark
     * shall move dot also.
     *
     * @param dot the starting dot value.
     */
    public void moveCaretPosition(int dot) {
        getCaret().extendSelection(dot);
    }
    
    public void processMouseEvent(MotionEvent e) {
    }
    
    public void processMouseMotionEvent(MotionEvent e) {
    }
    
    /**
     * set the caret's location.
     */
    public void setCaretPosition(int pos) {
        getCaret().moveCaret(pos);
    }
    
    /**
     * set dialog; does nothing here.
     */
    public void setDialog(Object dialog) {
    }
    
    /**
     * set enabe or disable stat.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (checkProperty(0, enabled) > 0) {
            super.setEnabled(enabled);
        }
        if (label != null) {
            label.setEnabled(enabled);
        }
    }
    
    /**
     * set maximum number of allowed characters.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
    
    /**
     * set mode; -1 makes the component read only, a positive value adds bits,
     * another value masks the current mode.
     */
    public void setMode(int mode) {
        if (mode == -1) {
            setOnlyRead(true);
            this.mode &= ~0x82;
            setCaretPosition(0);
        } else {
            int ech = this.mode;
            this.mode = (mode > 0) ? ech | mode : ech & mode;
        }
    }
    
    /**
     * set prefix
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
    
    /**
     * sets the selection end.
     *
     * @param mark the starting end of the selection.
     */
    public void setSelectionEnd(int mark) {
        select(getSelectionStart(), mark);
    }
    
    /**
     * sets the selection start.
     *
     * @param dot the starting dot value for selection.
     */
    public void setSelectionStart(int dot) {
        select(dot, getSelectionEnd());
    }
    
    /**
     * set title Label
     */
    public void setTitleLabel(TextView label) {
        if (label != null) {
            this.label = label;
            if (dialog != null) {
                setDialog(dialog);
            }
        }
    }
    
    /**
     * Registers the text to display in a tool tip; does nothing here.
     */
    public void setToolTipText(String text) {
    }
    
    /**
     * set update listener
     *
     * @param l listener.
     */
    public void setUpdateListener(ActionListener l) {
        updataListener = l;
    }
    
    /**
     * set value's range
     */
    public void setValueRange(int min, int max) {
        valueRange = (((long) max) << 32) + (min & 0x00000000FFFFFFFFl);
    }
    
    /**
     * stop input.
     */
    public void stopInputState() {
    }
    
    //===========================================================================
    
    /**
     * E document
     */
    static class EBeanDocument extends WPDocument {
        FTextComponent editor;
        
        EBeanDocument(FTextComponent editor, int limit) {
            super(DoorsRegistry.getDefaultSpecification(), limit);
            this.editor = editor;
        }

        public void fireChangedUpdate(DocumentEvent e) {
            super.fireChangedUpdate(e);
            editor.fireUpdate();
        }

        public void fireInsertUpdate(DocumentEvent e) {
            super.fireInsertUpdate(e);
            editor.fireUpdate();
        }

        public void fireRemoveUpdate(DocumentEvent e) {
            super.fireRemoveUpdate(e);
            editor.fireUpdate();
        }
        
        /*
         * Inserts some content into the document after applying the editor's
         * length limit, character conversion and value checks.
         *
         * @param startS the starting index >= 0
         * @param text the string to insert
         * @param a    the attributes for the inserted content
         * @return the starting index.
         */
        public long insertString(long startS, String text, AttributeSet2 a) {
            if (text != null) {
                FTextComponent editor = this.editor;
                int limit = editor.limit;
                if (limit != 0) {
                    int m = editor.mode;
                    int maxCount = (limit > 0) ? limit : -limit;
                    int i, c, start = (int) startS;
                    int count, oldLen = (int) (getLength(0)) - 1;
                    
                    if (((i = maxCount - oldLen) < (count = text.length()))) {
                        count = i;
                    }
                    
                    if ((m & 1) != 0) {
                        i = text.indexOf('\r');
                        c = text.indexOf('\n');
                        if (i < 0 || (0 <= c && c < i)) i = c;
                        if (i >= 0 && i < count) count = i;
                    }
                    if (count <= 0) return startS;   //ship.
                    char[] chars = null;
                    
                    for (i = count; --i >= 0; ) {
                        if (chars != null) c = chars[i];
                        else c = text.charAt(i);
                        
                        // characters that are not allowed become blanks
                        int converted = ' ';
                        if (c != '\u0004'
                                && (c >= ' ' || limit >= 0 && ((m & 0x200) == 0 || c == '\n' || c == '\r'))) {
                            if ((m & 4) != 0 && c >= 'a' && c <= 'z') { //convert to upper cases
                                converted = c - ('a' - 'A');
                            } else {
                                converted = c;
                            }
                        }
                        if (converted != c) {
                            if (chars == null) {
                                chars = new char[count];
                                text.getChars(0, count, chars, 0);
                            }
                            chars[i] = (char) converted;
                        }
                    }
                    
                    if (chars != null) {
                        text = new String(chars, 0, count);
                    } else if (count != text.length()) {
                        text = text.substring(0, count);
                    }
                    
                    if ((m & 0x38) != 0) {
                        String oldText = getTextString(0, oldLen);
                        String newText = oldText.substring(0, start) + text + oldText.substring(start, oldLen);
                        double value = editor.getValue(newText, ((m & 0x18) != 0) ? 0x100 : 0x101);
                        
                        if (((value != value) && (editor.mode & 0x2000) != 0)
                                || (value < 0 && (m & 0x10) != 0)) {
                            return startS;
                        }
                        
                        // check the value range.
                        long range = editor.valueRange;
                        if (range != 0 && (value < (int) range || value > (int) (range >> 32))) {
                            return startS;
                        }
                    }
                    if (count + oldLen >= maxCount
                            && (m & 0x40) != 0) {
                        View next = editor.focusSearch(View.FOCUS_RIGHT);
                        if (next != null) {
                            next.requestFocus();
                        }
                    }
                }
                
                super.insertString(startS, text, a);
            }
            
            return startS;
        }
        
    }
    
}
