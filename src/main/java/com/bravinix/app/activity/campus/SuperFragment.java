package com.bravinix.app.activity.campus;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 宿主为 T 的 Fragment 基类。findViewById 在本 Fragment 自己的视图中查找（内部类 Fragment 不会因此
 * 误用外部 Activity 的 findViewById）；视图尚未创建时返回 null。
 */
public class SuperFragment<T extends Activity> extends Fragment {

	public View findViewById(int id) {
		View root = getView();
		return root == null ? null : root.findViewById(id);
	}
}
