package com.galtato.closesdk.util;

import android.content.Context;

public class MResource {

	/**
	 * The id of the resource of this type ("layout", "id", "drawable", ...) and name in the app's
	 * own package, or 0 when there is none.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
