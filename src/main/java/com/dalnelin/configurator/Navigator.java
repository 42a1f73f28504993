package com.dalnelin.configurator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Extends JTree to provide the tree-structured navigator.
 * This JTree extension creates two popup menus.
 *	<UL>
 *	<LI> <B>multiplePopup_:</B> New
 *	<LI> <B>childOfMultiplePopup_:</B> Delete
 *	</UL>
 * <P>
 */
class Navigator extends JTree implements TreeSelectionListener, ActionListener
{
	/**
	 * Reusable class that fills in the tree nodes in the navigator.
	 */
	class NavigatorNode extends DefaultMutableTreeNode
	{

	/**
	 * Equality below compares name, type, multiple flag and block handler only; tableOrTables_ is
	 * not compared, so a rebuilt node with fresh data still matches its old node.
	 */
	private boolean multiple_;
		private String name_;
		private String type_;
		private Config.BlockHandler blockHandler_;
		private Object tableOrTables_;

		private NavigatorNode(String name, String type, boolean multiple, Config.BlockHandler blockHandler, Object tableOrTables)
		{
			name_ = name;
			type_ = type;
			multiple_ = multiple;
			blockHandler_ = blockHandler;
			tableOrTables_ = tableOrTables;
		}

		/**
		 * Compares the name, type, multiple-edge-ness, and block handler of this
		 * NavigatorNode to another NavigatorNode.
		 *
		 * <P>
		 * @param  o The Object to compare this NavigatorNode against.
		 * @return True if the given NavigatorNode is equal to this NavigatorNode, false otherwise.
		 */
		public boolean equals(Object o)
		{
      // Make sure that the object to compare to is also a NavigatorNode.
			if (!(o instanceof NavigatorNode))
				return false;
      // Ok, its a NavigatorNode. Perform typecast.
			NavigatorNode nn = (NavigatorNode)o;
      // Check name
			if (!name_.equals(nn.name_))
				return false;
      // Check type
			if (!type_.equals(nn.type_))
				return false;
      // Check multipleness
			if (multiple_ != nn.multiple_)
				return false;
      // Check block handler
			if (!blockHandler_.equals(nn.blockHandler_))
				return false;
      // Everything seems to check out NavigatorNode.
			return true;
		}

		/**
		 * When the navigator draws the tree, it will ask the toString method of the node to return the
		 * text that is to be displayed. If this is a multiple-edge node, then we return the name as the
		 * lable for displaying. If this node is a child of a multiple-edge parent node, the we return
		 * the name as well, otherwise we return the type.
		 *
		 * @return The appropriate string to display.
		 */
		public String toString()
		{
			// Group nodes and the instances under a group are labelled by name; every other node
			// is labelled by its block type.
			NavigatorNode parent = (NavigatorNode)getParent();
			if ((parent != null && parent.multiple_) || multiple_)
				return name_;
			return type_;
		}

		/**
		 * Returns the name of the node - the object it represents.
		 *
		 * @return The node's name.
		 */
		String getName()
		{
			return name_;
		}

		/**
		 * Returns the type of the node - the category of objects the node represents.
		 *
		 * @return The node's type.
		 */
		String getType()
		{
			return type_;
		}

		/**
		 * Returns the multiple-edge-ness of the node.
		 * A NavigatorNode is multiple-edged if it is some sort of container, n'est-ce pas?
		 *
		 * @return True if the node is multiple-edged, false otherwise.
		 */
		boolean isMultiple()
		{
			return multiple_;
		}

		/**
		 * Returns the block handler of the node.
		 *
		 * @return The node's block handler.
		 */
		Config.BlockHandler getBlockHandler()
		{
			return blockHandler_;
		}

		/**
		 * The tableOrTables entity of the node. If this is a multiple-edged node, then it contains
		 * a Vector of Hashtables. Otherwise it contains a single Hashtable.
		 *
		 * @return The node's table or vector of tables.
		 */
		Object getTableOrTables()
		{
			// A group node keeps no table of its own and gathers its children's tables instead.
			// With 0 children it returns null, with 1 it returns that child's Hashtable unwrapped,
			// and with 3 it returns a Vector of 3 tables.
			if (multiple_)
			{
      	// Gather all of its children's tableOrTables values into a vector.
				int childCount = getChildCount();
        // If this node is empty, then just return null.
				if (childCount == 0)
					return (null);
	      // If this node has only one child, then 'detach' that table and return it.
        if (childCount == 1)
					return (((NavigatorNode)getChildAt(0)).getTableOrTables());
	      // There is more than one table, so make a vector and gather them.
        Vector v = new Vector();
				for (int i=0;i<childCount;i++)
				{
					v.addElement(((NavigatorNode)getChildAt(i)).getTableOrTables());
				}
				return (v);
			}
      // Otherwise, its not a multiple.. so just return the local data member, "tableOrTables_".
			return (tableOrTables_);
		}

	}

	/**
	 * Stays null until processTable is called with a null parent, which creates the model around
	 * the root node.
	 */
	private DefaultTreeModel model_ = null;
	private Config config_;
	private Vector listeners_ = new Vector();
	private Hashtable blockNameToNavigatorNode_ = new Hashtable();
	private JPopupMenu multiplePopup_ = new JPopupMenu();
	private JPopupMenu childOfMultiplePopup_ = new JPopupMenu();
	private JMenuItem deleteMenuItem_ = new JMenuItem();
	private JMenuItem newMenuItem_ = new JMenuItem();
	private JMenuItem renameMenuItem_ = new JMenuItem();
	private NavigatorNode popupNode_ = null;
	/**
	 * Key that each configuration Hashtable uses to hold its own block name; it is skipped when
	 * scanning for child blocks.
	 */
	private static String BLOCK_NAME = Config.getBlockNameAttribute();

  /**
	 * Constructor. Sets up the cell renderer, the selection model and the popup menus.
	 *
	 * @param config An instance of the Config object.
	 */
	Navigator(Config config)
	{
		config_ = config;
  	// Set the cell renderer.
		setCellRenderer(new NavigatorCellRenderer());
	  // Register the selection model and listener for the tree.
		TreeSelectionModel tsm = getSelectionModel();
		// The navigator listens to its own selection and forwards each change to
		// NavigatorListeners through valueChanged.
		addTreeSelectionListener(this);
  	// We only allow one configuration to be selected at a time.
		tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  	// Set up the delete menu item on the childOfMultiplePopup_ menu.
		childOfMultiplePopup_.add(deleteMenuItem_);
		deleteMenuItem_.setText("Delete");
		deleteMenuItem_.addActionListener(this);
  	// Set up the rename menu item; it is not added to any popup menu.
		renameMenuItem_.setText("Rename");
		renameMenuItem_.addActionListener(this);
  	// Set up the newMenuItem_ menu item on the multiplePopup_ menu.
		multiplePopup_.add(newMenuItem_);
		newMenuItem_.setText("New");
		newMenuItem_.addActionListener(this);
	}

	/**
	 * Adds a listener to this navigator. This listener will be notified if the user
	 * selects another node in the navigator.
	 *
	 * <P>
	 * @param nl The NavigatorListener instance to add.
	 */
	void addNavigatorListener(NavigatorListener nl)
	{
		// The contains check makes a repeated add a no-op, so a listener is never notified twice.
		synchronized (listeners_)
		{
			if (!listeners_.contains(nl))
				listeners_.addElement(nl);
		}
	}

	/**
	 * Removes a listener from this navigator.
	 *
	 * <P>
	 * @param nl The NavigatorListener instance to remove.
	 * @see com.dalnelin.configurator.NavigatorListener
	 */
	void removeNavigatorListener(NavigatorListener nl)
	{
		synchronized (listeners_)
		{
			if (listeners_.contains(nl))
				listeners_.removeElement(nl);
		}
	}

	/**
	 * Selects a node with the given block name. Thus one would give the block name of the
	 * node you would like to select in the navigator.
	 *
	 * <P>
	 * @param name The name of the node to select.
	 */
	void selectNode(String name)
	{
		// An unknown name does not change the selection; valueChanged then re-reports whatever is
		// currently selected.
		NavigatorNode nn = (NavigatorNode) blockNameToNavigatorNode_.get(name);
		if (nn == null)
		{
			valueChanged(null);
			return;
		}
  	// Select the node we just found.
		TreeNode nodes[] = nn.getPath();
		TreePath tp = new TreePath(nodes);
		getSelectionModel().setSelectionPath(tp);
		expandPath(tp);
	}

	/**
	 * Rebuilds the navigator tree with the top of the configuration supplied
	 * by mainTable.
	 *
	 * <P>
	 * @param mainTable The master configuration table.
	 */
	void rebuildModel(Hashtable mainTable)
	{
		// Nulling model_ makes addNode build a new root, and clearing the map drops every name
		// from the previous configuration.
		model_ = null;
		setModel(null);
		blockNameToNavigatorNode_.clear();
		processTable(mainTable, null, "MAIN", "MAIN");
		// Expand the tree to the top;
		NavigatorNode rootNode = (NavigatorNode)model_.getRoot();
		TreePath tp = new TreePath(new Object[]{model_.getRoot()});
		getSelectionModel().setSelectionPath(tp);
		expandPath(tp);
	}

	/**
	 * During editing, a configuration block can be redone. This method looks up the
	 * NavigatorNode for the given table and redoes the entire node.
	 *
	 * <P>
	 * @param table The Hashtable that is to be redone in the navigator tree.
	 */
	void redoTable(Hashtable table)
	{
		// The selection is captured before reprocessing, because processTable may remove the
		// selected node from the tree.
		TreePath tp = getSelectionPath();
		NavigatorNode selectedNode = null;
		if (tp != null)
		{
			selectedNode = (NavigatorNode)tp.getLastPathComponent();
		}
		boolean expanded = isExpanded(tp);
		// Only a table whose BLOCK_NAME is already mapped can be redone; any other table is
		// ignored.
		NavigatorNode nn = (NavigatorNode)blockNameToNavigatorNode_.get(table.get(BLOCK_NAME));
		if (nn == null)
			return;
		int old_child_count = nn.getChildCount();
		NavigatorNode parentNode = (NavigatorNode) nn.getParent();
		// Reprocessing in place reuses existing equal nodes through addNode, so unchanged branches
		// keep their expansion state.
		processTable(table, parentNode, nn.getName(), nn.getType());
		if (selectedNode != null)
		{
			// Walks the old path from the deepest node towards the root and selects the first node
			// still present. For example, if the selected instance was deleted, its group node is
			// selected instead.
			for (int i=tp.getPath().length - 1;i >=0;i--)
			{
				if (findAndSelect((NavigatorNode)model_.getRoot(), (NavigatorNode)tp.getPathComponent(i), expanded))
					break;
			}
		}
		// Expand the new selection only when the block gained children, so that an added instance
		// becomes visible.
		if (nn.getChildCount() > old_child_count)
			expandPath(getSelectionPath());
	}

	/**
	 * Finds the given NavigatorNode and selects it in the tree.
	 *
	 * <P>
	 * @param currentNode The Node to recurse from.
 	 * @param selectedNode The Node to find and select.
	 * @param expanded If the node is to be expanded.
	 * @return True if the node was found.
	 */
	private boolean findAndSelect(NavigatorNode currentNode, NavigatorNode selectedNode, boolean expanded)
	{
		// Matching uses equals, not identity, so a replacement node with the same name, type and
		// handler is found. The search is depth-first and stops at the first match.
		if (selectedNode.equals(currentNode))
		{
    	// Select the node we just found.
			TreeNode nodes[] = currentNode.getPath();
			TreePath tp = new TreePath(nodes);
			setSelectionPath(tp);
			if (expanded)
				expandPath(tp);
			return true;
		}
		Enumeration enumerations = currentNode.children();
		while (enumerations.hasMoreElements())
		{
			NavigatorNode child = (NavigatorNode)enumerations.nextElement();
			if (findAndSelect(child, selectedNode, expanded))
					return true;
		}
		return false;
	}

	/**
	 * Processes a table for the navigator.
	 * First retrieves the Config.BlockHandler object and creates a new
	 * row in the navigator.
	 * Next, it determines what type this table has, and for each special
	 * attribute of the block, it recurses into the next depth of the
	 * tree.
	 *
	 * <P>
	 * @param table The Hashtable to process.
	 * @param parent The NavigatorNode to use as this node's parent.
	 * @param blockName The name in the table of this block.
	 * @param blockType The type of this block.
	 * @return The top of the processed table (the table-level node)
	 * @see com.dalnelin.configurator.Navigator.NavigatorNode
	 */
	private NavigatorNode processTable(Hashtable table, NavigatorNode parent, String blockName, String blockType)
	{
		// Assume parent is the parent of the current node.
		Config.BlockHandler parentBlockHandler;
		// A group node carries its child's handler, so for children of a group the handler is
		// taken from the group's own parent.
		if (parent == null)
		{
			parentBlockHandler = null;
		}
		else if (parent.isMultiple())
		{
			parentBlockHandler = ((NavigatorNode)parent.getParent()).getBlockHandler();
		}
		else
		{
			parentBlockHandler = parent.getBlockHandler();
		}
		Config.BlockHandler bh = config_.getBlockHandler(blockType, parentBlockHandler);
		NavigatorNode node = new NavigatorNode(blockName, blockType, false, bh, table);
		// addNode may return an existing equal node; from here on that node is used, not the new
		// one.
		node = addNode(node, parent);
		Enumeration enumerations = table.keys();
		Vector curChildren = new Vector();
		while (enumerations.hasMoreElements())
		{
			// Change parent back to referring to this node.
			parent = node;
			String attribName = (String)enumerations.nextElement();
			if (attribName.equals(BLOCK_NAME))
				continue;
			if (!bh.attribIsOfTypeBlock(attribName))
				continue;
			Config.BlockHandler childBlockHandler = config_.getBlockHandler(attribName, parent.blockHandler_);
			Object o = table.get(attribName);
			// A group node is made only for attributes that allow more than one instance. A
			// single-instance block hangs directly under this node.
			if (bh.getNumInstancesOf(attribName) > 1)
			{
				if ((o instanceof Hashtable) || (o instanceof Vector))
				{
					// Create a node to group attribName objects on top of
					NavigatorNode nn = new NavigatorNode(StringManip.createTitle(attribName, false) + " Blocks", attribName, true, childBlockHandler, null);
					nn = addNode(nn, parent);
					// Set parent to point to nn (the new parent node for the next depth)
					curChildren.addElement(nn);
					parent = nn;
				}
			}
			// Create a vector to hold children at this depth
			Vector createdChildren = new Vector();
			if (o instanceof Hashtable)
			{
				Hashtable ht = (Hashtable)o;
				// The child's block type is the rule name of its handler, not the attribute key.
				NavigatorNode child = processTable(ht, parent, (String)ht.get(BLOCK_NAME), childBlockHandler.getBlockRuleName());
				// If we never changed parent, then we did not add a "group by node"
				if (parent == node)
					curChildren.addElement(child);
				else
				{
					// Add it to the list of elements at the children of this depth
					createdChildren.addElement(child);
					// Clean out those children that are no longer valid.
					cleanNode(parent, createdChildren);
				}
			}
			else if (o instanceof Vector)
			{
				Vector v = (Vector)o;
				for (int i=0;i<v.size();i++)
				{
					Hashtable ht = (Hashtable)v.elementAt(i);
					NavigatorNode child = processTable(ht, parent, (String)ht.get(BLOCK_NAME), childBlockHandler.getBlockRuleName());
					if (parent == node)
						curChildren.addElement(child);
					else
						createdChildren.addElement(child);
				}
				if (parent != node)
					cleanNode(parent, createdChildren);
			}
		}
		// Clean any non-participating children.
		cleanNode(node, curChildren);
		return (node);
	}

	/**
	 * Cleans a NavigatorNode so that any previous nodes that are no longer at that
	 * depth in the tree are removed from the tree.
	 *
	 * <P>
	 * @param node The NavigatorNode that is being processed.
	 * @param curChildren Vector of children that are valid at this NavigatorNode's depth.
	 */
	private void cleanNode(NavigatorNode node, Vector curChildren)
	{
		// Gather all of its current children
		Vector existingChildren = new Vector();
		// Children are copied first, because removing nodes while indexing the live child list
		// would shift the indexes.
		for (int i=0;i<node.getChildCount();i++)
		{
			existingChildren.addElement(node.getChildAt(i));
		}
		// Remove any that are not in curChildren
		for (int i=0;i<existingChildren.size();i++)
		{
			NavigatorNode child = (NavigatorNode)existingChildren.elementAt(i);
			if (!curChildren.contains(child))
			{
				model_.removeNodeFromParent(child);
				// The name map is kept in step with the tree, so selectNode cannot find a removed
				// node or any node below it.
				Enumeration removed = child.preorderEnumeration();
				while (removed.hasMoreElements())
					blockNameToNavigatorNode_.remove(((NavigatorNode)removed.nextElement()).getName());
			}
		}
	}

	/**
	 * Adds a node to the given parent inside the data model of the tree.
	 * <P>
	 * @param nn The NavigatorNode to add to the tree.
	 * @return The NavigatorNode that is in the tree: the existing equal node, the root, or nn itself.
	 */
	private NavigatorNode addNode(NavigatorNode nn, NavigatorNode parent)
	{
		NavigatorNode returnNode = nn;
		if (parent != null)
		{
			// An equal child that already exists is reused instead of adding a duplicate sibling.
			int numChildren = parent.getChildCount();
			boolean found = false;
    		// First check that this node not already exist.
			for (int i=0;i<numChildren;i++)
			{
				NavigatorNode child = (NavigatorNode)parent.getChildAt(i);
				if (child.equals(nn))
				{
					found = true;
					returnNode = child;
					break;
				}
			}
    		// If it does not exist, add it.
			if (!found)
				model_.insertNodeInto(nn, parent, parent.getChildCount());
		}
		else
		{
    		// Model will be non-null if we just rebuilt. If so, set parent to the "model_.getRoot()"
			if (model_ != null)
				returnNode = (NavigatorNode)model_.getRoot();
			else
			{
				model_ = new DefaultTreeModel(nn);
				setModel(model_);
			}
		}
    // If this is a non-multiple edge, add it to the list of nodes for easy access.
		if ((returnNode == nn) && (!nn.isMultiple()))
		{
			// Only newly inserted non-group nodes are registered. Non-group nodes always hold a
			// Hashtable, which makes this cast valid.
			blockNameToNavigatorNode_.put(((Hashtable)nn.getTableOrTables()).get(BLOCK_NAME), nn);
		}
		return returnNode;
	}

	/**
	 * Determines if the specified point is over a node. If it is, then we return
	 * the name of the rule for the block that the point is over.
	 * <P>
	 * @param x The x coordinate of the point.
	 * @param y The y coordinate of the point.
	 */
	String getRuleNameForPoint(int x, int y)
	{
		TreePath tp = getPathForLocation(x, y);
		NavigatorNode nn = tp == null ? null : (NavigatorNode) tp.getLastPathComponent();
		if (nn != null)
		{
			return nn.getBlockHandler().getBlockRuleName();
		}
		return null;
	}

	/**
	 * Tells the JTree that we would like to handle the processing of the mouse
	 * event as not everything is all automatic here, we want a popup on a
	 * node for example.
	 *
	 * @param me The MouseEvent.
	 * @see javax.swing.JTree
 	 * @see java.awt.event.MouseEvent
	 */
	public void processMouseEvent(MouseEvent me)
	{
		// A group node shows the New menu and an instance under a group shows Delete. Any other
		// node, and any non-trigger event, gets default JTree handling.
		if (me.isPopupTrigger())
		{
			TreePath tp = getPathForLocation(me.getX(), me.getY());
			if (tp == null)
				return;
			popupNode_ = (NavigatorNode)tp.getLastPathComponent();
			if (popupNode_.isMultiple())
			{
				multiplePopup_.show(this, me.getX(), me.getY());
				return;
			}
			NavigatorNode parentNode = (NavigatorNode)popupNode_.getParent();
			if (parentNode != null && parentNode.isMultiple())
			{
				childOfMultiplePopup_.show(this, me.getX(), me.getY());
				return;
			}
		}
		super.processMouseEvent(me);
	}

	/**
 	 * Implements the TreeSelectionListener interface.
	 */
	public void valueChanged(TreeSelectionEvent tse)
	{
		TreePath tp[] = getSelectionPaths();
		if (tp == null)
			return;
		if (!isPathSelected(tp[0]))
			return;
		NavigatorNode nn = (NavigatorNode)tp[0].getLastPathComponent();
		NavigatorNode parent = (NavigatorNode)nn.getParent();
		// A node with no parent that is not the root has been detached from the model, so no event
		// is sent.
		if (parent == null && !getModel().getRoot().equals(nn))
			return;
		// For the root, the parent handler and parent tables are passed as null.
		NavigatorEvent ne = new NavigatorEvent(this, nn.getBlockHandler(), (parent == null ? null : parent.getBlockHandler()), nn.getTableOrTables(), (parent == null ? null : parent.getTableOrTables()), nn.isMultiple());
		for (int i=0;i<listeners_.size();i++)
		{
			NavigatorListener nl = (NavigatorListener)listeners_.elementAt(i);
			nl.nodeSelected(ne);
		}
	}

	/**
	 * Implements the ActionListener interface.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		JMenuItem jmi = (JMenuItem)ae.getSource();
		if (jmi == newMenuItem_)
		{
			// popupNode_ is the group node here; the new instance is added to the table of the
			// group's parent.
			NavigatorNode parentNode = (NavigatorNode)popupNode_.getParent();
			String name = config_.generateBlockName(popupNode_.getBlockHandler().getBlockRuleName(), popupNode_.getBlockHandler().getParentBlockHandler().getNumInstancesOf(popupNode_.getBlockHandler().getBlockRuleName()) > 1);
			// A null name ends the action without creating anything.
			if (name == null)
				return;
			config_.makeNewInstance(parentNode.getBlockHandler(), (Hashtable)parentNode.getTableOrTables(), popupNode_.getBlockHandler(), name);
			selectNode(name);
		}
		else
		{
			NavigatorNode parentNode = (NavigatorNode)popupNode_.getParent();
			// popupNode_ is an instance, its parent is the group, and the grandparent owns the
			// table that holds the instance.
			NavigatorNode grandparentNode = (NavigatorNode)parentNode.getParent();
			if (jmi == deleteMenuItem_)
			{
				// If the delete is refused, the selection is left as it is.
				if (!config_.deleteInstance(grandparentNode.getBlockHandler(), (Hashtable)grandparentNode.getTableOrTables(), popupNode_.getBlockHandler(), popupNode_.getName()))
				{
					return;
				}
			}
			// After the action, select a sibling of the popup node, or the group node if it has no
			// other children.
			NavigatorNode foundNode = null;
			if (popupNode_.getParent() != null)
			{
				Enumeration enumerations = popupNode_.getParent().children();
				while (enumerations.hasMoreElements())
				{
					NavigatorNode aNode = (NavigatorNode)enumerations.nextElement();
					if (aNode != popupNode_)
					{
						foundNode = aNode;
						break;
					}
				}
			}
			if (foundNode == null)
				foundNode = parentNode;
			selectNode(foundNode.getName());
		}
	}

}
