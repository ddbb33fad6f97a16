// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    private final List<TreeNode> roots = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final List<TreeNodeClickListener> clickNodeListeners = new ArrayList<>();

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickNodeListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        roots.add(node);
    }

    /** Replaces the node of the same id, children included. */
    public void updateNode(TreeNode node) {
        TreeNode old = find(node.getId());
        if (old != null) {
            old.setText(node.getText());
            old.setChildren(node.getChildren());
        }
    }

    public List<TreeNode> getRoots() {
        return roots;
    }

    public TreeNode find(String id) {
        List<TreeNode> pending = new ArrayList<>(roots);
        while (!pending.isEmpty()) {
            TreeNode node = pending.remove(0);
            if (id.equals(node.getId())) {
                return node;
            }
            if (node.getChildren() != null) {
                pending.addAll(node.getChildren());
            }
        }
        return null;
    }

    /** The user clicks a node. */
    public void clickNode(String id) {
        clickNodeListeners.forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, id)));
    }

    /** The user expands a node whose children are loaded on demand. */
    public void expandNode(String id) {
        queryListeners.forEach(l -> l.queryTreeNodeChildren(new TreeNodeEvent(this, id)));
    }
}
