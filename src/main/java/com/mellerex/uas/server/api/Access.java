/*
 * Describes an access resource with its url, type, code, parent pid, level, mode and list of
 * roles. toString writes it as JSON through JsonString, and fromMap reads such a map back.
 * Identity rests on id alone: equals and hashCode compare ids, and two null ids count as equal.
 */
package com.mellerex.uas.server.api;

import com.mellerex.tools.JsonString;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 访问资源；mode: 0允许，1禁止，2匿名，3登录即可
 */
public class Access implements Serializable {
	private String id;
	private String url;
	private String type;
	private String name;
	private String code;
	private String pathMask;
	private String pid;
	private int level;
	private int mode;
	private String tmp;
	private List<String> roles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPathMask() {
		return pathMask;
	}

	public void setPathMask(String pathMask) {
		this.pathMask = pathMask;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTmp() {
		return tmp;
	}

	public void setTmp(String tmp) {
		this.tmp = tmp;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	/**
	 * 从toString()输出的JSON读回
	 */
	@SuppressWarnings("unchecked")
	public void fromMap(Map<String, Object> m) {
		// Each missing key becomes null, and non-string values are converted with String.valueOf.
		id = str(m.get("id"));
		url = str(m.get("url"));
		type = str(m.get("type"));
		name = str(m.get("name"));
		code = str(m.get("code"));
		pathMask = str(m.get("pathMask"));
		pid = str(m.get("pid"));
		tmp = str(m.get("tmp"));
		// Numbers may arrive as strings or as numeric objects, and both go through parseInt, so 3
		// and "3" give 3, while 3.0 throws NumberFormatException.
		level = m.get("level") == null ? 0 : Integer.parseInt(str(m.get("level")));
		mode = m.get("mode") == null ? 0 : Integer.parseInt(str(m.get("mode")));
		// The list is used as given, unchecked, so non-string elements surface only when read.
		roles = (List<String>) m.get("roles");
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Access))
			return false;
		// Two resources with the same id are equal whatever their other fields, so sets and maps
		// keep one per id.
		return id == null ? ((Access) obj).id == null : id.equals(((Access) obj).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return JsonString.asJsonString(this);
	}
}
