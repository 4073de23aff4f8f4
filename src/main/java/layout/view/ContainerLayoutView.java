/*
 * Declares what a container view supplies to layout: four margins, spacing before and after, an
 * indent chosen by a layout-info byte, and the floating objects it lays out, paints, sets as
 * children and looks up by model object.
 */
package layout.view;

import java.util.List;

import doc.model.api.Document2;

/**
 * 容器视图接口。
 * <p>
 * 提供布局时所需要的容器或其他控制信息。
 */
public interface ContainerLayoutView extends LayoutView {

	public float getIndent(byte layoutInfo);

	public float getTopMargin();

	public float getLeftMargin();

	public float getBottomMargin();

	public float getRightMargin();

	public float getSpacingAfter();

	public float getSpacingBefore();

	public FloatingObject findFloatingObject(Object model);

	public void layoutChildren(LayoutView frag, LayoutView paragraphFrag, List<FloatingObject> fObjViews);

	public void paintChildren(Document2 doc, LayoutView shape, List<FloatingObject> fObjViews);

	public void setChildren(List<FloatingObject> fObjViews);

	public boolean hasContent();

}
