/*
 * Registers the /__reset and /__fail routes, then every area's endpoints.
 */
package stubserver;

/** Registers every area's endpoints. */
public class Apis {
	static void registerAll() {
		Server.route(null, "/__reset", req -> {
			Store.get().load();
			return Server.Reply.json(Server.ok());
		});
		Store.get().onReset(Server.failing::clear);
		Server.route(null, "/__fail", req -> {
			if (req.i("status", 0) == 200)
				Server.failing.remove(req.p("path", "/"));
			else
				Server.failing.put(req.p("path", "/"), req.i("status", 0));
			return Server.Reply.json(Server.ok());
		});
		CoreApi.register();
		FilesApi.register();
		CampusApi.register();
		GroupsApi.register();
		TimetableApi.register();
		ImApi.register();
		SettingsApi.register();
	}
}
