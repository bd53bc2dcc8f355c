/*
 * Turns a TreeNode tree into Android views. getView puts a vertical LinearLayout inside a
 * ScrollView and fills it through addChildren, which calls createNodeView for each direct child of
 * the root. createNodeView stacks the holder's own view over a panel for the node's children, and
 * recurses at once only for nodes already marked expanded. Taps go through toggle, which fills a
 * panel the first time it opens, flips its visibility and keeps the TreeNode's expanded flag and
 * the holder's toggle in step. Every node that is shown must have a view holder set before getView
 * runs, since createNodeView calls it without a check.
 */
package zalnozo.primemobileerp.atv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import zalnozo.primemobileerp.atv.model.TreeNode;

/**
 * Shows the children of a root TreeNode as a scrolling, indented list. A tap on a node with
 * children shows or hides them; every tap and long press goes to the node's listeners.
 */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /**
     * Builds a new view tree on each call, so the result follows the nodes' expanded flags at that
     * moment and binds fresh listeners.
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // wrap_content: a short tree leaves the rest of the caller's container free to touch
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addChildren(container, root);
        return scrollView;
    }

    /**
     * Adds only direct children; deeper levels appear through createNodeView's own call for
     * expanded nodes.
     */
    private void addChildren(ViewGroup container, TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            container.addView(createNodeView(child));
        }
    }

    /**
     * The cast is unchecked because the holder is kept as a raw BaseNodeViewHolder and the value
     * as Object.
     */
    @SuppressWarnings("unchecked")
    private View createNodeView(final TreeNode node) {
        View nodeView = node.getViewHolder().createNodeView(node, node.getValue());
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(nodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final LinearLayout childrenView = new LinearLayout(context);
        childrenView.setOrientation(LinearLayout.VERTICAL);
        // A collapsed node's panel stays empty and GONE until toggle fills it.
        if (node.isExpanded()) {
            addChildren(childrenView, node);
        } else {
            childrenView.setVisibility(View.GONE);
        }
        wrapper.addView(childrenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves still reach the click listener; for parents toggle runs first, so the
                // listener already sees the new isExpanded.
                if (!node.getChildren().isEmpty()) {
                    toggle(node, childrenView);
                }
                if (node.getClickListener() != null) {
                    node.getClickListener().onClick(node, node.getValue());
                }
            }
        });
        nodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (node.getLongClickListener() != null) {
                    node.getLongClickListener().onLongClick(node, node.getValue());
                    // consumed, so the press does not also count as a tap
                    return true;
                }
                return false;
            }
        });
        return wrapper;
    }

    private void toggle(TreeNode node, LinearLayout childrenView) {
        boolean expand = !node.isExpanded();
        // An empty panel means it was never filled; once filled it is kept, so children added to
        // the node later show only in a view built by a new getView.
        if (expand && childrenView.getChildCount() == 0) {
            addChildren(childrenView, node);
        }
        childrenView.setVisibility(expand ? View.VISIBLE : View.GONE);
        node.setExpanded(expand);
        // Called after the flag is stored, with the same value the panel's visibility now shows.
        node.getViewHolder().toggle(expand);
    }
}
