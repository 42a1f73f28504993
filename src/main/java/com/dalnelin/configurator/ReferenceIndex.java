/*
 * Keeps, for each block type, a Vector of block names with no duplicates, and notifies listeners
 * when a name is added, renamed or removed. registerReference, renameReference and
 * deregisterReference each update the per-type Vector, then send one ReferenceIndexEvent to every
 * listener through doBroadcast. clearReferences empties the index without notifying anyone. A
 * newly added listener gets one building event sent to it alone.
 */
package com.dalnelin.configurator;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Indexes block names vs. their block type.
 * Broadcasts events to interested listeners when the state of the reference index changes.
 *
 */
class ReferenceIndex
{
	Hashtable index_ = new Hashtable();
	Vector soughtAttributes_ = new Vector();
	Vector listeners_ = new Vector();

	void registerAttribute(String attrib)
	{
		if (!soughtAttributes_.contains(attrib))
			soughtAttributes_.addElement(attrib);
	}

	void clearReferences()
	{
		index_.clear();
	}

	void registerReference(String blockType, String blockName, boolean buildingReference)
	{
		// A type seen for the first time gets a new Vector, which is stored only after a name is
		// added to it.
		Vector v = (Vector) index_.get(blockType);
		if (v == null)
			v = new Vector();
		if (v.contains(blockName))
		{
			// This can be gracefully ignored.
			return;
		}
		v.addElement(blockName);
		index_.put(blockType, v);
		broadcastEvent(null, buildingReference);
	}

	private void broadcastEvent(ReferenceIndexListener ril, boolean buildingReference)
	{
		ReferenceIndexEvent rie = new ReferenceIndexEvent(this, buildingReference);
		doBroadcast(ril, rie);
	}

	private void broadcastEvent(ReferenceIndexListener ril, String oldName, String newName)
	{
		ReferenceIndexEvent rie = new ReferenceIndexEvent(this, oldName, newName);
		doBroadcast(ril, rie);
	}

	private void doBroadcast(ReferenceIndexListener ril, ReferenceIndexEvent rie)
	{
		// A given listener gets the event alone; null means every registered listener gets it.
		if (ril != null)
			ril.indexChanged(rie);
		else
		{
			for (int i = 0; i < listeners_.size(); i++)
			{
				((ReferenceIndexListener) listeners_.elementAt(i)).indexChanged(rie);
			}
		}
	}

	void renameReference(String blockType, String oldName, String newName)
	{
		Vector v = (Vector) index_.get(blockType);
		if ((v == null) || (v.size() == 0))
			return;
		if (!v.contains(oldName))
		{
			// This can be gracefully ignored.
			return;
		}
		// The new name is appended, so a renamed entry moves to the end of its type's list.
		v.removeElement(oldName);
		v.addElement(newName);
		index_.put(blockType, v);
		broadcastEvent(null, oldName, newName);
	}

	void deregisterReference(String blockType, String blockName)
	{
		Vector v = (Vector) index_.get(blockType);
		if ((v == null) || (v.size() == 0))
			return;
		if (!v.contains(blockName))
		{
			// This can be gracefully ignored.
			return;
		}
		v.removeElement(blockName);
		index_.put(blockType, v);
		// A removal is reported as a plain change, with building false and no names.
		broadcastEvent(null, false);
	}

	Vector getReferences(String blockType)
	{
		Vector v = (Vector) index_.get(blockType);
		// An unknown type yields a fresh empty Vector that is never stored, so adding to it
		// changes nothing; a known type returns the stored Vector itself.
		return (v == null ? (new Vector()) : v);
	}

	void addReferenceIndexListener(ReferenceIndexListener ril)
	{
		synchronized (listeners_)
		{
			if (!listeners_.contains(ril))
			{
				listeners_.addElement(ril);
				broadcastEvent(ril, true);
			}
		}

	}

	void removeReferenceIndexListener(ReferenceIndexListener ril)
	{
		synchronized (listeners_)
		{
			if (listeners_.contains(ril))
				listeners_.removeElement(ril);
		}

	}

}
