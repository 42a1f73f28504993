/*
 * Key made of a block hashtable, a rule name and a parent block name. Equality compares the
 * block's name entry, read under Config.getBlockNameAttribute(), and both strings, all
 * case-sensitively. The hash uses only the block name, so pairs that differ only in rule or parent
 * share a bucket.
 */
package com.dalnelin.configurator;

import java.util.Hashtable;

class BlockRuleNamePair
{
    private final static String BLOCK_NAME = Config.getBlockNameAttribute();

    Hashtable block_;
    String ruleName_;
    String parentBlockName_;

    BlockRuleNamePair(Hashtable block, String ruleName, String parentBlockName)
    {
        block_ = block;
        ruleName_ = ruleName;
        parentBlockName_ = parentBlockName;
    }

    public boolean equals(Object o)
    {
        if ((o instanceof BlockRuleNamePair) == false)
            return false;

        BlockRuleNamePair brnp = (BlockRuleNamePair)o;

        // A block with no name entry, or a null rule or parent name, throws NullPointerException
        // here.
        return block_.get(BLOCK_NAME).equals(brnp.block_.get(BLOCK_NAME)) && ruleName_.equals(brnp.ruleName_) &&
               parentBlockName_.equals(brnp.parentBlockName_);
    }

    public int hashCode()
    {
        return block_.get(BLOCK_NAME).hashCode();
    }
}
