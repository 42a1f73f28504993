/*
 * Key pairing an attribute name with a block type, compared case-insensitively. hashCode
 * lowercases both parts, so pairs that are equal hash alike. For example, ("Port","Server") and
 * ("port","SERVER") both hash "portserver". A null name or type throws NullPointerException.
 */
package com.dalnelin.configurator;

class AttributeNameBlockTypePair
{
    String attributeName_;
    String blockType_;

    AttributeNameBlockTypePair(String attributeName, String blockType)
    {
        attributeName_ = attributeName;
        blockType_ = blockType;
    }

    public boolean equals(Object o)
    {
        if ((o instanceof AttributeNameBlockTypePair) == false)
            return false;

        AttributeNameBlockTypePair anbtp = (AttributeNameBlockTypePair)o;

        // Case insensitive comparison.
        return blockType_.equalsIgnoreCase(anbtp.blockType_) && attributeName_.equalsIgnoreCase(anbtp.attributeName_);
    }

    public int hashCode()
    {
        // Create a lookup string by combining the lower-cased attribute name and block type.
        String lookup = attributeName_.toLowerCase() + blockType_.toLowerCase();

        return lookup.hashCode();
    }
}
