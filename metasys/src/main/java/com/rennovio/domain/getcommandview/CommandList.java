/*
 * Pairs an item category number with the CommandDefns that hold the command list.
 */
package com.rennovio.domain.getcommandview;

/**
 * Business object CommandList, mapped to and from XML by the BusinessObjectFactory.
 */
public class CommandList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it is null when no category was set.
	 */
	private Integer itemCategory;
	private CommandDefns commandDefns;

	public Integer getItemCategory() {
		return itemCategory;
	}

	public void setItemCategory(Integer itemCategory) {
		this.itemCategory = itemCategory;
	}

	/**
	 * Primitive overload that boxes with Integer.valueOf; it cannot clear the value.
	 */
	public void setItemCategory(int itemCategory) {
		this.itemCategory = Integer.valueOf(itemCategory);
	}

	public CommandDefns getCommandDefns() {
		return commandDefns;
	}

	/**
	 * Stores the reference as given, with no copy.
	 */
	public void setCommandDefns(CommandDefns commandDefns) {
		this.commandDefns = commandDefns;
	}

}
