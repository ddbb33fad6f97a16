// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** A node of a tree control. A JSON bean; children is null until set or added. */
public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private List<TreeNode> children;
    private boolean isOpened;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
