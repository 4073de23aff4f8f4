/*
 * Shows a full-screen dialog that creates or edits a hyperlink for one of three hosts chosen by
 * the constructor's type: 0 for a spreadsheet selection, 1 for a word-processing view and 2 for a
 * host that receives the link through action 699. The matching init method loads the show text,
 * the current hyperlink and the aux sheet; then initView builds the form and pre-fills it, and
 * addListener wires the pickers and text fields. The user picks a direction, either a web address
 * or a sheet-and-reference inside the document, and the form fields feed each other through
 * EditTextWatcher. On OK, insertHyperlink validates the input, normalizes the address through
 * existingReturn or placeReturn, builds a new HyperLink in initHyperlink and commits it to the
 * host. These steps share the many state fields below, so their call order matters.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.ui.device.NightModeHelper;

import app.editor2.EditWordHolder;
import app.error.strings.SelectionStrings;
import app.util.AwManager;

import com.syrotro.AppFrameActivity;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.vivo.office.R;

import emo.commonkit.UndoHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.ReferenceParser;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonobj.CellReference;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;
import emo.wp.control.EWord;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the link being built in plain fields, not in the HyperLink itself, because initHyperlink
 * rebuilds a fresh HyperLink from them at commit time.
 */
public class InsertHyperlinkDialog extends FullScreenBaseDialog implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * 0 for an address link and 1 for an in-document link; insertHyperlink copies a nonzero
     * mainSelected into it, and initHyperlink switches it to 1 for addresses starting with "#".
     */
    private int hyperlinkIndex;
    /**
     * Host kind fixed by the constructor: 0 spreadsheet, 1 word view, 2 the action-699 host; every
     * other value skips the host-specific init and commit steps.
     */
    private int type = 0;
    private boolean canShowTextEdit;
    /**
     * True while the show text may be overwritten from the reference as the user types; initSS
     * sets it false when the cell already holds its own text.
     */
    private boolean cellFlag;
    /**
     * Read by callers through isCancel(); processOk clears it, while processCancel and a failed
     * sheet lookup in placeReturn set it again.
     */
    private boolean isCancel;
    private String address;
    private ComposeElement textRange;
    private SheetView table;
    private HyperLink hyperlink;
    private Object cellValue;
    private String lastTip;
    private String hyperlinkAddress;
    private boolean isEditable;
    private int hyperlinkType;
    /**
     * Direction index from getHyperlinkSelect; existingReturn can reclassify it to 0, 1 or 3
     * before it is copied into hyperlinkIndex.
     */
    private int mainSelected;
    private String showText;
    private int ssType;
    private LinearLayout layout_document;
    private LinearLayout layout_web;
    private EditText et_show_text, et_address, et_quote;
    private TextView tv_sheet, tv_direction, tv_select;
    private int wpType;
    private String bookmarkName;
    private long paraOffset;
    private int sheetID;
    private String sourceBookName;
    private int pgType;
    private int slideSheetID;
    private int actionIndex;
    private int slideID;
    private ImageView iv_clear_text;
    private ImageView iv_clear_address;
    private TextWatcher quoteTextWatcher, addressTextWatcher;
    /**
     * Show text as the view was built, or as the user last typed it; while this is non-empty,
     * typing an address no longer rewrites the show text.
     */
    private String initShowText;
    private DoorsSheet iSheet;
    private String[] sheetArray;
    private OnDialogClickListener dialogListener;
    private String selectSheet;
    private Context context;
    /**
     * Carried into the built HyperLink and replaced by the existing link's flag when initView
     * pre-fills from one.
     */
    private boolean isTextFieldEditable = true;
    private boolean addressHasFocus = false;
    private TextWatcher showTextWatcher;
    private AppFrameActivity activity;

    /**
     * Applies the built hyperlink to the first selected range of the active book as one undoable
     * edit; returning false leaves the dialog open because insertHyperlink stops before
     * dismissing.
     */
    protected boolean execExiting(PivotCellProvider cp) {
        SpreadsheetBook sb = (SpreadsheetBook) cp.getPivotValue(23, null);
        BasicRange range = sb.getSelectVector().elementAt(0);
        Worksheet os = sb.getSheet();
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        // The memory check gets the range size as rows by columns; for example, a selection three
        // rows tall and two columns wide passes 3 and 2.
        if (!SheetUtils.hasEnoughMemory(1, endRow - startRow + 1, endColumn - startColumn + 1, true)) {
            return false;
        }
        // The book's reset flag is turned off for the edit and restored in finally, so an
        // exception in setRangeHyperlink cannot leave it false.
        boolean flag = sb.getResetFlag();
        sb.resetFlag(false);
        try {
            // The edit is recorded with a label string so that undo treats the whole range change
            // as one step.
            UndoHelper.recordEdit(os.setRangeHyperlink(startRow, startColumn, endRow, endColumn, hyperlink), sb, "\u63d2\u5165\u8d85\u94fe\u63a5");
        } finally {
            sb.resetFlag(flag);
        }
        return true;
    }

    @Override
    protected void changeTitleUIParams() {
        super.changeTitleUIParams();

        boolean isPhoneSplitMode = UiUtil.isLandscapeWindowed(activity);

        int modeMargin = DpPxUtils.dip2px(activity, isPhoneSplitMode ? 30.0f : 20.0f);
        View viewObj = findViewById(R.id.label_1);
        ViewGroup.MarginLayoutParams layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);

        viewObj = findViewById(R.id.label_2);
        layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);


        viewObj = findViewById(R.id.content_1);
        layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        layoutParamsObj.rightMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);


        viewObj = findViewById(R.id.tv_ss_hyperlink_direction);
        layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        layoutParamsObj.rightMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);

        viewObj = findViewById(R.id.ll_hyperlink_web);
        layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        layoutParamsObj.rightMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);

        viewObj = findViewById(R.id.ll_hyperlink_document);
        layoutParamsObj = (ViewGroup.MarginLayoutParams) viewObj.getLayoutParams();
        layoutParamsObj.leftMargin = modeMargin;
        layoutParamsObj.rightMargin = modeMargin;
        viewObj.setLayoutParams(layoutParamsObj);
    }

    /**
     * The init step must run before initView because initView reads showText, hyperlink and
     * address, and addListener must run after initView because it uses the bound views; address
     * must not be null, since initView calls equals on it.
     */
    public InsertHyperlinkDialog(AppFrameActivity activity,
                                 int type, HyperLink hyperlink, String address, Object[] objects) {
        super(activity);
        this.showText = "";
        this.canShowTextEdit = true;
        this.cellFlag = true;
        this.isCancel = true;
        this.initShowText = "";
        this.hyperlinkType = 0;
        this.context = activity;
        this.activity = activity;
        this.type = type;
        this.hyperlink = hyperlink;
        this.address = address;

        if (type == 0) {
            initSS(objects);
        } else if (type == 1) {
            initWP();
        } else if (type == 2) {
            initPG(objects);
        }

        initView();
        addListener();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Only the reference watcher is attached here; the address watcher is created now but attached
     * in onFocusChange, and the show-text watcher is attached by setShowText.
     */
    private void addListener() {
        tv_direction.setOnClickListener(this);
        tv_sheet.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        quoteTextWatcher = new EditTextWatcher(et_quote);
        et_quote.addTextChangedListener(quoteTextWatcher);
        addressTextWatcher = new EditTextWatcher(et_address);
        et_address.setOnFocusChangeListener(this);

        iv_clear_text.setOnClickListener(this);
        iv_clear_address.setOnClickListener(this);
    }

    /**
     * Used for the web direction: reads the typed target into hyperlinkAddress and classifies it.
     * A "#" prefix marks an in-document target unless, for index 0, it resolves to an existing
     * file next to the saved document. Otherwise "mailto:" or a bare address with "@" selects kind
     * 3, and any other address is made absolute when the index is 0. This method always returns
     * true.
     */
    private boolean existingReturn() {
        String direction = String.valueOf(tv_direction.getText());
        //网址
        if (direction.equals(context.getString(R.string.yozo_ui_ss_text_hyperlink_direction_web))) {
            hyperlinkAddress = String.valueOf(et_address.getText()).trim();
        }
        //文档内
        else if (direction.equals(context.getString(com.syrotro.upgrade.R.string.yozo_ui_ss_text_hyperlink_direction_document))) {
            // Joins the sheet and the reference as "sheet!ref", the same form that placeReturn and
            // needSetText build.
            hyperlinkAddress = String.valueOf(tv_sheet.getText()).trim() +
                    "!" + String.valueOf(et_quote.getText()).trim();
        } else {
            hyperlinkAddress = "";
        }
        // set when the "#" address points to an existing file
        boolean isLocal = false;
        String path = MainApp.getInstance().getActiveBinder().getSavePath();
        if (hyperlinkAddress.startsWith("#")) {
            if (hyperlinkIndex == 0) {
                // A "#" address is resolved against the active document's save path; when that
                // path names an existing file, the address is kept as a local file link.
                String url = LinkPathUtils.toAbsolute(0, path, hyperlinkAddress);
                File file = new File(url);
                if (file.exists()) {
                    isLocal = true;
                }
            }
            if (isLocal == false) {
                String temphyperlinkAddr = hyperlinkAddress;
                // Strips the "#": "#Sheet2!A1" becomes "Sheet2!A1", and a lone "#" becomes an
                // empty address.
                hyperlinkAddress = "";
                if (temphyperlinkAddr.length() > 1)
                    hyperlinkAddress = temphyperlinkAddr.substring(1);
                hyperlinkType = 0;
                mainSelected = 1;

                // A "!" marks a sheet reference (ssType 0); without one the text is handled as a
                // defined name (ssType 1).
                ssType = (hyperlinkAddress.indexOf('!') >= 0) ? 0 : 1;
                if (ssType == 1) {
                    SpreadsheetBook sb = MainApp.getInstance().getActiveBinder().getDocumentInfo();
                    // A name that is not defined in the book, or any name when there is no book,
                    // is turned into a bookmark link: for example "#intro" keeps its "#" address,
                    // bookmarkName becomes "intro", wpType becomes 2 and the direction goes back
                    // to 0.
                    if (sb == null || !LinkPathUtils.containsName(hyperlinkAddress, sb.getNameList())) {
                        bookmarkName = hyperlinkAddress;
                        hyperlinkAddress = temphyperlinkAddr;
                        hyperlinkType = 1;
                        if (hyperlink == null) {
                            // The bookmark needs a sheet ID only for a new link, so iSheet must be
                            // set whenever hyperlink is null here.
                            sheetID = iSheet.getID();
                        }
                        wpType = 2;
                        mainSelected = 0;
                    }
                }
            }
        } else {
            String str = hyperlinkAddress.toLowerCase();
            if (str.startsWith("mailto:")) {
                mainSelected = 3;
                hyperlinkAddress = hyperlinkAddress.substring(7);
            } else if (str.indexOf('@') >= 0 &&
                    str.indexOf(File.separatorChar) < 0 &&
                    str.indexOf('/') < 0) {
                mainSelected = 3;
            } else if (hyperlinkIndex == 0) {
                hyperlinkAddress = LinkPathUtils.toAbsolutePath(hyperlinkAddress, path);
            }
        }
        // An empty show text falls back to the final address, so the link always has visible text.
        if (showText.trim().length() == 0) {
            showText = hyperlinkAddress;
        }
        return true;
    }

    /**
     * Matches the displayed direction text against the localized web and document labels; any
     * other text, including an empty label, maps to 0, the web direction.
     */
    private int getHyperlinkSelect() {
        String direction = String.valueOf(tv_direction.getText());
        if (direction.equals(context.getString(R.string.yozo_ui_ss_text_hyperlink_direction_web))) {
            return 0;
        }
        if (direction.equals(context.getString(com.syrotro.upgrade.R.string.yozo_ui_ss_text_hyperlink_direction_document))) {
            return 1;
        }
        return 0;
    }

    private void getSheetNameList() {
        // Action 415 yields an array whose first element is the sheet names and whose second is
        // the selected index; a negative index leaves selectSheet unchanged.
        Object[] object = (Object[]) MainApp.getInstance().getActionValue(415);
        if (null != object) {
            sheetArray = (String[]) object[0];
            int index = (int) object[1];
            if (null != sheetArray && index >= 0)
                selectSheet = sheetArray[index];
        }
    }

    /**
     * Has no effect for hosts without a sheet view, since table is set only by initSS.
     */
    private void hyperlinkStatus(boolean b) {
        if (table != null)
            table.setHyperlinkStatus(b);
    }

    /**
     * Always replaces any existing hyperlink with a new object built from the current fields, so
     * every value must be settled before this call.
     */
    private void initHyperlink() {
        hyperlink = new HyperLink();
        hyperlink.setSheet(iSheet);
        hyperlink.setHyperlink(hyperlinkIndex, hyperlinkAddress);
        hyperlink.setShowText(showText);
        hyperlink.setIsRCFlag(false);
        hyperlink.setIsEditable(isEditable);
        hyperlink.setIsTextFieldEditable(isTextFieldEditable);
        hyperlink.setTipText(lastTip);
        // This check runs after setHyperlink has received the index, so it only decides which
        // block of extra fields below gets filled.
        if (hyperlinkIndex == 0
                && hyperlinkAddress.startsWith("#")) {
            hyperlinkIndex = 1;
        }
        if (hyperlinkIndex == 1) {
            // The link type picks the extra fields: 0 takes the sheet reference kind; 1 takes the
            // word-view target, with paragraph offset and range for wpType 1 or a bookmark for
            // wpType 2; 2 takes the target type and action index; 3 takes the word-view type and
            // sheet ID.
            hyperlink.setHyperlinkType(hyperlinkType);
            if (hyperlinkType == 0)
                hyperlink.setSSType(ssType);
            else if (hyperlinkType == 1) {
                hyperlink.setWPType(wpType);
                hyperlink.setWPSheetID(sheetID);
                hyperlink.setSourceBookName(sourceBookName);
                if (wpType == 1) {
                    hyperlink.setParaOffset(paraOffset);
                    hyperlink.setTextRange(textRange);
                } else if (wpType == 2)
                    hyperlink.setWPBookmarkName(bookmarkName);
            } else if (hyperlinkType == 2) {
                hyperlink.setPGType(pgType);
                hyperlink.setSlideSheetID(slideSheetID);
                // For the type-2 link, pgType 2 keeps the stored action index, while 0 and 1 set
                // fixed indexes 7 and 6, and only type 0 also stores a slide ID.
                if (pgType == 2)
                    hyperlink.setActionIndex(actionIndex);
                else if (pgType == 0) {
                    hyperlink.setActionIndex(7);
                    hyperlink.setSlideID(slideID);
                } else if (pgType == 1)
                    hyperlink.setActionIndex(6);
            } else if (hyperlinkType == 3) {
                hyperlink.setWPType(wpType);
                hyperlink.setWPSheetID(sheetID);
            }
        }
        if (hyperlinkIndex == 0) {
            String filePath = hyperlink.getAbsoluteAddress();
            if ((filePath.indexOf(":") >= 0) || filePath.startsWith(File.separator + File.separator) || filePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                LinkPathUtils.handleFilePath(filePath);
            }
        }
    }

    /**
     * An existing link supplies its own sheet and prefers its dialogShowText over getShowText;
     * otherwise objects must hold the sheet at index 0 and the show text at index 1.
     */
    private void initPG(Object[] objects) {
        if (hyperlink != null) {
            iSheet = hyperlink.getSheet();
            if (hyperlink.dialogShowText != null) {
                showText = hyperlink.dialogShowText;
                return;
            }
            showText = hyperlink.getShowText();
        } else {
            iSheet = (DoorsSheet) objects[0];
            showText = (String) objects[1];
        }
    }

    /**
     * Reads the active cell through the sheet view from action 605. A string value becomes the
     * show text; any other non-null value shows the selection marker and locks the show text. Then
     * objects, or the part of address after its first colon, may replace the show text.
     */
    private void initSS(Object[] objects) {
        Object tableObject = activity.getActionValue(605);
        if (tableObject != null) {
            table = (SheetView) tableObject;
            iSheet = table.getModel().getSheet().getAuxSheet();
            cellValue = table.getActiveSheet().getCellValue(table.getActiveRow(), table.getActiveColumn());
            table.setActiveSheet(table.getActiveSheet().getID());
            if (cellValue instanceof String) {
                showText = (String) cellValue;
            } else if (cellValue != null) {
                showText = SelectionStrings.selectedText;
                canShowTextEdit = false;
            }

            hyperlink = table.getActiveSheet().getHyperLink(table.getActiveRow(), table.getActiveColumn());

        }
        if (showText != null && showText.length() > 0) {
            // The show text counts as free to regenerate when it is empty, is a single newline, or
            // equals the existing link's default show text; a cell holding "Total" sets cellFlag
            // false, so typing a reference does not overwrite it.
            cellFlag = (showText.length() == 1) && showText.equals("\n");
            if (hyperlink != null) {
                String text = hyperlink.getDefaultShowText();
                if (showText.equals(text))
                    cellFlag = true;
            }
        } else
            cellFlag = true;

        // With no objects, a non-empty address such as "label: Sheet1!A1" supplies "Sheet1!A1" as
        // show text, but only while the text is editable and free; an index of 0 or less means no
        // colon or a leading colon, and nothing changes.
        if (objects == null) {
            if (address.equals("") || !canShowTextEdit) {
                return;
            }
            if (!cellFlag) {
                return;
            }
            int index = address.indexOf(":");
            if (index <= 0) {
                return;
            }
            showText = address.substring(index + 1, address.length()).trim();
        } else {
            if (!canShowTextEdit) {
                return;
            }
            showText = (String) objects[0];
        }
    }

    /**
     * Builds the form, defaults the spreadsheet host to the in-document direction and loads its
     * sheet names, then pre-fills the fields from the existing link when address is empty, or from
     * address otherwise.
     */
    private void initView() {
        setTitle(context.getString(R.string.yozo_ui_text_hyperlink));

        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_dialog_layout_ss_insert_hyperlink, null);

        setContainer(view);

        layout_web = view.findViewById(R.id.ll_hyperlink_web);
        layout_document = view.findViewById(R.id.ll_hyperlink_document);
        tv_direction = view.findViewById(R.id.tv_ss_hyperlink_direction);
        et_show_text = view.findViewById(R.id.et_hyperlink_show_text);
        et_address = view.findViewById(R.id.et_hyperlink_address);
        tv_sheet = view.findViewById(R.id.tv_hyperlink_sheet);
        et_quote = view.findViewById(R.id.et_hyperlink_quote);
        tv_select = view.findViewById(R.id.tv_hyperlink_quote_select);
        iv_clear_text = view.findViewById(R.id.imageView_clean_show_text);
        iv_clear_address = view.findViewById(R.id.imageView_clean_address);

        NightModeHelper.setViewNightMode(context, iv_clear_text, 0);
        NightModeHelper.setViewNightMode(context, iv_clear_address, 0);

        showTextWatcher = new EditTextWatcher(et_show_text);
        if (type == 0) {
            tv_direction.setText(com.syrotro.upgrade.R.string.yozo_ui_ss_text_hyperlink_direction_document);
            getSheetNameList();
        }
        // The layout is set once for the default direction here; the pre-fill below may change the
        // direction, so the layout is set again at the end, except on the early returns.
        showHyperlinkLayout();
        setShowText(showText);
        // Records the starting show text; the address watcher copies into the show text only while
        // this stays empty.
        initShowText = showText;

        // An empty address means the pre-fill comes from the existing hyperlink; every field is
        // copied so that saving without changes rebuilds an equal link.
        if (address.equals("")) {
            HyperLink hl = hyperlink;
            if (hl == null) return;
            lastTip = hl.getTipText();
            hyperlinkAddress = hl.getHyperlinkAddress();
            isEditable = hl.getIsEditable();
            isTextFieldEditable = hl.getIsTextFieldEditable();
            hyperlinkType = hl.getHyperlinkType();
            ssType = hl.getSSType();
            wpType = hl.getWPType();
            sheetID = hl.getWPSheetID();
            sourceBookName = hl.getSourceBookName();
            bookmarkName = hl.getWPBookmartName();
            paraOffset = hl.getParaOffset();
            textRange = hl.getTextRange();
            pgType = hl.getPGType();
            slideSheetID = hl.getSlideSheetID();
            actionIndex = hl.getActionIndex();
            slideID = hl.getSlideID();
            // This local type is the link's index and hides the host-type field, which is why the
            // check below uses this.type.
            int type = hl.getHyperlinkIndex();
            if (type == 0) {
                tv_direction.setText(R.string.yozo_ui_ss_text_hyperlink_direction_web);
                et_address.setText(hl.getHyperlinkAddress());
            } else if (type == 1) {
                String address = hl.getHyperlinkAddress();
                // Only spreadsheet-host links with a sheet part before "!" are split into the
                // pickers: for example "Sheet2!B3" sets the sheet to "Sheet2" and the reference to
                // "B3".
                if (address.indexOf("!") > 0 && this.type == 0) {
                    tv_direction.setText(com.syrotro.upgrade.R.string.yozo_ui_ss_text_hyperlink_direction_document);
                    tv_sheet.setText(address.substring(0, address.indexOf("!")));
                    et_quote.setText(address.substring(address.indexOf("!") + 1, address.length()));
                }
            }
        } else {
            if (type == 0) {
                tv_direction.setText(com.syrotro.upgrade.R.string.yozo_ui_ss_text_hyperlink_direction_document);
                int index = address.indexOf(":");
                if (index <= 0) {
                    return;
                }
                // For a non-empty address, the text after the first colon is split the same way,
                // so "link: Sheet3!C4" fills "Sheet3" and "C4".
                String addressTemp = address.substring(index + 1, address.length()).trim();
                if (addressTemp.indexOf("!") > 0) {
                    tv_sheet.setText(addressTemp.substring(0, addressTemp.indexOf("!")));
                    et_quote.setText(addressTemp.substring(addressTemp.indexOf("!") + 1, addressTemp.length()));
                }
            } else {
                return;
            }
        }
        showHyperlinkLayout();
    }

    /**
     * Takes the sheet of the active text view, then the show text from the document's handler 18
     * for the current word view from action 604; the selection marker locks editing. An existing
     * link's show text overrides both.
     */
    private void initWP() {
        iSheet = TextControl.getActiveView().getDocument().getAuxSheet();
        EWord word = (EWord) activity.getActionValue(604);
        if (word != null) {
            HyperlinkHandler handler = (HyperlinkHandler) (word.getDocument().getHandler(18));
            showText = handler.getShowText(word);
            canShowTextEdit = true;
            if (showText.equals(SelectionStrings.selectedText))
                canShowTextEdit = false;
        }

        if (hyperlink != null)
            showText = hyperlink.getShowText();
    }

    /**
     * Commits the dialog. The web direction first needs a non-empty address of at most 1024
     * characters that fully matches Patterns.WEB_URL; each failure shows a toast and returns,
     * leaving the dialog open.
     */
    private void insertHyperlink() {
        String hyperlinkAddress = null;
        if (getHyperlinkSelect() == 0) {
            hyperlinkAddress = String.valueOf(et_address.getText()).trim();
            if (hyperlinkAddress == null || hyperlinkAddress.length() == 0) {
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_hyperlink_address_null_prompt));
                return;
            } else if (hyperlinkAddress.length() > 1024) {
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_hyperlink_address_long_prompt));
                return;
            }

            try {
                Pattern regex = Patterns.WEB_URL;
                Matcher matcher = regex.matcher(hyperlinkAddress);
                if (!matcher.matches()) {
                    activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_hyperlink_address_invalidate));
                    return;
                }

            } catch (Exception e) {
                activity.showToastMessage(activity.getResources().getString(R.string.yozo_ui_hyperlink_address_invalidate));
                return;
            }
        }

        // The typed show text is read before the classifiers, which fall back to the address when
        // it is blank.
        showText = String.valueOf(et_show_text.getText());
        mainSelected = getHyperlinkSelect();
        if (mainSelected == 0) {
            if (!existingReturn()) {
                return;
            }
        } else if (mainSelected == 1) {
            if (!placeReturn()) {
                return;
            }
        }
        // A direction of 0 keeps the previous index, while a reclassified 1 or 3 from
        // existingReturn becomes the index that initHyperlink uses.
        if (mainSelected != 0) {
            this.hyperlinkIndex = mainSelected;
        }
        initHyperlink();

        // Each host commits differently; only the spreadsheet path can fail here, and it returns
        // without touching undo or dismissing.
        if (type == 0) {
            if (!execExiting(MainApp.getInstance().getActiveTable())) {
                return;
            }
        } else if (type == 1) {
            okAction();
        } else if (type == 2) {
            activity.performAction(699, hyperlink);
        }
        MainApp.getInstance().updateUndo(true);
        dismissDialog(getCurrentFocus());
    }

    /**
     * Reports whether the show text still mirrors the reference, that is, whether it is empty or
     * equal to "sheet!ref"; with sheet "Sheet1", reference "A1" and show text "Sheet1!A1", the
     * result is true.
     */
    private boolean needSetText() {
        String show_text = String.valueOf(et_show_text.getText()).trim();
        String address = String.valueOf(tv_sheet.getText()).trim() +
                "!" + String.valueOf(et_quote.getText()).trim();
        return show_text.isEmpty() || show_text.equals(address);
    }

    /**
     * Inserts the built link into the word view of the hyperlink sheet's main sheet, using the
     * edit holder's last word view when there is a holder; hyperlink must already be built with a
     * sheet.
     */
    private void okAction() {
        DoorsSheet sheet = hyperlink.getSheet().getMainSheet();
        WPDocument document = (WPDocument) TextControl.getManager().getDocument(sheet);
        SimpleTextView word = TextControl.getManager().getEWord(document);
        SimpleTextView textView;
        EditWordHolder editor = TextControl.getEditWordHolder(word);
        if (editor != null) {
            textView = editor.getLastWord();
        } else {
            textView = word;
        }
        // The compound edit is prepared on the chosen view before the action manager performs the
        // insert.
        textView.initActiveCompoundEdit();
        textView.getActionManager().insertHyperlink(textView, hyperlink);
    }

    /**
     * Validates the in-document direction and rewrites a sheet reference into the book's standard
     * address form. Each failure shows error key w10071 and returns false, which keeps the dialog
     * open.
     */
    private boolean placeReturn() {
        String address = tv_sheet.getText() + "!" + et_quote.getText();
        // A stored address from an existing link is kept for non-sheet link types; it is replaced
        // only when none exists or when the type is 0.
        if (hyperlinkAddress == null) {
            hyperlinkAddress = address;
        }
        if (hyperlinkType == 0) {
            SpreadsheetBook sbook = MainApp.getInstance().getActiveBinder().getDocumentInfo();
            if (sbook == null) {
                AwManager.showErrorKey("w10071");
                return false;
            }
            hyperlinkAddress = address;
            String[] names = sbook.getNameList();
            // A defined name is accepted as typed; anything else must parse as a reference on a
            // named, non-chart sheet whose ID lies strictly between 0 and 100000.
            if (!LinkPathUtils.containsName(hyperlinkAddress, names)) {
                Worksheet os = sbook.getSheet();
                CellReference cr = ReferenceParser.parseReference(hyperlinkAddress, os, 0, 0);
                if (cr == null) {
                    AwManager.showErrorKey("w10071");
                    return false;
                }

                // lastIndexOf is used so that everything before the final "!" counts as the sheet
                // name.
                int len = hyperlinkAddress.lastIndexOf("!");
                if (len == -1) {
                    AwManager.showErrorKey("w10071");
                    return false;
                }

                String tname = hyperlinkAddress.substring(0, len);
                tname = LinkPathUtils.toSheetName(tname);
                Worksheet sheet = sbook.getSheet(tname);

                if (sheet == null ||
                        sheet.getID() <= 0 || sheet.getID() >= 100000 || sheet.getSheetChartFlag()
                ) {
                    AwManager.showErrorKey("w10071");
                    // This is the one rejection that also marks the dialog cancelled.
                    isCancel = true;
                    return false;
                }

                short type = cr.resolveType();
                if (type == 107 ||
                        type == 15) {
                    AwManager.showErrorKey("w10071");
                    return false;
                }
                String subAddr = hyperlinkAddress.substring(0, len + 1);

                int firstColumn = cr.startCol;
                int lastColumn = cr.endCol;
                int firstRow = cr.startRow;
                int lastRow = cr.endRow;
                // Counts are inclusive, so a reference three rows tall and two columns wide gives
                // rowCount 3 and columnCount 2, which are then rebuilt after the "sheet!" prefix
                // in RC or A1 style, following the data-table mode.
                int rowCount = lastRow - firstRow + 1;
                int columnCount = lastColumn - firstColumn + 1;
                hyperlinkAddress = subAddr + SheetUtils.toAddressString(
                        0, 0, firstColumn, firstRow, columnCount, rowCount, UndoHelper.isDataTableRcMode(), UndoHelper.isDataTableRcMode());
            }
        }
        if (showText.trim().length() == 0) {
            showText = hyperlinkAddress;
        }
        // Success clears the cancel mark, even if an earlier placeReturn call had set it.
        isCancel = false;
        return true;
    }

    /**
     * Applies text to the show field only while it is enabled: attaches the watcher, sets the text
     * with the cursor at its end, then disables and dims the field to half alpha when editing is
     * locked. A field that is already disabled only loses its watcher.
     */
    private void setShowText(String text) {
        if (et_show_text.isEnabled()) {
            if (text == null) {
                text = "";
            }
            et_show_text.addTextChangedListener(showTextWatcher);
            et_show_text.setText(text);
            et_show_text.setSelection(text != null && !text.isEmpty() ? text.length() : 0);
            et_show_text.setEnabled(canShowTextEdit);
            if (!canShowTextEdit) {
                et_show_text.setAlpha(0.5f);
            } else {
                // The clear icon shows only for non-empty text when the field stays editable.
                iv_clear_text.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
            }
        } else {
            et_show_text.removeTextChangedListener(showTextWatcher);
        }
    }

    /**
     * Shows the web section for direction 0 and the document section otherwise, so exactly one
     * section is visible.
     */
    private void showHyperlinkLayout() {
        int type = getHyperlinkSelect();
        layout_web.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        layout_document.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The keyboard is hidden with the focused view's window token before dismissing; with no
     * focused view, the dialog is simply dismissed.
     */
    public void dismissDialog(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below are matched.
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.tv_ss_hyperlink_direction) {
            String[] data;
            if (type == 0) {
                // The spreadsheet host offers its own direction list; the other hosts share the
                // generic one.
                data = context.getResources().getStringArray(R.array.hyperlink_direction_ss);
            } else {
                data = context.getResources().getStringArray(R.array.hyperlink_direction);
            }

            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(context, data);
            // The popup width is the second value from getScreenHeightWidth minus 40dp.
            int screenWidth = AndroidScreenUtil.getScreenHeightWidth(context)[1];
            popWindow.setViewWidth(screenWidth - Utils.dip2px(this.context, 40f));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String filter) {
                    tv_direction.setText(filter);
                    showHyperlinkLayout();
                }
            });
            popWindow.showPopWindow(v, true);
        } else if (id == R.id.tv_hyperlink_sheet) {
            if (null == sheetArray || sheetArray.length == 0) return;
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(context, sheetArray);
            int screenWidth = AndroidScreenUtil.getScreenHeightWidth(context)[1];
            popWindow.setViewWidth(screenWidth - Utils.dip2px(this.context, 40f));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String filter) {
                    // Computed before the sheet changes, so it compares the show text with the old
                    // "sheet!ref".
                    boolean needSetText = needSetText();
                    tv_sheet.setText(filter);

                    // An empty reference is filled with "R1C1" in RC mode or "A1" otherwise; the
                    // watcher is detached for this change when the show text is the user's own, so
                    // that only a mirrored show text gets rewritten.
                    if (String.valueOf(et_quote.getText()).trim().isEmpty()) {
                        if (UndoHelper.isDataTableRcMode()) {
                            if (!needSetText) {
                                et_quote.removeTextChangedListener(quoteTextWatcher);
                                et_quote.setText("R1C1");
                                et_quote.addTextChangedListener(quoteTextWatcher);
                            } else {
                                et_quote.setText("R1C1");
                            }
                        } else {
                            if (!needSetText) {
                                // keep the show text unchanged while filling in the default reference
                                et_quote.removeTextChangedListener(quoteTextWatcher);
                                et_quote.setText("A1");
                                et_quote.addTextChangedListener(quoteTextWatcher);
                            } else {
                                et_quote.setText("A1");
                            }
                        }
                    } else {
                        // With a reference present, only a mirrored show text follows the new
                        // sheet: "Sheet1!A1" becomes "Sheet2!A1" after picking Sheet2.
                        if (needSetText) {
                            String address = tv_sheet.getText() + "!" + String.valueOf(et_quote.getText()).trim();
                            setShowText(address);
                        }
                    }
                }
            });
            popWindow.showPopWindow(v, true);
        } else if (id == R.id.tv_hyperlink_quote_select) {
            String selectTable = null;
            // Reference picking needs a listener and a sheet view: it closes the dialog, switches
            // to the chosen sheet through action 416 when it differs, then hands over the original
            // sheet name and the show text, or "" when the text only mirrored the reference.
            if (dialogListener != null) {
                dismissDialog(getCurrentFocus());
                hyperlinkStatus(true);
                selectTable = String.valueOf(tv_sheet.getText());
                String currentTable = table.getActiveSheet().getName();
                if (!selectTable.equals("") && !selectTable.equals(currentTable)) {
                    // switch to the sheet chosen for the reference
                    activity.performAction(416, selectTable);
                }
                String show_text = String.valueOf(et_show_text.getText()).trim();
                dialogListener.selectCell(currentTable, needSetText() ? "" : show_text);
            }
        } else if (id == R.id.imageView_clean_show_text) {
            setShowText("");
        } else if (id == R.id.imageView_clean_address) {
            et_address.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Removing before adding keeps exactly one address watcher attached, however often the
        // focus changes.
        if (v.getId() == R.id.et_hyperlink_address) {
            addressHasFocus = hasFocus;
            et_address.removeTextChangedListener(addressTextWatcher);
            et_address.addTextChangedListener(addressTextWatcher);
        }
    }

    public void setDialogListener(OnDialogClickListener listener) {
        dialogListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Marks the dialog cancelled and clears the sheet view's hyperlink status before closing.
     */
    @Override
    public void processCancel() {
        isCancel = true;
        hyperlinkStatus(false);
        dismissDialog(getCurrentFocus());
    }

    @Override
    public void processOk() {
        // isCancel is cleared before the insert, so a rejection in placeReturn can set it back.
        isCancel = false;
        hyperlinkStatus(false);
        insertHyperlink();
    }

    /**
     * Called when the user leaves the dialog to pick a cell; content is empty when the show text
     * only mirrored the reference.
     */
    public interface OnDialogClickListener {
        void selectCell(String sheetName, String content);
    }

    /**
     * One watcher class serves three fields and branches on the view it was built for, so each
     * field gets its own instance.
     */
    class EditTextWatcher implements TextWatcher {
        View view;

        public EditTextWatcher(View v) {
            this.view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The address copies into the show text only while the address field has focus and the
            // starting show text is empty, so a show text set earlier is never overwritten.
            if (view == et_address) {
                iv_clear_address.setVisibility(s.toString().equals("") ? View.GONE : View.VISIBLE);
                if (!addressHasFocus || (initShowText != null && !initShowText.equals(""))) {
                    return;
                }
                setShowText(s.toString());
            } else if (view == et_quote) {
                // The reference rebuilds the show text as "sheet!ref" only while cellFlag allows
                // it.
                if (!cellFlag) {
                    return;
                }
                String show_text = tv_sheet.getText() + "!" + s.toString();
                setShowText(show_text);
            } else if (view == et_show_text) {
                iv_clear_text.setVisibility(s.toString().equals("") ? View.GONE : View.VISIBLE);
                // Only typing by the user, with the field focused, updates initShowText;
                // programmatic setText calls leave it unchanged.
                if (et_show_text.hasFocus()) {
                    initShowText = String.valueOf(et_show_text.getText());
                }
            }
        }
    }
}
