/*
 * Node of a revision tree. Each item carries an id, a date, a revision type and two texts, and
 * keeps child items that callers append with addChild and read through getChildren.
 */
package app.comment;

import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录版本中修订的信息
 */
public class VersionItem {

    /**
     * 在当前版本修订中的id
     */
    private long id;

    /**
     * 在当前版本修订的日期
     */
    private long date;

    /**
     * 修订的类型 1=插入文字 2=删除文字 12=为某一个区的文字设置特殊属性
     */

    private int type;

    private String name;

    private String text;

    private String hint;

    /**
     * Created empty for each item; getChildren returns this same list, so edits through it change
     * the item.
     */
    List<VersionItem> children;

    public VersionItem() {
        children = new ArrayList<VersionItem>();
    }

    public void addChild(VersionItem item) {
        children.add(item);
    }

    public String getName() {
        return name;
    }

    /**
     * Chooses a localized prefix by type. It appends text for insertions and deletions, or hint
     * for the attribute-change type; any other type gives an empty string. A null text or hint is
     * appended as the word null by Java string concatenation.
     */
    public String getDisplayText() {
        String content = "";
        switch (type) {
            case 1:
                content = MainApp.getResourceString(R.string.a0000_version_add) + text;
                break;
            case 2:
                content = MainApp.getResourceString(R.string.a0000_version_delete) + text;
                break;
            case 12:
                content = MainApp.getResourceString(R.string.a0000_version_set_text) + hint;
                break;
            default:
                break;
        }

        return content;
    }

    public long getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public List<VersionItem> getChildren() {
        return children;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
