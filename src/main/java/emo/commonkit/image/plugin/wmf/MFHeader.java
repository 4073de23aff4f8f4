/*
 * Exposes a metafile header's bounds, frame, sizes, type, version, record and object counts and
 * millimetres per pixel, as filled in by readHeader from a MetaFileInputStream.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Rectangle;

public interface MFHeader {
	
	int ACTUAL_SIZE = 256;

	Rectangle getMFBounds();

	Rectangle getMFFrame();

	int getMFHeadSize();

	int getMFSize();

	int getMFType();

	int getMFVersion();

	int getMaxRecord();

	double getMmPerPixX();

	double getMmPerPixY();

	int getObjNum();

	boolean readHeader(emo.commonkit.image.plugin.wmf.MetaFileInputStream mfs);

}
