// Stand-in for org.bukkit.inventory.PlayerInventory of the Bukkit API: 36 slots, the first of
// them held in hand. An empty hand is an air stack; a stack set with no items stays in its slot,
// as on the old server. Stacks have no size limit here.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];
	/**
	 * Always slot 0 here; Bukkit follows the hotbar slot the player picks.
	 */
	private final int heldItemSlot = 0;

	public boolean contains(Material type) {
		return first(type) >= 0;
	}

	public int first(Material type) {
		for (int slot = 0; slot < slots.length; slot++) {
			if (slots[slot] != null && slots[slot].getType() == type) return slot;
		}
		return -1;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null || item.getType() == Material.AIR ? null : item;
	}

	/**
	 * Adds each stack to the first stack of the same type and data, else to the first empty slot;
	 * what finds no room is handed back.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++) {
			int empty = -1;
			int same = -1;
			for (int slot = slots.length - 1; slot >= 0; slot--) {
				if (slots[slot] == null) empty = slot;
				else if (slots[slot].getType() == items[i].getType() && slots[slot].getDurability() == items[i].getDurability()) same = slot;
			}
			if (same >= 0) slots[same].setAmount(slots[same].getAmount() + items[i].getAmount());
			else if (empty >= 0) slots[empty] = items[i];
			else left.put(i, items[i]);
		}
		return left;
	}

	public ItemStack getItemInHand() {
		return slots[heldItemSlot] == null ? new ItemStack(Material.AIR, 0) : slots[heldItemSlot];
	}

	public void setItemInHand(ItemStack item) {
		setItem(heldItemSlot, item);
	}
}
