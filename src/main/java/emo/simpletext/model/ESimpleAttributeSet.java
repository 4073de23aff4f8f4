/*
 * ESimpleAttributeSet holds text attributes as one flat short array of (id, value, value) triples,
 * so the attribute count is length / 3. It can be built from another AttributeSet2 by copying that
 * set's attributes and merging in its other attributes. Lookups scan the triples, so containment
 * and sameness work in any order, while isEqual compares position by position.
 */
package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.doors.AbstractDoorsObject;

import java.io.Serializable;

public class ESimpleAttributeSet extends AbstractDoorsObject implements Cloneable, AttributeSet2, Serializable {
	short[] attrs;

	public ESimpleAttributeSet() {
		this.attrs = new short[0];
	}

	public ESimpleAttributeSet(AttributeSet2 source, Document2 doc) {
		// A null result gives an empty set rather than a null array.
		short[] attr_short = source.getAttributes(doc);
		if (attr_short == null) {
			// a leaf of library slot 0 has no attributes of its own
			this.attrs = new short[0];
			return;
		}
		short[] others = source.getOtherAttr();
		// Copies the array so that later edits to this set do not change the source's array.
		short[] temp = new short[attr_short.length];
		System.arraycopy(attr_short, 0, temp, 0, attr_short.length);

		if (others == null || others.length == 0) {
			this.attrs = temp;
		} else {
			this.attrs = AttributeUtil.mergeAttributes(temp, others);
		}
	}

	public ESimpleAttributeSet(short[] attrs) {
		this.attrs = attrs;
	}

	@Override
	public Object clone() {
		try {
			// The shallow clone would share attrs, so a fresh copy of the array is set on it.
			ESimpleAttributeSet attrSet = (ESimpleAttributeSet) super.clone();
			if (attrs == null) {
				return attrSet;
			}
			short[] attr = new short[attrs.length];
			System.arraycopy(attrs, 0, attr, 0, attrs.length);
			attrSet.setAttributes(attr);
			return attrSet;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean containsAttributes(ESimpleAttributeSet target) {
		short[] source = target.getAttributes(null);
		// A target with more shorts cannot fit inside this set.
		if (source.length > attrs.length) {
			return false;
		}

		// attributes are stored as (id, value, value) triples
		for (int j = 0; j < source.length; j += 3) {
			boolean find = false;
			// Every triple with a matching id is checked, so a duplicated id must match in all its
			// copies.
			for (int i = 0; i < attrs.length; i += 3) {
				if (attrs[i] == source[j]) {
					find = true;
					if (attrs[i + 1] != source[j + 1] || attrs[i + 2] != source[j + 2]) {
						return false;
					}
				}
			}
			if (!find) {
				return false;
			}
		}
		return true;
	}

	public ESimpleAttributeSet copyAttributes() {
		return (ESimpleAttributeSet) this.clone();
	}


	/** Both sets hold the same attributes, in any order. */
	public boolean isSameAttr(ESimpleAttributeSet other) {
		return other != null && other.containsAttributes(this) && containsAttributes(other);
	}

	/** Sets the flag attribute key (value 1). */
	public void setFlags(int key) {
		AttributeUtil.setAttr(this, key, 1);
	}

	public ESimpleAttributeSet toAttributeSet() {
		return this;
	}

	public void dispose() {
		this.attrs = null;
	}

	@Override
	public int getAttrType() {
		return 268435470;
	}

	public int getAttributeCount() {
		// For example, 9 shorts hold 3 attributes.
		return (attrs.length / 3);
	}

	public int[] getAttributeIDs() {
		int[] res = new int[attrs.length / 3];
		for (int i = 0; i < attrs.length; i += 3) {
			res[i / 3] = attrs[i];
		}
		return res;
	}

	@Override
	public short[] getAttributes(Document2 doc) {
		// Returns the live array, not a copy; getOtherAttr returns the same array.
		return attrs;
	}
	
	@Override
	public long getDoorsObjectSize(int version) {
		// Adds 2 bytes for each short in both arrays, on top of a fixed 4.
		int size = 4;
		short[] others = this.others;
		size += (others != null ? others.length : 0) * 2;
		
		size += (this.attrs != null ? this.attrs.length :0) * 2;
		return size;
	}
	
	@Override
	public int getDoorsObjectType() {
	
		return 4915200;
	}
	
	@Override
	public int getInternalType() {
		return 4915200;
	}
	
	@Override
	public short[] getOtherAttr() {
		return attrs;
	}

	public boolean isDefined(int attrName) {
		for (int i = 0; i < attrs.length; i += 3) {
			if (attrs[i] == attrName) {
				return true;
			}
		}
		return false;
	}

	public boolean isEqual(ESimpleAttributeSet target) {
		short[] source = target.getAttributes(null);
		// Sets holding the same attributes in a different order count as unequal here, unlike
		// isSameAttr.
		if (source.length != attrs.length) {
			return false;
		}

		for (int i = 0; i < source.length; i++) {
			if (attrs[i] != source[i]) {
				return false;
			}
		}
		return true;
	}

	public void removeAttribute(int attr) {
		if (attrs == null || attrs.length < 3) {
			return;
		}

		// Only the first triple with that id is removed; for example, with 9 shorts and a match at
		// index 3, shorts 0 to 2 are kept and shorts 6 to 8 move down to 3 to 5, giving 6 shorts.
		for (int attrs_index = 0; attrs_index < attrs.length; attrs_index += 3) {
			if (this.attrs[attrs_index] == attr) {
				short[] attr_short = new short[attrs.length - 3];
				System.arraycopy(attrs, 0, attr_short, 0, attrs_index);
				System.arraycopy(this.attrs, attrs_index + 3, attr_short, attrs_index, this.attrs.length - 3 - attrs_index);
				this.attrs = attr_short;
				return;
			}
		}
	}

	public void setAttributes(short[] attrs) {
		this.attrs = attrs;
	}

	@Override
	public String toString() {
		return "This is a ESimpleAttributeSet which contains " + attrs.length / 3 + " attributes。";
	}
}
