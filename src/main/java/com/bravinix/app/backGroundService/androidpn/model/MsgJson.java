package com.bravinix.app.backGroundService.androidpn.model;

import java.io.Serializable;

/**
 * The JSON held in Msg.content: the text, the media address (a local path until uploaded, then
 * the server path) and a link.
 */
public class MsgJson implements Serializable {
	private static final long serialVersionUID = 2950226418740392811L;

	private String text;
	private String mediaUrl;
	private String url;

	public MsgJson() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
