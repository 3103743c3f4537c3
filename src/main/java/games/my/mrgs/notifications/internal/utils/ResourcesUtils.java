/*
 * Looks up resource ids by name in the application's own package, with one helper per resource
 * type, all through Resources.getIdentifier. Each lookup returns ID_NULL (0) when no resource of
 * that name and type exists, so callers must check for it. getDrawableOrMipmapId tries drawable
 * and falls back to mipmap only on a miss, and getResourceEntryName maps an id back to its name.
 */
package games.my.mrgs.notifications.internal.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourcesUtils
{
	private static final String TYPE_DRAWABLE = "drawable";
	private static final String TYPE_LAYOUT = "layout";
	private static final String TYPE_VIEW_ID = "id";
	private static final String TYPE_MIPMAP = "mipmap";
	private static final String TYPE_STRING = "string";

	/**
	 * The value getIdentifier returns for an unknown name; 0 is never a valid Android resource id.
	 */
	public static final int ID_NULL = 0;

	public static int getDrawableId(@NonNull Context context, @NonNull String name)
	{
		return context.getResources().getIdentifier(name, TYPE_DRAWABLE, context.getPackageName());
	}

	public static int getLayoutId(@NonNull Context context, @NonNull String name)
	{
		return context.getResources().getIdentifier(name, TYPE_LAYOUT, context.getPackageName());
	}

	public static int getMipmapId(@NonNull Context context, @NonNull String name)
	{
		return context.getResources().getIdentifier(name, TYPE_MIPMAP, context.getPackageName());
	}

	public static int getStringId(@NonNull Context context, @NonNull String name)
	{
		return context.getResources().getIdentifier(name, TYPE_STRING, context.getPackageName());
	}

	public static int getViewId(@NonNull Context context, @NonNull String name)
	{
		return context.getResources().getIdentifier(name, TYPE_VIEW_ID, context.getPackageName());
	}

	/**
	 * When a name exists as both drawable and mipmap, the drawable id wins; a name found only
	 * under mipmap yields the mipmap id, and one found under neither yields 0.
	 */
	public static int getDrawableOrMipmapId(@NonNull Context context, @NonNull String name) {
		final Resources resources = context.getResources();
		final int drawableId = resources.getIdentifier(name, TYPE_DRAWABLE, context.getPackageName());
		if (drawableId == ID_NULL)
		{
			return resources.getIdentifier(name, TYPE_MIPMAP, context.getPackageName());
		}
		return drawableId;
	}

	@Nullable
	public static String getResourceEntryName(@NonNull Context context, int resId)
	{
		final Resources resources = context.getResources();
		try
		{
			// An unknown id throws NotFoundException, which is turned into a null return instead
			// of reaching the caller.
			return resources.getResourceEntryName(resId);
		}
		catch (Resources.NotFoundException e)
		{
			return null;
		}
	}

	private ResourcesUtils() { }
}
