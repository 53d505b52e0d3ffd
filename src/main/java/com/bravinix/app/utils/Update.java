/*
 * Checks the server for a newer app build and, when one exists, opens the update screen. start
 * sends the request through ImuFrameWorkNetRequest, and its listener compares the returned version
 * with the installed version code; on a newer version, update stores the parser in versionParser
 * and launches UpdateActivity. The toast flag only controls user feedback: with it false, an
 * up-to-date result, a server failure message and a network error all pass silently.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.UpdateActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.net.ImuFrameWorkNetRequest;
import com.bravinix.app.parser.VersionParser;

public class Update {
	public static VersionParser versionParser;
	public static long updateDownloadId;
	/**
	 * Pass toast as true for a user-started check, which then shows progress and every outcome.
	 * Pass false for a background check, which shows only the update screen when an update is
	 * found.
	 */
	public static void start(final Context context, final boolean toast) {//是否提示结果
		if (toast) {
			Toast.makeText(context, "正在检查更新...", Toast.LENGTH_LONG).show();
		}
		ImuFrameWorkNetRequest.update(1, 
				new Response.Listener<VersionParser>() {

					@Override
					public void onResponse(VersionParser parser) {
						if (parser.isSucceed()) {
							int currVersion = ApkInformation.getVerCode(context);
							// A strictly greater version triggers the update, so an equal version
							// counts as up to date.
							if (parser.version > currVersion) {
								update(context, parser);
							} else {
								if(toast){
									Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if(toast){
								Toast.makeText(context, parser.info, Toast.LENGTH_SHORT).show();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						if(toast){
							Toast.makeText(context, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
						}
					}
				
				}
		);
	}
	
	private static void update(Context context, VersionParser parser) {
		// The parser is kept both in the static field and as Gson JSON under the "parser" extra,
		// so UpdateActivity can read it either way.
		versionParser = parser;
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.putExtra("parser", new Gson().toJson(parser));
		context.startActivity(intent);
	}
}
