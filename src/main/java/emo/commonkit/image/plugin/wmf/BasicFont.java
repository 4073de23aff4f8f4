package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;

import java.io.IOException;

/**
 * A GDI font (LOGFONT) of a metafile: height in logical units (negative for the character
 * height), escapement in tenths of a degree, weight, italic/underline/strike-out, character set,
 * pitch and family, face name.
 */
public class BasicFont implements GdiObject {

    protected int lfHeight = -12;
    protected int lfWidth;
    protected int lfEscapement;
    protected int lfOrientation;
    protected int lfWeight = 400;
    protected boolean lfItalic;
    protected boolean lfUnderline;
    protected boolean lfStrikeOut;
    protected int lfCharSet = 1;
    protected int lfPitchAndFamily;
    protected String lfFaceName = "";

    public BasicFont() {
    }

    /**
     * Reads a LOGFONT at the stream position: kind 1 is the wide form of enhanced metafiles
     * (32-bit fields, UTF-16 face name); any other value is the size of the Windows metafile
     * record (16-bit fields, ANSI face name).
     */
    public BasicFont(MetaFileInputStream in, int kind) throws IOException {
        boolean wide = kind == 1;
        lfHeight = wide ? in.readInt() : in.readShort();
        lfWidth = wide ? in.readInt() : in.readShort();
        lfEscapement = wide ? in.readInt() : in.readShort();
        lfOrientation = wide ? in.readInt() : in.readShort();
        lfWeight = wide ? in.readInt() : in.readShort();
        lfItalic = in.readUByte() != 0;
        lfUnderline = in.readUByte() != 0;
        lfStrikeOut = in.readUByte() != 0;
        lfCharSet = in.readUByte();
        in.readUByte();
        in.readUByte();
        in.readUByte();
        lfPitchAndFamily = in.readUByte();
        StringBuilder name = new StringBuilder();
        if (wide) {
            for (int i = 0; i < 32; i++) {
                int c = in.readUShort();
                if (c == 0) {
                    break;
                }
                name.append((char) c);
            }
        } else {
            // the record size counts 16-bit words: 3 of header, 1 of function, 9 of fields
            int max = Math.max(0, Math.min(32, (kind - 12) * 2));
            byte[] raw = new byte[max];
            int n = 0;
            for (; n < max; n++) {
                raw[n] = in.readByte();
                if (raw[n] == 0) {
                    break;
                }
            }
            name.append(new String(raw, 0, n, "ISO-8859-1"));
        }
        lfFaceName = name.toString().trim();
    }

    public int getLfHeight() {
        return lfHeight;
    }

    public int getLfEscapement() {
        return lfEscapement;
    }

    public boolean isLfUnderline() {
        return lfUnderline;
    }

    public boolean isLfStrikeOut() {
        return lfStrikeOut;
    }

    public String getLfFaceName() {
        return lfFaceName;
    }

    public int getLfCharSet() {
        return lfCharSet;
    }

    /** The family of the pitch-and-family byte: 0 don't care, 1 roman, 2 swiss, 3 modern, 4 script, 5 decorative. */
    public int getlfFamily() {
        return (lfPitchAndFamily >> 4) & 0x0F;
    }

    /** The font at the given scale of logical units: face name, bold from weight 600, italic. */
    public Font getFont(double scale) {
        int style = (lfWeight >= 600 ? Font.BOLD : 0) | (lfItalic ? Font.ITALIC : 0);
        int size = (int) Math.round(Math.abs(lfHeight) * scale);
        return new Font(lfFaceName.length() > 0 ? lfFaceName : "Dialog", style, Math.max(1, size));
    }

    @Override
    public int getGdiType() {
        return 1;
    }

    @Override
    public void selectObject(Graphics2D g2d, IDCEnvironment dc) {
        g2d.setFont(getFont(1.0));
        dc.setCurrentFont(this);
    }

    @Override
    public BasicFont clone() {
        try {
            return (BasicFont) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
