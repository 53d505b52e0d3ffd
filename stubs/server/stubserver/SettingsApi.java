package stubserver;

/** The Settings area's endpoints. */
public class SettingsApi {
	static void register() {
	}
}
