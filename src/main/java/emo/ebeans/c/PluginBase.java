package emo.ebeans.c;

/**
 * 应用插件的基类
 */
public abstract class PluginBase {
    
}
