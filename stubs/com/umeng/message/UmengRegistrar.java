// Stand-in for the Umeng push SDK's registrar, which no registry serves: no registration id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return "";
	}
}
