package stubserver;

/** The Im area's endpoints. */
public class ImApi {
	static void register() {
	}
}
