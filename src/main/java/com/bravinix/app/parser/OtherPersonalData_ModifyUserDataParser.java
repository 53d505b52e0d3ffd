/*
 * Only the reply code matters here; the RawJsonParser constructor fills it and getCode exposes it.
 */
package com.bravinix.app.parser;

/**
 * 修改用户资料（邮箱、电话、签名、地址、QQ、家乡、标签、密码）返回结果的解析类
 * {"code":1,"info":"success"}；code 1 为成功。
 * 原始数据不是JSON时（如网络失败时IEasy返回的"noEffect"），code为-1。
 */
public class OtherPersonalData_ModifyUserDataParser extends RawJsonParser {

	public OtherPersonalData_ModifyUserDataParser(String raw) {
		super(raw);
	}
}
