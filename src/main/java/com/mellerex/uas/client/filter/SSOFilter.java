/*
 * Servlet filter that authenticates each request and enforces URL permissions for the client. init
 * copies the init parameters into the static Config and pushes the servlet context path into
 * Resource's matchers. doFilter first handles logout and refuses a repeated terminal ticket. It
 * then tries to resolve a user from a terminal ticket header, an uas_st parameter or an uas_login
 * header; a resolved user is cached, stored in the session with its roles, and checked against the
 * PermissionChecker. Without such credentials, URLs that need no logon pass through, a user
 * already in the session is permission-checked, and any other request goes to handle401.
 */
package com.mellerex.uas.client.filter;

import com.mellerex.khala.utils.LRUCache;
import com.mellerex.tools.JsonString;
import com.mellerex.tools.pbkdf2.Sha256;
import com.mellerex.uas.client.api.LoginCallback;
import com.mellerex.uas.client.api.PermissionChecker;
import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.api.User;
import com.mellerex.uas.client.conf.Config;
import com.mellerex.uas.client.conf.Resource;
import com.mellerex.uas.client.impl.HttpUasClient;
import com.mellerex.uas.client.impl.TerminalHashPasswder;
import com.mellerex.uas.server.api.Ticket;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登陆过滤器， 用于将未登录用户的请求重定向到SSO登陆页面，以及对登陆用户的相关权限控制。
 * <p>
 * 
 * 过滤器配置参数：<br/>
 * mode： white/black/simple uas模式，默认white<br/>
 * serverUrl：uas服务器地址<br/>
 * backserver：uas后台地址<br/>
 * discardServerAccess： 是否废掉server的认证<br/>
 * checkPermision： 设置为false则关闭权限检查<br/>
 */

public class SSOFilter implements Filter {

	private LRUCache<String, String> tkcache = new LRUCache<String, String>(60000);
	private UasClient uasClient;
	/**
	 * Shared by all filter instances; it checks terminal tickets locally so that a cached user can
	 * be found without calling the client.
	 */
	private static TerminalHashPasswder thp = new TerminalHashPasswder(new Sha256());

	public SSOFilter() {
		uasClient = new HttpUasClient();
	}

	public void init(FilterConfig filterConfig) throws ServletException {

		String server = filterConfig.getInitParameter("serverUrl");
		String backserver = filterConfig.getInitParameter("backserver");
		String mode = filterConfig.getInitParameter("mode");
		String discardServerAccess = filterConfig.getInitParameter("discardServerAccess");
		String checkPermision = filterConfig.getInitParameter("checkPermision");
		
		//设置uas的参数
		if (!empty(server))
			Config.setServer(server);
		if (!empty(backserver))
			Config.setBackserver(backserver);
		// An unrecognised mode value leaves Config's current mode unchanged, whereas a missing one
		// forces MODE_WHITE.
		if (!empty(mode)) {
			if ("white".equalsIgnoreCase(mode)) {
				Config.setMode(Config.MODE_WHITE);
			} else if ("black".equalsIgnoreCase(mode)) {
				Config.setMode(Config.MODE_BLACK);
			} else if ("simple".equalsIgnoreCase(mode)) {
				Config.setMode(Config.MODE_SIMPLE);
			}
		} else
			// default is white;
			Config.setMode(Config.MODE_WHITE);
		if (!empty(discardServerAccess) && "true".equalsIgnoreCase(discardServerAccess))
			Config.setDiscardServerAccess(true);
		if ("false".equalsIgnoreCase(checkPermision))
			Config.setCheckPermision(false);

		Config.setContext(filterConfig.getServletContext().getContextPath());
		new Resource().context(Config.getContext());

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// The marker attribute makes the filter act once per request: if the same request passes
		// through the filter again, for example on a forward, it goes straight down the chain.
		Object o = req.getAttribute("uas_enter");
		if (o != null) {
			chain.doFilter(request, response);
			return;
		}
		req.setAttribute("uas_enter", "");
		PermissionChecker pc = Config.getPermision();
		request.getParameter("uas_st");
		String logout = request.getParameter("uas_logout");
		if (logout != null) {
			req.getSession().setAttribute("uas_user", null);
			req.getSession().setAttribute("uas_roles", null);
			String url = request.getParameter("url");
			if ("".equals(url) || "null".equals(url))
				url = null;
			resp.sendRedirect(uasClient.getLogut(url));
			return;
		}

		// Runs before getUser, so a terminal ticket that has already been seen is refused with 403
		// and a JSON message instead of being resolved again.
		if (checkDuplicateToken(req)) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.setHeader("Content-Type", "text/json");
			resp.getWriter().write("{code:-1,msg:\"不合法的访问！\"}");
			return;
		}

		User hu = getUser(req);

		if (hu != null) {
			Config.putUser(hu.getId(), hu);
			// doLogin runs on every request that resolves a user from credentials, so the login
			// callback fires each time, not once per session.
			doLogin(req, resp, hu, uasClient);

			// A non-empty uas_login header makes this a login call: the user is returned as JSON,
			// and no permission check or chain follows.
			if (!empty(req.getHeader("uas_login"))) {
				resp.setHeader("Content-Type", "text/json");

				resp.getWriter().write(JsonString.asJsonString(hu));
				return;
			}
			if (checkPermission(req, hu, uasClient)) {
				if (urlRewrite(req, resp))
					return;
				chain.doFilter(request, response);
				return;
			} else {
				handle403(req, resp);
				return;
			}
		} else if (!pc.checkNeedLogon(req.getRequestURI())) {
			chain.doFilter(request, response);
			return;
		}
		User u = getUserFromSession(req);
		if (u != null)
		{
			if (checkPermission(req, u, uasClient))
			{
				chain.doFilter(request, response);
				return;
			} else
			{
				handle403(req, resp);
				return;
			}
		}

		handle401(req, resp);
	}

	protected User getUserFromSession(HttpServletRequest req) {
		User u = (User) req.getSession().getAttribute("uas_user");
		req.setAttribute("uas_user", u);
		return u;
	}

	protected boolean urlRewrite(HttpServletRequest req, HttpServletResponse resp) {
		StringBuffer url = req.getRequestURL();
		String qs = req.getQueryString();
		if (qs != null && qs.length() > 0)
			url.append("?" + qs);
		int len = url.length();
		String fixedUrl = removeTicket(url.toString());
		if (len != fixedUrl.length()) {
			try {
				resp.sendRedirect(fixedUrl);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	// cuts the url off at the ticket parameter
	private String removeTicket(String url) {
		// The match and a directly preceding ? or & are cut along with everything after them. For
		// example, /a?x=1&uas_st=T&y=2 becomes /a?x=1, so parameters that follow the ticket are
		// lost as well.
		int stIndex = url.indexOf("uas_st=");
		if (stIndex > -1) {
			char c = url.charAt(stIndex - 1);
			if (c == '?' || c == '&') {
				stIndex--;
			}
			url = url.substring(0, stIndex);
		}
		return url;
	}

	private boolean empty(String str) {
		return (str == null || str.trim().length() == 0);
	}

	protected boolean checkDuplicateToken(HttpServletRequest req) {
		// Either header counts, whatever its prefix. The first sighting is cached with
		// Config.TicketTime, and later requests with the same value are refused while that entry
		// remains.
		String tt = req.getHeader("uas_tt");
		if (tt == null)
			tt = req.getHeader("Authorization");
		if (tt == null)
			return false;
		if (tkcache.get(tt) != null)
			return true;
		tkcache.put(tt, "", Config.TicketTime);

		return false;
	}

	protected User getUser(HttpServletRequest req) {
		String uas_tt = req.getHeader("uas_tt");
		if (uas_tt == null) {
			String token = req.getHeader("Authorization");
			// substring(4) drops the uas prefix plus the one character after it, so "uas abc"
			// gives "abc".
			if (token != null && token.startsWith("uas")) {
				uas_tt = token.substring(4);
			}
		}
		User u = null;
		// Sources are tried in order: terminal ticket, then uas_st parameter, then uas_login
		// header. The first non-empty one decides the result, even when it yields null.
		if (!empty(uas_tt)) {
			Ticket tk = thp.auth(uas_tt, null, null);

			// A locally valid ticket looks up the user in Config's cache by owner; on a cache miss
			// or an invalid ticket, the client is asked instead.
			if (tk != null && tk.isVaild())
				u = Config.getUser(tk.getOwner());
			if (u == null)
				u = uasClient.getUserByTerminalTicket(uas_tt);
			if (u != null)
				req.setAttribute("uas_user", u);
			return u;
		}
		String st = req.getParameter("uas_st");
		if (!empty(st)) {
			u = uasClient.getUserByTicket(st);
			if (u != null)
				req.getSession().setAttribute("uas_user", u);
			return u;
		}
		String uas_login = req.getHeader("uas_login");
		if (!empty(uas_login)) {
			u = uasClient.login(uas_login);
			if (u != null)
				req.getSession().setAttribute("uas_user", u);
			return u;
		}
		return null;
	}

	public void destroy() {
	}

	protected void handle401(HttpServletRequest req, HttpServletResponse resp) {
		String qs = req.getQueryString();
		if (qs != null && qs.length() > 0)
			qs = "?" + qs;
		String url = req.getRequestURL().toString();
		if (qs != null)
			url = url + qs;
		try {
			resp.sendRedirect(Config.getServer() + "?e=sso&url=" + URLEncoder.encode(url, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void handle403(HttpServletRequest req, HttpServletResponse resp) {
		if (Config.getPage403() != null) {
			String url = Config.getPage403();
			// Relative pages get the context path prefixed and repeated slashes collapsed, so
			// context /app with //err/403 gives /app/err/403; a failed redirect is ignored.
			if (!url.startsWith("http"))
				url = (req.getContextPath() + url).replaceAll("/+", "/");
			try {
				resp.sendRedirect(url);
			} catch (IOException e) {
			}
			return;
		}
		String str403 = "You don't have permission to access this page";
		try {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, str403);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void doLogin(HttpServletRequest req, HttpServletResponse resp, User user, UasClient uasClient) {
		req.getSession().setAttribute("uas_user", user);
		String[] rs = user.getRoles();
		// If the user has no roles, they are fetched from the client by user id, null becomes an
		// empty array, and the result is stored on the user so later requests reuse it.
		if (rs == null) {
			rs = uasClient.getRoles(user.getId());
			if (rs == null)
				rs = new String[0];
			user.setRoles(rs);
		}
		if (rs != null)
			req.getSession().setAttribute("uas_roles", join(rs, ","));
		LoginCallback callback = Config.getLoginCallback();
		if (callback != null)
			callback.success(user, req, resp);
	}

	private boolean checkPermission(HttpServletRequest req, User user, UasClient uasClient) {
		if (user == null)
			return false;

		String roles = (String) req.getSession().getAttribute("uas_roles");
		return Config.getPermision().checkPermission(req.getRequestURI(), roles);
	}

	private String join(String[] st, String join) {
		StringBuilder sb = new StringBuilder();
		for (String s : st) {
			sb.append(join);
			sb.append(s);
		}
		return sb.toString();
	}

	public void setServerUrl(String serverUrl) {
		if (serverUrl == null)
			return;
	}

	public UasClient getUasClient() {
		return uasClient;
	}

	/**
	 * Sets both this filter's client and the static Config.uasClient, whereas the constructor's
	 * default HttpUasClient is set only on the field.
	 */
	public void setUasClient(UasClient uasClient) {
		this.uasClient = uasClient;
		Config.setUasClient(uasClient);
	}
}
