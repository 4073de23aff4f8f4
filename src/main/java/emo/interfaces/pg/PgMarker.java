package emo.interfaces.pg;

/**
 * <code>PgMarker</code>一个标记接口
 */
public interface PgMarker {
}
