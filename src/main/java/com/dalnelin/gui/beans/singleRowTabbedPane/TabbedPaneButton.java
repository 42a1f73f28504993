package com.dalnelin.gui.beans.singleRowTabbedPane;

/**
 * A small button interface to mark the Horizontally scrolling buttons.
 */
interface TabbedPaneButton
{
}
