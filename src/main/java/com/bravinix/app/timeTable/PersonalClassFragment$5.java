/*
 * Sorts the fragment's classList by the key picked with choice, then sends message 1 so the
 * handler redraws the cards in the new order. Choices 0 to 4 select class name, teacher name,
 * start week, end week and day number. Any other value sorts nothing and sends no message.
 * Collections.sort is stable, so classes with equal keys keep their previous relative order.
 */
package com.bravinix.app.timeTable;

import java.util.Collections;

class PersonalClassFragment$5 implements Runnable {
	private final PersonalClassFragment fragment;
	private final int choice;

	PersonalClassFragment$5(PersonalClassFragment fragment,final int choice){
		this.fragment=fragment;
		this.choice=choice;
	}

	@Override
	public void run() {
		switch (choice) {
			case 0:
				Collections.sort(PersonalClassFragment.classList(fragment), fragment.new ComparatorClassName());
				PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
				break;
			case 1:
				Collections.sort(PersonalClassFragment.classList(fragment), fragment.new ComparatorTeachersName());
				PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
				break;
			case 2:
				Collections.sort(PersonalClassFragment.classList(fragment), fragment.new ComparatorStartWeek());
				PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
				break;
			case 3:
				Collections.sort(PersonalClassFragment.classList(fragment), fragment.new ComparatorEndweek());
				PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
				break;
			case 4:
				Collections.sort(PersonalClassFragment.classList(fragment), fragment.new ComparatorDayNumber());
				PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
				break;
		}
	}
}
