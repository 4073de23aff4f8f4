/*
 * Caches one ClassDescriptor per class in classMap and per id in idMap. Every descriptor it
 * creates is chained from head through previous, newest first, so markRelations can compare each
 * new one with all older ones.
 */
package emo.doors.file;

import emo.doors.IntObjectMap;

import java.util.HashMap;

public class DescriptorCache {
	static IntObjectMap idMap = new IntObjectMap();

	static HashMap classMap = new HashMap();

	static ClassDescriptor head;

	/**
	 * Sets hasSubclasses on whichever of a pair is the supertype; a derived descriptor for the
	 * same class as an older one marks itself, since a class is assignable from itself.
	 */
	static void markRelations(ClassDescriptor descr) {
		Class cls = descr.type;
		for (ClassDescriptor curr = descr.previous; curr != null; curr = curr.previous) {
			if (cls.isAssignableFrom(curr.type)) {
				descr.hasSubclasses = true;
			} else if (curr.type.isAssignableFrom(cls)) {
				curr.hasSubclasses = true;
			}
		}
	}

	public final static ClassDescriptor getDescriptor(Class cls) {
		ClassDescriptor descr = (ClassDescriptor) classMap.get(cls);
		if (descr == null) {
			try {
				descr = new ClassDescriptor(cls);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			classMap.put(cls, descr);

			descr.previous = head;
			head = descr;
			markRelations(descr);
		}
		return descr;
	}

	public final static ClassDescriptor getDescriptorWithId(Class cls, int id) {
		ClassDescriptor descr = (ClassDescriptor) idMap.get(id);
		if (descr == null) {
			try {
				descr = new ClassDescriptor(cls);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			idMap.put(descr.getId(), descr);
			classMap.put(cls, descr);

			descr.previous = head;
			head = descr;
			markRelations(descr);

			// When the class's own id differs from the requested one, a second descriptor sharing
			// the layout is registered under the requested id and returned.
			if (descr.getId() != id) {

				descr = new ClassDescriptor(descr, id);
				idMap.put(id, descr);

				descr.previous = head;
				head = descr;
				markRelations(descr);
			}
		}
		return descr;
	}
}
