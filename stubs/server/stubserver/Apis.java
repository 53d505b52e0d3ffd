package stubserver;

/** Registers every area's endpoints. */
public class Apis {
	static void registerAll() {
		Server.route(null, "/__reset", req -> {
			Store.get().load();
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
