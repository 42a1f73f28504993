/*
 * Holds a vector of attributes together with a flag marking the set dependent.
 */
package com.dalnelin.configurator;

import java.util.Vector;

class AttributeSet
{
    Vector attribVector_;
    boolean dependent_;

    AttributeSet(Vector attribVector, boolean dependent)
    {
        attribVector_ = attribVector;
        dependent_ = dependent;
    }
}
