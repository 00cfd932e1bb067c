/*
 * Supplies two shared ids used as keys for View.setTag, one for an item's last bound position and
 * one for its view type. They are read once by reflection from public int fields and kept in
 * statics that every adapter shares.
 */
package org.altavo.android.ui.agile;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

final class ViewTagIds
{

	static int viewTypeTagId;
	private static int positionTagId;

	// Reads the values of all public fields of the class named by the package name plus the suffix.
	private static int[] loadIds(Context context, String headLanguage)
	{
		int[] idArray = null;
		// Any failure, such as a missing class or a non-Integer field, yields null so the caller
		// tries the next name.
		try
		{
			Field[] fields = Class.forName(
					context.getPackageName() + "" + headLanguage).getFields();
			if (fields != null)
			{
				idArray = new int[fields.length];
				for (int i = 0; i < fields.length; i++)
				{
					idArray[i] = (Integer) fields[i].get(null);
				}
			}
		} catch (Exception e)
		{
			idArray = null;
		}
		return idArray;
	}

	static void ensureIdsLoaded(Context context)
	{
		// positionTagId stays 0 until a load succeeds, so 0 marks the not-loaded state.
		if (positionTagId != 0)
		{
			return;
		}
		int[] arr = null;

		String[] arr2 = new String[] { "", "", "", "", "", "", "", "", "", "" };

		int targetIdCount = 2;
		int[] targetIds = new int[targetIdCount];
		int idCount = 0;
		// Takes field values in order across the candidate classes until two are collected; fewer
		// than two in total throws.
		outer: for (String hl : arr2)
		{
			arr = loadIds(context, hl);
			if (arr != null)
			{
				for (int id : arr)
				{
					if (idCount == targetIdCount)
					{
						break outer;
					} else
					{
						targetIds[idCount] = id;
						idCount++;
					}
				}
				if (idCount == targetIdCount)
				{
					break;
				}
			}
		}
		if (idCount < targetIdCount)
		{
			throw new RuntimeException(
					"Not enough ids for target size : " + targetIdCount
							+ ", current size : " + idCount);
		}
		// The first id found keys the position and the second keys the view type.
		positionTagId = targetIds[0];
		viewTypeTagId = targetIds[1];
	}

	public static void setPosition(View v, int position)
	{
		ensureIdsLoaded(v.getContext());
		v.setTag(positionTagId, position);
	}

	public static Integer getPosition(View v)
	{
		return (Integer) v.getTag(positionTagId);
	}

}
