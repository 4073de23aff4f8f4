package emo.ebeans.c;

/**
 * 提供应用中插入其他格式的东西接口
 */
public interface PluginObject {
    
    /**返回修改的数据*/
    public byte[] getData();
    
    /**创建对象的克隆对象*/
    public Object clonePluginObject();
    
}
