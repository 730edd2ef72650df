/*
 * Lists the bundled map drawables in a fixed order whose ordinals are the map indices used by the
 * loaders, and derives per-index lookups from that order. The last entry, map_type_num_max, has no
 * drawable and marks the count, while the two list builders iterate over every entry including it.
 */
package com.cyvirel.mrt_map_uk.map.bmp_func;

import com.cyvirel.mrt_map_uk.R;

import java.util.ArrayList;

public class MapTypes
{
	public enum MapType
	{
		map_type_num_uk_london_tube_map(R.drawable.uk_london_tube_map, true),
		map_type_num_uk_london_overground_network_map(R.drawable.uk_london_overground_network_map),
		map_type_num_uk_tram(R.drawable.uk_tram_service_map),
		map_type_num_uk_dlr(R.drawable.uk_dlr_route_map),
		map_type_num_uk_river_services_map(R.drawable.uk_river_services_map),
		map_type_num_uk_visitors_guide_map(R.drawable.uk_visitors_guide_map),
		map_type_num_glasgow_subway_map(R.drawable.glasgow_subway_map),
		map_type_num_merseyrail(R.drawable.merseyrail_networkmapv3),
		map_type_num_tyne_and_wear(R.drawable.tyne_and_wear),
		map_type_num_blackpool(R.drawable.blackpool),
		map_type_num_manchester(R.drawable.manchester),
		map_type_num_nottingham(R.drawable.nottingham_express_transit),
		map_type_num_sheffield_supertram(R.drawable.sheffield_supertram),
		map_type_num_uk_map(R.drawable.map_of_the_uk),

		/**
		 * Sentinel: its ordinal, 14, is the number of real maps, and its resId is -1 so decoders
		 * can detect it.
		 */
		map_type_num_max;

		private final int resId;
		private final String label;
		/**
		 * No constructor sets a colour, so getColorHex returns null for every entry.
		 */
		private final String colorHex;
		private final boolean highlighted;

		MapType()
		{
			this.resId = -1;
			this.label = null;
			this.colorHex = null;
			this.highlighted = false;
		}

		MapType(int resId)
		{
			this.resId = resId;
			this.label = null;
			this.colorHex = null;
			this.highlighted = false;
		}

		MapType(int resId, boolean highlighted)
		{
			this.resId = resId;
			this.label = null;
			this.colorHex = null;
			this.highlighted = highlighted;
		}

		public int getResId()
		{
			return resId;
		}

		public String getColorHex()
		{
			return colorHex;
		}

		public boolean isHighlighted()
		{
			return highlighted;
		}
	}

	public static int getMapTypeCount()
	{
		return MapType.map_type_num_max.ordinal();
	}

	public static int getMapTypeResId(int mapTypeIndex)
	{
		// The index is an ordinal into values(): 0 gives the tube map, 14 gives -1 from the
		// sentinel, and anything outside 0..14 throws ArrayIndexOutOfBoundsException.
		return MapType.values()[mapTypeIndex].getResId();
	}

	public static ArrayList<String> getMapTypeColors()
	{
		ArrayList<String> ret = new ArrayList<String>();

		// Covers all 15 values, sentinel included; since no colour is set, each slot becomes
		// "#ffffff".
		for (int i = 0; i < MapType.values().length; i++)
		{
			if (MapType.values()[i].getColorHex() == null)
			{
				ret.add("#ffffff");
			}
			else
			{
				ret.add(MapType.values()[i].getColorHex());
			}
		}

		return ret;
	}

	public static ArrayList<Boolean> getMapTypeFlags()
	{
		ArrayList<Boolean> ret = new ArrayList<Boolean>();

		for (int i = 0; i < MapType.values().length; i++)
		{
			Boolean highlighted = MapType.values()[i].isHighlighted();
			// isHighlighted returns a primitive that is autoboxed, so the null check always
			// passes; only the tube map entry yields true.
			if (highlighted != null && highlighted)
			{
				ret.add(true);
			}
			else
			{
				ret.add(false);
			}
		}

		return ret;
	}

}
