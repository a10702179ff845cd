/*
 * Raw list of DeviceItem whose contains also accepts an address String and matches it against each
 * item's address; every element must be a DeviceItem with a non-null address.
 */
package com.valnovio.zposplugin;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceList extends ArrayList
{
	DeviceList(SwipingCardActivity activity)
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
				if (iterator.next().address.equals(obj))
					return true;
			}
		}
		return super.contains(obj);
	}

	final SwipingCardActivity activity;
}
