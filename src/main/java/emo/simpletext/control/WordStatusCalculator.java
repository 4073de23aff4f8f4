/*
 * Computes an integer status code from the mediator's edit mode and selected shapes, and hands it
 * to apply, which is empty in this class. update first clears the shared static initialized flag
 * and then calls getFinalCode. getFinalCode takes computeStatus's result and, for a listed set of
 * negative codes, substitutes a hint code when the hint is 110 or 111. Codes above 99 name states
 * such as no mediator (106) or a multi-shape selection type (107 to 109).
 */
package emo.simpletext.control;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.editor2.Disposable2;

import emo.commonkit.ShapeHelper;
import emo.ebeans.c.PluginBase;

import java.util.Hashtable;

/**
 * 根据选中的对象和编辑模式计算状态码
 */
public class WordStatusCalculator extends PluginBase implements Disposable2{
	protected String keyString;

	protected Hashtable actionMap;

	protected int lastCode = -1;

	/**
	 * Static, so it is shared by all instances; the first update clears it for all of them.
	 */
	static protected boolean initialized = true;
	protected int minDistance = Integer.MAX_VALUE;

	protected void apply(SimpleTextView word, int code){
	}

	@Override
	public void dispose() {
		actionMap = null;
		keyString = null;
	}

	public void refresh(SimpleTextView word){

	}

	public void onAction(int code, SimpleTextView word){

	}

	public void update(boolean state, SimpleTextView word) {
		markInitialized();
		if(word == null)return;
		int code = getFinalCode(word);
		apply(word, code);
	}

	protected void markInitialized(){
		if(initialized){
			initialized = false;
		}
	}

	protected int getFinalCode(SimpleTextView word){
		// The negative codes tested next are complements produced by computeStatus; for example,
		// -3 is ~2.
		int code = getCode(word);
		//以下状态码时改用提示码
		if(code == -3 || code == -9 || code == -7 || code == -6 || code == -1 || code == -25 || code == -15
				|| code == -4 || code == -10 || code == -17 || code == -18){
			int hint = getHintCode(word);
			if(hint == 111 || hint == 110){
				code = hint;
			}
		}
		return code;
	}

	private int getHintCode(SimpleTextView word){
		EditorController client = word.getMediator();
		ShapeObject[] shapes = client.getSelectedObjectsAndComment(2);
		if(shapes == null) return -1;
		if(client.getView().getEditMode() == 1) {
			shapes[0].getObjectType();
		}
		return -1;
	}

	public int getCode(SimpleTextView word){
		return computeStatus(word, true);
	}

	private int computeStatus(SimpleTextView word, boolean includeFont){
		EditorController client = word.getMediator();
		if(client == null){
			return 106;
		}
		int mode = client.getView().getEditMode();
		ShapeObject[] shapes = ShapeHelper.expandObjects(client.getSelectedObjectsAndComment(2));
		if(shapes != null){
			// Mode 0 with one shape: type 22 maps selection types 0, 1 and 2 to 107, 108 and 109;
			// an ink-marked type 1 becomes 105. Layout type 6 returns the complement, for example
			// ~22 = -23.
			if(mode == 0){
				if(shapes.length == 1){
					int code = shapes[0].getObjectType();
					if(code == 22){
						if(includeFont){
							shapes = ShapeHelper.expandObjects(shapes);
							int type = getSelectionType(shapes);
							if(type == 0) return 107;
							if(type == 1) return 108;
							if(type == 2) return 109;
						}
					}else if(code == 1 && shapes[0].isInkMark()) {
						code = 105;
					}
					//内嵌布局的对象取反
					if(shapes[0].getLayoutType() == 6){
						return ~code;
					}
					return code;
				}
				//选中了多个对象
				int type = getSelectionType(ShapeHelper.expandObjects(shapes));
				if(type == 0) return 107;
				if(type == 1) return 108;
				if(type == 2) return 109;
			}else{
				// In mode 1 the first shape decides: types 23, 18 and 28 give 101, 103 and 104;
				// types 7, 1 and 22 give 100; any other type t gives ~t, so 5 gives -6.
				if(mode == 2){
					return 102;
				}
				if(mode == 1){
					int code = shapes[0].getObjectType();
					if(code != 7 && code != 1 && code != 22){
						if(code == 23) return 101;
						if(code == 18) return 103;
						if(code == 28) return 104;
						return ~code;
					}
					return 100;
				}
				if(mode == 5){
					return 113;
				}
			}
			// Unmatched cases, including multiple shapes whose selection type is not 0 to 2, end
			// at 106.
			return 106;
		}
		if(mode == 5){
			return 113;
		}
		return 106;
	}

	public int getSelectionType(ShapeObject[] shapes) {
		return 0;
	}

}
