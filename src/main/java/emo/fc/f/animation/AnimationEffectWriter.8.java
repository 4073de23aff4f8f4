package emo.fc.f.animation;
import app.editor2.TextObjectEditor;
import emo.doors.DoorsSheet;
import emo.file.ole.OleObject;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import java.io.IOException;
import java.util.Vector;

public class AnimationEffectWriter implements core.doc.io.RecordExport
{
	private RecordWriter writer;
	private RecordWriter auxWriter;
	private DoorsSheet auxSheet;
	public Vector par;
	private int position;
	private emo.frame.shape.ShapeIdTable shapeIdTable;
	private NoteMaster noteMaster;
	public boolean isMultiple;
	
	/**
	 * Writes one animation-effect record. For scripts, the 28 declared after the 8-byte header
	 * holds a 20-byte inner record, which is exactly five int32 values on every path.
	 */
	private void writeAnimationEffect(BasicSlide shape, AnimationInfo r, boolean isScript) throws IOException
	{
		int complexTextType = 0;
		if (isScript)
		{
			int groupShapeId = r.getShapeID();
			int n = r.getParagraphIndex();
			boolean wholeGroup = r.getPlayShape();
			
			// Keep 28 and 20 in step with the five int32 values each branch writes.
			writer.writeRecordHeader(0, 15, 61756, 28);
			writer.writeRecordHeader(0, 0, 11003, 20);// record header：0-0-2afb-14
			
			if (n == -1)
			{
				if (r.getEffectType() == 4)
				{
					writer.writeInt32(3);
				}
				else if (r.getGroupTextId() != -1)
				{
					writer.writeInt32(6);
				}
				else
				{
					if (r.getComplexTextStyle() == -1)
					{
						app.editor.ShapeObject sh = (app.editor.ShapeObject) auxSheet
								.getCellObjectForFC(49, groupShapeId);
						// A missing shape or one with attached data gets type 6; otherwise the
						// type stays 0.
						if (sh == null || sh.getDataByPointer() != null)
						{
							// 整体对象，复杂文本结构体类型为： 6
							complexTextType = 6;
						}
					}
					else if (!wholeGroup)
					{
						int q;
						app.editor.ShapeObject ol = (app.editor.ShapeObject) auxSheet.getCellObjectForFC(49,
								groupShapeId);
						if (ol != null)
						{
							app.editor.ShapeEditor ev = ol.getDataByPointer();
							if (ev == null || !(ev instanceof TextObjectEditor))
							{
								writer.writeInt32(8);
								writer.writeInt32(1);
								writer.writeInt32(shapeIdTable.getFileShapeId(groupShapeId));
								writer.writeInt32(0);
								writer.writeInt32(1);
								q = 0;
							}
							else
							{
								ComposeElement composeEle = ((TextObjectEditor) ev).getRange();
								if (composeEle == null)
								{
									q = 1;
								}
								else
								{
									DoorsSheet sm = composeEle.getSheet();
									int startPara = (int) ((ParagraphElement) sm
											.getCellObjectForFC(composeEle.getStartParaRow(null), 0))
											.getStartOffset();
									// The end row is stepped back by one before lookup, so the
									// range's last paragraph supplies the end offset.
									ParagraphElement p2 = ((ParagraphElement) sm
											.getCellObjectForFC(composeEle.getEndParaRow(null) - 1, 0));
									
									if (p2 == null)
									{
										q = 1;
									}
									else
									{
										// The end is measured from the range's first paragraph
										// start, e.g. start 10 and end 25 gives 15.
										int endPara = (int) p2.getEndOffset() - (int) startPara;
										writer.writeInt32(8);
										writer.writeInt32(1);
										writer.writeInt32(shapeIdTable.getFileShapeId(groupShapeId));
										writer.writeInt32(0);
										writer.writeInt32(endPara);
										q = 0;
									}
								}
							}
						}
						else
						{
							q = 1;
						}
						// the text range has been written in full
						if (q == 0)
						{
							// Five values are already written; falling through would add five more
							// past the declared 20 bytes.
							return;
						}
					}
					writer.writeInt32(complexTextType);
				}
			}
			else
			{
				int q;
				app.editor.ShapeObject ol = (app.editor.ShapeObject) auxSheet.getCellObjectForFC(49,
						groupShapeId);
				if (ol != null)
				{
					app.editor.ShapeEditor ev = ol.getDataByPointer();
					if (ev == null || !(ev instanceof TextObjectEditor))
					{
						q = 1;
					}
					else
					{
						ComposeElement composeEle = ((TextObjectEditor) ev).getRange();
						if (composeEle == null)
						{
							q = 1;
						}
						else
						{
							DoorsSheet sm = composeEle.getSheet();
							int startPara = (int) ((ParagraphElement) sm
									.getCellObjectForFC(composeEle.getStartParaRow(null), 0)).getStartOffset();
							int endPara;

							ParagraphElement p2 = (ParagraphElement) sm
									.getCellObjectForFC(composeEle.getStartParaRow(null) + n, 0);
							if (p2 == null)
							{
								q = 1;
							}
							else
							{
								// Offsets are relative to the range start, e.g. start 10 and
								// paragraph n spanning 30..42 gives 20 and 32.
								int p2s = (int) p2.getStartOffset() - (int) startPara;
								endPara = (int) p2.getEndOffset() - (int) startPara;

								writer.writeInt32(2);
								writer.writeInt32(1);
								writer.writeInt32(shapeIdTable.getFileShapeId(groupShapeId));
								writer.writeInt32(p2s);
								writer.writeInt32(endPara);
								q = 0;
							}
						}
					}
				}
				else
				{
					q = 1;
				}
				if (q == 0)
				{
					return;
				}
				writer.writeInt32(complexTextType);
			}
			writer.writeInt32(1);
			writer.writeInt32(shapeIdTable.getFileShapeId(groupShapeId));
			// With no resolved text range, both offsets are written as -1.
			writer.writeInt32(-1);
			writer.writeInt32(-1);
		}
		else
		{
			writer.writeRecordHeader(0, 15, 61756, 12);
			// This 12-byte body matches the length 12 in the header above.
			byte[] bus = new byte[] { 0, 0, 1, 43, 4, 0, 0, 0, 1, 0, 0, 0, };
			writer.writeBytes(bus);
		}

	}

	/**
	 * Calls getMetaFile, discarding its result, only for type-17 OLE shapes whose meta path
	 * contains tag.
	 */
	private void extractOleMetaFile(String tag)
	{

		int col = auxSheet.getColumnCount(49);
		for (int i = 0; i < col; i++)
		{

			Object o = auxSheet.getCellObject(49, i);
			if (o != null)
			{
				int idx = ((app.editor.ShapeObject) o).getObjectType();
				if (idx == 17 && ((app.editor.ShapeObject) o).getDataByPointer() instanceof OleObject)
				{
					// 寻找对应的oleobject
					OleObject o2 = (OleObject) ((app.editor.ShapeObject) o).getDataByPointer();
					String metaPath = o2.getMetaPath();
					if (metaPath != null && metaPath.contains(tag))
					{
						o2.getMetaFile();
					}

				}
			}
		}
	}

}
