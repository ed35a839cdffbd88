// A stand-in for the Bukkit server, which no registry here serves: only its part in starting a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class StandInServer {

	/**
	 * Reads plugin.yml from the classpath, creates the main class it names, gives it the data folder
	 * <pluginsFolder>/<name> and calls onEnable.
	 */
	public static JavaPlugin enable(File pluginsFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(pluginsFolder, (String) description.get("name"));
		plugin.onEnable();
		return plugin;
	}
}
