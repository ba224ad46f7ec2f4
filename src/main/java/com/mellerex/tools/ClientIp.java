/*
 * Picks the client address for a request: the first X-Forwarded-For entry, then X-Real-IP, then
 * the socket's remote address. A blank header or one reading "unknown" falls through to the next
 * source.
 */
package com.mellerex.tools;

import javax.servlet.http.HttpServletRequest;

public class ClientIp {
	/** First X-Forwarded-For address, else X-Real-IP, else the remote address. */
	public static String getIpAddr(HttpServletRequest req) {
		String ip = req.getHeader("X-Forwarded-For");
		if (ip != null) {
			int comma = ip.indexOf(',');
			ip = (comma < 0 ? ip : ip.substring(0, comma)).trim();
		}
		if (!usable(ip))
			ip = req.getHeader("X-Real-IP");
		if (!usable(ip))
			return req.getRemoteAddr();
		return ip.trim();
	}

	private static boolean usable(String ip) {
		return ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim());
	}
}
