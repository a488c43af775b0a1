// Stand-in for the Umeng feedback SDK, which no registry serves: it logs that feedback was asked for.
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Log.i("UMFeedbackService", "feedback asked for by " + context.getClass().getSimpleName());
	}
}
