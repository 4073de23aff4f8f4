package layout.view;

/**
 * 布局的标记接口。
 */
public interface Marker {

}
