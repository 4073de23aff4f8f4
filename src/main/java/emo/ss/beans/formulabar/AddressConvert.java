/*
 * Shows a small popup over a reference in the formula bar text and rewrites that reference as
 * fully absolute, row-absolute, column-absolute or fully relative. The constructor inflates and
 * measures the layout, keeps its padding as shadow insets and wires the four buttons to onClick. A
 * click finds the reference under the caret again and sets its four absolute flags.
 * changeAddressConvert then splices the reference's new text into the editor, selects it and
 * finishes editing, and the popup closes. The word view passed in must be an FTextArea, because
 * onClick casts it.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sheet.keys.InCellEditor;

import com.syrotro.office.base.R;

import emo.commonobj.ReferenceSpan;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;

/**
 * 功能描述：点击算式栏中的引用时，进行行、列方向的绝对引用与相对引用之间的转换
 */
public class AddressConvert extends PopupWindow implements View.OnClickListener {
    private RelativeLayout rootView;
    /**
     * Reference being converted. onClick replaces it with the span found at the caret at click
     * time, and its start and end indices mark the text that gets overwritten.
     */
    ReferenceSpan addressForFB;
    private Context mContext;
    private TextView referenceRowCol;
    private TextView referenceRow;
    private TextView referenceCol;
    private TextView referenceRelative;

    /**
     * Layout padding taken in createView. needDismiss treats this band as outside the popup, so a
     * touch on the shadow dismisses it.
     */
    private int shadowLeft = 0;
    private int shadowTop = 0;
    private int shadowRight = 0;
    private int shadowBottom = 0;

    private SimpleTextView word;

    public AddressConvert(Context context, ReferenceSpan address, SimpleTextView word) {
        super();
        this.mContext = context;
        this.addressForFB = address;
        this.word = word;
        setTouchable(true);
//      点击空白处某个地方都可以收起popup
        setFocusable(true);
        // Lets touches outside the window reach the popup, so the interceptor set in createView
        // can dismiss it.
        setOutsideTouchable(true);
        createView();

    }

    private void changeAddressConvert(String displayText) {
        //与horizontal和vertical之间转换的响应逻辑
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        Worksheet sheet = MainApp.getInstance().getActiveTable().getActiveSheet();
        // Read after onClick has changed the flags, so this is the converted text, not the
        // displayText passed in.
        String newReference = addressForFB.getRef().toString();

        int length1 = newReference.length();

        int length2 = displayText.length();

        /*  获取光标的位置*/

        int loc = (int) word.getCaret().getDotOffset();
//        引用的起始位置
        int startDele = (int) addressForFB.getStartIndex();
//        引用的结束位置
        int endDele = (int) addressForFB.getEndIndex();

        // Only the span's indices decide what is replaced; e.g. "=SUM(A1)" with span 5..7 keeps
        // "=SUM(" and ")" around the new reference.
        String text = word.getText();

//       首字符 到引用起始位置的字符串
        String temp1 = text.substring(0, startDele);

//        从引用结束位置 到 末尾的字符串
        String temp3 = text.substring(endDele);
//        用转换后的引用替换原引用
        text = temp1.concat(newReference).concat(temp3);
        InCellEditor editor = (InCellEditor) sheetView.getCellEditor();
        editor.replaceText(text);
//        选中转换后的引用

        word.getCaret().moveCaret(startDele);

        // Moving to the start and extending by the new length selects exactly the converted
        // reference, whose length can differ from the old one.
        word.getCaret().extendSelection(startDele + newReference.length());

        sheetView.finishEditing();
    }

    private void createView() {
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.formula_address_convert_ui, null);
        //行列全部为绝对引用转换
        referenceRowCol = (TextView) rootView.findViewById(R.id.reference_row_col);
        //行为绝对引用转换
        referenceRow = (TextView) rootView.findViewById(R.id.reference_row);
        //列为绝对引用转换
        referenceCol = (TextView) rootView.findViewById(R.id.reference_col);
        //行列全部为相对引用转换
        referenceRelative = (TextView) rootView.findViewById(R.id.reference_relative);

        // Measured with unspecified limits so its natural size can be handed to setWidth and
        // setHeight before showing.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        setWidth(width);
        setHeight(height);
        //加载我们布局
        setContentView(rootView);
        shadowLeft = rootView.getPaddingLeft();
        shadowTop = rootView.getPaddingTop();
        shadowRight = rootView.getPaddingRight();
        shadowBottom = rootView.getPaddingBottom();

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the window, or inside it but outside the padded content,
                // dismisses the popup and is consumed; any other touch goes on to the content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || needDismiss((int) event.getX(), (int) event.getY())) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        referenceRowCol.setOnClickListener(this);
        referenceRow.setOnClickListener(this);
        referenceCol.setOnClickListener(this);
        referenceRelative.setOnClickListener(this);


    }

    /**
     * True unless (x, y) lies in the layout bounds shrunk by the padding; e.g. width 0..200 with
     * padding 10 on each side accepts x from 10 up to but not including 190.
     */
    public boolean needDismiss(int x, int y) {
        int start_x = rootView.getLeft() + shadowLeft;
        int start_y = rootView.getTop() + shadowTop;
        int end_x = rootView.getRight() - shadowRight;
        int end_y = rootView.getBottom() - shadowBottom;
        Rect rect = new Rect(start_x, start_y, end_x, end_y);
        if(rect.contains(x,y)){
            return false;
        }
        return true;
    }

    //    实现点击事件 传参
    @Override
    public void onClick(View v) {

        // When the caret is not inside any reference, the text stays untouched and the popup stays
        // open.
        addressForFB = ((FTextArea) word).getCurrentAddress(word.getCaret().getDotOffset());

        if (addressForFB == null) return;

        String formulaReference = addressForFB.getRef().toString();
        int id = v.getId();
        // Start and end get the same choice; reference_row makes rows absolute and columns
        // relative, reference_col the reverse.
        if (id == R.id.reference_row_col) {
            //        绝对引用
            addressForFB.getRef().startRowAbs = true;
            addressForFB.getRef().startColAbs = true;
            addressForFB.getRef().endRowAbs = true;
            addressForFB.getRef().endColAbs = true;
        } else if (id == R.id.reference_row) {
            //水平绝对引用
            addressForFB.getRef().startRowAbs = true;
            addressForFB.getRef().startColAbs = false;
            addressForFB.getRef().endRowAbs = true;
            addressForFB.getRef().endColAbs = false;
        } else if (id == R.id.reference_col) {
            //        垂直绝对引用
            addressForFB.getRef().startRowAbs = false;
            addressForFB.getRef().startColAbs = true;
            addressForFB.getRef().endRowAbs = false;
            addressForFB.getRef().endColAbs = true;
        } else if (id == R.id.reference_relative) {
            //行列相对引用
            addressForFB.getRef().startRowAbs = false;
            addressForFB.getRef().startColAbs = false;
            addressForFB.getRef().endRowAbs = false;
            addressForFB.getRef().endColAbs = false;
        }
        changeAddressConvert(formulaReference);
        dismiss();

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Raised by the top padding so the visible content, not the shadow band, starts at y.
        super.showAtLocation(parent, gravity, x, y - rootView.getPaddingTop());
    }
}
