// Stand-in for the FMOD sound library's Java side (org.fmod.FMOD): only remembers the context.
package org.fmod;

import android.content.Context;

public class FMOD {
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static void close() {
		sContext = null;
	}
}
