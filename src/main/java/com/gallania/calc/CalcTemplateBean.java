package com.gallania.calc;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A screen configuration: the device it was made on and its preferences, shared as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalcTemplateBean {

	private String deviceInternalName;
	private Map<String, Object> preferences = new LinkedHashMap<String, Object>();

	public String getDeviceInternalName() {
		return deviceInternalName;
	}

	public void setDeviceInternalName(String deviceInternalName) {
		this.deviceInternalName = deviceInternalName;
	}

	public Map<String, Object> getPreferences() {
		return preferences;
	}

	public void setPreferences(Map<String, Object> preferences) {
		this.preferences = preferences;
	}
}
