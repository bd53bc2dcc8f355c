package zalnozo.primemobileerp.atv.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that AndroidTreeView shows: a value, its children, the holder that draws it
 * and its click and long-click listeners. The root (TreeNode.root()) is not drawn.
 */
public class TreeNode {

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private int id;
    private int lastChildId;
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;
    private TreeNodeClickListener clickListener;
    private TreeNodeLongClickListener longClickListener;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * Children are numbered 1, 2, … in the order they are added; that number is their id.
     */
    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        child.id = ++lastChildId;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    /**
     * 0 for the root, 1 for its children, and so on.
     */
    public int getLevel() {
        int level = 0;
        for (TreeNode p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setClickListener(TreeNodeClickListener listener) {
        clickListener = listener;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }

    public void setLongClickListener(TreeNodeLongClickListener listener) {
        longClickListener = listener;
    }

    public TreeNodeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public interface TreeNodeLongClickListener {
        boolean onLongClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. toggle(active) is told when the node's children are shown or hidden.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public void toggle(boolean active) {
        }
    }
}
