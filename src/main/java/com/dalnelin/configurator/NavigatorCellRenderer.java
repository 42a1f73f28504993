package com.dalnelin.configurator;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders each navigator node with the default tree look, labelled by the node's toString().
 */
class NavigatorCellRenderer extends DefaultTreeCellRenderer
    {
    }
