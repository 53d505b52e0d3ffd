package stubserver;

/** The Timetable area's endpoints. */
public class TimetableApi {
	static void register() {
	}
}
