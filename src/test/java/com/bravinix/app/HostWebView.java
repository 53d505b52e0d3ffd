package com.bravinix.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Robolectric's WebView (ShadowWebView), which also keeps every WebView that was given a client, attached to a window
 * or not, so that AppHost can play its page loads (registered in src/test/resources/robolectric.properties).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	public static final Set<WebView> made = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	@RealObject
	private WebView self;

	@Override
	@Implementation
	protected void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		made.add(self);
	}
}
