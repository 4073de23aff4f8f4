/*
 * Mutable record of one element's parse state: depth, attributes, text flags, offsets, style
 * index, and vectors for names, attribute sets, children, keys and child values. The offsets and
 * styleIndex start at -1, and text and label start empty.
 */
package emo.fc.rtf;

import doc.model.api.AttributeSet2;
import emo.simpletext.model.ESimpleAttributeSet;

import java.util.Vector;

public class ElementState {
  public int depth;
  public AttributeSet2 attrSet;
  public boolean hasText;
  public boolean ended;
  public boolean pending;
  public long startOffset = -1;
  public long endOffset = -1;
  public long markOffset = -1;
  public String text = "";
  public int styleIndex = -1;
  /** The last field mark met: 19 field start, 20 separator. */
  public int charType;
  public Vector<String> names = new Vector<String>();
  public Vector<ESimpleAttributeSet> attributes = new Vector<ESimpleAttributeSet>();
  public Vector<AttributeSet2> children = new Vector<AttributeSet2>();
  public String label = "";
  public Vector<String> keys = new Vector<String>();
  public Vector<AttributeSet2> childValues = new Vector<AttributeSet2>();

  public ElementState() {
  }

}
