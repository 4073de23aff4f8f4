/*
 * Exposes the host view's caret as a range whose start is the caret's focus offset and whose end
 * is its anchor offset; neither value is reordered here.
 */
package emo.simpletext.control;

/**
 * <p>
 * Discription:当前选择区域句柄的实现类
 * </p>
 *
 */
public class CaretRangeHandler extends WordRange{
	SimpleTextView host;
	public CaretRangeHandler(SimpleTextView host) {
		super(host);
		this.host = host;
	}

	@Override
	public final long getStart() {
		return host.getCaret().getFocusOffset();
	}

	@Override
	public final long getEnd() {
		return host.getCaret().getAnchorOffset();
	}

	@Override
	public SimpleTextView getTarget()
	{
		return host;
	}
}
