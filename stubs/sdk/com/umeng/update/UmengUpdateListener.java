// Stand-in for the Umeng update SDK: given the update check's status (0 update, 1 no update, else failed).
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
