/*
 * Declares callbacks for a layout pass: beginLayout takes an offset range, layoutChanged a
 * LayoutEvent, endLayout nothing.
 */
package layout.view;

import emo.simpletext.view.LayoutEvent;

import java.util.EventListener;

/**
 * 布局的监听接口。
 */
public interface LayoutListener extends EventListener {

	public void beginLayout(long start, long end);

	public void layoutChanged(LayoutEvent event);

	public void endLayout();
	

}
