/*
 * Runs a screen for creating or editing one timed lock record: a name, a start and end time, a
 * profile picked from a spinner, and optional repeat days. onCreate reads the launch extras, then
 * initGlobalData binds the views, loads the stored record when the id is not 0, builds the time
 * pickers and starts GetProfileList, whose result fills the spinner or asks the user to add a
 * profile. The Save listener installed by setTime checks system permissions, validates the input,
 * writes through DatabseFunc, updates TimeLockInfoFragment's static list and adapter, schedules
 * start and end alarms and returns to HomeDataActivity. The day flags, picked times, mId and the
 * loaded records are fields shared by these steps.
 */
package com.solvania.pgsecureapp.view.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.helper.AlarmDataManager;
import com.solvania.pgsecureapp.model.AgainDataDetails;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.model.SamayInfo;
import com.solvania.pgsecureapp.view.adapters.ProfileSpinnerItemAdapter;
import com.solvania.pgsecureapp.view.fragments.TimeLockInfoFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class TimeLockInfoActivity extends AppCompatActivity {
    private static final String TAG = "TimeLockActivity";
    private CheckBox chkRepeat; //checkBox
    private LinearLayout mLnDays; // linearlayout for repeat
    private TextView tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday; // text view Days
    private ActionBar actionBar; // toolbar
    public Dialog mDialog;
    private Button mBtnSave; // Save button
    private String strName, strPos, strIds;
    /**
     * The activity itself, used as the context for dialogs, system services and started intents.
     */
    private Context mContext = this;
    private EditText mEdtName; // name editText
    /**
     * Picked times in 24-hour form; initGlobalData sets them to the current clock time, then to
     * the stored record when editing, and the picker callbacks overwrite them.
     */
    private int fromHr = 0, fromMin = 0, toHr = 0, toMin = 0;
    private TextView mTVFromTime, mTVToTime;
    private TimePickerDialog mTimePicFrom, mTimePicTo;
    /**
     * mPosition stays -1 until the spinner reports a selection; mIsRepeat is 0 or 1; mId comes
     * from the TimeId extra, and 0 marks a new record.
     */
    private int mPosition = -1, mIsRepeat = 0, mId = -1;
    private Spinner mSpinProfiles;
    private ArrayList<ProfileDetailsData> mProfileItemList;
    /**
     * Per-day flags, 1 for selected and 0 for not; viewClick toggles them, setRepeat loads them,
     * and Save writes them into the repeat row.
     */
    private int mon = 0, tue = 0, wed = 0, thu = 0, fri = 0, sat = 0, sun = 0;
    /**
     * samayDetails is the record loaded at start when editing; mSamayDetails is the record read
     * back from the database after Save.
     */
    private SamayInfo mSamayDetails, samayDetails = null;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this screen and
     * is null before the first one.
     */
    public static TimeLockInfoActivity createTimeActivity;
    /**
     * againDetails is the stored repeat row loaded when editing, null for a new record or when
     * none exists; mAgainDetails is built during Save.
     */
    private AgainDataDetails mAgainDetails, againDetails = null;
    private Formatter mFormatter; // Formatter
    /**
     * Parses "HH:mm" strings into Dates that share the same base day, so parseDate results can be
     * compared by time of day alone.
     */
    SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm");
    private ImageView mProIcon,mRepeatIcon;

    /**
     * Returns the instance stored in onCreate, or null when none has been created yet.
     */
    public static TimeLockInfoActivity getInstance() {
        return createTimeActivity;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle inBundle) {
        super.onCreate(inBundle);
        GlobleMethodInfo.setLanguage(TimeLockInfoActivity.this);
        setContentView(R.layout.activity_new_time_data);
        // Must run before initGlobalData, because that reads strIds, which setUpActionBar fills
        // from the intent extras.
        createTimeActivity = this;
        setUpActionBar(); // toolbar initinaling
        initGlobalData(); // initinaling the default condition
        // setTime installs the Save listener on mBtnSave, so it has to run after initGlobalData
        // has looked that button up.
        setTime(); // Setting the time to perticular parametr
    }

    /*****************************
     * Load Sppiner Data
     *************************/
    public void loadProfileListItems(Context mContext) {
        // When editing, selects the spinner row whose profile id equals the stored record's
        // profile id; for example ids [3, 7, 9] with profile id 7 select row 1. If no id matches,
        // row 0 is selected. For a new record the spinner keeps its default selection. Reads
        // samayDetails, so it relies on initGlobalData having loaded it when mId is not 0.
        int mSelected = 0;
        ProfileSpinnerItemAdapter mAdapter = new ProfileSpinnerItemAdapter(mContext, mProfileItemList);
        mSpinProfiles.setAdapter(mAdapter);
        if (mId != 0) {
            for (int i = 0; i < mProfileItemList.size(); i++)
                if (samayDetails.getProfileId() == mProfileItemList.get(i).getId()) {
                    mSelected = i;
                    break;
                }
            mSpinProfiles.setSelection(mSelected);
        }
    }

    /*****************************
     * Starting Alart For perticular time...
     *************************/
    public static void startingAlarm(SamayInfo mSamayDetails, Context mContext) {
        // Times are stored as "H:MM" strings; "9:05" splits into 9 and 5, because parseInt accepts
        // the leading zero. A string without a colon or digits throws here.
        String[] fromParts = mSamayDetails.getTimeFrom().toString().trim().split(":");
        int fHr = Integer.parseInt(fromParts[0]);
        int fMin = Integer.parseInt(fromParts[1]);

        String[] toParts = mSamayDetails.getTimeTo().toString().trim().split(":");
        int tHr = Integer.parseInt(toParts[0]);
        int tMin = Integer.parseInt(toParts[1]);

        // Any failure while cancelling is ignored, so scheduling still goes ahead. The key joins
        // "6396" with the id as text, so id 12 gives 639612, and an id long enough to overflow an
        // int makes parseInt throw into this catch.
        try {
            AlarmDataManager.cancelAlarmTask(mContext, Integer.parseInt("6396" + mSamayDetails.getId()));
        } catch (Exception e) {
        }

        // The start alarm is keyed by the record id and the end alarm by id + 20000, which
        // AalrmBroadCastReceiver takes off again.
        AlarmDataManager.setAlarmData(mContext, fHr, fMin, mSamayDetails.getId(), mSamayDetails.getIsRepeat());
        AlarmDataManager.setAlarmData(mContext, tHr, tMin, mSamayDetails.getId() + 20000, mSamayDetails.getIsRepeat());

    }

    /*****************************
     * Onclick Of Listner (Days)
     *************************/
    public void viewClick(View v) {
        // Each day label toggles its own flag: with sun at 0, a click paints Sunday in day_active
        // and sets sun to 1, and the next click paints it not_active and sets it back to 0. Views
        // with other ids change nothing.
        switch (v.getId()) {
            case R.id.textv_sun:
                if (sun == 1) {
                    // The id argument is 0 because setLabel never reads it.
                    setLabel(0, R.color.not_active, tvSunday, getResources().getString(R.string.Sun));
                    sun = 0;
                } else {
                    setLabel(0, R.color.day_active, tvSunday, getResources().getString(R.string.Sun));
                    sun = 1;
                }
                break;

            case R.id.textv_mon:
                if (mon == 1) {
                    setLabel(0, R.color.not_active, tvMonday, getResources().getString(R.string.Mon));
                    mon = 0;
                } else {
                    setLabel(0, R.color.day_active, tvMonday, getResources().getString(R.string.Mon));
                    mon = 1;
                }
                break;

            case R.id.textv_tue:
                if (tue == 1) {
                    setLabel(0, R.color.not_active, tvTuesday, getResources().getString(R.string.Tue));
                    tue = 0;
                } else {
                    setLabel(0, R.color.day_active, tvTuesday, getResources().getString(R.string.Tue));
                    tue = 1;
                }
                break;


            case R.id.textv_wed:
                if (wed == 1) {
                    setLabel(0, R.color.not_active, tvWednesday, getResources().getString(R.string.Wen));
                    wed = 0;
                } else {
                    setLabel(0, R.color.day_active, tvWednesday, getResources().getString(R.string.Wen));
                    wed = 1;
                }
                break;

            case R.id.textv_thu:
                if (thu == 1) {
                    setLabel(0, R.color.not_active, tvThursday, getResources().getString(R.string.Thr));
                    thu = 0;
                } else {
                    setLabel(0, R.color.day_active, tvThursday, getResources().getString(R.string.Thr));
                    thu = 1;
                }
                break;

            case R.id.textv_fri:
                if (fri == 1) {
                    setLabel(0, R.color.not_active, tvFriday, getResources().getString(R.string.Fri));
                    fri = 0;
                } else {
                    setLabel(0, R.color.day_active, tvFriday, getResources().getString(R.string.Fri));
                    fri = 1;
                }
                break;

            case R.id.textv_sat:
                if (sat == 1) {
                    setLabel(0, R.color.not_active, tvSaturday, getResources().getString(R.string.Sat));
                    sat = 0;
                } else {
                    setLabel(0, R.color.day_active, tvSaturday, getResources().getString(R.string.Sat));
                    sat = 1;
                }
                break;

            default:
                break;

        }
    }

    /*****************************
     * With This Dialog, I am To setting the profile name...
     *************************/
    public void questionForProfileName() {
        // Asks for a new profile name; the dialog is not cancelable, so only its two buttons close
        // it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.Add_newprofile));
        builder.setCancelable(false);
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.profilename));
        // Padding is given in raw pixels, not density-independent units.
        input.setPadding(60, 40, 60, 40);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog is dismissed before the input is checked, so an empty name shows its
                // toast after the dialog has already closed.
                dialog.cancel();
                String value = input.getText().toString().trim();
                if (!value.equals("")) {
                    // saveProfile reports success as a boolean; the new profile is then looked up
                    // by its name to get its database id.
                    if (DatabseFunc.saveProfile(value, 0)) {
                        ProfileDetailsData mProfileData = DatabseFunc.isProfileAlreadyCreated(value);
                        if (mProfileData != null) {
                            /************ Updating Profile list************/
                            if (mProfileItemList != null && mProfileItemList.size() > 0) {
                                mProfileItemList.add(mProfileData);

                            } else {
                                mProfileItemList = new ArrayList<>();
                                mProfileItemList.add(mProfileData);
                            }

                            /*************** Setting default profile Off Details ****************/
                            DatabseFunc.saveProfileDetails(mProfileData.getId(), 0, 0, 0, "Normal");
                            // Restarting with the same intent keeps the TimeId, TimeName and
                            // Position extras, so an edit session resumes on the same record.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(TimeLockInfoActivity.this, getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Without a new profile there is nothing to pick in the spinner, so Cancel closes
                // the whole screen.
                finish();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /***********************
     * With The Help Of ActionBarMehtod ,I am To control the toolbar and there menu items....
     **************************/
    @SuppressLint("NewApi")
    public void setUpActionBar() {
        // Extras are read as Strings; without extras the screen falls into create mode with id
        // "0", and strPos stays null. Any exception here, including a missing action bar or a
        // non-String extra, is swallowed and the title stays unset.
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                strIds = (String) mBundle.get("TimeId");
                strName = (String) mBundle.get("TimeName");
                strPos = (String) mBundle.get("Position");
            } else {
                strIds = "0";
                strName = getString(R.string.create_new_time);
            }

            actionBar = getSupportActionBar();
            // The two leading spaces separate the title from the logo shown beside it.
            actionBar.setTitle("  " + strName);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    /***********************
     * With This Mehtod...Initinaling all the variable....
     **************************/
    public void initGlobalData() {
        // Every day label starts in the not_active color; setRepeat recolors them later when a
        // stored repeat row exists.
        chkRepeat = (CheckBox) findViewById(R.id.chk_repeat);
        tvSunday = (TextView) findViewById(R.id.textv_sun);
        setLabel(R.id.textv_sun, R.color.not_active, tvSunday, getResources().getString(R.string.Sun));
        tvMonday = (TextView) findViewById(R.id.textv_mon);
        setLabel(R.id.textv_mon, R.color.not_active, tvMonday, getResources().getString(R.string.Mon));
        tvTuesday = (TextView) findViewById(R.id.textv_tue);
        setLabel(R.id.textv_tue, R.color.not_active, tvTuesday, getResources().getString(R.string.Tue));
        tvWednesday = (TextView) findViewById(R.id.textv_wed);
        setLabel(R.id.textv_wed, R.color.not_active, tvWednesday, getResources().getString(R.string.Wen));
        tvThursday = (TextView) findViewById(R.id.textv_thu);
        setLabel(R.id.textv_thu, R.color.not_active, tvThursday, getResources().getString(R.string.Thr));
        tvFriday = (TextView) findViewById(R.id.textv_fri);
        setLabel(R.id.textv_fri, R.color.not_active, tvFriday, getResources().getString(R.string.Fri));
        tvSaturday = (TextView) findViewById(R.id.textv_sat);
        setLabel(R.id.textv_sat, R.color.not_active, tvSaturday, getResources().getString(R.string.Sat));
        mLnDays = (LinearLayout) findViewById(R.id.ln_days);
        mSpinProfiles = (Spinner) findViewById(R.id.spin_profile);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEdtName = (EditText) findViewById(R.id.editt_location_name);
        // "0" selects create mode and any other number selects edit mode; a non-numeric or null id
        // makes parseInt throw here.
        mId = Integer.parseInt(strIds);
        mTVFromTime = (TextView) findViewById(R.id.textv_from_timer);
        mTVToTime = (TextView) findViewById(R.id.textv_to_time);
        // Both times default to the current clock, so at 14:07 the from and to pickers each open
        // at 14:07 unless a stored record replaces them.
        final Calendar c = Calendar.getInstance();
        fromHr = c.get(Calendar.HOUR_OF_DAY);
        fromMin = c.get(Calendar.MINUTE);
        toHr = fromHr;
        toMin = fromMin;

        // Edit mode expects getSavedDataTimeById to return a record for this id, because its
        // fields are read straight away.
        if (mId != 0) {
            mBtnSave.setText("" + getString(R.string.update));
            samayDetails = DatabseFunc.getSavedDataTimeById(mId);
            mEdtName.setText("" + strName);
            String[] fromParts = samayDetails.getTimeFrom().toString().trim().split(":");
            String[] toParts = samayDetails.getTimeTo().toString().trim().split(":");
            fromHr = Integer.parseInt(fromParts[0]);
            fromMin = Integer.parseInt(fromParts[1]);
            toHr = Integer.parseInt(toParts[0]);
            toMin = Integer.parseInt(toParts[1]);
            // The labels are built from plain ints, so a stored "9:05" is shown as "9:5"; Save
            // pads the minutes again when it writes.
            mTVFromTime.setText(fromHr + ":" + fromMin);
            mTVToTime.setText(toHr + ":" + toMin);
            // The repeat row is loaded even when the record does not repeat, so Save can later
            // update that row instead of adding a second one.
            againDetails = DatabseFunc.getSavedRepeatedTimeById(samayDetails.getId());
            // The checkbox is checked here before setClickListener attaches its listener, so the
            // visibility and mIsRepeat the listener would set are set by hand.
            if (samayDetails.getIsRepeat() == 1) {
                chkRepeat.setChecked(true);
                mIsRepeat = 1;
                mLnDays.setVisibility(LinearLayout.VISIBLE);
                setRepeat(againDetails);
            }
        }

        // The pickers are built after the times are settled, so they open at the stored or current
        // time; the final true selects 24-hour mode.
        mTimePicFrom = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                fromHr = hourOfDay;
                fromMin = minute;
                mTVFromTime.setText(hourOfDay + ":" + minute);
            }
        }, fromHr, fromMin, true);
        mTimePicFrom.setTitle(getString(R.string.select_time));
        mTimePicTo = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                toHr = hourOfDay;
                toMin = minute;
                mTVToTime.setText(hourOfDay + ":" + minute);
            }
        }, toHr, toMin, true);
        mTimePicTo.setTitle(getString(R.string.select_time));
        // Runs after mId and samayDetails are set, because loadProfileListItems reads them when the
        // list arrives.
        new GetProfileList(TimeLockInfoActivity.this).execute(); // calling Async Task
        setClickListener();  // set the listner to variable
        /***********************************
         * re-apply the layout params of the icons and the checkbox
         * ********************************/

        mProIcon = (ImageView) findViewById(R.id.imgv_profile_icon);
        mRepeatIcon = (ImageView) findViewById(R.id.imgv_repeat_icon);

        // The layout params are read and set back unchanged; the casts require the profile icon to
        // sit in a RelativeLayout and the repeat icon and checkbox in a LinearLayout, or they
        // throw ClassCastException.
        RelativeLayout.LayoutParams profileIconParams = (RelativeLayout.LayoutParams) mProIcon.getLayoutParams();
        LinearLayout.LayoutParams repeatIconParams = (LinearLayout.LayoutParams) mRepeatIcon.getLayoutParams();
        LinearLayout.LayoutParams repeatCheckParams = (LinearLayout.LayoutParams) chkRepeat.getLayoutParams();

        mProIcon.setLayoutParams(profileIconParams);
        mRepeatIcon.setLayoutParams(repeatIconParams);
        chkRepeat.setLayoutParams(repeatCheckParams);

        // Tapping either time label opens its picker, whose callback updates both the field and
        // the label.
        mTVFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicFrom.show();
            }
        });
        mTVToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimePicTo.show();
            }
        });
    }

    /**
     * Shown by GetProfileList when no profiles load. OK opens the naming dialog only when
     * GlobleMethodInfo.chkForPattern passes, and otherwise shows its app-lock alert; Cancel sets
     * HomeDataActivity.isPatternLock, as the other exits do, and closes the screen.
     */
    public void openAddProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.no_profiles));
        builder.setTitle(getString(R.string.Add_newprofile));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.go_toprofile), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (GlobleMethodInfo.chkForPattern(TimeLockInfoActivity.this)) {
                    questionForProfileName();
                } else {
                    GlobleMethodInfo.alertsForAppLock(TimeLockInfoActivity.this);
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_alert), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                HomeDataActivity.isPatternLock = true;
                finish();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Despite its name, its working effect is to install the Save handler. The checks on a click
     * run in order: notification policy access on API 23 and up opens the system settings; API 29
     * and up only shows a toast; on lower versions, auto-start, overlay and accessibility
     * permissions are checked before any input is read.
     */
    public void setTime() {
        mFormatter = new Formatter();
        mFormatter.format("Time defaulted to %d:%02d", fromHr, fromMin);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /******************* Checking For Do Not Distrub Mode *********************/
                NotificationManager n = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !n.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    mContext.startActivity(intent);
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Toast.makeText(mContext, mContext.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    } else {
                        // When the auto-start check is false there is no else branch, so the click
                        // ends with no action.
                        if (GlobleMethodInfo.hasAutoStartPermission(mContext)) {
                            if (GlobleMethodInfo.hasManageOverlayPermission(mContext)) {
                                if (GlobleMethodInfo.hasAccessibilityPermission(mContext)) {
                                    Calendar mCal = Calendar.getInstance();
                                    // The record stores today's date as "yyyy-MM-dd" alongside its
                                    // times.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                    String date = df.format(mCal.getTime());
                                    String mName = mEdtName.getText().toString();
                                    if (!mName.trim().equals("")) {
                                        String mFromTime = null;
                                        String mToTime = null;
                                        int repeat = 0;
                                        // Only the minutes are padded: 9 and 5 give "9:05", and 14
                                        // and 30 give "14:30". The hour is never padded.
                                        if (fromMin >= 10) {
                                            mFromTime = fromHr + ":" + fromMin;
                                        } else {
                                            mFromTime = fromHr + ":0" + fromMin;
                                        }
                                        if (toMin >= 10) {
                                            mToTime = toHr + ":" + toMin;
                                        } else {
                                            mToTime = toHr + ":0" + toMin;
                                        }

                                        // parseDate returns Date(0) on a parse error, so two
                                        // unparsable strings compare as equal and end in the
                                        // invalid_time toast.
                                        Date inTime = parseDate(mFromTime);
                                        Date outTime = parseDate(mToTime);

                                        // The start must be strictly earlier than the end on the
                                        // same day: 09:00 to 17:00 passes, while 22:00 to 06:00
                                        // and 09:00 to 09:00 are both rejected.
                                        if (!inTime.after(outTime) && !inTime.equals(outTime)) {
                                            try {
                                                // The spinner's item id at the stored position is
                                                // turned into text and parsed back to index
                                                // mProfileItemList; only a NumberFormatException
                                                // from this block is caught, and other exceptions
                                                // propagate.
                                                String proId = "" + mSpinProfiles.getItemIdAtPosition(mPosition);
                                                int idPro = mProfileItemList.get(Integer.parseInt(proId)).getId();
                                                // Repeat is saved as 1 only when the box is checked
                                                // and at least one day flag is 1; a checked box with
                                                // no days selected saves 0.
                                                if (checkDays()) {
                                                    if (chkRepeat.isChecked()) {
                                                        mIsRepeat = 1;
                                                    } else {
                                                        mIsRepeat = 0;
                                                    }
                                                } else {
                                                    mIsRepeat = 0;
                                                }
                                                repeat = mIsRepeat;
                                                // Edit path: the row is rewritten in place, and
                                                // strPos must hold the record's index in the
                                                // fragment list for the set call below.
                                                if (mId != 0) {
                                                    DatabseFunc.changeTime(mName, date, mFromTime, mToTime, idPro, repeat, mId);
                                                    // The saved record is read back by its id to get its
                                                    // stored values and repeat flag.
                                                    mSamayDetails = DatabseFunc.getSavedDataTimeById(mId);
                                                    if (mSamayDetails.getIsRepeat() == 1) {
                                                        // Failures while writing the repeat row are ignored,
                                                        // so the list update and the alarms still go ahead.
                                                        try {
                                                            // Day flags update the repeat row loaded at start. A
                                                            // record that had no repeat row gets a new one.
                                                            if ((againDetails != null) && (mId > -1)) {
                                                                mAgainDetails = new AgainDataDetails(againDetails.getDataId(), mId, mon, tue, wed, thu, fri, sat, sun);
                                                                DatabseFunc.changeRepeatedTime(mAgainDetails);
                                                            } else if (againDetails == null) {
                                                                DatabseFunc.saveRepeatedTime(new AgainDataDetails(0, mId, mon, tue, wed, thu, fri, sat, sun));
                                                            }
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                    // The edited entry replaces the one at the Position
                                                    // extra in the fragment's static list.
                                                    TimeLockInfoFragment.mTimeList.set(Integer.parseInt(strPos), mSamayDetails);
                                                } else {
                                                    // Create path: the new row is read back by name to
                                                    // obtain its generated id, which the repeat row and
                                                    // the alarm keys need.
                                                    DatabseFunc.storeTime(mName, date, mFromTime, mToTime, idPro, repeat);
                                                    mSamayDetails = DatabseFunc.getSavedDataTime(mName);
                                                    if (mSamayDetails != null) {
                                                        if (mSamayDetails.getIsRepeat() == 1) {
                                                            mAgainDetails = new AgainDataDetails(0, mSamayDetails.getId(), mon, tue, wed, thu, fri, sat, sun);
                                                            DatabseFunc.saveRepeatedTime(mAgainDetails);
                                                        }
                                                    }
                                                    TimeLockInfoFragment.mTimeList.add(mSamayDetails);
                                                }
                                                // Refreshes the list screen from the static list it
                                                // shares with this activity; this requires the
                                                // fragment's static adapter to exist.
                                                TimeLockInfoFragment.mAdapter.notifyDataSetChanged();
                                                // Alarms are scheduled from the record read back
                                                // from the database, not from the local fields, so
                                                // they use the stored times and repeat flag.
                                                startingAlarm(mSamayDetails, TimeLockInfoActivity.this);
                                                HomeDataActivity.isPatternLock = true;
                                                // Returns to HomeDataActivity explicitly and
                                                // finishes this screen, setting isPatternLock first
                                                // as the back and Up exits also do.
                                                startActivity(new Intent(TimeLockInfoActivity.this, HomeDataActivity.class));
                                                finish();
                                            } catch (NumberFormatException e) {
                                                System.out.println("not a number");
                                            }
                                        } else {
                                            Toast.makeText(TimeLockInfoActivity.this, "" + getString(R.string.invalid_time), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(TimeLockInfoActivity.this, "" + getString(R.string.required_name), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Each missing permission opens AppTakePermissionActivity with
                                    // the matching GeneralParams code and where set to 1; nothing
                                    // is saved on that click.
                                    Intent mIntent = new Intent(mContext, AppTakePermissionActivity.class);
                                    mIntent.putExtra("permission", GeneralParams.ACCESSIBILITY);
                                    mIntent.putExtra("where", 1);
                                    mContext.startActivity(mIntent);
                                }
                            } else {
                                Intent mIntent = new Intent(mContext, AppTakePermissionActivity.class);
                                mIntent.putExtra("permission", GeneralParams.MANAGE_OVERLAY);
                                mIntent.putExtra("where", 1);
                                mContext.startActivity(mIntent);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Parses an "H:MM" string with inputParser; on a ParseException it returns the epoch Date(0)
     * instead of throwing.
     */
    private Date parseDate(String date) {
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Returns true when at least one of the seven day flags is 1; with all seven at 0 it returns
     * false, and Save then stores the record as non-repeating.
     */
    public boolean checkDays() {
        boolean isSet = false;
        if (mon == 1) {
            isSet = true;
        } else if (tue == 1) {
            isSet = true;
        } else if (wed == 1) {
            isSet = true;
        } else if (thu == 1) {
            isSet = true;
        } else if (fri == 1) {
            isSet = true;
        } else if (sat == 1) {
            isSet = true;
        } else if (sun == 1) {
            isSet = true;
        }
        return isSet;
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super.onBackPressed, which finishes the activity, so
        // HomeDataActivity reads it when it resumes.
        super.onBackPressed();
        HomeDataActivity.isPatternLock = true;

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up starts HomeDataActivity explicitly instead of relying on the back stack, and the item
        // is still passed on to super afterwards.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                HomeDataActivity.isPatternLock = true;
                startActivity(new Intent(this, HomeDataActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************************
     * Setting the change to days name...
     *************************/
    public void setLabel(int id, int color, TextView tv, String days) {
        // Underlines the whole label and sets its color from the given color resource; the id
        // argument is not read.
        SpannableString content = new SpannableString(days);
        content.setSpan(new UnderlineSpan(), 0, days.length(), 0);
        tv.setTextColor(getResources().getColor(color));
        tv.setText(content);
    }

    /*****************************
     * Setting the repeat days...
     *************************/
    public void setRepeat(AgainDataDetails agn) {
        // A null row changes nothing, so the flags stay 0 and the labels keep the not_active color
        // set during initGlobalData.
        if (agn != null) {
            mon = agn.getDataMon();
            tue = agn.getDataTue();
            wed = agn.getDataWed();
            thu = agn.getDataThu();
            fri = agn.getDataFri();
            sat = agn.getDataSat();
            sun = agn.getDataSun();
            // Only a stored value of exactly 1 is painted active; any other value shows as
            // not_active but is still kept in the field and written back on Save.
            if (mon != 1) {
                setLabel(R.id.textv_mon, R.color.not_active, tvMonday, getResources().getString(R.string.Mon));
            } else {
                setLabel(R.id.textv_mon, R.color.day_active, tvMonday, getResources().getString(R.string.Mon));
            }
            if (tue != 1) {
                setLabel(R.id.textv_tue, R.color.not_active, tvTuesday, getResources().getString(R.string.Tue));
            } else {
                setLabel(R.id.textv_tue, R.color.day_active, tvTuesday, getResources().getString(R.string.Tue));
            }
            if (wed != 1) {
                setLabel(R.id.textv_wed, R.color.not_active, tvWednesday, getResources().getString(R.string.Wen));
            } else {
                setLabel(R.id.textv_wed, R.color.day_active, tvWednesday, getResources().getString(R.string.Wen));
            }
            if (thu != 1) {
                setLabel(R.id.textv_thu, R.color.not_active, tvThursday, getResources().getString(R.string.Thr));
            } else {
                setLabel(R.id.textv_thu, R.color.day_active, tvThursday, getResources().getString(R.string.Thr));
            }
            if (fri != 1) {
                setLabel(R.id.textv_fri, R.color.not_active, tvFriday, getResources().getString(R.string.Fri));
            } else {
                setLabel(R.id.textv_fri, R.color.day_active, tvFriday, getResources().getString(R.string.Fri));
            }
            if (sat != 1) {
                setLabel(R.id.textv_sat, R.color.not_active, tvSaturday, getResources().getString(R.string.Sat));
            } else {
                setLabel(R.id.textv_sat, R.color.day_active, tvSaturday, getResources().getString(R.string.Sat));
            }
            if (sun != 1) {
                setLabel(R.id.textv_sun, R.color.not_active, tvSunday, getResources().getString(R.string.Sun));
            } else {
                setLabel(R.id.textv_sun, R.color.day_active, tvSunday, getResources().getString(R.string.Sun));
            }
        }
    }

    /*****************************
     * Set click listner to the items are Click...
     *************************/
    public void setClickListener() {

        // The spinner also reports its initial selection once the adapter is attached, which gives
        // mPosition its first real value.
        mSpinProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Unchecking hides the day row but leaves the day flags as they are, so checking the box
        // again shows the same days still selected.
        chkRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLnDays.setVisibility(LinearLayout.VISIBLE);
                    mIsRepeat = 1;
                } else {
                    mLnDays.setVisibility(LinearLayout.GONE);
                    mIsRepeat = 0;
                }

            }
        });
    }


    /***************************************
     * This class is use for get all the profile data...
     *************************************/

    public class GetProfileList extends AsyncTask<Void, Void, ArrayList<ProfileDetailsData>> {
        /**
         * The activity passed in by initGlobalData; it serves as the context for the profile query
         * and for filling the spinner.
         */
        Context mContext;

        public GetProfileList(Context mContext) {
            this.mContext = mContext;
        }

        public void onPreExecute() {
            super.onPreExecute();
        }


        /**************
         * this method for backgroun...
         ********************/

        @Override
        protected ArrayList<ProfileDetailsData> doInBackground(Void... voids) {
            // Any exception during the load gives null, which onPostExecute treats the same as an
            // empty list.
            try {
                return ProfileDetailsData.getProfileList(mContext);
            } catch (Exception e) {
                return null;
            }
        }

        /**************
         * fills the spinner with the loaded profiles, or asks to add one if there are none
         ********************/

        protected void onPostExecute(ArrayList<ProfileDetailsData> items) {
            // A non-empty list replaces mProfileItemList and fills the spinner; null or empty
            // opens the add-profile dialog. Exceptions thrown while doing so are swallowed.
            try {
                if (!(items == null) && items.size() > 0) {
                    mProfileItemList = items;
                    loadProfileListItems(mContext);
                } else {
                    openAddProfileDialog();
                }

            } catch (Exception e) {

            }
            super.onPostExecute(items);
        }
    }
}
