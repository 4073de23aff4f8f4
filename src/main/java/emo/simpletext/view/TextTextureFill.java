package emo.simpletext.view;

/** A texture fill of text: which texture, its placement and transparency. */
public class TextTextureFill {
    public int textureId;
    public String path;
    public byte alignment;
    public byte mirror;
    public float offsetX;
    public float offsetY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public boolean tile;
    public float transparency;
}
