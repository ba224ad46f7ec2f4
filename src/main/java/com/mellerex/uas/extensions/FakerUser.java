/*
 * Builds a user whose only set field is its avatar, a new random UUID string.
 */
package com.mellerex.uas.extensions;

import com.mellerex.uas.server.api.User;

import java.util.UUID;

/**
 * 帐号或密码错误时返回的假用户：没有ID，avatar中是一个像ID的随机值
 */
public class FakerUser {

	public User fake() {
		User u = new User();
		u.setAvatar(UUID.randomUUID().toString());
		return u;
	}
}
