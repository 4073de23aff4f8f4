package emo.simpletext.view;

/**
 * How the glyphs of a run are filled: type 0 none, 1 solid, 2 gradient, 3 texture, 4 pattern,
 * 5 picture; the matching part is set.
 */
public class TextFillAttrs {
    public byte type;
    public byte fillMode;
    public byte mode;
    public float fillType;
    public TextFillColor fill;
    public TextFillColor solid;
    public TextFillColor solidFill;
    public TextFillColor colorFill;
    public TextFillColor fillLine;
    public TextLineStyle gradient;
    public TextLineStyle gradientLine;
    public TextLineStyle gradientStyle;
    public TextLineStyle stroke;
    public TextLineStyle line;
    public TextTextureFill texture;
    public ObjectWriter pattern;
    public Object image;
    public Object imagePath;
    public Object picture;
    public Object textureData;
    public Object textureLine;
}
