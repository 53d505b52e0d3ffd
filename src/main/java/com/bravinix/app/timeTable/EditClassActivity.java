/*
 * Screen for editing one timetable class. It reads the class fields from the launching Intent,
 * shows them in text views, and lets the user change each one through dialogs before sending them
 * all in one network request. Name, teacher and room share one reusable text dialog, whose title
 * text decides which field its confirm button writes. The week, time and color dialogs are rebuilt
 * on every open and write straight into the same String fields and currentColorIndex. Pressing
 * finish sends the fields through TimeTableNetRequest.sendEditClass behind a busy dialog; on a
 * successful reply the fragment's timetable is refreshed and the screen closes.
 */
package com.bravinix.app.timeTable;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Implements View.OnClickListener only for the confirm button of the shared text dialog; every
 * other button gets its own anonymous listener.
 */
public class EditClassActivity extends Activity implements View.OnClickListener{

    /**
     * These three labels are both the title shown in the shared text dialog and the key that
     * onClick compares against to pick the field to update, so each must stay distinct from the
     * other two.
     */
    private static final String editClassNameTag = "课程名称:";
    private static final String editTeacherTag = "教师名称:";
    private static final String editClassRoomTag = "教室:";

    //录入数据
    private String classNameString;
    /**
     * All class fields below are kept as Strings exactly as received from the Intent, and are
     * overwritten in place by the dialogs before sendEditClass sends them.
     */
    private String classTeacherString;
    private String classRoomString;
    private String classWeekqsz;
    private String classWeekjsz;
    private String classTimedjj;
    private String classTimexqj;
    private String classTimeskcd;
    /**
     * Holds "单", "双" or an empty string. initView and showWeekEditDialog call equals on it, so it
     * must not be null.
     */
    private String classdsz;
    /**
     * Never edited on this screen; it is passed unchanged as the first argument of sendEditClass.
     */
    private String classkcbid;
    /**
     * Text of a 1-based color number, or null or empty when the class has no color. Only the
     * initial display and the chooser's first preview read it; a color picked later is kept in
     * currentColorIndex instead.
     */
    private String classColorString;


    //time_table_edit_class_dialog.xml
    private EditText modifyDialogEdit;
    /**
     * Its text is the only state that tells onClick which of the three fields the shared dialog is
     * editing.
     */
    private TextView modifyDialogTitle;
    private LinearLayout modifyDialogCancel;
    private LinearLayout modifyDialogConfirm;

    /**
     * Taken from SlidingActivity.fragmentMap in initView. It supplies the color drawables and the
     * class list, and is asked to refresh its data after a successful save.
     */
    private ViewPageFragment viewPageFragment;

    private TextView className;
    private TextView classTeacher;
    private TextView classRoom;
    private TextView classTitle;
    private TextView classWeek;
    private TextView classTime;
    private TextView classColor;


    private XiaomuBusyDialog busyDialog;
    private LinearLayout classEditFinish;
    /**
     * Built once in initDialogView and reused by editTeacher, editClassName and editClassRoom. The
     * other dialogs are recreated each time they open.
     */
    private Dialog modifyDialog;
    private ImageView backBtn;


    //time_table_edit_class_week_dialog.xml
    private Dialog weekEditDialog;
    private RadioButton odd;
    private RadioButton even;
    private RadioButton all;
    private LinearLayout cancel;
    private LinearLayout confirm;
    private RadioGroup rGroup;

    //time_table_edit_class_time_dialog.xml
    private Dialog timeEditDialog;

    /**
     * Indexed by picker value minus one. The day picker runs from 1 to 5, so entry 0 stands for
     * value 1.
     */
    private String[] dayItems = new String[]{
        "周一","周二","周三","周四","周五"
    };

    /**
     * Twelve labels for picker values 1 to 12; the start picker reads entry value-1.
     */
    private String[] startItems = new String[]{
        "第1节","第2节","第3节","第4节","第5节","第6节","第7节","第8节","第9节","第10节","第11节","第12节"};

    private NumberPicker day;
    private NumberPicker start;
    private NumberPicker end;
    private LinearLayout timeCancel;
    private GridView weekGrid;
    private WeekGridAdapter weekGridAdapter;
    /**
     * Filled only by WeekGridAdapter.getView, and only when it inflates a new item view.
     */
    private List<TextView> textViewList;
    private LinearLayout timeConfirm;
    private TextView resultText;
    /**
     * Same twelve labels as startItems, used by the end picker.
     */
    private String[] endItems = new String[]{
        "第1节","第2节","第3节","第4节","第5节","第6节","第7节","第8节","第9节","第10节","第11节","第12节"};

    /**
     * Color drawables from the fragment. A color number n maps to allColors[n - 1].
     */
    private Drawable[] allColors;

    /**
     * 1-based color number for the current choice, with 0 meaning none. sendEditClass sends it as
     * text, so a class without a color is sent as "0".
     */
    private int currentColorIndex;

    /**
     * Color numbers, as text, of every class in the fragment's data that has a color, including
     * the class being edited. A number used by two classes appears twice.
     */
    private List<String> used;
    /**
     * Color numbers from 1 to allColors.length that appear nowhere in used, in ascending order.
     */
    private List<String> rest;

    private Dialog colorChooser;

    private TextView currentColor;

    private GridView usedGrid;
    private GridView restGrid;
    private LinearLayout colorChooserCancel;
    private LinearLayout colorChooserConfirm;






    /**
     * The call order matters. initView needs the extras read by getIntentExtras, initData needs
     * the viewPageFragment that initView sets, and setListener needs the views found by initView.
     * initDialogView must run before the user can tap a name, teacher or room field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_table_edit_class);
        busyDialog = new XiaomuBusyDialog(this);
        initDialogView();
        getIntentExtras();
        initVar();
        initView();
        initData();
        setListener();
    }

    /**
     * getStringExtra returns null for any missing key. The later Integer.valueOf calls on
     * classTimexqj, classTimedjj and classTimeskcd need numeric text, or they throw
     * NumberFormatException.
     */
    private void getIntentExtras() {
        classNameString = getIntent().getStringExtra("className");
        classTeacherString = getIntent().getStringExtra("classTeacher");
        classRoomString = getIntent().getStringExtra("classRoom");
        classWeekqsz = getIntent().getStringExtra("classWeekqsz");
        classWeekjsz = getIntent().getStringExtra("classWeekjsz");
        classTimedjj = getIntent().getStringExtra("classTimedjj");
        classTimexqj = getIntent().getStringExtra("classTimexqj");
        classTimeskcd = getIntent().getStringExtra("classTimeskcd");
        classdsz = getIntent().getStringExtra("classdsz");
        classkcbid = getIntent().getStringExtra("classkcbid");
        classColorString = getIntent().getStringExtra("classColor");
        Log.e("com.bravinix.edit.class",classNameString + "-" + classTeacherString + "-" + classRoomString + "-" + classWeekqsz + "-" + classWeekjsz + "-" + classTimedjj + "-" + classTimexqj + "-" + classTimeskcd);
    }

    private void initVar() {
        textViewList = new ArrayList<>();
    }

    /**
     * Fills the read-only views from the Intent values and wires the three text fields to the
     * shared edit dialog. The week, time and color views get their listeners later, in
     * setListener.
     */
    private void initView() {
        viewPageFragment = SlidingActivity.fragmentMap.get("contentFragment");
        className = (TextView) findViewById(R.id.time_table_edit_class_class_name);
        className.setText(classNameString);
        className.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editClassName();
            }
        });
        classTeacher = (TextView) findViewById(R.id.time_table_edit_class_class_teacher);
        classTeacher.setText(classTeacherString);
        classTeacher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editTeacher();
            }
        });
        classRoom = (TextView) findViewById(R.id.time_table_edit_class_class_room);
        classRoom.setText(classRoomString);
        classRoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editClassRoom();
            }
        });
        classWeek = (TextView) findViewById(R.id.time_table_edit_class_class_week);
        Log.e("com.bravinix.time.table.edit.class.activiti.class.dsz", classdsz);
        // "单" and "双" add the matching 单周 or 双周 suffix to the week range; any other value shows
        // the plain range.
        if (classdsz.equals("单")) {
            classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周 " + "单周");
        } else if (classdsz.equals("双")){
            classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周 " + "双周");
        } else {
            classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周");
        }

        classTime = (TextView) findViewById(R.id.time_table_edit_class_class_time);
        // The last period is djj + skcd - 1. For example, xqj "2", djj "3" and skcd "2" display as
        // "周2 3-4节".
        classTime.setText("周" + classTimexqj + " " + classTimedjj + "-" + (Integer.valueOf(classTimedjj) + Integer.valueOf(classTimeskcd) - 1) + "节");
        classEditFinish = (LinearLayout) findViewById(R.id.time_table_edit_class_finish_btn);

        classTitle = (TextView) findViewById(R.id.time_table_edit_class_title);
        classTitle.setText(classNameString);

        backBtn = (ImageView) findViewById(R.id.time_table_edit_class_back_btn);
        classColor = (TextView) findViewById(R.id.time_table_edit_class_class_color);
        if (classColorString != null && !classColorString.equals("")){
            // color numbers are 1-based
            classColor.setBackgroundDrawable(viewPageFragment.getClassColor()[Integer.valueOf(classColorString) - 1]);
            // Starting currentColorIndex from the existing color means a save without opening the
            // chooser sends the class's color back unchanged.
            currentColorIndex = Integer.valueOf(classColorString);
        } else {
            currentColorIndex = 0;
        }


    }

    /**
     * Splits all color numbers into those already used by classes and those still free, for the
     * two grids in showColorChooser. For example, with four colors and used ["2","2","4"], the
     * loop yields rest ["1","3"].
     */
    private void initData() {
        allColors = viewPageFragment.getClassColor();
        used = new ArrayList<>();
        Userkebiaoparser userKebiaoParser = viewPageFragment.getClassData();
        for (int i = 0;i < userKebiaoParser.kebiao.size();i++) {
            Classmetadataparser classMetaDataParser = userKebiaoParser.kebiao.get(i);
            // Classes with a null or empty color are skipped, so every entry in used is text that
            // Integer.valueOf can parse.
            if (classMetaDataParser.color == null || classMetaDataParser.color.equals("")){
                continue;
            } else {
                used.add(classMetaDataParser.color);
            }
        }

        rest = new ArrayList<>();
        for (int i = 0;i < allColors.length;i++){
            boolean canAdd = true;
            for (int j = 0;j < used.size();j++) {
                // Converts the 1-based stored number to the 0-based loop index before comparing.
                // Duplicates in used only set canAdd to false again.
                if (i == Integer.valueOf(used.get(j)) - 1) {
                    canAdd = false;
                }
            }
            if (canAdd) {
                // Stored back as 1-based text so rest matches the format of used.
                rest.add("" + (i + 1));
            }
        }



    }

    /**
     * Builds the single text-edit dialog. It does not show it; the three edit methods set the
     * title and text and then call show.
     */
    private void initDialogView() {
        modifyDialog = new Dialog(this, R.style.MyDialog);
        Window window = modifyDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Sets the dim amount on the window's layout params object, as the other dialogs here also
        // do.
        wl.dimAmount = 0.3f;
        View dialogLayoutView = getLayoutInflater().inflate(R.layout.time_table_edit_class_dialog, null);
        modifyDialogTitle = (TextView) dialogLayoutView.findViewById(R.id.time_table_edit_class_dialog_title);
        modifyDialogEdit = (EditText) dialogLayoutView.findViewById(R.id.time_table_edit_class_edit);
        modifyDialogCancel = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_dialog_cancel);
        modifyDialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                modifyDialog.dismiss();
            }
        });
        modifyDialogConfirm = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_dialog_confirm);
        // Routed to the activity's onClick, which switches on this view's id.
        modifyDialogConfirm.setOnClickListener(this);
        modifyDialog.setContentView(dialogLayoutView);
    }

    /**
     * Hooks the week, color and time views to their dialogs, finish to the network send, and back
     * to closing the screen without saving.
     */
    private void setListener() {
        classWeek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWeekEditDialog();
            }
        });

        classColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showColorChooser();
            }
        });

        classTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimeEditDialog();
            }
        });


        classEditFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendEditClass();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Only the parity choice can be edited here; classWeekqsz and classWeekjsz are shown again as
     * received. The radio button matching classdsz starts checked. Any value other than "单", "双"
     * or "" leaves none checked.
     */
    private void showWeekEditDialog() {
        weekEditDialog = new Dialog(this, R.style.MyDialog);
        Window window = weekEditDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.3f;
        View dialogLayoutView = getLayoutInflater().inflate(R.layout.time_table_edit_class_week_dialog, null);
        odd = (RadioButton) dialogLayoutView.findViewById(R.id.time_table_edit_class_week_dialog_odd_check);
        even = (RadioButton) dialogLayoutView.findViewById(R.id.time_table_edit_class_week_dialog_even_check);
        all = (RadioButton) dialogLayoutView.findViewById(R.id.time_table_edit_class_week_dialog_all_check);
        rGroup = (RadioGroup) dialogLayoutView.findViewById(R.id.time_table_edit_class_class_radio_group);
        if (classdsz.equals("单")) {
            odd.setChecked(true);
        } else if (classdsz.equals("双")) {
            even.setChecked(true);
        } else if (classdsz.equals("")){
            all.setChecked(true);
        }

        cancel = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_week_dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weekEditDialog.dismiss();
            }
        });
        confirm = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_week_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks odd, then even. Anything else, including nothing checked, falls through
                // to the plain range and sets classdsz to an empty string.
                if (odd.isChecked()){
                    classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周 " + "单周");
                    classdsz = "单";
                } else if (even.isChecked()) {
                    classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周 " + "双周");
                    classdsz = "双";
                } else {
                    classWeek.setText(classWeekqsz + "-" + classWeekjsz + "周");
                    classdsz = "";
                }
                Log.e("com.bravinix.edit.class", String.valueOf(odd.isChecked()) + ", " + String.valueOf(even.isChecked()) + ", " + String.valueOf(all.isChecked()));
                weekEditDialog.dismiss();
            }
        });

        weekEditDialog.setContentView(dialogLayoutView);
        weekEditDialog.show();
    }

    /**
     * Shows the color preview, a grid of used colors and a grid of free colors. Tapping a swatch
     * only changes currentColorIndex and the preview; the class's color view changes only on
     * confirm.
     */
    private void showColorChooser() {
        colorChooser = new Dialog(this, R.style.MyDialog);
        Window window = colorChooser.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.3f;
        View dialogLayoutView = getLayoutInflater().inflate(R.layout.time_table_edit_class_color_dialog, null);
        currentColor = (TextView) dialogLayoutView.findViewById(R.id.time_table_edit_class_color_dialog_current_color);
        // The preview starts from classColorString, or white when it is null or empty.
        if (classColorString != null && !classColorString.equals("")){
            currentColor.setBackgroundDrawable(allColors[Integer.valueOf(classColorString) - 1]);

        } else {
            currentColor.setBackgroundColor(Color.WHITE);
        }
        usedGrid = (GridView) dialogLayoutView.findViewById(R.id.time_table_edit_class_color_dialog_chosed_color);
        restGrid = (GridView) dialogLayoutView.findViewById(R.id.time_table_edit_class_color_dialog_tochoose_color);
        colorChooserCancel = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_color_dialog_cancel);
        colorChooserConfirm = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_color_dialog_confirm);
        UsedColorAdapter usedColorAdapter = new UsedColorAdapter();
        usedGrid.setAdapter(usedColorAdapter);
        RestColorAdapter restColorAdapter = new RestColorAdapter();
        restGrid.setAdapter(restColorAdapter);

        usedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both adapters return the position as the item id, so id indexes straight into
                // used here, and -1 marks an invalid row.
                if (id == -1){
                    return;
                }
                int index = (int)id;
                // Turns the grid position into a 1-based color number. For example, with used
                // ["5","2"], tapping the second swatch sets currentColorIndex to 2 and shows
                // allColors[1].
                currentColorIndex =  Integer.valueOf(used.get(index));
                currentColor.setBackgroundDrawable(allColors[currentColorIndex - 1]);
            }
        });

        restGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == -1){
                    return;
                }
                int index = (int) id;
                currentColorIndex = Integer.valueOf(rest.get(index));
                currentColor.setBackgroundDrawable(allColors[currentColorIndex - 1]);
            }
        });




        colorChooserCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                colorChooser.dismiss();
            }
        });

        colorChooserConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While currentColorIndex is 0 (nothing chosen and no starting color), confirm
                // does nothing and the dialog stays open.
                if (currentColorIndex != 0){
                    classColor.setBackgroundDrawable(allColors[currentColorIndex - 1]);
                    colorChooser.dismiss();
                }
            }
        });



        colorChooser.setContentView(dialogLayoutView);
        colorChooser.show();
    }

    /**
     * The shared dialog's confirm button is the only view registered with this listener. Its title
     * text is compared with the three tags to decide which String field and view get the edited
     * text; the dialog closes in every case.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.time_table_edit_class_dialog_confirm:
                if (modifyDialogTitle.getText().toString().equals(editTeacherTag)){
                    classTeacherString = modifyDialogEdit.getText().toString();
                    classTeacher.setText(classTeacherString);
                } else if (modifyDialogTitle.getText().toString().equals(editClassNameTag)){
                    classNameString = modifyDialogEdit.getText().toString();
                    className.setText(classNameString);
                } else if (modifyDialogTitle.getText().toString().equals(editClassRoomTag)){
                    classRoomString = modifyDialogEdit.getText().toString();
                    classRoom.setText(classRoomString);
                }
                modifyDialog.dismiss();
                break;

        }
    }

    /**
     * Opens three pickers whose values are 1-based and whose labels come from dayItems, startItems
     * and endItems. Each change listener reads day, start, end and resultText when it fires, after
     * this method has assigned all four, so defining them in this order is fine.
     */
    private void showTimeEditDialog() {
        timeEditDialog = new Dialog(this, R.style.MyDialog);
        Window window = timeEditDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.3f;
        View dialogLayoutView = getLayoutInflater().inflate(R.layout.time_table_edit_class_time_dialog, null);
        day = (NumberPicker) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_day);
        day.setMinValue(1);
        day.setMaxValue(5);
        day.setDisplayedValues(dayItems);
        // Requires classTimexqj to be numeric text; it is expected to fall within the picker's 1
        // to 5 range.
        day.setValue(Integer.valueOf(classTimexqj));
        day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                resultText.setText(dayItems[day.getValue() - 1] + " " + startItems[start.getValue() - 1] + "-" + endItems[end.getValue() - 1]);
            }
        });
        start = (NumberPicker) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_start);
        start.setMinValue(1);
        start.setMaxValue(12);
        start.setDisplayedValues(startItems);
        start.setValue(Integer.valueOf(classTimedjj));
        start.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                resultText.setText(dayItems[day.getValue() - 1] + " " + startItems[start.getValue() - 1] + "-" + endItems[end.getValue() - 1]);
            }
        });
        // Starts at the class's last period, djj + skcd - 1. For example, djj 3 and skcd 2 start
        // this picker at 4.
        end = (NumberPicker) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_end);
        end.setMinValue(1);
        end.setMaxValue(12);
        end.setDisplayedValues(endItems);
        // last period of the class
        end.setValue(Integer.valueOf(classTimedjj) + Integer.valueOf(classTimeskcd) - 1);
        end.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                resultText.setText(dayItems[day.getValue() - 1] + " " + startItems[start.getValue() - 1] + "-" + endItems[end.getValue() - 1]);
            }
        });

        timeCancel = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_cancel);

        timeConfirm = (LinearLayout) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_confirm);
        resultText = (TextView) dialogLayoutView.findViewById(R.id.time_table_edit_class_time_dialog_result);
        timeCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                timeEditDialog.dismiss();
            }
        });

        timeConfirm.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Rejects an end before the start and keeps the dialog open. An equal start and
                // end is allowed and gives a one-period class.
                if (end.getValue() < start.getValue()) {
                    Toast.makeText(getApplicationContext(), "结束节次不能早于开始节次.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label here is built from the picker labels, for example "周三 第3节-第4节",
                // instead of the numeric format used in initView.
                classTime.setText(dayItems[day.getValue() - 1] + " " + startItems[start.getValue() - 1] + "-" + endItems[end.getValue() - 1]);
                classTimexqj = String.valueOf(day.getValue());
                Log.e("com.bravinix.edit.class.time.xqj", classTimexqj);
                classTimedjj = String.valueOf(start.getValue());
                // Stores the length, not the end. For example, start 3 and end 4 give skcd "2",
                // which initView's formula would turn back into end period 4.
                classTimeskcd = String.valueOf(end.getValue() - start.getValue() + 1);
                Log.e("com.bravinix.edit.class.time.djj", classTimedjj);
                Log.e("com.bravinix.edit.class.time.shcd", classTimeskcd);
                timeEditDialog.dismiss();
            }
        });


        timeEditDialog.setContentView(dialogLayoutView);
        timeEditDialog.show();
    }



    /**
     * Sends every current field value, with the color as currentColorIndex text. The busy dialog
     * stays up until the success or error listener dismisses it.
     */
    private void sendEditClass() {
        busyDialog.show();

        TimeTableNetRequest.sendEditClass(classkcbid, SlidingActivity.userNumber, classNameString, classTeacherString, classRoomString,
                classTimexqj, classTimedjj, classTimeskcd, classWeekqsz, classWeekjsz, classdsz, String.valueOf(currentColorIndex),
                new sendEditClassListener(),
                new Response.ErrorListener() {
                    // On a network or Volley error, the busy dialog closes and a failure toast
                    // appears, but the screen stays open with the edits kept.
                    public void onErrorResponse(VolleyError volleyError) {
                        busyDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "课程修改失败.", Toast.LENGTH_SHORT).show();
                    }
                }
        );


    }


    /**
     * Closes the busy dialog on any reply. Only when isSucceed is true does it show the success
     * toast, refresh the fragment's data and finish; otherwise the screen stays open with no
     * message.
     */
    private class sendEditClassListener implements Response.Listener<SuperParser> {
        public void onResponse(SuperParser superParser) {
            busyDialog.dismiss();
            if(superParser.isSucceed()){
                Toast.makeText(getApplicationContext(), "课程修改成功.", Toast.LENGTH_SHORT).show();
                viewPageFragment.timeTableRefreshData();
                finish();
            }
        }
    }


    /**
     * Dismisses the busy dialog so it is not left attached to a window that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        busyDialog.dismiss();
        super.onDestroy();
    }

    /**
     * A fixed grid of 24 items labelled 1 to 24. getItem returns the 0-based position as text, one
     * less than the label shown.
     */
    private class WeekGridAdapter extends BaseAdapter{
        public int getCount() {
            return 24;
        }

        public Object getItem(int position) {
            return String.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView gridItem;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.time_table_edit_class_week_dialog_week_item, null);
                gridItem = (TextView) convertView.findViewById(R.id.time_table_edit_class_week_dialog_week_item);
                convertView.setTag(gridItem);
                // Only newly inflated item views are added, so a recycled view is not added a
                // second time.
                textViewList.add(gridItem);
            } else {
                gridItem = (TextView) convertView.getTag();
            }
            gridItem.setText(position + 1 + "");
            return convertView;
        }
    }


    /**
     * Shows one swatch per entry in used, repeats included. The position is used as the item id,
     * which the click listener relies on.
     */
    private class UsedColorAdapter extends BaseAdapter{
        public int getCount() {
            return used.size();
        }

        public Object getItem(int position) {
            return used.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView gridItem;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.time_table_edit_class_color_dialog_color_item, null);
                gridItem = (TextView) convertView.findViewById(R.id.time_table_edit_class_color_dialog_color_item);
                convertView.setTag(gridItem);
            } else {
                gridItem = (TextView) convertView.getTag();
            }

            // Converts the stored 1-based color number to its drawable, using the same n - 1 rule
            // as everywhere else.
            gridItem.setBackgroundDrawable(allColors[Integer.valueOf(used.get(position)) - 1]);
            return convertView;
        }
    }

    /**
     * Shows one swatch per free color in rest. As in UsedColorAdapter, position and id are the
     * same value.
     */
    private class RestColorAdapter extends BaseAdapter{
        public int getCount() {
            return rest.size();
        }

        public Object getItem(int position) {
            return rest.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView gridItem;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.time_table_edit_class_color_dialog_color_item, null);
                gridItem = (TextView) convertView.findViewById(R.id.time_table_edit_class_color_dialog_color_item);
                convertView.setTag(gridItem);
            } else {
                gridItem = (TextView) convertView.getTag();
            }
            // The number n in rest maps to allColors[n - 1], the same drawable the chooser's
            // preview shows after a tap.
            gridItem.setBackgroundDrawable(allColors[Integer.valueOf(rest.get(position)) - 1]);


            return convertView;
        }
    }
    /**
     * Setting the title to the tag first is what makes onClick write the result back to the
     * teacher field. The edit box is pre-filled with the current value each time the dialog opens.
     */
    private void editTeacher() {
        modifyDialogTitle.setText(editTeacherTag);
        modifyDialogEdit.setText(classTeacherString);
        modifyDialog.show();
    }

    /**
     * Same pattern as editTeacher; the class-name tag routes the confirmed text to classNameString
     * and the name view.
     */
    private void editClassName() {
        modifyDialogTitle.setText(editClassNameTag);
        modifyDialogEdit.setText(classNameString);
        modifyDialog.show();
    }

    /**
     * Same pattern again; the classroom tag routes the confirmed text to classRoomString.
     */
    private void editClassRoom() {
        modifyDialogTitle.setText(editClassRoomTag);
        modifyDialogEdit.setText(classRoomString);
        modifyDialog.show();
    }
}
