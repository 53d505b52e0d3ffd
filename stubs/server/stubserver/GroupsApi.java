package stubserver;

/** The Groups area's endpoints. */
public class GroupsApi {
	static void register() {
	}
}
