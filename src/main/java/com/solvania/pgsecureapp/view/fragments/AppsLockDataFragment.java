/*
 * A screen that lists apps read from the local database and lets the user search and sort them by
 * name, and lock or unlock every listed app at once. On view creation initGlobalData binds the
 * views and starts CollectAppsList, which reads the app list and the all-locked flag off the UI
 * thread and passes the list to loadApplicationList to build the adapter. Lock-all requests come
 * from the checkbox or the options menu; both go through permission checks and a confirmation
 * dialog, then either open pattern creation or run AppsLock, which loops over mAppInfoList writing
 * or deleting database rows. mAppInfoList, mAdapter and allLocked are shared by these paths, and a
 * local "LockIntent" broadcast, registered only between onResume and onPause, redraws the list.
 */
package com.solvania.pgsecureapp.view.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.interfacesdata.NewPatternDtaInterface;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.activities.SavePwdActivity;
import com.solvania.pgsecureapp.view.adapters.AppDataAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppsLockDataFragment extends Fragment implements NewPatternDtaInterface {

    /**
     * Request code for pattern creation; the checkbox flow, the menu flow and presentPatternList
     * all launch with it, and onActivityResult matches on it.
     */
    private static final int REQUEST_NEW_PATTERN = 456;
    ActionBar mActionBar;
    LinearLayout mLnPB;
    private View mView;
    /**
     * When true, the next search-icon tap shows the search field and hides the checkbox and sort
     * icon; when false, that tap does the reverse and sets it to true. It starts false.
     */
    private boolean isSearche = false;
    private boolean isSortedAsc = false;
    /**
     * Set from the database during the background load and again in the menu handler, and set by
     * AppsLock when it finishes; the menu uses it to choose between lock-all and unlock-all.
     */
    private boolean allLocked = false;
    /**
     * Holds the last pattern returned by LockPatternActivity in onActivityResult.
     */
    private char[] savedPattern;

    private ImageView mImgViewSort;
    private ImageView mImgViewSearch;
    private EditText mEditTextSearch;
    private CheckBox mCheckBoxAllLock;
    private InputMethodManager inputMethodManager;
    private TextView mTextLoading;
    private ProgressBar mProgBar;
    private ProgressBar mProgBarLocker;
    private ListView mListViewApp;
    private LinearLayout mLnBottomActionBar;
    private AppDataAdapter mAdapter;
    /**
     * Starts empty and is replaced by the loaded list; the adapter, both sort methods and both
     * lock loops all work on this same list object.
     */
    private ArrayList<ApplicationDataInfo> mAppInfoList = new ArrayList<>();

    /**
     * On any "LockIntent" local broadcast, redraws the rows so lock changes made elsewhere show
     * up; before the list has loaded there is no adapter and it does nothing.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public AppsLockDataFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in mView because initGlobalData looks up every child view from it,
        // so it must be assigned before that call.
        mView = inflater.inflate(R.layout.fragment_app_locker_data, null);
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called.
        setHasOptionsMenu(true);
        initGlobalData();
        return mView;
    }

    /**
     * Builds a new adapter over mAppInfoList when it has rows; otherwise hides the spinner and
     * shows the no-applications text in the list's empty view. Any exception is ignored and leaves
     * the screen as it was.
     */
    public void loadApplicationList(Context context) {
        try {
            if (mAppInfoList != null && mAppInfoList.size() > 0) {
                mAdapter = new AppDataAdapter(context, mAppInfoList);
                mListViewApp.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {

                mProgBar.setVisibility(View.GONE);
                mTextLoading.setText(getActivity().getString(R.string.no_aaplications));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the text under the "locker" key and the type under "Type"; onActivityResult calls it
     * with the pattern string and type 1.
     */
    public void savePrefData(String text, int type) {
        PInfoData.setStringPrefs("locker", getActivity(), text);
        PInfoData.setIntegerPref("Type", getActivity(), type);
    }


    private void refreshDesignUI() {
        // Invalidating the menu makes onPrepareOptionsMenu run again, so premium-item visibility
        // is rechecked on each resume.
        getActivity().invalidateOptionsMenu();

    }


    private ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity; any other host would throw ClassCastException
        // here.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        return appCompatActivity.getSupportActionBar();
    }


    /**
     * Sorts in place with String.compareTo, which is case-sensitive: "Zoom" sorts before "camera"
     * because uppercase letters come first. The caller must notify the adapter afterwards, as the
     * sort click does.
     */
    public void sortByNameAsc() {
        Collections.sort(mAppInfoList, new Comparator<ApplicationDataInfo>() {
            public int compare(ApplicationDataInfo s1, ApplicationDataInfo s2) {
                return s1.getAppName().compareTo(s2.getAppName());
            }
        });
    }

    /**
     * Same ordering reversed by swapping the comparison arguments, so "camera" comes before
     * "Zoom".
     */
    public void sortByNameDesc() {
        Collections.sort(mAppInfoList, new Comparator<ApplicationDataInfo>() {
            public int compare(ApplicationDataInfo s1, ApplicationDataInfo s2) {
                return s2.getAppName().compareTo(s1.getAppName());
            }
        });
    }

    /**
     * Runs on the AppsLock worker thread and saves a row with name, package and DID_NOT_SHOW_LOCK
     * for each listed app. An exception ends the loop at that app, leaving earlier rows written,
     * and is swallowed.
     */
    public void lockAllApplications() {
        try {
            if (mAppInfoList != null && mAppInfoList.size() > 0) {
                for (int i = 0; i < mAppInfoList.size(); i++) {
                    DatabseFunc.saveDefaultDataLock(mAppInfoList.get(i).getAppName(), mAppInfoList.get(i).getPackageName(), AppliDetailsData.DID_NOT_SHOW_LOCK);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the AppsLock worker thread and deletes each listed package from the
     * default-application data; as with locking, an exception ends the loop and is swallowed.
     */
    public void unlockAllApps() {
        try {
            if (mAppInfoList != null && mAppInfoList.size() > 0) {
                for (int i = 0; i < mAppInfoList.size(); i++) {
                    DatabseFunc.deletePackageFromDefaultApplication(mAppInfoList.get(i).getPackageName());
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Requires mView to be inflated first; binds the views, sets the title, starts the background
     * load, then wires the checkbox, search and sort click listeners.
     */
    public void initGlobalData() {
        mImgViewSort = mView.findViewById(R.id.imagev_sort);
        mEditTextSearch = mView.findViewById(R.id.editt_search);
        mCheckBoxAllLock = mView.findViewById(R.id.chk_locker);
        mImgViewSearch = mView.findViewById(R.id.imgv_search);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mListViewApp = mView.findViewById(R.id.listv_my_apps);
        // The checkbox starts unchecked whatever the stored state; only a finished AppsLock run
        // sets it.
        mCheckBoxAllLock.setChecked(false);
        mTextLoading = mView.findViewById(R.id.textv_progress);
        mProgBar = mView.findViewById(R.id.pro_bar_one);
        mProgBarLocker = mView.findViewById(R.id.progress_bar_locker);
        mLnPB = mView.findViewById(R.id.ln_progress);

        mLnBottomActionBar = mView.findViewById(R.id.layout_actionbar);
        mLnBottomActionBar.setVisibility(View.GONE);
        // The progress layout is the list's empty view, so its spinner and text show while the
        // list has no rows, both during loading and when a filter leaves nothing; that is why the
        // search code rewrites mTextLoading.
        mListViewApp.setEmptyView(mLnPB);

        mActionBar = getActionBar();
        // The title is kept in the shared static GeneralParams.ActionBarTitle and then applied
        // when an action bar exists.
        GeneralParams.ActionBarTitle = getActivity().getString(R.string.lock_app);
        if (mActionBar != null) {
            mActionBar.setTitle(GeneralParams.ActionBarTitle);
            mActionBar.setSubtitle(null);
        }
        try {
            // The activity is passed as the task's context; any exception from starting the task
            // is ignored.
            CollectAppsList fetchInfoApp = new CollectAppsList(getActivity());
            fetchInfoApp.execute();
        } catch (Exception e) {
        }


        mCheckBoxAllLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On API levels above P (28), that is Android 10 and later, a toast is shown and
                // the click does nothing else.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
                    Toast.makeText(getActivity(),getActivity().getResources().getText(R.string.feature_not_for_version),Toast.LENGTH_SHORT).show();
                    return;

                }
                // Checks run in order: auto-start, overlay, accessibility. With auto-start missing
                // the click does nothing; a missing overlay or accessibility permission opens
                // AppTakePermissionActivity for that permission with "where" set to 1.
                if (GlobleMethodInfo.hasAutoStartPermission(getActivity())) {

                    if (GlobleMethodInfo.hasManageOverlayPermission(getActivity())) {

                        if (GlobleMethodInfo.hasAccessibilityPermission(getActivity())) {
                            // isChecked already reflects the toggle caused by this click, so
                            // checked means the user is asking to lock all apps.
                            if (mCheckBoxAllLock.isChecked() == true) {
                                String data = getString(R.string.are_you_sure_lock_all_apps);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(data);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // With Type 0 and no "backuppassword", the user is sent to
                                        // create a pattern instead of locking; onActivityResult
                                        // then saves the pattern and does not start AppsLock.
                                        String pattPwd = PInfoData.getStrPrefs("backuppassword", getActivity());
                                        int type = PInfoData.getIntegerPref("Type", getActivity());
                                        if (type == 0 && pattPwd == null) {
                                            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                                                    getActivity(), LockPatternActivity.class);
                                            startActivityForResult(intent, REQUEST_NEW_PATTERN);
                                        } else {
                                            AppsLock lockCl = new AppsLock(1);
                                            lockCl.execute();

                                        }

                                    }
                                });
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            } else if (mCheckBoxAllLock.isChecked() == false) {
                                String data = getString(R.string.are_you_sure_unlock_all_apps);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(data);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Unlocking needs no pattern check and runs AppsLock in
                                        // mode 2 directly.
                                        AppsLock lockCl = new AppsLock(2);
                                        lockCl.execute();

                                    }
                                });
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            }


                        } else {
                            Intent intentAuto = new Intent(getActivity(), AppTakePermissionActivity.class);
                            intentAuto.putExtra("permission", GeneralParams.ACCESSIBILITY);
                            intentAuto.putExtra("where", 1);
                            getActivity().startActivity(intentAuto);

                        }


                    } else {
                        Intent intentAuto = new Intent(getActivity(), AppTakePermissionActivity.class);
                        intentAuto.putExtra("permission", GeneralParams.MANAGE_OVERLAY);
                        intentAuto.putExtra("where", 1);
                        getActivity().startActivity(intentAuto);
                    }
                }


            }
        });

        mImgViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSearche == true) {
                    isSearche = false;
                    mEditTextSearch.setVisibility(View.VISIBLE);
                    mCheckBoxAllLock.setVisibility(View.GONE);
                    mImgViewSort.setVisibility(View.GONE);
                    // The watcher filters the adapter as the user types into the search field.
                    mEditTextSearch.addTextChangedListener(textWatcher);
                    // Forces the soft keyboard open and moves focus into the search field so
                    // typing goes there.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mEditTextSearch.requestFocus();


                } else {
                    isSearche = true;
                    mEditTextSearch.setVisibility(View.GONE);
                    mCheckBoxAllLock.setVisibility(View.VISIBLE);
                    mImgViewSort.setVisibility(View.VISIBLE);


                }


            }
        });

        mImgViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isSortedAsc alternates the order on each tap, and the first tap sorts ascending.
                if (isSortedAsc == true) {
                    sortByNameDesc();
                    isSortedAsc = false;
                } else {
                    sortByNameAsc();
                    isSortedAsc = true;
                }

                // Before the list loads the adapter is null and the sort only reorders the empty
                // initial list.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mAdapter != null) {
                mAdapter.getFilter().filter(s);
            }

            // When no rows remain, the empty view shows no-match text instead of the loading
            // spinner.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                    mProgBar.setVisibility(View.GONE);
                    mTextLoading.setText(getActivity().getString(R.string.no_match_found));

                }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void presentPatternList(Context context) {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                getActivity(), LockPatternActivity.class);
        startActivityForResult(intent, REQUEST_NEW_PATTERN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NEW_PATTERN: {
                // A cancelled or failed result leaves the stored preferences unchanged.
                if (resultCode == getActivity().RESULT_OK) {
                    // Assumes the result intent is present and carries the pattern extra.
                    savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);

                    // Pattern cells are stored space-separated
                    String newPassword = "";
                    // Each cell is followed by a space, so {'1','2','3'} becomes "1 2 3 " with a
                    // trailing space.
                    for(int i = 0; i< savedPattern.length; i++) {
                        newPassword += (savedPattern[i]) + " ";
                    }
                    // Saves the pattern under "locker" with type 1, then opens SavePwdActivity
                    // with CreatePassword set to true.
                    savePrefData(newPassword, 1);
                    Intent intent = new Intent(getActivity(), SavePwdActivity.class);
                    intent.putExtra("CreatePassword",true);
                    startActivity(intent);


                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes the menu and registers the receiver before super.onResume; it is paired with
        // the unregister in onPause.
        refreshDesignUI();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,new IntentFilter("LockIntent"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received; onResume registers again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }


    /**
     * Inner AsyncTask that holds the fragment and touches its views: onPreExecute shows loading,
     * doInBackground queries the database, and onPostExecute hands the result to
     * loadApplicationList on the UI thread.
     */
    public class CollectAppsList extends AsyncTask<Void, Void, ArrayList<ApplicationDataInfo>> {

        Context mContext;

        public CollectAppsList(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Hides the bottom bar and shows the spinner with loading text in the empty view until
            // results arrive.
            mLnBottomActionBar.setVisibility(View.GONE);
            mProgBar.setVisibility(View.VISIBLE);
            mTextLoading.setText(getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ApplicationDataInfo> doInBackground(Void... voids) {

            try {
                // allLocked is written here on the worker thread; the menu path re-reads it from
                // the database before use.
                allLocked = DatabseFunc.isAllApplicationLocked(0);
                // Any exception returns null, which onPostExecute treats the same as an empty
                // list.
                return DatabseFunc.getApps(0);

            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationDataInfo> applicationDataInfoArrayList) {

            try {
                // A null or empty result shows the no-applications message and keeps the old list.
                if (applicationDataInfoArrayList != null && applicationDataInfoArrayList.size() > 0) {
                    // Replaces the list reference, so loadApplicationList builds a new adapter over the
                    // loaded list.
                    mAppInfoList = applicationDataInfoArrayList;
                    loadApplicationList(mContext);
                } else {
                    mLnBottomActionBar.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    mTextLoading.setText(getActivity().getString(R.string.no_aaplications));
                }
            } catch (Exception e) {

            }


            super.onPostExecute(applicationDataInfoArrayList);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            // The whole setup is in one try, so a missing item or action view leaves the search
            // unconfigured without any error.
            inflater.inflate(R.menu.menu_lock_data, menu);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            // Uses the host activity's searchable configuration for the action-bar SearchView.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets the SearchView perform its default submit action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    try {
                        if (mAdapter != null) {
                            // Filters the same adapter the in-layout search field uses, so both
                            // searches act on one list.
                            mAdapter.getFilter().filter(newText);

                            if (mAdapter != null && mAdapter.getCount() == 0) {
                                mProgBar.setVisibility(View.GONE);
                                mTextLoading.setText(getActivity().getString(R.string.no_match_found));

                            }
                        }
                    } catch (Exception e) {
                    }
                    // Returning false lets the SearchView perform its default suggestion handling.
                    return false;
                }
            });
        } catch (Exception e) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Premium users do not see the premium menu item.
        if (GlobleMethodInfo.isUsersPremium(getContext())) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The premium item opens the info screen, then falls through to the super call's return
        // value.
        if (item.getItemId() == R.id.action_premium) {
            startActivity(new Intent(getContext(), PremiumFeatureInfoActivity.class));
        }
        if (item.getItemId() == R.id.action_lock_all) {
            // Same API-level gate as the checkbox; the item is consumed by returning true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                return true;
            }

            if (GlobleMethodInfo.hasAutoStartPermission(getActivity())) {

                if (GlobleMethodInfo.hasManageOverlayPermission(getActivity())) {

                    if (GlobleMethodInfo.hasAccessibilityPermission(getActivity())) {

                        // Unlike the checkbox path, the menu also needs chkForPattern to pass;
                        // otherwise alertsForAppLock is shown.
                        if (GlobleMethodInfo.chkForPattern(getContext())) {

                            // Re-read from the database on the UI thread so the dialog matches the
                            // stored state: if all apps are locked, the message asks to unlock and
                            // OK runs AppsLock(2).
                            allLocked = DatabseFunc.isAllApplicationLocked(0);

                            String msg = allLocked ? getString(R.string.are_you_sure_unlock_all_apps) : getString(R.string.are_you_sure_lock_all_apps);
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                // Not cancelable, so the dialog closes only through OK or Cancel.
                                builder.setCancelable(false);
                                builder.setMessage(msg);
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        String pattPwd = PInfoData.getStrPrefs("backuppassword", getActivity());
                                        int type = PInfoData.getIntegerPref("Type", getActivity());
                                        // Here pattern creation is opened when Type is 1 and no
                                        // "backuppassword" is stored.
                                        if (type == 1 && pattPwd == null) {
                                            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                                                    getActivity(), LockPatternActivity.class);
                                            startActivityForResult(intent, REQUEST_NEW_PATTERN);
                                        } else {

                                            // allLocked is read when OK is tapped: true runs
                                            // unlock mode 2, false runs lock mode 1.
                                            new AppsLock(allLocked ? 2 : 1).execute();

                                        }
                                    }
                                });

                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } catch (Exception e) {

                            }
                        } else {
                            GlobleMethodInfo.alertsForAppLock(getContext());
                        }
                    } else {
                        Intent intentAuto = new Intent(getActivity(), AppTakePermissionActivity.class);
                        intentAuto.putExtra("permission", GeneralParams.ACCESSIBILITY);
                        intentAuto.putExtra("where", 1);
                        getActivity().startActivity(intentAuto);
                    }

                } else {
                    Intent intentAuto = new Intent(getActivity(), AppTakePermissionActivity.class);
                    intentAuto.putExtra("permission", GeneralParams.MANAGE_OVERLAY);
                    intentAuto.putExtra("where", 1);
                    getActivity().startActivity(intentAuto);

                }
            }
        }
        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the lock or unlock loop off the UI thread; the varargs are never used, and the mode
     * comes only from the constructor.
     */
    public class AppsLock extends AsyncTask<Integer, Void, String> {
        // 1 = lock all apps, 2 = unlock all apps
        int lockerType;

        AppsLock(int type) {
            this.lockerType = type;
        }


        @Override
        protected void onPreExecute() {
            // The spinner replaces the checkbox while the task runs, so it cannot be tapped in the
            // middle of a run.
            mProgBarLocker.setVisibility(View.VISIBLE);
            mCheckBoxAllLock.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {


            // A type other than 1 or 2 does no database work, and onPostExecute changes no state
            // for it.
            if (lockerType == 1) {

                lockAllApplications();

            } else if (lockerType == 2) {
                unlockAllApps();
            }

            // The result is unused, so null is returned.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Restores the checkbox and hides the spinner whatever the type was.
            mProgBarLocker.setVisibility(View.GONE);
            mCheckBoxAllLock.setVisibility(View.VISIBLE);
            // Sets the checkbox and allLocked to the requested state after the loop finishes.
            if (lockerType == 1) {

                mCheckBoxAllLock.setChecked(true);
                allLocked = true;

            } else if (lockerType == 2) {
                mCheckBoxAllLock.setChecked(false);
                allLocked = false;

            }

            // Redraws rows so their lock state reflects the rows just written or deleted.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
