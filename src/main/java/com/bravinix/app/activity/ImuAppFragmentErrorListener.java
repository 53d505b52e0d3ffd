/*
 * Handles a failed Volley request for the fragment by clearing its needUpdate flag, having it
 * delete its download file, and showing the short install_next_time toast.
 */
package com.bravinix.app.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImuAppFragmentErrorListener implements Response.ErrorListener {
	final ImuAppFragment fragment;

	ImuAppFragmentErrorListener(ImuAppFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		fragment.needUpdate = false;
		fragment.deleteDownLoadFile();
		Toast.makeText(fragment.getActivity(), R.string.install_next_time,
				Toast.LENGTH_SHORT).show();
	}
}
