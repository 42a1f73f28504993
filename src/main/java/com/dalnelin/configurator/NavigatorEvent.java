package com.dalnelin.configurator;

import java.util.EventObject;

/**
 * Event sent to NavigatorListeners when a node is selected in the navigator.
 *
 */
class NavigatorEvent extends EventObject
{
	/**
	 * The parent fields are null when the root is selected.
	 */
	private Config.BlockHandler blockHandler_;
	private Config.BlockHandler parentBlockHandler_;
	private Object tableOrTables_;
	private Object parentTableOrTables_;
	/**
	 * True for a group node; tableOrTables is then null, a single Hashtable, or a Vector of
	 * Hashtables, depending on how many instances it holds.
	 */
	private boolean multipleView_;

	NavigatorEvent(Navigator n, Config.BlockHandler blockHandler, Config.BlockHandler parentBlockHandler, Object tableOrTables, Object parentTableOrTables, boolean multipleView)
	{
		super(n);
		blockHandler_ = blockHandler;
		parentBlockHandler_ = parentBlockHandler;
		tableOrTables_ = tableOrTables;
		parentTableOrTables_ = parentTableOrTables;
		multipleView_ = multipleView;
	}

	/**
	 * Gets the blockHandler attribute of the NavigatorEvent object
	 *
	 * @return The blockHandler value
	 */
	Config.BlockHandler getBlockHandler()
	{
		return blockHandler_;
	}

	/**
	 * Gets the parentBlockHandler attribute of the NavigatorEvent object
	 *
	 * @return The parentBlockHandler value
	 */
	Config.BlockHandler getParentBlockHandler()
	{
		return parentBlockHandler_;
	}

	/**
	 * Gets the tableOrTables attribute of the NavigatorEvent object
	 *
	 * @return The tableOrTables value
	 */
	Object getTableOrTables()
	{
		return tableOrTables_;
	}

	/**
	 * Gets the parentTableOrTables attribute of the NavigatorEvent object
	 *
	 * @return The parentTableOrTables value
	 */
	Object getParentTableOrTables()
	{
		return parentTableOrTables_;
	}

	/**
	 * Gets the multipleView attribute of the NavigatorEvent object
	 *
	 * @return The multipleView value
	 */
	boolean isMultipleView()
	{
		return multipleView_;
	}

}
