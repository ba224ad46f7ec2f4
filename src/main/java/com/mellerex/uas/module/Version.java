/*
 * Holds the fixed name "uas" and version "1.0.0", with getters only.
 */
package com.mellerex.uas.module;

/**
 * 产品名称和版本，与pom一致
 */
public class Version {
	private String name = "uas";
	private String version = "1.0.0";

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
