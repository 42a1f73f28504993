package com.dalnelin.configurator;

import java.util.Stack;
import java.util.Vector;

/**
 * Stack of levels, where each level is itself a Stack of blocks. Each block is accepted once over
 * the tracker's lifetime until clear is called.
 */
class BlockTracker extends Stack
{
    private Vector registered_ = new Vector();

    public void clear()
    {
        super.removeAllElements();
        registered_.removeAllElements();
    }

    void pushNewLevel()
    { super.push(new Stack()); }

    boolean currentLevelEmpty()
    {
        Stack top = (Stack)super.peek();

        return top.empty();
    }

    /**
     * Only an empty level may be removed.
     */
    void popCurrentLevel()
    {
        if (currentLevelEmpty() == false)
            throw new IllegalStateException("CANNOT POP NONEMPTY LEVEL");

        super.pop();
    }

    /**
     * Returns null and pushes nothing if the block was already registered. Popping a block does
     * not unregister it.
     */
    public Object pushOnCurrentLevel(Object o)
    {
        // Do not allow multiple entries of the same block.
        if (registered_.contains(o))
            return null;

        registered_.addElement(o);

        Stack top = (Stack)super.peek();

        return top.push(o);
    }

    public Object peekFromCurrentLevel()
    {
        Stack top = (Stack)super.peek();
        return top.peek();
    }

    /**
     * Pops the top block. Empty levels above it are discarded first, so the block returned can come
     * from a lower level. Returns null once everything is empty.
     */
    public Object pop()
    {
        Object o = null;

        while (empty() == false)
        {
            Stack s = (Stack)super.peek();

            if (s.empty())
                super.pop();
            else
            {
                o = s.pop();

                return o;
            }
        }

        return o;
    }
}
