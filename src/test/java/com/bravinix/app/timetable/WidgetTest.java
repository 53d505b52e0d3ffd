package com.bravinix.app.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.timeTable.SlidingActivity;
import com.bravinix.app.timeTable.TimetableWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** Job 7: the home-screen widget shows the week's courses from the cached timetable and opens the timetable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void showsTheCachedWeekAndOpensTheTimetable() throws Exception {
		AppHost host = Tt.open("zhangsan"); // loads the timetable, which the app caches
		Activity timetable = host.top();
		int week = Tt.currentWeek();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a home screen that builds the widget anew
		int id = widgets.createWidget(TimetableWidgetProvider.class, R.layout.timetable_widget);
		check(widgets.getViewFor(id), week);

		// in a new process nothing of the timetable screen is in memory: the widget still reads the cache
		SlidingActivity.userNumber = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bravinix.time.table.widget.update"));
		host.settle(300);
		assertSame(timetable, host.top());
		check(widgets.getViewFor(id), week);

		// its top strip opens the timetable
		widgets.getViewFor(id).findViewById(R.id.timetable_widget_top_view).performClick();
		host.settleUntil(20000, () -> host.top() != timetable && Tt.drawn(host.top()));
		assertTrue(host.top() instanceof SlidingActivity);
		assertNotSame(timetable, host.top());
	}

	static void check(View w, int week) {
		assertEquals("第" + week + "周", Tt.text(w, R.id.timetable_widget_week));
		assertEquals("高等数学", Tt.text(w, R.id.timetable_widget_monday_one_full));
		assertEquals(week % 2 == 1 ? "大学英语" : "大学物理", Tt.text(w, R.id.timetable_widget_tuesday_two_full));
		assertEquals("数据结构", Tt.text(w, R.id.timetable_widget_thursday_three_bottom));
		assertEquals("电影赏析", Tt.text(w, R.id.timetable_widget_friday_five_full));
		assertEquals("创业讲座", Tt.text(w, R.id.timetable_widget_monday_five_bottom)); // evening: one cell, its day's
		assertEquals("摄影入门", Tt.text(w, R.id.timetable_widget_wednesday_five_bottom));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2; // Monday 0 .. Friday 4
		int[] heads = { R.id.timetable_widget_monday, R.id.timetable_widget_tuesday, R.id.timetable_widget_wednesday,
				R.id.timetable_widget_thursday, R.id.timetable_widget_friday };
		if (today >= 0 && today < 5)
			assertEquals(Color.WHITE, ((TextView) w.findViewById(heads[today])).getCurrentTextColor());
	}
}
