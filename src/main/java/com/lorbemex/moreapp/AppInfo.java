/*
 * Value holder for one promoted app. Package name and label are fixed at construction. The icon
 * URL and description are set later and stay null until then.
 */
package com.lorbemex.moreapp;

public final class AppInfo {

	public AppInfo(String packageName, String label) {
		this.packageName = packageName;
		this.label = label;
	}

	private String label;

	private String packageName;
	
	private String iconUrl;

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getPackageName() {
		return packageName;
	}

	private String description;
	
	public final String getLabel() {
		return label;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	
}
