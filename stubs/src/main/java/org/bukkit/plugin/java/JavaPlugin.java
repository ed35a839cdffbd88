// A stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;

public abstract class JavaPlugin {

	File dataFolder;

	public void onEnable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}
}
