package stubserver;

/** Registers every area's endpoints. */
public class Apis {
	static void registerAll() {
		Server.route(null, "/__reset", req -> {
			Store.get().load();
			return Server.Reply.json(Server.ok());
		});
	}
}
