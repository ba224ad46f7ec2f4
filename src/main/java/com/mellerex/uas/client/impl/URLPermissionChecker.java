/*
 * Decides per request URL whether a login is needed and whether a user's roles allow access. It
 * checks the static rule lists in Resource first, then the server rules that init loads into this
 * object's lists. Server rules count only while Config does not discard server access, and init
 * must run before any check for them to apply.
 */
package com.mellerex.uas.client.impl;

import com.mellerex.uas.client.api.PermissionChecker;
import com.mellerex.uas.client.api.Permisson;
import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.conf.Resource;
import com.mellerex.uas.server.api.Access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class URLPermissionChecker implements PermissionChecker {
	private List<Permisson> anonymous = new ArrayList<>();

	private List<Permisson> denys = new ArrayList<>();
	private List<Permisson> pass = new ArrayList<>();

	private List<Permisson> login = new ArrayList<>();

	/**
	 * Loads rules from Config's client, falling back to a new HttpUasClient. Blank URLs are
	 * skipped, and the rest go into lists by mode: 0 pass, 1 deny, 2 anonymous, 3 login; any other
	 * mode is dropped.
	 */
	public void init() {
		if (Config.isDiscardServerAccess()) {
			return;
		}
		UasClient huc = Config.getUasClient();
		if (huc == null)
			huc = new HttpUasClient();
		List<Access> alist = huc.getAccess();

		if (alist != null) {
			for (Access access : alist) {
				if (access == null)
					continue;
				if (access.getUrl() == null || "".equals(access.getUrl().trim()))
					continue;

				Permisson p = new Permisson();
				// 拼上context前缀
				String context = Config.getContext();
				String url = access.getUrl();
				// A context other than null or "/" is prefixed, so context "/app" and rule "/a"
				// give "/app/a".
				if (!(context == null || "/".equals(context))) {
					url = context + url;
				}
				p.setPath(url);
				System.out.println(url);
				p.setLevel(access.getLevel());
				p.setMatcher(new SimpleURLMatcher(url));
				p.setRoles(access.getRoles());
				if (access.getMode() == 0)
					pass.add(p);
				else if (access.getMode() == 1)
					denys.add(p);
				else if (access.getMode() == 2)
					anonymous.add(p);
				else if (access.getMode() == 3)
					login.add(p);
			}
		}
		Collections.sort(pass);
		Collections.sort(denys);
		Collections.sort(anonymous);
	}

	@Override
	public boolean checkPermission(String url, String roles) {
		if (!Config.isCheckPermision()) {
			return true;
		}
		for (Permisson p : Resource.login) {
			if (p.getMatcher().matcher(url)) {
				return true;
			}
		}

		if (!Config.isDiscardServerAccess()) {
			for (Permisson p : login) {
				if (p.getMatcher().matcher(url)) {
					return true;
				}
			}
		}

		for (Permisson p : Resource.denys) {
			if (p.getMatcher().matcher(url)) {
				for (String s : p.getRoles()) {
					// A role counts only when a comma precedes it in roles. For example, roles
					// ",admin,user" becomes ",admin,user,", which contains ",user,".
					if ((roles + ",").indexOf("," + s + ",") > -1) {
						return false;
					}
				}
			}
		}

		if (!Config.isDiscardServerAccess()) {
			for (Permisson p : denys) {
				if (p.getMatcher().matcher(url)) {
					for (String s : p.getRoles()) {
						if ((roles + ",").indexOf("," + s + ",") > -1) {
							return false;
						}
					}
				}
			}
		}

		// count tallies pass rules whose URL matched. In white mode access is granted only when no
		// pass rule covered the URL at all, and every other mode denies.
		int count = 0;
		for (Permisson p : Resource.pass) {
			if (p.getMatcher().matcher(url)) {
				count++;
				for (String s : p.getRoles()) {
					if ((roles + ",").indexOf("," + s + ",") > -1) {
						return true;
					}
				}
			}
		}

		if (!Config.isDiscardServerAccess()) {
			for (Permisson p : pass) {
				if (p.getMatcher().matcher(url)) {
					count++;
					for (String s : p.getRoles()) {
						if ((roles + ",").indexOf("," + s + ",") > -1) {
							return true;
						}
					}
				}
			}
		}

		if (Config.getMode() == Config.MODE_WHITE) {
			return count == 0;
		}
		return false;
	}

	@Override
	public boolean checkNeedLogon(String url) {
		for (Permisson p : Resource.anonymous) {
			if (p.getMatcher().matcher(url)) {
				return false;
			}
		}

		if (!Config.isDiscardServerAccess()) {
			for (Permisson p : anonymous) {
				if (p.getMatcher().matcher(url)) {
					return false;
				}
			}
		}

		if (Config.getMode() == Config.MODE_SIMPLE) {
			for (Permisson p : Resource.pass) {
				if (p.getMatcher().matcher(url)) {
					return true;
				}
			}
			if (!Config.isDiscardServerAccess()) {
				for (Permisson p : pass) {
					if (p.getMatcher().matcher(url)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

}
