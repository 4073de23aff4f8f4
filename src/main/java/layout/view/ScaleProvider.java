package layout.view;

import doc.model.api.Document2;

/**
 * 缩放提供者接口。
 * <p>
 * 用于在布局时或绘制时提供缩放系数。
 */
public interface ScaleProvider {

    /**
     * 返回指定文档的缩放系数。
     *
     * @param doc
     *            指定的文档对象
     * @return 返回系数
     */
    public float getScale(Document2 doc);
    
}
