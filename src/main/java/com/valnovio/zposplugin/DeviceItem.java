/*
 * One reader entry for the selection dialogs; toString shows the name, or "null" when unset.
 */
package com.valnovio.zposplugin;

public class DeviceItem
{
	DeviceItem(SwipingCardActivity activity) {
		owner = activity;
	}
	
	@Override
	public String toString() {
        return String.valueOf(name);
	}

	final SwipingCardActivity owner;
	public String name;
	public String address;
}
