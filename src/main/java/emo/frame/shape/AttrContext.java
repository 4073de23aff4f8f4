package emo.frame.shape;

/** The reading context a shape record reader hands to its property reader (AttrHelper.apply). */
public class AttrContext {
}
