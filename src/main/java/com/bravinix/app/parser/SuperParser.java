package com.bravinix.app.parser;

import java.io.Serializable;

/**
 * Base of every reply parsed by Gson: {"code":1,"info":"...", ...}. Code 1 means success; the
 * other codes are listed in net.ImuResponse.
 */
public class SuperParser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 返回码，1为成功 */
	public int code;
	/** 返回信息 */
	public String info;

	public boolean isSucceed() {
		return code == 1;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
}
