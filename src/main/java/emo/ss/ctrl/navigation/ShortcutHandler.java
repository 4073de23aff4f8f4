/*
 * Turns Android key-down events aimed at a spreadsheet view into cell navigation, formatting,
 * clipboard and application actions. handleKeyEvent packs the Shift, Alt and Ctrl state into the
 * second byte of the key code and hands it to handleKeyAction. dispatchKey also calls
 * handleKeyAction, with an already packed code and a zero event time. handleKeyAction climbs the
 * view hierarchy to the enclosing SheetView, classifies where the key came from, then switches on
 * the combined code; many cases act only when the key was sent to the sheet view itself. Left and
 * right codes are mirrored by remapKeyFlags for right-to-left sheets before they reach
 * CellNavigator, and the boolean result tells the caller whether the key was consumed.
 */
package emo.ss.ctrl.navigation;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.syrotro.office.base.R;

import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.edit.SharedFormulaFill;
import emo.ss.plugins.shape.SheetShapeView;
import emo.wp.control.KeyModifiers;

import java.util.Vector;

/**
 * All members are static and no fields are kept, so every call reads its state from the view
 * passed in and from the application singletons.
 */
public class ShortcutHandler {
    /**
     * 根据sheet的布局方向（LTR/RTL）,做对应的左右方向键交换
     *
     * @param keycode : 底层传递的按键码
     * @param sheetView : 当前表格视图
     * @return : 实际交换后的按键码
     */
    private static int remapKeyFlags(int keycode, SheetView sheetView) {

        //双方向的展示形式下的按键映射处理 --> 通用
        if (sheetView.isRightToLeft()) {
            // Right arrow (22, 0x16) and left arrow (21, 0x15) swap while modifier bits above the
            // low byte are kept, e.g. Shift+Left 277 (0x115) has 0x15 cleared and 0x16 set, giving
            // 0x116 = 278, and 278 maps back to 277.
            if ((keycode & 0x16) == 0x16) {
                keycode = (keycode & ~0x16) | 0x15;

            } else if ((keycode & 0x15) == 0x15) {
                keycode = (keycode & ~0x15) | 0x16;

            }
        }
        // Left-to-right sheets get the code back unchanged.
        return keycode;
    }



    /**
     * Returns false for back, tab, enter, thumb buttons and arrow keys, true for all other keys.
     */
    public static boolean isTypingKey(int key) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return false;
        }
        return true;
    }

    /**
     * The event argument is not read; the result depends only on the application's current shape
     * mode and is false only when that mode equals 4.
     */
    public static boolean isNotShapeMode(KeyEvent event) {
        return MainApp.getInstance().getShapeMode() != 4;
    }

    public static boolean dispatchKey(View v, int keyCode) {
        // The key code must already carry modifier bits in its second byte; the zero event time is
        // what CellNavigator.nextSheet receives for the right thumb-button keys.
        return handleKeyAction(v, keyCode, 0L);
    }

    /**
     * keyCode carries the modifiers in its second byte: shift = 0x100, alt = 0x200, ctrl = 0x400.
     */
    private static boolean handleKeyAction(View v, int keyCode, long when) {

        // Ends as the nearest SheetView that is v or an ancestor of v, or stays null when there is
        // none.
        SheetView view = null;
        View sv;

        // 2/3: key came to the sheet view itself (editing / not editing),
        // 4: key came from inside a shape view, 5: key came from another child view
        int kind = 0;
        // Walks from v up through its View ancestors; the walk stops when a parent is not a View,
        // so a v outside any SheetView leaves kind at 0 and the key is not consumed.
        for (sv = v; sv != null; sv = sv.getParent() instanceof View ? (View) sv.getParent() : null) {
            if (sv instanceof SheetView) {
                view = (SheetView) sv;
                // Only a SheetShapeView met earlier in the walk can have set kind here, so a key
                // from inside a shape keeps kind 4 and the walk stops at the nearest sheet.
                if (kind != 0) {
                    break;
                }
                if (sv == v) {
                    if (view.isEditing()) {
                        kind = 2;
                    } else {
                        kind = 3;
                    }
                } else {
                    // v lies below the sheet but not inside a shape view.
                    kind = 5;
                }
                break;
            } else {
                if (sv instanceof SheetShapeView) {
                    kind = 4;

                }
            }
        }
        if (kind == 0 || view == null) {
            return false;
        }

        // The byte cast keeps the low 8 bits, so Shift with either thumb button (106 or 107) sent
        // to the sheet itself sets status flag 256 before the switch handles the same code.
        if ((keyCode & 0x100) != 0) {
            if (((byte) keyCode == 106 || (byte) keyCode == 107) && v == view) {
                view.setStatusFlags(256);
            }
        }

        SpreadsheetBook model = view.getModel();
        // Each label is the base Android key code plus 0x100 for Shift, 0x200 for Alt and 0x400
        // for Ctrl, so an unlisted combination, such as any with Alt outside the thumb-button
        // cases, reaches the final return false.
        switch (keyCode) {
            // 回退键
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only when the sheet view itself received it; it ends cell
                // editing and redraws.
                if (v == view) {
                    view.finishEditing();
                    view.invalidate();
                    return true;
                } else {
                    return false;
                }

            // Tab / Enter，含 Shift、Ctrl 组合
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_ENTER:
            // 317 and 322 are Shift+Tab and Shift+Enter, while 1090 and 1346 are Ctrl+Enter and
            // Ctrl+Shift+Enter (66 + 0x400 + 0x100); handleTab receives the full code with its
            // modifiers.
            case 317:
            case 322:
            case 1090:
            case 1346:
                if (v == view) {
                    CellNavigator.handleTab(view, keyCode);
                    return true;
                }
                return false;

            // Shift+Clear
            case 284:
                // While a formula range is being selected the key is left unhandled; otherwise it
                // acts only when the sheet itself got the key outside editing (kind 3).
                if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                    return false;
                }
                if (kind == 3) {
                    CellNavigator.resetActiveCell(view);
                    return true;
                }
                return false;

            // Ctrl+0
            case 1031:
                MainApp.getInstance().getApplicationPane().actionEvent(379, null);
                return true;

            // Ctrl+5
            case 1036:
                // Same formula-selection and kind 3 guard as Shift+Clear.
                if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                    return false;
                }
                if (kind == 3) {
                    CellNavigator.toggleStrikethrough(view);
                    return true;
                }
                return false;

            // Ctrl+9
            case 1040:
                MainApp.getInstance().getApplicationPane().actionEvent(378, null);
                return true;

            // Ctrl+Clear
            case 1052:
                if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()) {
                    return false;
                }
                // Unlike the two cases above, this acts whenever the sheet view itself received
                // the key, whether editing or not.
                if (view == v) {
                    CellNavigator.ensureActiveVisible(view);
                    return true;
                }
                return false;

            // Ctrl+A
            case 1053:
                // This case and the others below without a v == view check act for any origin,
                // including keys from shape views and other child views of the sheet.
                CellNavigator.selectAll(view);
                return true;

            // Ctrl+B
            case 1054: {
                // With selected objects the state comes from the Object[] of action value 55
                // (element 3), otherwise from the Vector of action value 300 (element 7). Action
                // 56 is sent with the negated flag, so the key flips the current state; only the
                // cell branch then performs action 462, and a null state makes the key a consumed
                // no-op.
                if (view.getMediator().getSelectedObjects() != null) {
                    Object[] param = (Object[]) YozoApplication.getInstance().getActionValue(55);
                    if (param != null) {
                        boolean f = (Boolean) param[3];
                        MainApp.getInstance().actionEvent(56, !f);
                    }
                } else {
                    Vector<?> vec = (Vector<?>) YozoApplication.getInstance().getActionValue(300);
                    if (vec != null) {
                        boolean f = (Boolean) vec.get(7);
                        MainApp.getInstance().actionEvent(56, !f);
                        YozoApplication.getInstance().performActionFromApplication(462, null);
                    }
                }
                return true;
            }

            // Ctrl+C
            case 1055:
                // Copies the active sheet's selection with mode 1, then passes the localized
                // copied message to application action 746.
                CopyHelper2.copy(view.getModel(), view.getActiveSheet(),
                        view.getActiveSheet().getSelectVector(), 1);
                YozoApplication.getInstance().performActionFromApplication(746,
                        MainApp.getResourceString(R.string.yozo_txt_text_copied));
                return true;

            // Ctrl+D
            case 1056:
                // Fill mode 0 here; Ctrl+R below uses modes 1 and 3.
                SharedFormulaFill.fillRange(model, 0);
                return true;

            // Ctrl+F
            case 1058:
                YozoApplication.getInstance().performActionFromApplication(759, Boolean.FALSE);
                return true;

            // Ctrl+H
            case 1060:
                YozoApplication.getInstance().performActionFromApplication(767, Boolean.FALSE);
                return true;

            // Ctrl+I
            case 1061: {
                // Same pattern as Ctrl+B, reading element 4 or 8 and sending action 57.
                if (view.getMediator().getSelectedObjects() != null) {
                    Object[] param = (Object[]) YozoApplication.getInstance().getActionValue(55);
                    if (param != null) {
                        boolean f = (Boolean) param[4];
                        MainApp.getInstance().actionEvent(57, !f);
                    }
                } else {
                    Vector<?> vec = (Vector<?>) YozoApplication.getInstance().getActionValue(300);
                    if (vec != null) {
                        boolean f = (Boolean) vec.get(8);
                        MainApp.getInstance().actionEvent(57, !f);
                        YozoApplication.getInstance().performActionFromApplication(462, null);
                    }
                }
                return true;
            }

            // Ctrl+K 插入超链接
            case 1063:
                MainApp.getInstance().getContext().sendBroadcast(new Intent("INSERT_HYPER_LINK"));
                return true;

            // Ctrl+P
            case 1068:
                Log.d("\u5feb\u6377\u952e", "perform: 441024");
                YozoApplication.getInstance().performActionFromApplication(768, null);
                return true;

            // Ctrl+R
            case 1070:
                // In a right-to-left sheet fill mode 3 runs. Fill mode 1 runs for every other
                // sheet.
                if (view.isRightToLeft()) {
                    SharedFormulaFill.fillRange(model, 3);
                } else {
                    SharedFormulaFill.fillRange(model, 1);
                }
                return true;

            // Ctrl+S
            case 1071:
                YozoApplication.getInstance().performActionFromApplication(157, Boolean.FALSE);
                return true;

            // Ctrl+U
            case 1073: {
                if (view.getMediator().getSelectedObjects() != null) {
                    Object[] param = (Object[]) YozoApplication.getInstance().getActionValue(55);
                    if (param != null) {
                        boolean f = (Boolean) param[5];
                        MainApp.getInstance().actionEvent(60, !f);
                    }
                } else {
                    Vector<?> vec = (Vector<?>) YozoApplication.getInstance().getActionValue(300);
                    if (vec != null) {
                        // The > binds tighter than &, so the flag is element 11 ANDed with whether
                        // element 12 is positive, e.g. true with 0 counts as unset and action 60
                        // is sent with true.
                        boolean f = (Boolean) vec.get(11) & (Integer) vec.get(12) > 0;
                        MainApp.getInstance().actionEvent(60, !f);
                        YozoApplication.getInstance().performActionFromApplication(462, null);
                    }
                }
                return true;
            }

            // Ctrl+V
            case 1074:
                // The sheet's onPasted runs after each paste call, whatever paste did.
                CopyHelper2.paste(view);
                view.onPasted();
                return true;

            // Ctrl+W
            case 1075:
                YozoApplication.getInstance().performActionFromApplication(292, null);
                return true;

            // Ctrl+X
            case 1076:
                CopyHelper2.cut(view);
                return true;

            // Ctrl+Y
            case 1077:
                MainApp.getInstance().getApplicationPane().actionEvent(38, null);
                return true;

            // Ctrl+Z
            case 1078:
                MainApp.getInstance().getApplicationPane().actionEvent(37, null);
                return true;

            // Ctrl+[ 字体大小减小
            case 1095: {
                // For selected objects the size is an int from element 0 of action value 55, taken
                // as 0 when absent so nothing is sent; at 5 or below the key is consumed
                // unchanged, and 12 is sent as 11.0f.
                if (view.getMediator().getSelectedObjects() != null) {
                    Object[] param = (Object[]) YozoApplication.getInstance().getActionValue(55);
                    int size = 0;
                    if (param != null) {
                        size = (Integer) param[0];
                    }
                    if (size <= 5) {
                        return true;
                    }
                    MainApp.getInstance().actionEvent(128, (float) (size - 1));
                } else {
                    Vector<?> vec = (Vector<?>) YozoApplication.getInstance().getActionValue(300);
                    if (vec == null) {
                        return true;
                    }
                    // Cell font size is a Float; written as !(value > 5.0), so 5.0 and NaN stop
                    // here, while 12.5 is sent as 11.5.
                    float value = (Float) vec.get(0);
                    if (!(value > 5.0)) {
                        return true;
                    }
                    MainApp.getInstance().actionEvent(128, value - 1.0f);
                }
                // Action 462 follows either branch, but only after a new size was sent.
                YozoApplication.getInstance().performActionFromApplication(462, null);
                return true;
            }

            // Ctrl+] 字体大小增加
            case 1096: {
                // Mirrors Ctrl+[ with an upper bound: at 72 or above the key is consumed
                // unchanged, so 71 is sent as 72 and the next press stops.
                if (view.getMediator().getSelectedObjects() != null) {
                    Object[] param = (Object[]) YozoApplication.getInstance().getActionValue(55);
                    int size = 0;
                    if (param != null) {
                        size = (Integer) param[0];
                    }
                    if (size >= 72) {
                        return true;
                    }
                    MainApp.getInstance().actionEvent(128, (float) (size + 1));
                } else {
                    Vector<?> vec = (Vector<?>) YozoApplication.getInstance().getActionValue(300);
                    if (vec == null) {
                        return true;
                    }
                    // NaN and 72.0 or more stop here, so 71.5 is sent as 72.5.
                    float value = (Float) vec.get(0);
                    if (!(value < 72.0)) {
                        return true;
                    }
                    MainApp.getInstance().actionEvent(128, value + 1.0f);
                }
                YozoApplication.getInstance().performActionFromApplication(462, null);
                return true;
            }

            // Ctrl+Shift+0
            case 1287:
                MainApp.getInstance().getApplicationPane().actionEvent(381, null);
                return true;

            // Ctrl+Shift+9
            case 1296:
                MainApp.getInstance().getApplicationPane().actionEvent(380, null);
                return true;

            // Ctrl+Shift+S
            case 1327:
                YozoApplication.getInstance().performActionFromApplication(3, Boolean.FALSE);
                return true;

            // 上下按键，含 Shift 组合
            case KeyEvent.KEYCODE_DPAD_UP:
            // 275 and 276 are Shift+Up and Shift+Down; vertical moves need no right-to-left remap.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 275:
            case 276:
                CellNavigator.moveCursorByArrow(view, keyCode);
                return true;

            // 左右按键，含 Shift 组合
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            // 277 and 278 are Shift+Left and Shift+Right; after the remap CellNavigator receives
            // the Right code for Left in a right-to-left sheet.
            case 277:
            case 278:
                //双方向的展示形式下的按键映射处理
                keyCode = remapKeyFlags(keyCode, view);
                CellNavigator.moveCursorByArrow(view, keyCode);
                return true;

            // Ctrl(+Shift)+上下
            case 1043:
            // 1043 and 1044 are Ctrl+Up and Ctrl+Down, and 1299 and 1300 add Shift; only keys sent
            // to the sheet itself are handled.
            case 1044:
            case 1299:
            case 1300:
                if (v == view) {
                    CellNavigator.dispatchArrowKey(view, keyCode);
                    return true;
                }
                return false;

            // Ctrl(+Shift)+左右
            case 1045:
            case 1046:
            case 1301:
            case 1302:
                // The remap runs before the origin check, e.g. Ctrl+Left 1045 (0x415) becomes 1046
                // (0x416) in a right-to-left sheet.
                keyCode = remapKeyFlags(keyCode, view);
                if (v == view) {
                    CellNavigator.dispatchArrowKey(view, keyCode);
                    return true;
                }
                return false;

            // Left thumb button 106 alone or with Shift (362), Alt (618), Shift+Alt (874), Ctrl
            // (1130) or Ctrl+Shift (1386).
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case 362:
            case 618:
            case 874:
            case 1130:
            case 1386:
                if (v == view) {
                    CellNavigator.movePage(view, keyCode);
                    return true;
                }
                return false;

            // Right thumb button with the same modifier set; only this path forwards the event
            // time, which is 0 when entered through dispatchKey.
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case 363:
            case 619:
            case 875:
            case 1131:
            case 1387:
                if (v == view) {
                    CellNavigator.nextSheet(view, keyCode, when);
                    return true;
                }
                return false;

        }

        // Unlisted codes are left for the caller to handle.
        return false;
    }

    public static boolean handleKeyEvent(KeyEvent event, Object filterObject) {
        // 获取系统键值
        int keycode = event.getKeyCode();
        // Only key-down events are handled; key-up events return false. filterObject is cast to
        // View, so it must be one.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 修饰键位：shift = 1, alt = 2, ctrl = 4，放入按键码的第二个字节
            int status = (event.isShiftPressed() ? 1 : 0)
                    | (event.isAltPressed() ? 2 : 0)
                    | (KeyModifiers.isCtrlDown(event) ? 4 : 0);
            // e.g. Ctrl+Shift+Enter gives 66 + (5 << 8) = 1346, the label used in the Enter case.
            keycode = keycode + (status << 8);
            if (handleKeyAction((View) filterObject, keycode, event.getEventTime()))
                return true;
        }
        return false;
    }

}
