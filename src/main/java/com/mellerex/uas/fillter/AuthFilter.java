/*
 * Handles authentication for a web application as a servlet filter: each request is dispatched on
 * its e parameter to login, single sign-on, user lookup, logout, session checks, role and access
 * listing, password change, SMS code sending or app authentication, and any other request passes
 * down the chain. Requests without a known action first get their session user restored from the
 * uas-tc cookie through the BaseAuthManager. The logged-in user lives in the HTTP session under
 * SESSION_KEY. Most replies are JSON, wrapped by fixJsonp when a jsonp callback is given. init
 * must run before doFilter, because it creates the BaseAuthManager every action uses.
 */
package com.mellerex.uas.fillter;

import com.mellerex.tools.ClientIp;
import com.mellerex.tools.Json2String;
import com.mellerex.tools.JsonString;
import com.mellerex.uas.auth.IShare;
import com.mellerex.uas.auth.vo.TenentApp;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.extensions.CodeAttack;
import com.mellerex.uas.extensions.Glue;
import com.mellerex.uas.extensions.IAuthToken;
import com.mellerex.uas.extensions.ICaptcha;
import com.mellerex.uas.extensions.IMustchanePassword;
import com.mellerex.uas.extensions.ISmsLogin;
import com.mellerex.uas.module.Version;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.User;
import com.mellerex.uas.server.api.UserProvider;
import com.mellerex.uas.server.impl.BaseAuthManager;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {
	protected UserProvider userProvider;
	/**
	 * Servlet context path, set in init and put in front of every page path when redirects are
	 * built, so "/uas" plus "/login" gives "/uas/login".
	 */
	String path = "";
	/**
	 * Page paths relative to the context path; their setters let them be changed before requests
	 * arrive.
	 */
	private String loginSucces = "/index";
	private String loginFailed = "/login";
	private String loginPage = "/login";
	private String passwordPage="/password";

	@Override
	public void destroy() {

	}

	/**
	 * Serialised as the whole reply to the version action.
	 */
	Version version = new Version();

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterchain) throws IOException, ServletException {

		// The casts assume an HTTP container; a non-HTTP request would fail here with
		// ClassCastException.
		HttpServletRequest shr = (HttpServletRequest) req;
		HttpServletResponse hresp = (HttpServletResponse) resp;
		hresp.setCharacterEncoding("UTF-8");
		String e = shr.getParameter("e");
		shr.getParameter("t");
		GlobalConf.getAccessControlUnit();
		/**
		 * 从cookie中读取信息
		 */
		Cookie[] cookies = shr.getCookies();
		String tc = null;
		String deviceId = null;
		// getCookies returns null when the request carries no cookies, so both values stay null.
		// The uuid value is also copied into a request attribute, because login reads it from
		// there instead of taking the deviceId argument.
		if (cookies != null) {
			for (Cookie c : cookies) {
				if ("uas-tc".equals(c.getName())) {
					tc = c.getValue();
				} else if ("uuid".equals(c.getName())) {
					deviceId = c.getValue();
					req.setAttribute("uuid", deviceId);
				}
			}
		}
		// The actions are tested in turn, so only the first match runs and any unrecognised or
		// missing e falls through to the pass-through branch.
		if ("login".equals(e)) {
			login(shr, hresp, tc, deviceId);
		} else if ("sso".equals(e)) {
			sso(shr, hresp, tc, deviceId,false);
		}else if ("trysso".equals(e)) {
			sso(shr, hresp, tc, deviceId,true);
		}  else if ("user".equals(e)) {
			loadUser(shr, hresp, tc, deviceId);
		} else if ("logout".equals(e)) {
			logout(shr, hresp);
		} else if ("session".equals(e)) {
			checkSession(shr, hresp, tc, deviceId);
		} else if ("roles".equals(e)) {
			loadRoles(shr, hresp);
		} else if ("access".equals(e)) {
			loadAccess(shr, hresp);
		} else if ("uploadRoles".equals(e)) {
			uploadRoles(shr, hresp);
		} else if ("version".equals(e)) {

			hresp.getWriter().write(fixJsonp(JsonString.asJsonString(version), shr, hresp));
		} else if ("sendsms".equals(e)) {
			ISmsLogin sms=Glue.getSmsLogin();
			Map rst = new HashMap();
			// Code -5 tells the client that no SMS provider is plugged in; otherwise 0 or -1
			// reports whether sendCode succeeded.
			if(sms==null){
				rst.put("code", -5);
				rst.put("msg", "sms login not supported!");
				hresp.getWriter().write(fixJsonp(JsonString.asJsonString(rst), shr, hresp));
				return;
			}
			String phone = req.getParameter("phone");
			boolean su = sms.sendCode(phone);
			if (su) {
				rst.put("code", 0);
				rst.put("msg", "短信发送成功，请查收");
				hresp.getWriter().write(fixJsonp(JsonString.asJsonString(rst), shr, hresp));
			} else {
				rst.put("code", -1);
				rst.put("msg", "短信发送失败请稍后再试");
				hresp.getWriter().write(fixJsonp(JsonString.asJsonString(rst), shr, hresp));
			}
		}else if ("changePwd".equals(e)) {
			// A false result from changePwd is turned into an exception so that the failure and
			// the exceptions thrown inside changePwd all reach the same catch. Any of them becomes
			// code -1 with the exception message.
			try {
				if (!changePwd(shr, hresp, deviceId))
					throw new RuntimeException("密码修改失败");
				hresp.getWriter().write(fixJsonp("{code:0,msg:\"succesed\"}", shr, hresp));
			} catch (Exception pe) {
				hresp.getWriter().write(fixJsonp("{code:-1,msg:\""+pe.getMessage()+"\"}", shr, hresp));
			}

		} else if ("auth".equals(e)) {
			auth(shr, hresp);
		} else {
			// Only when the session holds no user and a uas-tc cookie exists is the token checked.
			// The result, even null, is stored in the session before the chain continues.
			User user = getSessionUser(shr);
			if (user == null && tc != null) {
				String target = deviceInfo(shr);
				user = bam.authClientToken( shr.getRemoteAddr(), tc, target,deviceId);
				setSessionUser(shr, user);
			}
			filterchain.doFilter(req, resp);
		}

	}

	/**
	 * Authenticates a client app in one of two ways. With app_id, the OAuth checker checks
	 * app_secret, sign and timestamp against the stored app secret. With a token, the app id is
	 * read from the token, and the token is checked against a hash of the app id plus the shared
	 * secret, then again with the second secret if that fails. If neither parameter is given, or
	 * the app is unknown, pass stays false.
	 */
	private void auth(HttpServletRequest req, HttpServletResponse resp) {
		String app_id = req.getParameter("app_id");
		String app_secret = req.getParameter("app_secret");
		String sign = req.getParameter("sign");
		String timestamp = req.getParameter("timestamp");
		String token = req.getParameter("token");
		TenentApp app = null;
		boolean pass = false;
		String hash = null;
		IShare share=Glue.getShare();
		if (!empty(app_id)) {
			app = Glue.getTenentAppService().findByAppId(app_id);
			if (app != null) {
				pass = Glue.getOAuth().auth(app_id, app_secret, sign, timestamp, app.getSecret());
				// On success the hash of app id plus shared secret is returned to the caller in
				// the reply.
				hash = Glue.getOAuth().hash(app_id + share.getSecret());
			}
		} else if (!empty(token)) {
			app_id = Glue.getOAuth().getAppId(token);
			app = Glue.getTenentAppService().findByAppId(app_id);
			if (app != null) {
				hash = Glue.getOAuth().hash(app_id + share.getSecret());
				pass = Glue.getOAuth().checkToken(token, hash);
				if(!pass){
					hash =  Glue.getOAuth().hash(app_id + share.getSecondSecret());
					pass = Glue.getOAuth().checkToken(token, hash);
				}
			}
		}
		// The deny reply is the default and is replaced field by field only when a check passed;
		// app is never null there, because pass can only become true inside the app != null
		// branches.
		Map result = new HashMap();
		result.put("code", -1);
		result.put("msg", "deny!");
		if (pass) {
			result.put("code", 0);
			result.put("msg", "");
			result.put("name", app.getName());
			result.put("contact", app.getContact());
			result.put("expires", app.getExpires());
			result.put("phone", app.getPhone());
			result.put("mail", app.getMail());
			result.put("hash", hash);
		}
		try {
			resp.getWriter().write(fixJsonp(Json2String.asJsonString(result), req, resp));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads account, old password and new password from separate parameters or, when data is
	 * present, from its unflattened form, which must have at least three parts or the input-format
	 * exception is thrown. The lock check runs before the old password is verified. The result of
	 * the user manager's changePwd is returned, and doFilter turns false into an error reply.
	 */
	private boolean changePwd(HttpServletRequest req, HttpServletResponse resp, String devId) throws IOException {
		String account = req.getParameter("account");
		String password = req.getParameter("password");
		String newpassword = req.getParameter("newpassword");
		String ip = ClientIp.getIpAddr(req);
		String data = req.getParameter("data");
		if (data != null) {
			String rest[] = GlobalConf.getFlattening().unFlat(data);
			if (rest == null || rest.length < 3) {
				throw new RuntimeException("输入格式错误");
			}
			account = rest[0];
			password = rest[1];
			newpassword = rest[2];
		
		}
		if (Glue.getCodeAttack().prevent(account, ip))
			throw new RuntimeException("account or ip has been locked!please try again later!");
		User user = bam.authUser( account, password, ip,devId);
		// A user without an id counts as a failed old-password check, not as a success.
		if (user == null || user.getId() == null) {
			throw new RuntimeException("旧密码不对");
		}
		return GlobalConf.getUserManager().changePwd(user.getId(), newpassword);

	}

	private void write(HttpServletResponse resp, String msg) {
		try {
			resp.getWriter().write(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the device fingerprint passed to token creation and checks: User-Agent followed
	 * directly by Accept-Language, so "Mozilla/5.0" and "en-US" give "Mozilla/5.0en-US"; a missing
	 * header adds the text "null".
	 */
	private String deviceInfo(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder();
		String userAgent = req.getHeader("User-Agent");
		String acceptLanguage = req.getHeader("Accept-Language");
		sb.append(userAgent).append(acceptLanguage);
		return sb.toString();
	}

	/**
	 * Form login: credentials come from the account, password and code parameters or, when account
	 * is blank, from the unflattened data parameter. The steps run in a fixed order: captcha, lock
	 * check, password check, then cookie issuing. Each failure redirects through loginFailed, with
	 * the reason in the msg request attribute.
	 */
	private void login(HttpServletRequest req, HttpServletResponse hresp, String tc, String devId) throws IOException {
		String account = req.getParameter("account");
		String password = req.getParameter("password");
		String ip = ClientIp.getIpAddr(req);
		String code = req.getParameter("code");
		if (account == null || account.trim().equals("")) {
			String data = req.getParameter("data");
			if (data != null && !data.trim().equals("")) {
				String rest[] = GlobalConf.getFlattening().unFlat(data);
				if (rest != null && rest.length >= 3) {
					account = rest[0];
					password = rest[1];
					code = rest[2];
				}
			}

		}
		// The uuid attribute was set from the uuid cookie in doFilter, so it is null on a first
		// visit.
		String uuid = (String) req.getAttribute("uuid");
		if (GlobalConf.isCaptchaON()) {
			ICaptcha captcha = Glue.getCaptcha();
			if (!captcha.check(uuid, code, devId, req)) {
				req.setAttribute("msg", "验证码不正确");
				loginFailed(req, hresp);
				return;
			}
		}

		CodeAttack cat = Glue.getCodeAttack();
		if (cat.prevent(account, ip)) {
			req.setAttribute("msg", "account or ip has been locked!please try again later!");
			loginFailed(req, hresp);
			return;
		}
		User user = bam.authUser( account, password, ip,devId);
		// Failed password checks are reported to CodeAttack, which later prevent calls consult for
		// the account and IP.
		if (user == null) {
			cat.doTry(account, password, ip, false);
		}
		String target = deviceInfo(req);
		// A device id derived from the fingerprint is issued as the uuid cookie when the browser
		// sent none, before the login result is known.
		if (uuid == null) {
			uuid = GlobalConf.getAccessControlUnit().deviceId(target);
			addCookie("uuid", uuid, hresp);
		}
		if (user == null) {

			loginFailed(req, hresp);
			return;
		} else {
			// reset discards the buffer, status and headers set so far, including any script
			// checkChangePassword already wrote through passwordJump in the mustChange case. Only
			// one redirect script is then written.
			if(checkChangePassword(password,user,req,hresp)){
				hresp.reset();
				passwordJump(req, hresp, user);
				return;
			}
			// The session user and the uas-tc cookie are set only after the password-change check
			// passes, so a user who must change the password is not logged in by this request.
			setSessionUser(req, user);
			String uas_tc = bam.genClientToken(req.getRemoteAddr(), user.getId(), target);
			addCookie("uas-tc", uas_tc, hresp);

			GlobalConf.getAccessControlUnit().logoned(account, devId, ClientIp.getIpAddr(req), uas_tc, 0);
		}
		successJump(req, hresp, user);
	}

	/**
	 * Returns true when weak-password checking is on and the password is weak, or when the
	 * optional plug-in says the user must change it. Only the plug-in case writes the redirect
	 * script itself, and with a null response passwordJump writes nothing. Exceptions from the
	 * plug-in are swallowed and treated as no change needed.
	 */
	private boolean checkChangePassword(String password,User user, HttpServletRequest req,HttpServletResponse hresp){
		if(GlobalConf.isCheckWeakPassword() && GlobalConf.getWeakPasswordChecker().isWeak(password)){
			return true;
		}
		IMustchanePassword changepwd=Glue.getMustchanePassword();
		if(changepwd!=null){
			try{
				if(changepwd.mustChange(user, req)){
					passwordJump(req, hresp, user);
					return true;
				}
			}catch(Exception e){
				
			}
		}
		return false;
	}
	/**
	 * Single sign-on jump: a target url rejected by the URL checker, or whose check throws, is
	 * sent to the login page. The cookie value "logouted", written by logout, also forces the
	 * login page. Otherwise the session user, or the user behind the uas-tc cookie, gets a service
	 * token appended to the url.
	 */
	private void sso(HttpServletRequest shr, HttpServletResponse hresp, String tc, String deviceId,boolean back) throws IOException {
		String ip = ClientIp.getIpAddr(shr);
		User user = getSessionUser(shr);
		String url = shr.getParameter("url");
		try{
			if (url != null && Glue.getURLChecker() != null && !Glue.getURLChecker().check(url, shr)) {
				gotoLogin(hresp, url);
				return;
			}
		}catch(Exception e){
			gotoLogin(hresp, url);
			return;
		}

		// The logouted check comes before the cookie is used, so a logged-out browser never has
		// that literal value sent to authClientToken.
		if ("logouted".equals(tc)) {
			gotoLogin(hresp, url);
			return;
		} else if (user == null && tc != null) {
			String target = deviceInfo(shr);
			user = bam.authClientToken( ip, tc, target,deviceId);
		}

		if (user != null) {
			// PreLogonProccesor may refuse the logon, and then it is responsible for the response,
			// so nothing more is written here.
			boolean canLogon = PreLogonProccesor.doLogon(shr, hresp, user, url);
			if (!canLogon)
				return;
			setSessionUser(shr, user);
			String target = deviceInfo(shr);
			String tk = bam.genServiceToken(shr.getRemoteAddr(), user.getId(), target);
			jump(hresp, url, tk);
		} else {
			// With back set (the trysso action), an unauthenticated caller is sent back to its url
			// with uas_st=BACK instead of to the login page.
			if(back)
			  jump(hresp, url,"BACK");
			else
			  gotoLogin(hresp, url);
		}
	}

	private void loadUser(HttpServletRequest shr, HttpServletResponse hresp, String tc, String deviceId) throws IOException {
		User user = getUser(shr,deviceId);
		String ip = ClientIp.getIpAddr(shr);
		if (user == null && tc != null) {
			String target = deviceInfo(shr);
			user = bam.authClientToken( ip, tc, target,deviceId);
		}
		hresp.setContentType("application/json");
		if (user == null) {
			hresp.getWriter().write(fixJsonp("{code:-1,msg:\"invailed token\"}", shr, hresp));
		} else {
			// For a user without an id, the avatar value is moved into the id and the avatar is
			// cleared before the reply.
			if(user.getId()==null){
				user.setId(user.getAvatar());
				user.setAvatar("");
				hresp.getWriter().write(fixJsonp(userAsJson(user), shr, hresp));
				return;
			}else
			if ("-1".equals(user.getId())) {
				hresp.getWriter().write(fixJsonp("{code:-1,msg:\"验证码错误\"}", shr, hresp));
				return;
			}else
			if ("-2".equals(user.getId())) {
				hresp.getWriter().write(fixJsonp("{code:-2,msg:\"must change password！\"}", shr, hresp));
				return;
				
			}else
			if ("-4".equals(user.getId())) {
				hresp.getWriter().write(fixJsonp("{code:-4,msg:\"账号或IP已被锁定！\"}", shr, hresp));
				return;
			}
			// Real users get their hash and a random value filled in, and the addition processor
			// may extend them before serialising.
			user.setHash(bam.getUserHash(user.getId()));
			user.setRandom(Glue.getRandom().random(user));
			user.getPasswd();
			user.getSalt();
			AdditionProccesor.procceAddition(user);
			String uas_login = shr.getParameter("uas_login");
			// When the user came from uas_login credentials, a uas-tc cookie is also issued so
			// later cookie-based checks succeed.
			if (uas_login != null) {
				String target = deviceInfo(shr);
				String uas_tc = bam.genClientToken(shr.getRemoteAddr(), user.getId(), target);
				addCookie("uas-tc", uas_tc, hresp);
			}

			hresp.getWriter().write(fixJsonp(userAsJson(user), shr, hresp));
		}
	}

	/**
	 * Answers with plain text online or offline instead of JSON; a logged-out cookie answers
	 * offline without a token check.
	 */
	private void checkSession(HttpServletRequest shr, HttpServletResponse hresp, String tc, String devid) throws IOException {
		User user = getSessionUser(shr);
		if ("logouted".equals(tc)) {
			hresp.getWriter().print("offline");
			return;
		} else if (user == null && tc != null) {
			String ip = ClientIp.getIpAddr(shr);
			String target = deviceInfo(shr);
			user = bam.authClientToken(ip, tc, target,devid);
		}
		if (user == null)
			hresp.getWriter().print("offline");
		else
			hresp.getWriter().print("online");
	}

	/**
	 * 加载应用的所有访问资源
	 */
	private void loadAccess(HttpServletRequest req, HttpServletResponse resp) {
		// A null app_id is passed straight to the access manager; unlike loadRoles there is no
		// "default" fallback.
		String app = req.getParameter("app_id");
		String cb = req.getParameter("jsonp");
		
		List<Access> alist = GlobalConf.getAccessMagnger().getAccess(app);
		try {
			Writer out = resp.getWriter();
			// The array is streamed by hand instead of built first, so the callback, when given,
			// is written before the array and its closing parenthesis after it. A rejected
			// callback name ends the reply with a fixed placeholder text and no data.
			if (!empty(cb)) {
				if (checkJsonpName(cb)) {
					resp.setContentType("text/plain");
					out.write("^_^!!!!!!");
					return;
				}
				resp.setContentType("application/javascript");
				out.write(cb);
				out.write('(');
			} else {
				resp.setContentType("application/json;charset=UTF-8");
			}
			out.write("[");
			if (alist != null) {
				boolean isFirst = true;

				for (Access r : alist) {
					if (isFirst) {
						isFirst = false;
					} else {
						out.write(",");
					}
					if (r != null) {
						out.write(r.toString());
					}
				}
			}
			out.write("]");
			if (!empty(cb)) {
				out.write(')');
			}
		} catch (Exception e) {
			// Failures while writing are rethrown unchecked, so they reach the container instead
			// of producing a JSON error.
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Lists the role codes a user has in an app, app_id defaulting to "default", as a JSON array
	 * of strings, for example ["admin","viewer"], optionally wrapped in the jsonp callback.
	 */
	private void loadRoles(HttpServletRequest req, HttpServletResponse resp) {
		try {
			String id = req.getParameter("user_id");
			String app = req.getParameter("app_id");
			if (app == null)
				app = "default";
			List<Role> rlist = GlobalConf.getAccessMagnger().getRole(id, app);
			Writer out = resp.getWriter();
			String cb = req.getParameter("jsonp");
			if (!empty(cb)) {
				if (checkJsonpName(cb)) {
					resp.setContentType("text/plain");
					out.write("^_^!!!!!!");
					return;
				}
				resp.setContentType("application/javascript");
				out.write(cb);
				out.write('(');
			}

			out.write("[");
			if (rlist != null) {
				boolean isFirst = true;

				for (Role r : rlist) {
					if (isFirst) {
						isFirst = false;
					} else {
						out.write(",");
					}
					out.write(JsonString.asJsonString(r.getCode()));
				}
			}
			out.write("]");
			if (!empty(cb)) {
				out.write(')');
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes sure each code in the roles parameter exists as a role of the app, creating any
	 * missing one with the code also used as its name. It then replies with code 0 and the full
	 * role list of the app. An empty or missing roles parameter replies with code -1 and changes
	 * nothing.
	 */
	private void uploadRoles(HttpServletRequest req, HttpServletResponse resp) {
		String app = req.getParameter("app");
		if (empty(app))
			app = "default";
		String[] roles = req.getParameterValues("roles");
		if (roles == null || roles.length == 0) {
			write(resp, "{code:-1,msg:\"empty roles\"}");
			return;
		}
		for (String role : roles) {
			Role r = GlobalConf.getRoleManager().byCode(role, app);
			// A role found without an id is treated as absent and created again.
			if (r == null || r.getId() == null) {
				r = new Role();
				r.setApp(app);
				r.setCode(role);
				r.setName(role);
				GlobalConf.getRoleManager().add(r);
			}
		}
		List<Role> rs = GlobalConf.getRoleManager().listAll(app);
		Map m = new HashMap();
		m.put("code", 0);
		m.put("data", rs);
		write(resp, JsonString.asJsonString(m));

	}

	// 回调名中含有这些字符时视为不安全
	private boolean checkJsonpName(String name) {
		// Returns true when the callback name contains any of ; < | > : = & ( - +, and every
		// caller then replies with the placeholder instead of data. A null name returns false.
		if (name == null)
			return false;
		return name.indexOf(';') >= 0 || name.indexOf('<') >= 0 || name.indexOf('|') >= 0 || name.indexOf('>') >= 0 || name.indexOf(':') >= 0 || name.indexOf('=') >= 0
				|| name.indexOf('&') >= 0 || name.indexOf('(') >= 0 || name.indexOf('-') >= 0 || name.indexOf('+') >= 0;

	}

	/**
	 * Wraps json in the jsonp callback when one is given, so callback f and {"a":1} give
	 * f({"a":1}) as application/javascript. Without a callback, json is returned unchanged and the
	 * content type is left as it was.
	 */
	private String fixJsonp(String json, HttpServletRequest req, HttpServletResponse resp) {
		String cb = req.getParameter("jsonp");
		if (!empty(cb)) {
			if (checkJsonpName(cb)) {
				resp.setContentType("text/plain");
				return "^_^!!!!!!";
			}
			resp.setContentType("application/javascript");
			StringBuilder sb = new StringBuilder();
			sb.append(cb).append('(').append(json).append(')');
			return sb.toString();
		}
		return json;
	}

	/**
	 * Blank means null or whitespace only, so "  " counts as empty.
	 */
	private boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	private void logout(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The session user is cleared before invalidate, and the cookies are overwritten with
		// logouted, the value sso and checkSession look for. Exceptions here are ignored so the
		// reply is still written.
		setSessionUser(req, null);
		try {
			req.getSession().invalidate();
			addCookie("uas-tc", "logouted", resp);
			addCookie("JSESSIONID", "logouted", resp);
		} catch (Exception e) {

		}
		String url = req.getParameter("url");
		if (url == null || url.length() == 0) {
			resp.getWriter().write(fixJsonp("logouted", req, resp));
		} else {
			gotoLogin(resp, url);
		}
	}

	/**
	 * No max age is set, so the cookie lasts only for the browser session; HttpOnly keeps it out
	 * of page scripts.
	 */
	private void addCookie(String k, String v, HttpServletResponse resp) {
		Cookie c = new Cookie(k, v);
		c.setHttpOnly(true);
		resp.addCookie(c);
	}

	/**
	 * expiry is in seconds, as Cookie.setMaxAge takes it.
	 */
	private void addCookie(String k, String v, HttpServletResponse resp, int expiry) {
		Cookie c = new Cookie(k, v);
		c.setHttpOnly(true);
		c.setMaxAge(expiry);
		resp.addCookie(c);
	}

	private void successJump(HttpServletRequest shr, HttpServletResponse hresp, User user) throws IOException {
		String url = shr.getParameter("url");
		shr.getQueryString();
		if (url == null || url.length() == 0) {
			String js = "<script>window.location.href=\"" + jsString(path + loginSucces) + "\";</script>";

			hresp.getWriter().append(js);
		} else {
			boolean allowed = true;
			try {
				allowed = Glue.getURLChecker() == null || Glue.getURLChecker().check(url, shr);
			} catch (Exception e) {
				allowed = false;
			}
			if (!allowed) {
				gotoLogin(hresp, url);
				return;
			}
			boolean canLogon = PreLogonProccesor.doLogon(shr, hresp, user, url);
			if (!canLogon)
				return;
			// Here the service token is generated with the target url as its third argument, where
			// sso passes the device fingerprint.
			String tk = bam.genServiceToken(shr.getRemoteAddr(), user.getId(), url);
			if (url.indexOf("?") > 0) {
				url += "&uas_st=";
			} else {
				url += "?uas_st=";
			}
			url += tk;
			String js = "<script>window.location.href=\"" + jsString(url) + "\";</script>";
			hresp.getWriter().append(js);
		}
	}

	private static String jsString(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char ch = v.charAt(i);
			if (ch == '"' || ch == '\'' || ch == '\\' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * A null response means the caller, getUser, wants only the yes/no answer and no output.
	 */
	private void passwordJump(HttpServletRequest shr, HttpServletResponse hresp, User user) throws IOException {
		if (hresp == null)
			return;
		hresp.getWriter().write("<script>window.location.href=\"" +jsString(GlobalConf.getPasswordUrl()+"?account="+user.getAccount())+"\";</script>");
	}

	private void gotoLogin(HttpServletResponse resp, String url) {
		try {
			String login = path + loginPage;
			if (url != null) {
				url = java.net.URLEncoder.encode(url, "UTF-8");
				if (login.indexOf("?") > -1) {
					login += "&url=" + url;
				} else {
					login += "?url=" + url;
				}
			}
			resp.sendRedirect(login);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Session attribute name shared by getSessionUser and setSessionUser and by any subclass that
	 * overrides them.
	 */
	static String SESSION_KEY = "uas_user_x";

	/**
	 * getSession creates a session when none exists, so even anonymous requests get one.
	 */
	protected User getSessionUser(HttpServletRequest req) {
		return (User) req.getSession().getAttribute(SESSION_KEY);
	}

	protected void setSessionUser(HttpServletRequest req, User user) {
		req.getSession().setAttribute(SESSION_KEY, user);
	}

	/**
	 * Redirects to the failure page. The url and the message (the msg request attribute, or a
	 * default wrong-credentials text) are added only when a url was given, so a login without a
	 * url shows no message parameter.
	 */
	private void loginFailed(HttpServletRequest req, HttpServletResponse resp) {
		try {
			String url = req.getParameter("url");
			String redirect = path + loginFailed;
			String msg = (String) req.getAttribute("msg");
			if (msg == null)
				msg = "账号或密码不正确";
			msg = java.net.URLEncoder.encode(msg, "UTF-8");
			url = url == null ? null : java.net.URLEncoder.encode(url, "UTF-8");
			if (!empty(url)) {
				if (redirect.indexOf('?') > -1) {
					redirect += "&url=" + url + "&msg=" + msg;
				} else {
					redirect += "?url=" + url + "&msg=" + msg;
				}
			}
			resp.sendRedirect(redirect);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field names passwd and salt are passed to the serialiser alongside the user.
	 */
	private String userAsJson(User user) {
		if (user == null)
			return "{error:\"user not found\"}";
		return Json2String.asJsonString(user, "passwd", "salt");
	}

	/**
	 * Redirects to the url with the token appended as uas_st, using & when the url already has a ?
	 * after its first character. A null url goes to the success page without a token.
	 */
	private void jump(HttpServletResponse resp, String url, String token) {
		try {
			if (url == null) {
				resp.sendRedirect(path + loginSucces);
				return;
			}
			if (url.indexOf("?") > 0) {
				url += "&uas_st=";
			} else {
				url += "?uas_st=";
			}
			url += token;
			resp.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(FilterConfig conf) throws ServletException {
		// The key init parameter is passed straight to BaseAuthManager; setBam can replace the
		// manager afterwards.
		this.path = conf.getServletContext().getContextPath();
		String key = conf.getInitParameter("key");
		bam = new BaseAuthManager(key);

	}

	private User loadUserbyPhone(String phone, String code) {
		ISmsLogin sl = Glue.getSmsLogin();
		if (sl == null)
			return null;
		if (sl.verifyCode(phone, code)) {
			return GlobalConf.getUserProvider().findByPhone(phone);
		}
		return null;
	}

	/**
	 * Resolves a user from request parameters in a fixed priority: plug-in token handlers for
	 * uas_st, then uas_st as a service token, then uas_login credentials, then uas_tt, then
	 * uas_online. Each of the first three returns as soon as it applies. uas_online replaces any
	 * result of uas_tt with the session user.
	 */
	private User getUser(HttpServletRequest req,String deviceId) {
		GlobalConf.getAccessControlUnit();
		String ip = ClientIp.getIpAddr(req);
		User user = null;
		String uas_st = req.getParameter("uas_st");// 单点登录
		Collection<IAuthToken> auths = Glue.getAuthTokens();
		if (auths != null) {
			for (IAuthToken authToken : auths) {
				if (authToken.accpet(uas_st)) {
					user = authToken.loadUserByToken(uas_st);
					if (user != null) {
						return user;
					}
				}
			}
		}
		// A non-blank uas_st that no plug-in accepted is decided by the service-token check alone,
		// so later parameters are never consulted.
		if (uas_st != null && !uas_st.trim().equals("")) {
			user = bam.authServiceToken( ip, uas_st,deviceId);
			return user;
		}

		String uas_login = req.getParameter("uas_login");// 验证用户名密码
		if (uas_login != null && !uas_login.trim().equals("")) {
			String rest[] = GlobalConf.getFlattening().unFlat(uas_login);
			if (rest == null)
				return null;
			String account = rest[0];
			String password = rest[1];
			// The captcha code is the third unflattened part and is checked with an empty uuid,
			// because this path has no uuid attribute.
			if (GlobalConf.isCaptchaON()) {
				String code = rest[2];
				ICaptcha captcha = Glue.getCaptcha();
				if (!captcha.check("", code, deviceId, req)) {
					User u = new User();
					u.setId("-1");
					return u;
				}
			}
			// An account ending in @phone switches to SMS login: the last six characters are cut,
			// so "12345@phone" becomes phone "12345", and the password field is used as the SMS
			// code.
			if (account != null && account.endsWith("@phone")) {
				return loadUserbyPhone(account.substring(0, account.length() - 6), password);
			}
			CodeAttack cat = Glue.getCodeAttack();
			if (cat.prevent(account, ip)) {
				User u = new User();
				u.setId("-4");
				return u;
			}
			user = bam.authUser(account, password, ip,deviceId);
			if (user == null) {
				cat.doTry(account, password, ip, false);
			}
			if (user != null) {
				if(checkChangePassword(password,user,req,null)){
					User u = new User();
					u.setId("-2");
					return u;
				}
				setSessionUser(req, user);
				return user;
			} else {
				// Failed credentials return the user from the faker instead of null.
				return Glue.getFakerUser().fake();
			}
		}
		String uas_tt = req.getParameter("uas_tt");// 终端登录
		if (uas_tt != null && !uas_tt.trim().equals("")) {

			user = bam.authTerminalToken(uas_tt);
		}
		String uas_online = req.getParameter("uas_online");// 在线判断
		if (uas_online != null && !uas_online.trim().equals("")) {

			user = getSessionUser(req);

		}
		return user;
	}

	public BaseAuthManager getBam() {
		return bam;
	}

	public void setBam(BaseAuthManager bam) {
		this.bam = bam;
	}

	public String getLoginSucces() {
		return loginSucces;
	}

	public void setLoginSucces(String loginSucces) {
		this.loginSucces = loginSucces;
	}

	public String getLoginFailed() {
		return loginFailed;
	}

	public void setLoginFailed(String loginFailed) {
		this.loginFailed = loginFailed;
	}

	public String getLoginPage() {
		return loginPage;
	}

	public void setLoginPage(String loginPage) {
		this.loginPage = loginPage;
	}

	/**
	 * Created in init and used by every authentication path, so doFilter must not run before init
	 * or setBam has supplied it.
	 */
	BaseAuthManager bam;

}
