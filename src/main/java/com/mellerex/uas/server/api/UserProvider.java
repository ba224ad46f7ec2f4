/*
 * Contract for finding one user by account, id, email address or phone number.
 */
package com.mellerex.uas.server.api;

public interface UserProvider {

	User findByAccount(String account);

	User findByID(String id);

	User findByEmail(String mail);

	User findByPhone(String phone);

}
