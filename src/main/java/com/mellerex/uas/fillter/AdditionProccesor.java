/*
 * procceAddition has an empty body, so the user passes through unchanged.
 */
package com.mellerex.uas.fillter;

import com.mellerex.uas.server.api.User;

/**
 * 输出用户JSON前补充附加信息；没有附加的步骤时用户保持不变
 */
public class AdditionProccesor {

	public static void procceAddition(User user) {
	}
}
