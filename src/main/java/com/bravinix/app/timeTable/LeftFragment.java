/*
 * Side menu for the timetable screen. Three entries ask the fragment stored under
 * "contentFragment" in SlidingActivity.fragmentMap to switch to index 0, 1 or 2, then call the
 * host's showLeft. The last entry finishes the host activity. The host must be a SlidingActivity,
 * since the handlers cast getActivity to it.
 */
package com.bravinix.app.timeTable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravinix.app.activity.R;

public class LeftFragment extends Fragment {

    private LinearLayout timeTable;
    private LinearLayout termClass;
    private LinearLayout addClass;
    private LinearLayout exitTimeTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left, null);

        timeTable = (LinearLayout) view.findViewById(R.id.time_table_menu_time_table);
        termClass = (LinearLayout) view.findViewById(R.id.time_table_menu_term_class);
        addClass = (LinearLayout) view.findViewById(R.id.time_table_menu_add_class);
        exitTimeTable = (LinearLayout) view.findViewById(R.id.time_table_menu_exit_time_table);

        timeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is also the content ClassDetailFragement switches to after a class is
                // added.
                SlidingActivity.fragmentMap.get("contentFragment").switchContent(0, null, null, null);
                ((SlidingActivity) getActivity()).showLeft();
            }
        });

        termClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingActivity.fragmentMap.get("contentFragment").switchContent(1, null, null, null);
                ((SlidingActivity) getActivity()).showLeft();
            }
        });

        addClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingActivity.fragmentMap.get("contentFragment").switchContent(2, null, null, null);
                ((SlidingActivity) getActivity()).showLeft();
            }
        });

        exitTimeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity, not only this menu.
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
