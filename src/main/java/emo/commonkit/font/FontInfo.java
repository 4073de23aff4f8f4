package emo.commonkit.font;

import java.util.Arrays;

/**
 * An entry of a document's font table: the font name, an alternative (substitute) name, the
 * family or charset byte, the PANOSE bytes and the signature bytes (for some formats the charset
 * list or the pitch and family pair).
 */
public class FontInfo implements Cloneable {

    private byte[] panose;
    private String name;
    private byte family;
    private byte charset;
    private String altName;
    private byte[] signature;

    public FontInfo(byte[] panose, String name, byte family, String altName, byte[] signature) {
        this.panose = panose;
        this.name = name;
        this.family = family;
        this.charset = family;
        this.altName = altName;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public byte getFamily() {
        return family;
    }

    public byte getCharset() {
        return charset;
    }

    public void setCharset(byte charset) {
        this.charset = charset;
    }

    public byte[] getPanose() {
        return panose;
    }

    public void setPanose(byte[] panose) {
        this.panose = panose;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /** The pitch and family pair, stored in the signature bytes by the slide reader. */
    public byte[] getPitchFamily() {
        return signature;
    }

    /** The charset bytes, stored in the signature bytes by the sheet readers. */
    public byte[] getCharsetData() {
        return signature;
    }

    @Override
    public Object clone() {
        try {
            FontInfo copy = (FontInfo) super.clone();
            copy.panose = panose == null ? null : panose.clone();
            copy.signature = signature == null ? null : signature.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontInfo)) {
            return false;
        }
        FontInfo f = (FontInfo) o;
        return eq(name, f.name) && eq(altName, f.altName) && family == f.family && charset == f.charset
                && Arrays.equals(panose, f.panose) && Arrays.equals(signature, f.signature);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
