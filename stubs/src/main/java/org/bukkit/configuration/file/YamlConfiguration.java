// Stand-in for org.bukkit.configuration.file.YamlConfiguration of the Bukkit API: values under
// dotted paths, read from and written to YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
	private Map<Object, Object> root = new LinkedHashMap<Object, Object>();

	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		Object data;
		try (InputStream in = new FileInputStream(file)) {
			data = new Yaml().load(in);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if (data != null && !(data instanceof Map)) throw new InvalidConfigurationException("Top level is not a map.");
		root = data == null ? new LinkedHashMap<Object, Object>() : (Map<Object, Object>) data;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(root, out);
		}
	}

	public void set(String path, Object value) {
		Map<Object, Object> section = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<Object, Object>());
			section = (Map<Object, Object>) section.get(keys[i]);
		}
		// A null value is stored here as a key holding null, which save writes out; Bukkit's set
		// removes the key instead.
		section.put(keys[keys.length - 1], value);
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) return null;
			// A nested section comes back as a plain Map here, where Bukkit returns a
			// ConfigurationSection.
			value = ((Map<Object, Object>) value).get(key);
		}
		return value;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}
}
