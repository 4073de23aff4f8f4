package emo.interfaces.pg;

/**
 * 母版应用模式描述符
 */
public enum ApplyMode{
    /**
     * 在整个文档中应用
     */
    All,

    /**
     * 在文档的选中区域中应用
     */
    Select,

    /**
     * 应用到母版
     */
    Master,

    /**
     * 重新应用
     */
    ReApply,

    /**
     * 应用到配对母版
     */
    PairMaster
}
