package com.dalnelin.configurator;

import java.util.EventObject;

/**
 * An event reported from changes to a reference list.
 * When a reference is first added, the buildingReference variable is set to true. When a
 * reference is being renamed, the actual command "renameReference(blockType, oldName, newName)"
 * must be captured here so that the renaming of the specific name will be handled properly.
 *
 */
class ReferenceIndexEvent extends EventObject
{
	private boolean buildingReference_;
	private String oldName_ = null;
	private String newName_ = null;

	ReferenceIndexEvent(ReferenceIndex ri, boolean buildingReference)
	{
		super(ri);
		buildingReference_ = buildingReference;
	}

	ReferenceIndexEvent(ReferenceIndex ri, String oldName, String newName)
	{
		super(ri);
		oldName_ = oldName;
		newName_ = newName;
		// A rename event is never a building event.
		buildingReference_ = false;
	}

	boolean isBuildingReference()
	{
		return buildingReference_;
	}

	boolean isRenaming()
	{
		// A rename is recognised by a non-null oldName; a rename built with a null oldName reads
		// as a plain change.
		return (oldName_ != null);
	}

	String getOldName()
	{
		return oldName_;
	}

	String getNewName()
	{
		return newName_;
	}

}
