/*
 * Describes how a class's instances are laid out for storage: a type id from TypeRegistry, the
 * instance fields in superclass-first order, a parallel array of field type codes, and a
 * no-argument constructor. A descriptor built from a class resolves this layout only for ids from
 * 36863 up, other than 65535. A descriptor built from another one shares that one's layout under a
 * new id. DescriptorCache links descriptors through previous and sets hasSubclasses.
 */
package emo.doors.file;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class ClassDescriptor {
	static Class[] EMPTY_TYPES = new Class[0];

	static {
		Boolean.getBoolean("perst.implicit.values");
	}

	transient int id;
	int[] fieldTypes;
	transient Field[] fields;
	transient Class type;
	transient boolean hasSubclasses;

	transient Constructor constructor;
	transient ClassDescriptor previous;

	ClassDescriptor(Class type) throws StorageErrorException {
		this.type = type;
		String className = type.getName();
		id = TypeRegistry.codeForClassName(type.getName());
		if (id >= 36863 && id != 65535) {
			resolveFields();
			int count = fields.length;
		}
	}

	ClassDescriptor(ClassDescriptor cls, int id) {
		this.type = cls.type;
		this.type.getName();
		this.id = id;
		// ids below this carry no field layout of their own
		if (id < 36863) {
			return;
		}
		// Fields and constructor are shared with the source, but fieldTypes is cloned so the
		// override below leaves the source's codes unchanged.
		this.constructor = cls.constructor;
		this.fields = cls.fields;
		fieldTypes = cls.fieldTypes.clone();

		// remap the type code of the first field for these ids
		switch (id) {
		case 38913:
		case 38914:
		case 38922:
			fieldTypes[0] = -1879048219;
			break;
		case 38915:
		case 38916:
		case 38921:
			fieldTypes[0] = -1879048218;
			break;
		case 38917:
		case 38918:
		case 38923:
			fieldTypes[0] = -1879048221;
			break;
		case 38919:
		case 38920:
			fieldTypes[0] = 2883584;
			break;
		case 38924:
		case 38925:
			fieldTypes[0] = -1879048201;
			break;
		default:
			break;
		}
		int count = fields.length;
	}

	/**
	 * Recursing before reading current's own fields puts inherited fields first, so for B extends
	 * A the list holds A's fields, then B's; static and transient fields are skipped.
	 */
	static void collectFields(Class current, ArrayList res) throws Exception {
		Class superclass = current.getSuperclass();
		if (superclass != null) {
			collectFields(superclass, res);
		}
		Field[] fields = current.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field inf = fields[i];
			if ((inf.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {

				inf.setAccessible(true);
				res.add(inf);

			}
		}
	}

	/**
	 * Any failure, such as a class without a no-argument constructor, is rethrown as
	 * DESCRIPTOR_FAILURE naming the type.
	 */
	void resolveFields() throws StorageErrorException {
		try {
			ArrayList res = new ArrayList();
			collectFields(type, res);
			int n = res.size();
			fields = (Field[]) res.toArray(new Field[n]);
			fieldTypes = new int[n];
			for (int i = 0; i < n; i++) {
				fieldTypes[i] = TypeRegistry.typeCodeOf(fields[i].getType());
			}
			constructor = type.getDeclaredConstructor(EMPTY_TYPES);
			constructor.setAccessible(true);
		} catch (Exception x) {
			throw new StorageErrorException(StorageErrorException.DESCRIPTOR_FAILURE, type, x);
		}
	}

	public int getId() {
		return id;
	}

	/** The type code the class is stored under (its id). */
	public int getTypeKey() {
		return id;
	}
}
