/*
 * Manages form fields of three kinds, identified by field ID: text (131), check box (132) and
 * drop-down (133). Each field's settings are kept as integer attributes in its "others" set, and
 * its strings and item lists sit in the document's shared attribute library, where the field holds
 * only their index. insertFormField takes a positional settings list, inserts the field through
 * the field handler, writes those attributes and registers a bookmark; it also caches the settings
 * in instance fields, which doFormFieldResult reads later. getSaveFormData and
 * updateCalculateTextForm walk every form field and read the stored attributes back.
 */
package emo.wp.funcs.formField;

import emo.simpletext.control.TextControl;
import app.solid.SolidLinkUtils;
import emo.fc.export.ValueParser;
import emo.wp.funcs.formField.NumberFormats;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import emo.commonkit.number.FormulaParsingException;
import app.commonobj.style.ItemInfo;
import emo.dialog.FormatConstants;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;

import java.util.List;
import java.util.Vector;

/**
 * Handler registered under type 25; getSaveFormData and updateCalculateTextForm look it up again
 * through doc.getHandler(25).
 */
public class FormFieldHandler implements IFormFieldHandler {

	private Document2 doc;

	/**
	 * Field handler (document handler 4), used here to insert fields and to list form fields.
	 */
	private FieldHandler fieldHandler;

	/**
	 * Settings cached by the last insertFormField call; doFormFieldResult builds a text field's
	 * result from these rather than from the field's attributes.
	 */
	private int formType;

	private String defaultText;

	private int maxLen;

	private int textFormFormat;

	private boolean isEnabled;

	private boolean isCalculateOnExit;

	private String formBookmark;

	private String helpText;

	/**
	 * Handler-wide switch: when true, getSaveFormData reports a check box by its filled-in value
	 * (attribute 16625) rather than its checked state (16622).
	 */
	private boolean isCheckBoxFilledFlag;

	public FormFieldHandler(Document2 doc) {
		this.doc = doc;
		// The cast means document handler 4 must be a FieldHandler, or construction throws
		// ClassCastException.
		this.fieldHandler = (FieldHandler) doc.getHandler(4);
	}

	/**
	 * 下拉型窗体域的第一个列表项文字
	 */
	public static String getDropDownItems(Field field, SharedAttrLib curModel) {
		String text = "";

		int idxLib = AttributeUtil.getAttr(field.getOthers(), 16623);
		if (idxLib == Integer.MIN_VALUE) {
			return text;
		}

		int[] items = (int[]) curModel.getEntry(536870967, idxLib);
		String[] textL = null;
		if (items != null && items.length > 0) {
			textL = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				String itemString = (String) curModel.getEntry(536870966, items[i]);
				textL[i] = itemString;
			}
		}

		if (textL != null) {
			text = textL[0];
		}
		return text;
	}
	
	/**
	 * Scans fields in the order given by getFirstField(64) and getNextField. Returns the first one
	 * whose range holds pos, with both ends inclusive, or null.
	 */
	private Field getOutsideField(SimpleTextView s, long pos) {
        Document2 doc = s.getDocument();
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Field fieldf = fieldHandler.getFirstField(64);
        while (fieldf != null) {
            if (fieldf.getStartOffset(doc) <= pos
                    && fieldf.getEndOffset(doc) >= pos) {
                return fieldf;
            }
            fieldf = fieldf.getNextField(doc);
        }
        return null;
    }

	/**
	 * 文本型窗体，域值为当前日期
	 */
	private String getTextFormCurrentDateResult(Document2 doc, Field field, int mode, int maxLen, ESimpleAttributeSet note) {
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);

		String parameter = "Date";
		if (mode != -1) {
			parameter += (" \\@ " + "\"" + FormatConstants.DATE_FORMATS[mode] + "\"" + " ");
		} else {
			parameter += " ";
		}

		Field fieldDate = fieldHandler.insertField(field.getMiddleOffset(doc) - 1, 76,
				parameter);
		String dateString = doc.getTextString(fieldDate.getMiddleOffset(doc), fieldDate.getEndOffset(doc) - fieldDate
				.getMiddleOffset(doc) - 1);
        
		// This sets the hidden flag on the caller's attribute set itself, so the nested field is
		// hidden. insertDateResult clears the flag again before using the set.
		doc.getAttributeStyleManager().setFieldHidden(note, true);
		doc.setLeafAttributes(fieldDate.getStartOffset(doc), fieldDate.getEndOffset(doc) - fieldDate.getStartOffset(doc), note);
        
		// Truncates a 10-character date to its first 4 characters when maxLen is 4. With the
		// default Integer.MAX_VALUE nothing is cut.
		if (dateString.length() > maxLen) {
			dateString = dateString.substring(0, maxLen);
		}
		return dateString;
	}

	/**
	 * 文本型窗体，域值为当前时间
	 */
	private String getTextFormCurrentTimeResult(Document2 doc, Field field, int mode, int maxLen, ESimpleAttributeSet note) {
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);

		String parameter = "Time";
		if (mode != -1) {
			parameter += (" \\@ " + "\"" + FormatConstants.TIME_FORMATS[mode] + "\"" + " ");
		} else {
			parameter += " \\@ " + "\"" + FormatConstants.TIME_FORMATS[6] + "\"" + " ";
		}

		Field fieldTime = fieldHandler.insertField(field.getMiddleOffset(doc) - 1, 80,
				parameter);
		String timeString = doc.getTextString(fieldTime.getMiddleOffset(doc), fieldTime.getEndOffset(doc) - fieldTime
				.getMiddleOffset(doc) - 1);
		
		doc.getAttributeStyleManager().setFieldHidden(note, true);
		doc.setLeafAttributes(fieldTime.getStartOffset(doc), fieldTime.getEndOffset(doc) - fieldTime.getStartOffset(doc), note);
        
		// With maxLen 5, "12:30:45" becomes "12:30".
		if (timeString.length() > maxLen) {
			timeString = timeString.substring(0, maxLen);
		}
		return timeString;
	}

	/**
	 * 文本型窗体，获取显示结果文字
	 */
	private String getTextFormResult(Document2 doc, Field field, int formType, int textFormFormat, String defaultText,
			int maxLen) {

		String result = "     ";

		switch (formType) {
		//普通文字
		case 0:
			if (defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				result = "     ";
			} else {
				result = defaultText;
				if (textFormFormat >= 0) {
					result = FormFieldUtility.getFormatedText(textFormFormat, defaultText);
				}
			}
			break;
		//数字
		case 1:
			if (defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				result = "     ";
			} else {
				result = defaultText;

				if (textFormFormat >= 0) {
					double value = 0.00d;
					Object obj = null;
					try {
						obj = ValueParser.parseNumber(defaultText);
					} catch (FormulaParsingException e) {
						result = FieldUtility.getFormatedNumberPicture(NumberFormats.PATTERNS[textFormFormat], 0d);
					}
	
					if (obj instanceof String) {
						result = FieldUtility.getFormatedNumberPicture(NumberFormats.PATTERNS[textFormFormat], 0d);
					} else if (obj instanceof Double) {
						value = ((Double) obj).doubleValue();
					} else if (obj instanceof Long) {
						value = ((Long) obj).longValue();
					}
					result = FieldUtility.getFormatedNumberPicture(NumberFormats.PATTERNS[textFormFormat], value);

				}
			}
			break;
		// 日期
		case 2:
			if (defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				result = "     ";
			} else {
				result = defaultText;
				if (textFormFormat >= 0) {
					// The text is parsed to a date number and then printed with the chosen
					// DATE_FORMATS pattern.
					int dateNumber = ValueParser.parseDate(defaultText, null);
					result = SolidLinkUtils.formatNumber(dateNumber, FormatConstants.DATE_FORMATS[textFormFormat]);
				}
			}
			break;

		// 当前日期
		case 3:
			result = "";
			break;
		// 当前时间
		case 4:
			result = "";
			break;
		// 计算
		case 5:
		default:
			if ("=".equals(defaultText)) {
				result = "     ";
			} else {
				if (textFormFormat >= 0) {
					// 有格式
					result = FieldUtility.executeFormula(defaultText, NumberFormats.PATTERNS[textFormFormat],
							true);
				} else {
					// 无格式
					result = FieldUtility.executeFormula(defaultText, null, true);
				}
			}

			// Only this branch truncates, and the placeholder too is cut: with maxLen 3 it becomes
			// three spaces.
			if (result.length() > maxLen) {
				result = result.substring(0, maxLen);
			}
			break;
		}
		return result;
	}

	public static boolean isDropDownField(Field field) {
		return field.getFieldID() == 133;
	}

	@Override
	public void dispose() {
		defaultText = null;
		formBookmark = null;
		helpText = null;
		doc = null;
	}

	/**
	 * Inserts the result at the field's middle offset. Text fields (131) get a result computed
	 * from the cached settings, check boxes and drop-downs get a single space, and any other ID
	 * gets "".
	 */
	public void doFormFieldResult(Field field, String text, AttributeSet2 at) {
		int fieldId = field.getFieldID();
		String result = " ";
		switch (fieldId) {
		case 131:
			result = getTextFormResult(doc, field, formType, textFormFormat, defaultText, maxLen);
			break;
		case 132:
			break;
		case 133:
			break;
		default:
			result = "";
			break;
		}
		doc.insertString(field.getMiddleOffset(doc), result, at);
	}

	/**
	 * Returns an empty vector, never null, when the document has no form fields.
	 */
	public Vector<Field> getAllFormFields() {
		Vector<Field> fields = new Vector<Field>();
		Vector<Integer> types = new Vector<Integer>();

		types.add(131);
		types.add(132);
		types.add(133);

		Vector<Field> sfields = fieldHandler.getSeriesFields(types);
		if (sfields != null && sfields.size() > 0) {
			fields.addAll(sfields);
		}
		return fields;
	}

	/**
	 * Missing or negative indexes give null. Strings are kept in the shared library under key
	 * 536870966, as are the bookmark, help text and filled value below.
	 */
	public String getDefaultText(Field field) {
		int idx = AttributeUtil.getAttr(field.getOthers(), 16613);
		if (idx < 0) {
			return null;
		} else {
			return (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, idx);
		}
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	/**
	 * Selected item index; 0 (the first item) when unset.
	 */
	public int getDropDownFormFillingVal(Field field) {
		int val = AttributeUtil.getAttr(field.getOthers(), 16626);
		if (val == Integer.MIN_VALUE) {
			return 0;
		} else {
			return val;
		}
	}

	/**
	 * Returns null both when no list is stored and when the stored list is empty.
	 */
	public String[] getDropDownItems(Field field) {
		int idxLib = AttributeUtil.getAttr(field.getOthers(), 16623);

		if (idxLib == Integer.MIN_VALUE) {
			return null;
		}

		int[] items = (int[]) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870967, idxLib);
		String[] textL = null;
		if (items != null && items.length > 0) {
			textL = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				textL[i] = (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(
						536870966, items[i]);
			}
		}
		return textL;
	}

	/**
	 * Same attribute as getRealExactlyValue; only the unset default differs: 10 here, 0 there.
	 */
	public int getExactlyValue(Field field) {
		int value = AttributeUtil.getAttr(field.getOthers(), 16621);
		if (value == Integer.MIN_VALUE) {
			return 10;
		} else {
			return value;
		}
	}

	/**
	 * Returns null when the document has no fields. For a caret (equal offsets) the field must
	 * contain the position. For a selection, the nearby outside field from startOffset is dropped
	 * if it starts at or after endOffset; with a selection of 10 to 20, a field starting at 20 is
	 * dropped.
	 */
	public Field getField(SimpleTextView s, long startOffset, long endOffset) {
		Field field = null;
		Document2 doc = s.getDocument();
		boolean flag = FUtilities.hasField(doc);
		if (flag) {
			FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
			if (startOffset == endOffset) {
				field = getOutsideField(s, startOffset);
			} else {
				field = fieldHandler.getNearbyOutsideField(startOffset, true);
				if (field != null && field.getStartOffset(doc) >= endOffset) {
					field = null;
				}
			}
		}
		return field;
	}

	public String getFormBookmark(Field field) {
		int idx = AttributeUtil.getAttr(field.getOthers(), 16616);
		if (idx < 0) {
			return null;
		} else {
			return (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, idx);
		}
	}

	public Field getFormField(SimpleTextView s, long pos) {
		return getFormField(s, pos, pos);
	}

	/**
	 * Accepts only the three form field IDs; any other field found gives null.
	 */
	public Field getFormField(SimpleTextView s, long startOffset, long endOffset) {
		Field field = getField(s, startOffset, endOffset);
		if (field != null) {
			int fieldId = field.getFieldID();
			if (fieldId == 131 || fieldId == 132 || fieldId == 133) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Form type 0 (plain text) when unset.
	 */
	public int getFormType(Field field) {
		int value = AttributeUtil.getAttr(field.getOthers(), 16612);
		if (value == Integer.MIN_VALUE) {
			return 0;
		} else {
			return value;
		}
	}

	@Override
	public int getHandlerType() {
		return 25;
	}

	public String getHelpText(Field field) {
		int idx = AttributeUtil.getAttr(field.getOthers(), 16619);
		if (idx < 0) {
			return null;
		} else {
			return (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, idx);
		}
	}

	/**
	 * Unset means no limit, so the substring checks elsewhere never cut.
	 */
	public int getMaxLen(Field field) {
		int maxLen = AttributeUtil.getAttr(field.getOthers(), 16614);
		if (maxLen == Integer.MIN_VALUE) {
			return Integer.MAX_VALUE;
		} else {
			return maxLen;
		}
	}

	public int getRealExactlyValue(Field field) {
		int value = AttributeUtil.getAttr(field.getOthers(), 16621);
		if (value == Integer.MIN_VALUE) {
			return 0;
		} else {
			return value;
		}
	}

	// 获取所有域值
	public String getSaveFormData(SimpleTextView s) {
		String data = "";
		Document2 doc = s.getDocument();
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
		FormFieldHandler formHandler = (FormFieldHandler) doc.getHandler(25);
		Field field = fieldHandler.getFirstField(64);
		while (field != null) {
			boolean isForm = FormFieldUtility.isFormField(field);
			if (!isForm) {
				field = fieldHandler.gotoNextField(field.getStartOffset(doc));
				continue;
			}
			int fid = field.getFieldID();
			switch (fid) {
			case 131:
				int formType = formHandler.getFormType(field);
				int textFormFormat = formHandler.getTextFormFormat(field);
				String defaultText = formHandler.getDefaultText(field);
				int maxLen = formHandler.getMaxLen(field);
				// A stored filled-in value wins; otherwise the initial result is computed from the
				// field's own attributes.
				String formFillingVal = formHandler.getTextFormFillingVal(field);
				if (formFillingVal == null) {
					formFillingVal = getTextFormResult(doc, field, formType, textFormFormat, defaultText, maxLen);
				}

				ESimpleAttributeSet inputAtts;
				if (s != null) {
					inputAtts = (ESimpleAttributeSet) s.getInputAttributes();
					// When the input attributes carry a note type above zero, a copy without
					// attribute 16040 is used, so the nested date/time field is not given that
					// attribute.
					if (doc.getAttributeStyleManager().getNoteType((ESimpleAttributeSet) inputAtts) > 0) {
						ESimpleAttributeSet a = new ESimpleAttributeSet(AttributeUtil.removeAttr(inputAtts.getAttributes(doc),
								16040));
						inputAtts = a;
					}
				} else {
					inputAtts = new ESimpleAttributeSet();
				}

				// For current date or time this inserts a hidden nested DATE/TIME field into the
				// document on every call, and its text replaces the value computed above.
				if (formType == 3) {
					// 当前日期
					formFillingVal = getTextFormCurrentDateResult(doc, field, textFormFormat, maxLen, inputAtts);
				} else if (formType == 4) {
					// 当前时间
					formFillingVal = getTextFormCurrentTimeResult(doc, field, textFormFormat, maxLen, inputAtts);
				}
				// The five-space placeholder means "no value" and is written as an empty quoted
				// string.
				if ("     ".equals(formFillingVal)) {
					formFillingVal = "";
				}
				// The comma goes in only after the first value. Each value adds at least one
				// character ("0" or two quotes), so no leading comma appears.
				if (data.length() != 0) {
					data += (",\"" + formFillingVal + "\"");
				} else {
					data += ("\"" + formFillingVal + "\"");
				}
				break;
			case 132:
				boolean isChecked = false;
				if (formHandler.isCheckBoxFilledFlag()) { // true 需要重新获取当前用户是否点击
					isChecked = formHandler.isCheckBoxFormFillingVal(field);
				} else {
					isChecked = formHandler.isChecked(field);
				}
				String checkVal;
				if (isChecked) {
					checkVal = "1";
				} else {
					checkVal = "0";
				}
				if (data.length() != 0) {
					data += ("," + checkVal);
				} else {
					data += checkVal;
				}
				break;
			case 133:
				String[] items = formHandler.getDropDownItems(field);
				int formFillingVal1 = formHandler.getDropDownFormFillingVal(field);
				String sltText = "";
				if (items != null) {
					// A negative stored index falls back to the first item; with no item list the
					// value stays "".
					if (formFillingVal1 >= 0) {
						sltText = items[formFillingVal1];
					} else {
						sltText = items[0];
					}
				}
				if (data.length() != 0) {
					data += (",\"" + sltText + "\"");
				} else {
					data += ("\"" + sltText + "\"");
				}
				break;
			default:
				break;
			}
			field = fieldHandler.gotoNextField(field.getStartOffset(doc));
		}
		return data;
	}

	/**
	 * The text the user filled in, stored separately from the default text; null when never set.
	 */
	public String getTextFormFillingVal(Field field) {
		int idx = AttributeUtil.getAttr(field.getOthers(), 16624);
		if (idx < 0) {
			return null;
		} else {
			return (String) doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, idx);
		}
	}

	/**
	 * Format 0 when unset. The display code treats only negative values as "no format".
	 */
	public int getTextFormFormat(Field field) {
		int value = AttributeUtil.getAttr(field.getOthers(), 16615);
		if (value == Integer.MIN_VALUE) {
			return 0;
		} else {
			return value;
		}
	}

	/**
	 * The hidden flag is set during the computation so that only the nested date field is hidden.
	 * Clearing it before insertString makes the inserted text visible at the field's middle
	 * offset.
	 */
	public void insertDateResult(Document2 doc, Field field, int mode, int maxLen, ESimpleAttributeSet note) {
		String parameter = getTextFormCurrentDateResult(doc, field, mode, maxLen, note);
		
		doc.getAttributeStyleManager().setFieldHidden(note, false);
		doc.insertString(field.getMiddleOffset(doc), parameter, note);
	}

	@Override
	public Field insertFormField(long position, int type, String text, Object obj, boolean setSelOffset) {
		if (type == 131) {
			List list = (List) obj;
			SimpleTextView v = TextControl.getActiveView();
			ESimpleAttributeSet note;
            // Input attributes of the active view (without 16040 when it has a note type) are used
            // for any date/time text. With no active view an empty attribute set is used.
            if (v != null) {
                note = (ESimpleAttributeSet) v.getInputAttributes();
                if (doc.getAttributeStyleManager().getNoteType(note) > 0) {
                    note = new ESimpleAttributeSet(AttributeUtil.removeAttr(note
                            .getAttributes(doc), 16040));
                }
            } else {
                note = new ESimpleAttributeSet();
            }
            
		    formType = (Integer) list.get(2);
			defaultText = (String) list.get(3);
			maxLen = (Integer) list.get(4);
			textFormFormat = (Integer) list.get(5);
			formBookmark = (String) list.get(6);
			// The field must exist before the date/time helpers run, since they insert relative to
			// its middle offset.
			Field field = fieldHandler.insertField(position, type, text);

            if (formType == 3) {
                // 当前日期
                insertDateResult(doc, field, textFormFormat, maxLen, note);
            } else if (formType == 4) {
                // 当前时间
                insertTimeResult(doc, field, textFormFormat, maxLen, note);
            }
            
			setFormType(field, formType);
			setDefaultText(field, defaultText);
			setMaxLen(field, maxLen);
			setTextFormFormat(field, textFormFormat);
			isEnabled = (Boolean) list.get(7);
			isCalculateOnExit = (Boolean) list.get(8);
			helpText = (String) list.get(9);

			// The bookmark spans the whole field and uses ItemInfo kind 13. It is registered only
			// when a view is active, though its name is stored on the field in every case.
			if (v != null) {
				v.getActionManager().insertBookmarkForFormField(v,
							new ItemInfo(formBookmark, field.getStartOffset(doc), field.getEndOffset(doc), 13));
			}
			setFormBookmark(field, formBookmark);
			setEnabled(field, isEnabled);
			setCalculateOnExit(field, isCalculateOnExit);
			// Blank help text is not stored, so any earlier index is kept.
			if (helpText != null && helpText.trim().length() > 0) {
				setHelpText(field, helpText);
			}
			// setSelOffset false selects the new field in the view.
			if (!setSelOffset && v != null) {
				FormFieldUtility.selectWithoutScoll(v, field.getStartOffset(doc), field
								.getEndOffset(doc));
			}
			return field;
		} else if (type == 132) {
			List list = (List) obj;
			SimpleTextView v = TextControl.getActiveView();
			Field field = fieldHandler.insertField(position, type, text);
			setAuto(field, (Boolean) list.get(2));
			setExactlyValue(field, (Integer) list.get(3));
			setChecked(field, (Boolean) list.get(4));
			formBookmark = (String) list.get(5);
			isEnabled = (Boolean) list.get(6);
			isCalculateOnExit = (Boolean) list.get(7);
			helpText = (String) list.get(8);
			// The check box and drop-down branches call the active view without a null check, so a
			// view must be active.
			v.getActionManager().insertBookmarkForFormField(v,
							new ItemInfo(formBookmark, field.getStartOffset(doc), field.getEndOffset(doc), 13));
			setFormBookmark(field, formBookmark);
			setEnabled(field, isEnabled);
			setCalculateOnExit(field, isCalculateOnExit);
			if (helpText != null && helpText.trim().length() > 0) {
				setHelpText(field, helpText);
			}
			if (!setSelOffset) {
				FormFieldUtility.selectWithoutScoll(v, field.getStartOffset(doc), field
								.getEndOffset(doc));
			}
			return field;
		} else if (type == 133) {
			List list = (List) obj;
			SimpleTextView v = TextControl.getActiveView();
			Field field = fieldHandler.insertField(position, type, text);
			setDropDownItems(field, (String[]) list.get(2));
			formBookmark = (String) list.get(3);
			isEnabled = (Boolean) list.get(4);
			isCalculateOnExit = (Boolean) list.get(5);
			helpText = (String) list.get(6);
			v.getActionManager().insertBookmarkForFormField(v,
							new ItemInfo(formBookmark, field.getStartOffset(doc), field.getEndOffset(doc), 13));
			setFormBookmark(field, formBookmark);
			setEnabled(field, isEnabled);
			setCalculateOnExit(field, isCalculateOnExit);
			if (helpText != null && helpText.trim().length() > 0) {
				setHelpText(field, helpText);
			}
			if (!setSelOffset) {
				FormFieldUtility.selectWithoutScoll(v, field.getStartOffset(doc), field
								.getEndOffset(doc));
			}
			return field;
		}
		return null;
	}

	/**
	 * The time counterpart of insertDateResult, with the same order: compute and hide, then clear
	 * the flag and insert the visible text.
	 */
	public void insertTimeResult(Document2 doc, Field field, int mode, int maxLen, ESimpleAttributeSet note) {
		String parameter = getTextFormCurrentTimeResult(doc, field, mode, maxLen, note);
		
		doc.getAttributeStyleManager().setFieldHidden(note, false);
		doc.insertString(field.getMiddleOffset(doc), parameter, note);
	}

	/**
	 * Any nonzero value counts as true, so an unset attribute (Integer.MIN_VALUE) reads as true,
	 * as it does in isEnabled.
	 */
	public boolean isAuto(Field field) {
		boolean flag = false;
		int val = AttributeUtil.getAttr(field.getOthers(), 16620);
		if (val != 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Only a stored 1 counts as true, so an unset attribute reads as false, as it does in
	 * isChecked and isCheckBoxFormFillingVal.
	 */
	public boolean isCalculateOnExit(Field field) {
		boolean flag = false;
		int val = AttributeUtil.getAttr(field.getOthers(), 16618);
		if (val == 1) {
			flag = true;
		}
		return flag;
	}

	public boolean isCheckBoxFilledFlag() {
		return isCheckBoxFilledFlag;
	}

	public boolean isCheckBoxFormFillingVal(Field field) {
		boolean flag = false;
		int value = AttributeUtil.getAttr(field.getOthers(), 16625);
		if (value == 1) {
			flag = true;
		}
		return flag;
	}

	public boolean isChecked(Field field) {
		boolean flag = false;
		int val = AttributeUtil.getAttr(field.getOthers(), 16622);
		if (val == 1) {
			flag = true;
		}
		return flag;
	}

	public boolean isEnabled(Field field) {
		boolean flag = false;
		// field的others存放组件状态
		int val = AttributeUtil.getAttr(field.getOthers(), 16617);
		if (val != 0) {
			flag = true;
		}
		return flag;
	}

	public void setAuto(Field field, boolean auto) {
		int val = 0;
		if (auto) {
			val = 1;
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16620, val));
	}

	public void setCalculateOnExit(Field field, boolean calculateOnExit) {
		int val = 0;
		if (calculateOnExit) {
			val = 1;
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16618, val));
	}

	public void setCheckBoxFilledFlag(boolean checkBoxFilledFlag) {
		this.isCheckBoxFilledFlag = checkBoxFilledFlag;
	}

	public void setCheckBoxFormFillingVal(Field field, boolean flag) {
		int value = 0;
		if (flag) {
			value = 1;
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16625, value));
	}

	public void setChecked(Field field, boolean checked) {
		int val = 0;
		if (checked) {
			val = 1;
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16622, val));
	}

	/**
	 * Null or empty text writes nothing, so the field keeps any earlier index. setHelpText and
	 * setTextFormFillingVal behave the same way.
	 */
	public void setDefaultText(Field field, String text) {
		if (text != null && text.length() > 0) {
			int idx = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(text, 536870966);
			field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16613, idx));
		}
	}

	public void setDropDownFormFillingVal(Field field, int val) {
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16626, val));
	}

	/**
	 * Each item is added to the library as a string, and the resulting index array is added under
	 * key 536870967. An empty or null array stores Integer.MIN_VALUE, which getDropDownItems reads
	 * back as null.
	 */
	public void setDropDownItems(Field field, String[] itemL) {
		if (itemL != null && itemL.length > 0) {
			int[] items = new int[itemL.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(itemL[i], 536870966);
			}
			int idxLib = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(items,
							536870967);
			field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16623, idxLib));
		} else {
			int idxLib = Integer.MIN_VALUE;
			field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16623, idxLib));
		}
	}

	public void setEnabled(Field field, boolean flag) {
		int val = 0;
		if (flag) {
			val = 1;
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16617, val));
	}

	public void setExactlyValue(Field field, int value) {
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16621, value));
	}

	/**
	 * An empty or null name stores -1, which getFormBookmark reads back as null.
	 */
	public void setFormBookmark(Field field, String bkName) {
		int idx = -1;
		if (bkName != null && bkName.length() > 0) {
			idx = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(bkName, 536870966);
		}
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16616, idx));
	}

	public void setFormType(Field field, int type) {
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16612, type));
	}

	public void setHelpText(Field field, String helpText) {
		if (helpText != null && helpText.length() > 0) {
			int idx = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(helpText, 536870966);
			field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16619, idx));
		}
	}

	public void setMaxLen(Field field, int maxLen) {
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16614, maxLen));
	}

	public void setTextFormFillingVal(Field field, String text) {
		if (text != null && text.length() > 0) {
			int idx = doc.getSysSheet().getParent().getSharedAttrLib().addAttr(text, 536870966);
			field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16624, idx));
		}
	}

	public void setTextFormFormat(Field field, int textFormFormat) {
		field.setOthers(AttributeUtil.setAttr(field.getOthers(), 16615, textFormFormat));
	}

	// 重新计算所有计算型文本窗体域的显示结果
	public void updateCalculateTextForm(SimpleTextView v) {
		Document2 doc = v.getDocument();
		FormFieldHandler formHandler = (FormFieldHandler) doc.getHandler(25);
		Vector<Field> fields = formHandler.getAllFormFields();
		if (fields != null && fields.size() > 0) {
			for (Field field : fields) {
				if (field != null && field.getFieldID() == 131) {
					int formType = formHandler.getFormType(field);
					if (formType != 5) {
						continue;
					}
					String formulaStr = formHandler.getDefaultText(field);
					int textFormFormat = formHandler.getTextFormFormat(field);
					int maxLen = formHandler.getMaxLen(field);
					String formulaResult = "     ";
					if ("=".equals(formulaStr)) {
						formulaResult = "     ";
					} else {
						if (textFormFormat >= 0) {
							// 有格式
							formulaResult = FieldUtility.executeFormula(formulaStr,
											NumberFormats.PATTERNS[textFormFormat], true);
						} else {
							// 无格式
							formulaResult = FieldUtility.executeFormula(formulaStr, null, true);
						}
					}
					if (formulaResult.length() > maxLen) {
						formulaResult = formulaResult.substring(0, maxLen);
					}
					// The attributes are read at the field start before removal. The removed
					// length, end - middle - 1, keeps the last character: with middle 40 and end
					// 46, five characters from 40 to 44 go.
					long start = field.getMiddleOffset(doc);
					AttributeSet2 a = v.getInputAttrManager().getAttributesAt(field.getStartOffset(doc));
					v.remove(start, field.getEndOffset(doc) - start - 1, true, true, false);
					// The reused attributes are marked as field text before the new result is
					// inserted at the middle offset.
					doc.getAttributeStyleManager().setIsField((ESimpleAttributeSet) a, true);
					v.insertString(start, formulaResult, a);
				}
			}
		}
	}

}
