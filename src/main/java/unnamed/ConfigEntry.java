/*
 * A key string paired with a value string, held in public fields.
 */
package unnamed;

public final class ConfigEntry {
	public String key;
	public String value;

	public ConfigEntry(SmsSender smsSender) {
	}
}
