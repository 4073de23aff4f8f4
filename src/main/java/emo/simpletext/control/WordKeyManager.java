/*
 * Turns Android key events on an EditorContext into KeyActionHandler calls, and tunes the shared
 * scroll state in TextControl while page keys 92 and 93 are held. processKeyBinding first filters
 * out disabled, read-only and type-23 contexts. On key-down it adjusts scroll speed by repeat
 * count and dispatches through getAction, which tries the context's key map, then its default map,
 * then createAction. On key-up it inserts the event's characters, clears the input pool, restores
 * default scrolling and consumes the event. Subclasses supply insertString, the shortcut table and
 * newAction.
 */
package emo.simpletext.control;

import android.view.KeyEvent;

import app.editor2.Disposable2;
import app.editor2.EditorContext;

import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.AWTKeyStroke;
import com.cydetia.swing.KeyStroke;

public abstract class WordKeyManager implements Disposable2 {
	/**
	 * Cleared on every key-up in processKeyBinding; otherwise it changes only through
	 * setNeedInsert.
	 */
	private boolean needInsert;

	private boolean hasInsertText;

	/**
	 * Pending input returned by getInputString; it is reset to the empty string after each key-up
	 * insertion.
	 */
	private String strPool = "";

	private long currentTime;

	private long oldTime;

	/**
	 * Returns true only for word-type components while TextControl reports protection, and
	 * processKeyBinding then drops the key-down. For other word-type keys it may leave eraser mode
	 * and resync the mediator's selection, then returns false.
	 */
	private	boolean isCancelKey(KeyEvent keyEvent, EditorContext context){
		int type = context.getComponentType();
		if(TextControl.isWordType(type) && TextControl.isProtected()){
			return true;
		}else if(TextControl.isWordType(type)){
			int code = keyEvent.getKeyCode();
			if(code!=524&&code!=525&&code!=20&&code!=19&&code!=140&&!keyEvent.isNumLockOn()&&
					(context.getMediator().getMarkRubberMode() == true)){
				/*
				 * 橡皮擦状态下,键盘操作,取消橡皮擦状态
				 * */
				context.getMediator().setMarkRubberMode(false);
				context.getMediator().synchronizeState(
						context.getMediator().getSelectedObjects());
			}
		}
		return false;
	}

	/**
	 * 自动输入字符
	 * @param target
	 * @param context
	 * @return 未输入字符时返回false
	 */
	public boolean autoInput(Object target , EditorContext context){
		return false;
	}

	/**
	 * Builds a handler only when the stroke's modifier and code appear as a pair in the shortcut
	 * table; otherwise it returns null and getAction caches nothing.
	 */
	protected KeyActionHandler createAction(AWTKeyStroke keyStroke, EditorContext context){
		int code = keyStroke.getKeyCode();
		int modifier = keyStroke.getModifiers();
		if(isDefaultKey(context, code, modifier)){
			return newAction(modifier, code, context);
		}else{
			return null;
		}

	}

	public abstract void dealAutoCorrect(EditorContext target, String strInput,char currentChar);
	/**
	 * 获取KeyStroke对应的命令
	 * @param keyStroke
	 * @param target
	 * @return
	 */
	public KeyActionHandler getAction(AWTKeyStroke keyStroke,EditorContext target) {
		KeyActionHandler action = (KeyActionHandler)target.getKeyActionMap().get(keyStroke);
		if (action == null) {
			action = (KeyActionHandler)target.getDefaultActionMap().get(keyStroke);
			if(action == null) {
				action = createAction(keyStroke, target);
				if(action != null) {
					 // Caching here makes later lookups of the same stroke hit the default map, so
					 // newAction runs once per stroke.
					 target.getDefaultActionMap().put(keyStroke, action);
				}

			}
		}
		return action;
	}

	public abstract int[] getDefaultShortcutKey();

	public long getDelayTime(){
		return 5;
	}

	public String getInputString() {
		return strPool;
	}

	/**
	 * 得到样式名
	 * @param target
	 * @param actionString
	 * @return
	 */
	public String getStyleString(EditorContext target, Object actionString){
		return null;
	}

	/**
	 * 插入字符
	 * @param strInput
	 * @param target
	 */
	public abstract void insertString(String strInput, EditorContext target);

	/**
	 * Reads the table of the context's key manager, which is not necessarily this instance, as
	 * modifier/code pairs. For example, {1, 29, 0, 66} matches modifier 0 with code 66 at i = 2. A
	 * trailing odd entry is ignored because the loop stops before len - 1.
	 */
	public boolean isDefaultKey(EditorContext target, int code, int modifer){
		WordKeyManager km = target.getKeyManager();
		if(km == null)  return false;
		int[] array = km.getDefaultShortcutKey();
		if(array == null) return false;

		int len = array.length;
		for(int i = 0; i < len - 1; i+=2){
			if(array[i] == modifer && array[i + 1] == code){
				return true;
			}
		}
		return false;
	}

	public boolean isHasInsertText() {
		return hasInsertText;
	}

	public boolean isNeedInsert() {
		return needInsert;
	}



	public abstract KeyActionHandler newAction(int modifer, int code,EditorContext target);

	/**
	 * 处理按键事件
	 * @param key
	 * @param target
	 * @return 成功触发事件，返回true
	 */
	public boolean processKeyBinding(KeyEvent key,Object target ){
		if(!(target instanceof EditorContext)) return false;
		EditorContext context = (EditorContext) target;
		if(!context.isEnabled()) {
			return false;
		}
		int type = key.getAction();
		int kCode = key.getKeyCode();
		int modifer = key.getModifiers();
		// Non-editable contexts still pass keys that TextControl lists as read-only, and code 111.
		if(!context.isEditable() && !TextControl.isReadOnlyKey(modifer,kCode) &&
				111 != kCode){
			return false;
		}
		// Type-23 components react only to codes 92 and 93, on both key-down and key-up.
		if(context.getComponentType() == 23){
			if(key.getKeyCode() != 93 && key.getKeyCode() != 92){
				return false;
			}
		}
		TextControl.isWordType(context.getComponentType());
		if(type == KeyEvent.ACTION_DOWN && (kCode == 93 || kCode == 92 ||
				kCode == 93 || kCode == 92)){
			// Key state 1 marks a held page key; the key-up block resets it with setKeyState(0,
			// false).
			TextControl.setKeyState(1,true);
			//按住按键时根据按键次数调整滚动速度
			if(kCode == 93 || kCode == 92){

				// Thresholds on the repeat count: above 5, smooth scrolling goes off and fast mode
				// on; from 16 to 100, ruler updates stop and speed is low; above 100, speed is
				// medium. At count 50, fast mode, ruler off and low speed all apply.
				if(TextControl.getKeyCount() > 5){
					TextControl.setSmoothScroll(false);
					TextControl.setFastMode(true);
				}
				if(TextControl.getKeyCount() <= 100){
					if(TextControl.getKeyCount() > 15){
						TextControl.setRulerUpdate(false);
						TextControl.setScrollSpeed(TextControl.lowSpeed);
					}
				}else{
					TextControl.setScrollSpeed(TextControl.mediumSpeed);
				}

			}else{

				TextControl.setPageKeyDown(true);
				if(TextControl.getKeyCount() > 1){
					TextControl.setSmoothScroll(false);
					TextControl.setFastMode(true);
				}
				if(TextControl.getKeyCount() > 450){
					TextControl.setScrollSpeed(TextControl.maxSpeed);
				}else if(TextControl.getKeyCount() > 175){
					TextControl.setScrollSpeed(TextControl.highSpeed);
				}else if(TextControl.getKeyCount() <= 35){
					if(TextControl.getKeyCount() > 15){
						TextControl.setScrollSpeed(TextControl.lowSpeed);
					}
				}else{
					TextControl.setRulerUpdate(false);
					TextControl.setScrollSpeed(TextControl.mediumSpeed);
				}
			}

		}
		// Every key-up ends in the next block and returns true. The tip stays only for 59, 60, 113
		// and 114. The event's characters are inserted, then the pool and the insert flag are reset.
		if(type == KeyEvent.ACTION_UP){
			if(kCode != 59 && kCode != 60 && kCode != 113 && kCode != 114){//这些键不取消提示
				context.hideTip();
			}
			insertString(key.getCharacters(), context);
			strPool = "";
			needInsert = false;
		}
		if(type == KeyEvent.ACTION_UP){
			if(kCode == 93 || kCode == 92 ||
					kCode == 20||kCode == 19){
				TextControl.setKeyState(0,false);
				TextControl.setFastMode(false);
				TextControl.setSmoothScroll(true);
				if(kCode == 93 || kCode == 92){
					TextControl.setPageKeyDown(false);
				}

				// The ruler port is adjusted only if a held key had turned ruler updates off.
				if(!TextControl.isRulerUpdate()){
					TextControl.setRulerUpdate(true);
					context.adjustRulerPort();
				}

				TextControl.setScrollSpeed(TextControl.defaultSpeed);
				context.fireRulerEvent();
			}
			if(kCode == 21 || kCode == 22){//方向键改变光标位置
				context.fireRulerEvent();
			}
			return true;

		}
		// Action types other than down and up, such as ACTION_MULTIPLE, are not handled.
		if(type != KeyEvent.ACTION_DOWN)return false;

		if(type == KeyEvent.ACTION_DOWN){

			// Shift, Alt and Ctrl codes alone return false before any lookup; every other key
			// passes through isCancelKey first.
			if(kCode != 59 && kCode != 60 && kCode != 113 && kCode != 114 && kCode != 57 && kCode != 58){//这些键不取消提示
				if(isCancelKey(key, context)){
					return false;
				}
			}else{
				return false;
			}
			if(modifer == 0 && kCode == 66){
				//这两种组件类型不处理回车键
				int appCode = context.getComponentType();
				if(appCode == 15  || appCode == 17){
					return false;
				}
			}
			// The lookup key is built from the code and modifiers only, so it matches entries
			// keyed the same way in both action maps.
			KeyStroke weakKey = KeyStroke.getKeyStroke(key.getKeyCode(), modifer);
			KeyActionHandler action = getAction(weakKey, context);
			if(action == null) return false;
			action.actionPerformed(new ActionEvent(target,
					ActionEvent.ACTION_PERFORMED,
					key.toString(),
					modifer));
			return true;
		}
		return false;
	}

	public abstract void setDefaultShortcutKey(int[] array);

	public void setHasInsertText(boolean hasInsertText) {
		this.hasInsertText = hasInsertText;
	}

	public void setInputString(String string) {
		this.strPool = string;
	}

	public void setNeedInsert(boolean needInsert) {
		this.needInsert = needInsert;
	}
}
