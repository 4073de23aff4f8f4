package layout.view;

import doc.model.api.Document2;

/**
 * 缩放提供者的默认实现。
 * <p>
 * 缩放系数固定为 1.0。
 */
public abstract class AbstractScaleProvider implements ScaleProvider {

    /**
     * 返回指定文档的缩放系数。
     *
     * @param doc
     *            指定的文档对象
     * @return 固定返回 1.0
     */
    @Override
	public float getScale(Document2 doc) {
        // Ignores doc, so every document, including null, gets 1.0.
        return 1.0f;
    }

}
