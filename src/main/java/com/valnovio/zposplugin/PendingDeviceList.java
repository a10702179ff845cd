package com.valnovio.zposplugin;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds DeviceItems found by scanning. contains with a String is true when any item has that
 * address.
 */
class PendingDeviceList extends ArrayList
{
	PendingDeviceList(SwipingCardActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public boolean contains(Object obj)
	{
		if (obj instanceof String)
		{
			@SuppressWarnings("unchecked")
			Iterator<DeviceItem> iterator = iterator();
			while (iterator.hasNext())
			{
				if (iterator.next().address.equals((String) obj))
					return true;
			}
		}
		return super.contains(obj);
	}

	final SwipingCardActivity activity;
}
