package com.bravinix.app.timetable;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.timeTable.SlidingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** What the timetable tests share: opening the timetable from the start and reading its grid. */
final class Tt {
	static final int[] DAYS = { R.id.time_table_class_monday, R.id.time_table_class_tuesday,
			R.id.time_table_class_wednesday, R.id.time_table_class_thursday, R.id.time_table_class_friday,
			R.id.time_table_class_saturday, R.id.time_table_class_sunday };

	/** Launches the app, logs in as name on the main screen and opens the timetable from the campus page. */
	static AppHost open(String name) {
		AppHost host = AppHost.launch();
		host.login(name, "123456");
		tapLink(host, "课程表");
		// the week's reply comes on its own and sets the title
		host.settleUntil(20000, () -> drawn(host.top()) && title(host.top()).endsWith("(本周)"));
		assertTrue(drawn(host.top()));
		return host;
	}

	/** Taps a link of the campus page once the page shows it. */
	static void tapLink(AppHost host, String text) {
		host.settleUntil(20000, () -> host.pages().stream().anyMatch(p -> p.contains(">" + text + "<")));
		assertTrue(host.tapLink(text));
	}

	/** Whether the grid of the timetable on top shows Monday's first course. */
	static boolean drawn(Activity a) {
		return a instanceof SlidingActivity && cell(a, 1, 0).length() > 1;
	}

	/** Types name and password into the login screen on top and taps the button. */
	static void logIn(AppHost host, String name) {
		Activity login = host.settleUntil(20000, () -> host.top() instanceof LoginActivity);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		host.settleUntil(20000, () -> !(host.top() instanceof LoginActivity));
	}

	/** The text a grid row shows: the full cell's, or "top/bottom" when it is split. */
	static String cell(Activity a, int day, int row) {
		ListView list = a.findViewById(DAYS[day - 1]);
		if (list == null || list.getChildCount() <= row)
			return "";
		View v = list.getChildAt(row);
		TextView full = v.findViewById(R.id.time_table_class_content_item_full);
		if (full.getVisibility() == View.VISIBLE)
			return full.getText().toString();
		return ((TextView) v.findViewById(R.id.time_table_class_content_item_top)).getText() + "/"
				+ ((TextView) v.findViewById(R.id.time_table_class_content_item_bottom)).getText();
	}

	/** Taps the full cell, or the top (or bottom) half, of a grid row. */
	static void tapCell(AppHost host, int day, int row, int which) {
		View v = ((ListView) host.top().findViewById(DAYS[day - 1])).getChildAt(row);
		v.findViewById(which).performClick();
		host.settle(300);
	}

	/** The row of a list that shows text somewhere (null if none is on screen). */
	static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			for (TextView t : AppHost.views(list.getChildAt(i), TextView.class))
				if (text.contentEquals(t.getText()))
					return list.getChildAt(i);
		return null;
	}

	/** Taps the button of the dialog shown last. */
	static void tapInDialog(AppHost host, int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		host.settle(300);
	}

	/** Waits (up to 20 s) for a toast saying text; returns the latest toast's text. */
	static String toast(AppHost host, String text) {
		host.settleUntil(20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of a TextView ("" while it is not there). */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		TextView t = v.findViewById(id);
		return t == null ? "" : t.getText().toString();
	}

	/** Taps the row of a list that shows text, as a finger would (its item click). */
	static void tapRow(AppHost host, ListView list, String text) {
		View row = rowWith(list, text);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		host.settle(300);
	}

	/** Types text into the search box of the page "蹭课" and searches. */
	static void search(AppHost host, String text) {
		Activity a = host.top();
		((EditText) a.findViewById(R.id.time_table_add_more_class_search_txt)).setText(text);
		a.findViewById(R.id.time_table_add_more_class_search_btn_lin).performClick();
		host.settle(300);
	}

	static String title(Activity a) {
		return text(a, R.id.view_pager_title);
	}

	/** Picks a week from the list the title opens. */
	static void pickWeek(AppHost host, int week) {
		host.top().findViewById(R.id.view_pager_title).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView weeks = d.findViewById(R.id.time_table_view_page_week_selector_list);
		weeks.performItemClick(null, week - 1, week - 1);
		host.settle(1000); // the grid is redrawn by an AsyncTask
	}

	/** The week of today in the term whose start the server's seed names (1..22). */
	static int currentWeek() throws Exception {
		JsonObject term = JsonParser.parseString(new String(Files.readAllBytes(
				Paths.get("stubs/server/seed/timetable.json")), "UTF-8")).getAsJsonObject().getAsJsonObject("timetableTerm");
		LocalDate monday = LocalDate.parse(term.get("start").getAsString()).with(DayOfWeek.MONDAY);
		return (int) Math.max(1, Math.min(22, ChronoUnit.DAYS.between(monday, LocalDate.now()) / 7 + 1));
	}
}
