/*
 * Holds one app choice: an enabled flag, a package name, a label and an index. Only the enabled
 * flag can change after construction. AppPrefs stores it as Gson JSON, so the field names form the
 * stored format.
 */
package com.os11.controlcenterx.controlpanel.model;

public class AppItem {
	private boolean enabled;
	private String packageName;
	private String label;
	private int index;

	public AppItem(boolean enabled, String packageName, String label, int index) {
		this.enabled = enabled;
		this.packageName = packageName;
		this.label = label;
		this.index = index;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLabel() {
		return label;
	}
}
