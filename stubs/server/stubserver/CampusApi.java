package stubserver;

/** The campus news and score servers' endpoints. */
public class CampusApi {
	static void register() {
	}
}
