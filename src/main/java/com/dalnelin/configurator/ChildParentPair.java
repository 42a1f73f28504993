package com.dalnelin.configurator;

/**
 * Child and parent name key that compares case-sensitively. A null parent equals only another null
 * parent.
 */
class ChildParentPair
{
    private String child_;
    private String parent_;

    ChildParentPair(String child, String parent)
    {
        child_ = child;
        parent_ = parent;
    }

    public boolean equals(Object o)
    {
        if ((o instanceof ChildParentPair) == false)
            return false;

        ChildParentPair cpp = (ChildParentPair)o;

        // Case sensitive comparison

        // First compare child, and bail if no match.

        if (child_.equals(cpp.child_) == false)
            return false;

        // Now compare parent.  Null values are acceptable.

        if ((parent_ == null) && (cpp.parent_ == null))
            return true;

        if ((parent_ != null) && (cpp.parent_ != null))
            return parent_.equals(cpp.parent_);

        return false;
    }

    public int hashCode()
    {
        // Create a lookup string by combining the child and parent names.
        String lookup = child_ + "_" + parent_;

        return new String(lookup).hashCode();
    }
}
