/*
 * Gson target for the create-circle reply; quanId stays null when the reply omits it.
 */
package com.bravinix.app.parser;

/**
 * 创建学友圈（Xueyouquan_add）的返回：新圈子的 id。
 */
public class CreateGroupsParser extends SuperParser {

	public Long quanId;

	public CreateGroupsParser() {
	}
}
