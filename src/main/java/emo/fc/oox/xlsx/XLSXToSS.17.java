package emo.fc.oox.xlsx;

import android.util.Log;

import app.convert.BuildPolicy;
import app.formula.parser.FormulaParser2;
import emo.commonkit.number.NumberUtil2;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.ImportContext;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.io.ESAXReader;
import orge.dom4j.io.ISpecailFlag;
import orge.dom4j.io.SAXReader;

/**
 * OOX Excel 读取类
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

	private ImportContext ooxReader;

	private boolean isOle;

	private boolean breakSheetReader;

	private StringBuffer buffer = new StringBuffer();

	private int processRowNum = 0; // 开始解析的行

	private Vector<String> refBookNames;

	private Vector<String> pathVec;

	private WorkBook workBook;

	private Sheet sheet;

	/**
	 * 将toTransform转成应该存储的格式
	 */
	public String transformFormulaString(String toTransform) {
		if (refBookNames == null) {
			return toTransform;
		}
		buffer.setLength(0);
		buffer.append(toTransform);
		boolean hasRef = false;
		boolean hasQuot = false;
		for (int i = 0; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			// A '[' right after a double quote is left as it is.
			if (c == '[' && (i == 0 || (i > 0 && buffer.charAt(i - 1) != '\"'))) {
				if (i > 0 && buffer.charAt(i - 1) == '\'') {
					hasQuot = true;
				} else {
					hasQuot = false;
				}
				int ix = i;
				int end = ix;
				// end 指向 ']' 之后的位置
				for (int len2 = buffer.length(); ix < len2; ix++) {
					char ch = buffer.charAt(ix);
					end++;
					if (ch == ']') {
						break;
					}
				}
				// end stops one past ']'. If there is no ']', or ']' is the last character, the
				// original string is returned unchanged, so charAt(end) below never goes out of
				// range.
				if (end >= buffer.length()) {
					return toTransform;
				}
				Object ref = FormulaParser2.parseValue(buffer.substring(i + 1, end - 1),
						sheet, 0, 0);
				boolean isSheet = false;
				if (buffer.charAt(end) == '!') {
					isSheet = true;
				}
				if (ref instanceof Number && !(ref instanceof Double)
						&& !(ref instanceof Float)) {
					for (; i < buffer.length(); ) {
						if (buffer.charAt(i) == ']') {
							buffer.deleteCharAt(i);
							break;
						}
						buffer.deleteCharAt(i);
					}
					// The bracket number is 1-based, so "[1]" selects element 0. A value of 0 or
					// below is clamped to element 0.
					int position = NumberUtil2.parseInt(ref.toString(), 0) - 1;
					position = position < 0 ? 0 : position;
					String bookPath = refBookNames.elementAt(position);
					// For "[1]!Name", the "[1]" is deleted and "'" plus pathVec element 0 is
					// inserted. hasRef then makes the next '!' receive the closing quote, giving
					// "'<name>'!Name".
					if (isSheet && !hasQuot) {
						String sheetName = pathVec.elementAt(position);
						buffer.insert(i, "'" + sheetName);
					} else {
						// Drive-letter and UNC paths get an opening quote. Other paths are
						// inserted bare and skip hasRef, so no closing quote is added.
						if ((bookPath.indexOf(":\\") != -1
								|| bookPath.indexOf(":/") != -1 || bookPath
								.startsWith("\\\\"))
								&& !hasQuot) { // 加'
							buffer.insert(i, "'" + bookPath);
						} else {
							buffer.insert(i, bookPath);
							continue;
						}
					}

					hasRef = true;
				}
			} else if (c == '!' && hasRef) {
				// After the insert, i moves onto the same '!' again. hasRef is already false, so
				// no second quote is inserted.
				buffer.insert(i, "'");
				hasRef = false;
			}
		}

		return buffer.toString();
	}

	private class SheetThread extends Thread {
		private String sheetPath;

		private boolean isReading;
		private int preReadRow;

		public SheetThread(String path) {
			sheetPath = path;
		}

		@Override
		public void run() {
			isReading = true;
			// Parsing only happens when the flag is set, and the flag is cleared here. A later run
			// skips straight to recovery.
			if (breakSheetReader) {
				breakSheetReader = false;
				HashMap<String, ElementHandler> hander1 = new HashMap<>();
				hander1.put("/worksheet/sheetData/row/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						Element ele = path.getCurrent();
						preReadRow++;
						// preReadRow counts rows from 1, and rows before processRowNum are
						// skipped.
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								// This exception aborts the SAX read. The catch below then returns
								// before recovery runs.
								throw new RuntimeException("BreakSAXRead");
							}
							readRow(ele);
						}
						return true;
					}
				});

				hander1.put("/worksheet/autoFilter/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								throw new RuntimeException("BreakSAXRead");
							}
							readAutoFilter(path.getCurrent());
						}
						return true;
					}
				});

				hander1.put("/worksheet/sortState/", new ElementHandler() {
					@Override
					public boolean onStart(ElementPath path) {
						return false;
					}

					@Override
					public boolean onEnd(ElementPath path) {
						if (preReadRow >= processRowNum) {

							if(Thread.currentThread().isInterrupted()){
								Log.d("SheetThread", "--------------------Thread.currentThread().isInterrupted()------------");
								throw new RuntimeException("BreakSAXRead");
							}
							readSort(path.getCurrent());
						}
						return true;
					}
				});

				SAXReader saxReader = new ESAXReader();
				try {
					Element ele = saxReader.read(ooxReader.getInputStream(sheetPath), hander1).getRootElement();
					if (ele != null) {
						readSheetEle(sheetPath, isOle, ele);
					}
					if (XLSXToSS.this.isBuildAll()) {
						XLSXToSS.this.readPivot();
					}
				} catch (Exception e) {
					Log.d("SheetThread", "--------------------Exception------------"+e.getMessage());
					e.printStackTrace();
					isReading = false;
					return;
				}
			}
			workBook.setFCFlag(27);
			sheet.setRecoverFlag(false);
			sheet.recoverData(XLSXToSS.this);
			processSmartArt();
			if (!isBuildAll()) {
				workBook.setFCFlag(-1);
			}
			isReading = false;
		}
	}

	private class Removeafter65536data implements ElementHandler,
			ISpecailFlag {

		boolean flag = false;

		@Override
		public boolean onStart(ElementPath path) {
			return true;
		}

		@Override
		public boolean onEnd(ElementPath path) {
			Element ele = path.getCurrent();
			// The first row ended after row "65536" is detached, and the exception stops the read,
			// so later rows are dropped.
			if (flag) {
				ele.detach();
				throw new RuntimeException("bigthan65536");
			}
			Attribute attr = ele.attribute("r");
			if (attr != null) {
				String rowRef = attr.getValue();
				if ("65536".equals(rowRef)) {
					flag = true;
				}
			}
			return false;
		}

		@Override
		public boolean returnbooleanFlag() {
			return false;
		}
	}

}
