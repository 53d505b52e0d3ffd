/*
 * Handles the two UI messages the background runnables send. Message 1 rebuilds the card stack
 * from classList and wires each card's click to open the detail page with that class's ID and
 * EditID. It then runs any pending task and hides the loading view. Message 2 runs after year data
 * has been loaded: it fills the year and term pickers, makes them focusable, and in online mode
 * shows the loading view while the timetable is fetched.
 */
package com.bravinix.app.timeTable;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PersonalClassFragment$4 extends Handler {
    private final PersonalClassFragment fragment;
    PersonalClassFragment$4(PersonalClassFragment fragment){
        this.fragment=fragment;
    }
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// The cards are cleared and the stack re-added because message 1 arrives again
				// after every sort, and old cards would otherwise remain.
				PersonalClassFragment.cardView(fragment).clearCards();
				PersonalClassFragment.cardView(fragment).addStack(fragment.stackClass);
				if (PersonalClassFragment.classList(fragment).size() != 0){
					for (final PersonalClassFragment.ClassContent singleShowObject : PersonalClassFragment.classList(fragment)) {
						final ShowListCard historyShowListCard = new ShowListCard(
								singleShowObject.className,
								singleShowObject.classLastLength,
								singleShowObject.classTime,
								singleShowObject.teachersname,
								singleShowObject.location,
								"#33B6EA",
								"#33B6EA", false, true);

						// The ids are copied into finals so each click listener keeps the values
						// of its own card.
						final String ID=singleShowObject.ID;
						final String editID=singleShowObject.EditID;

						historyShowListCard.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewPageFragment viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap.get("contentFragment");
								viewPageFragment.switchContent(3,ID,editID);
								SlidingActivity.FatherFragment = 1;
							}
						});
						PersonalClassFragment.cardView(fragment).addCard(historyShowListCard);
					}
				}
				PersonalClassFragment.cardView(fragment).refresh();
				// A pending task runs only after the cards have been refreshed, and only when one
				// is set.
				if(PersonalClassFragment.pendingTask(fragment)!=null){
					PersonalClassFragment.runPendingTask(fragment);
				}
				// The loading view shown by message 2 is hidden here once cards are drawn, and the
				// check box is reset at the same moment.
				if(PersonalClassFragment.loadingView(fragment).getVisibility()== View.VISIBLE){
					PersonalClassFragment.loadingView(fragment).setVisibility(View.GONE);
					PersonalClassFragment.checkBox(fragment).setChecked(false);
				}
				break;
			case 2:
				if(PersonalClassFragment.emptyView(fragment).getVisibility() == View.VISIBLE){
					PersonalClassFragment.emptyView(fragment).setVisibility(View.GONE);
				}
				PersonalClassFragment.yearPicker(fragment).setDisplayedValues(PersonalClassFragment.yearValues(fragment));
				// The term picker gets exactly two labels, first and second semester; its value is
				// what the online load sends as the term number.
				PersonalClassFragment.termPicker(fragment).setDisplayedValues(new String[]{"上学期","下学期"});
				PersonalClassFragment.yearPicker(fragment).setFocusable(true);
				PersonalClassFragment.yearPicker(fragment).setFocusableInTouchMode(true);
				PersonalClassFragment.termPicker(fragment).setFocusable(true);
				PersonalClassFragment.termPicker(fragment).setFocusableInTouchMode(true);
				if(PersonalClassFragment.isOnlineMode(fragment)){
					PersonalClassFragment.loadingView(fragment).setVisibility(View.VISIBLE);
				}
				break;
		}

	}
}
