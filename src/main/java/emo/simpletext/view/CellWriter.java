package emo.simpletext.view;

/** A soft edge or reflection of glyphs: kind, radius, distance, amount, alpha. */
public class CellWriter {
    public int type;
    public float radius;
    public float distance;
    public float amount;
    public float alpha;
}
