/*
 * Keeps the ordered relationships of one OOXML part, hands out sequential "rIdN" ids and answers
 * lookups by id or by type. Every lookup scans only the first count entries.
 */
package emo.fc.image;

import java.util.Vector;

public class Relationships {
	
	private Vector<Relationship> relationships = new Vector<>();
	/**
	 * Number of relationships added through either add method; it seeds generated ids and bounds
	 * every scan.
	 */
	private int count;
	private boolean dirty;
	private String partName;
	
	public String addRelationship (String type, String target, String targetMode) {
		// Ids come from count, so after three adds the next id is "rId4". An explicit id also
		// advances count, so a generated id can repeat it: "rId2" added by hand first is followed
		// by a generated "rId2".
		String id = "rId" + (++count);
		Relationship r = new Relationship(id, target, targetMode, type);
		relationships.addElement(r);
		return id;
	}
	
	public void addRelationshipWithId (String id, String target, String targetMode, String type) {
		Relationship r = new Relationship(id, target, targetMode, type);
		relationships.addElement(r);
		count++;
	}
	
	public void clear() {
		partName = null;
		if (relationships != null) {
			relationships.clear();
			relationships = null;
		}
	}
	
	public Relationship findById(String id) {
		Relationship r;
		for (int i = 0; i < count; i++) {
			r = relationships.get(i);
			if (r.getId().equals(id)) {
				return r;
			}
		}
		return null;
	}
	
	public Vector<Relationship> getRelationships() {
		return relationships;
	}
	
	public String getTargetById(String id) {
		Relationship r;
		for (int i = 0; i < count; i++) {
			r = relationships.get(i);
			if (r.getId().equals(id)) {
				return r.getTarget();
			}
		}
		return null;
	}
	
	/**
	 * The last match wins. When nothing matches, the part of type before its last slash is swapped
	 * for the strict OOXML namespace and the scan repeats, so type must then contain a slash or
	 * substring throws.
	 */
	public String getTargetByType(String type) {
		Relationship r;
		String rtarget = null;
		for (int i = 0; i < count; i++){
        	r = relationships.get(i);
        	if (r.getType().equals(type)){
        		rtarget = r.getTarget();
        	}
        }
		if (rtarget == null && type != null) {//如果找不到，则考虑http://purl.oclc.org/ooxml/officeDocument/relationships的情况，
			String ooxmltype = "http://purl.oclc.org/ooxml/officeDocument/relationships";
			type = type.replace(type.substring(0, type.lastIndexOf("/")), ooxmltype);
			for (int i = 0; i < count; i++){
	        	r = relationships.get(i);
	        	if (r.getType().equals(type)){
	        		rtarget = r.getTarget();
	        	}
	        }
		}
		return rtarget;
	}
	
	/**
	 * Returns the target mode of the first relationship whose id matches, or null.
	 */
	public String getTypeById(String id) {
		Relationship r;
		for (int i = 0; i < count; i++){
        	r = relationships.get(i);
        	if (r.getId().equals(id)){
        		return r.getTargetMode();
        	}
        }
		return null;
	}
	
	public String[] getTargetsByType(String type) {
		Vector<String> v = new Vector<>();
		Relationship r;
		for (int i = 0; i < count; i++) {
			r = relationships.get(i);
			if (r.getType().equals(type)) {
				v.addElement(r.getTarget());
			}
		}
		return v.toArray(new String[v.size()]);
	}

	public String getPartName() {
		return partName;
	}

	public boolean hasRelationships() {
		return count > 0;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
	
}
