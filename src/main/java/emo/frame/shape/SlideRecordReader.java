/*
 * Reads slide records from a RandomAccessStream and dispatches each by a type code read two bytes
 * past the current mark. One type loads shared attribute data into the ShapeFactory. Another
 * drives a ShapeRecordReader over the slide's shapes and then sets master placeholder attribute
 * arrays. Any other type hands the entry mark back to the stream. release drops every reference,
 * so readRecord must not be called after it.
 */
package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.doors.DoorsSheet;
import emo.fc.f.animation.FcDocumentBuilder;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NoteMaster;

import java.io.IOException;

public class SlideRecordReader {

	/**
	 * Created on the first 61442 record and then reused through reset and init, so one reader
	 * serves every slide this instance reads.
	 */
	private ShapeRecordReader textReader;
	private RandomAccessStream stream;
	private RandomAccessStream auxStream;
	private DoorsSheet docContext;
	private ShapeFactory attrLibrary;

	public SlideRecordReader(RandomAccessStream stream, RandomAccessStream auxStream, DoorsSheet docContext,
							 ShapeFactory attrLibrary) {
		this.stream = stream;
		this.auxStream = auxStream;
		this.docContext = docContext;
		this.attrLibrary = attrLibrary;
	}

	/**
	 * For model types 1, 0 and 3 it takes placeholders 3 and 10, 1 and 2, or 4 and 5 in turn. Each
	 * becomes a seven-element array ordered fill, line, shadow, 3-D, shared index, text,
	 * other-line, and an absent placeholder falls back to default brush attributes. Any other type
	 * sets nothing. The slide must be a MainMaster for types 1 and 0 and a NoteMaster for type 3,
	 * or the cast fails.
	 */
	public static void setMasterHolderLibs(BasicSlide slide, int slideModelType, ShapeFactory attrLibrary) {
		int[] holderLib1;
		int[] holderLib2;
		if (slideModelType == 1) {//幻灯片母版
			ShapeObject holder = slide.getHolder(3);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib1 = libs;
			} else {
				holderLib1 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((MainMaster)slide).setHolderLib1(holderLib1);

			holder = slide.getHolder(10);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib2 = libs;
			} else {
				holderLib2 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((MainMaster)slide).setHolderLib2(holderLib2);

		} else if (slideModelType == 0) {//标题母版
			ShapeObject holder = slide.getHolder(1);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib1 = libs;
			} else {
				holderLib1 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((MainMaster)slide).setHolderLib1(holderLib1);

			holder = slide.getHolder(2);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib2 = libs;
			} else {
				holderLib2 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((MainMaster)slide).setHolderLib2(holderLib2);

		} else if (slideModelType == 3) {//备注母版
			ShapeObject holder = slide.getHolder(4);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib1 = libs;
			} else {
				holderLib1 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((NoteMaster)slide).setHolderLib1(holderLib1);

			holder = slide.getHolder(5);
			if (holder == null) {
				int[] libs = ShapeAttributeUtils.createDefaultBrushAttrs(attrLibrary.getSharedAttrLib());
				holderLib2 = libs;
			} else {
				holderLib2 = new int[]{holder.getFillAttLib(), holder.getLineAttLib(), holder.getShadowAttLib(), holder.getThreeDAttLib(), holder.getSharedAttrIndex(), holder.getTextAttLib(), holder.getLineOtherLib()};
			}
			((NoteMaster)slide).setHolderLib2(holderLib2);
		}
	}

	/**
	 * Releases the text reader and the factory passed to the constructor, then nulls every field;
	 * readRecord afterwards would fail on the null stream.
	 */
	public void release() {
		if (textReader != null) {
			textReader.release();
			textReader = null;
		}
		if (attrLibrary != null) {
			attrLibrary.release();
			attrLibrary = null;
		}
		stream = null;
		auxStream = null;
		docContext = null;
	}

	public void readRecord(BasicSlide slide, boolean noGroup, FcDocumentBuilder builder) throws IOException {
		// Kept so each branch can hand this mark, or a position derived from it, back to skip.
		final int start = stream.getMark();
		stream.seekRelative(2);
		int type = stream.readVarInt();
		switch (type) {
			case 61440:
				if (attrLibrary.getSharedAttrLib() == null) {
					attrLibrary.setSharedAttrLib(docContext.getParent().getSharedAttrLib());
				}
				// The shared library is copied from the parent sheet only while unset; the int
				// read here goes straight to BaseExporter.read.
				new BaseExporter().read(stream, auxStream, stream.readInt(), attrLibrary.getDataList(), attrLibrary);
				break;
			case 61442:
				int modelType = slide.getModelType();
				// The shared library is refreshed only when the reader is first built; later
				// records keep what the factory already holds.
				if (textReader == null) {
					attrLibrary.setSharedAttrLib(docContext.getParent().getSharedAttrLib());
					textReader = new ShapeRecordReader(stream, (byte) 2, docContext, attrLibrary);
				} else {
					textReader.reset();
					textReader.init(stream, (byte) 2, docContext, attrLibrary);
				}
				builder.inGroup = false;
				textReader.setSlide(slide, noGroup, builder);
				attrLibrary.prepare();

				int shapeLength = stream.readInt();
				// With start 100 and shapeLength 500, temp is 592.
				int temp = start + shapeLength - 8; //start-8为当前record头尾的记录属性数据读取完毕位置
				stream.skip(start);
				try {
					textReader.readRecords(); //记录属性的读取组成形状属性等.
				} catch (Exception e) {
					FcShapeLayout.logException(e);
				} finally {
					// Because this runs in finally, it happens even when readRecords throws, and
					// that exception is only logged. Model types 4 and 5 never get holder libs.
					slide.checkObjectList4FC();
					if (modelType != 4 && modelType != 5) {
						setMasterHolderLibs(slide, modelType, attrLibrary);
					}
					stream.skip(temp);
				}
				break;
			default:
				// Unknown types are not read.
				stream.skip(start);
				break;
		}
	}
}
