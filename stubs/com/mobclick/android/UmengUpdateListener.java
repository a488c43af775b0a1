// Stand-in for the Umeng update service's listener, which no registry serves.
package com.mobclick.android;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus);
}
