/*
 * Lists the user's time locks and lets the user create, edit or delete them through
 * TimeLockInfoActivity. The list and its adapter are public static fields, so they outlive this
 * fragment and are shared by every instance. The GetTimeList task started from initGlobalData
 * replaces the list with the locks it reads, or with an empty list and a fresh adapter when none
 * come back. Deleting removes the lock's database rows before the item leaves the list. onResume
 * rebuilds the adapter from whatever the static list holds, then refreshes the options menu so the
 * premium entry hides for premium users.
 */
package com.solvania.pgsecureapp.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.SamayInfo;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.activities.TimeLockInfoActivity;
import com.solvania.pgsecureapp.view.adapters.TimeItemListAdapter;

import java.util.ArrayList;

public class TimeLockInfoFragment extends Fragment {
    private static final String tag = "FragmentTimeLock";

    /**
     * Public and static, so it survives the fragment being recreated and holds the previous
     * contents until GetTimeList replaces them; positions from ListView clicks index into it.
     */
    public static ArrayList<SamayInfo> mTimeList;

    private ListView mListViewTime;
    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private ProgressBar mProgressBar;
    private FloatingActionButton mButtonCreateTime;
    /**
     * Static like mTimeList and built on that same list object, so removing from the list and then
     * notifying this adapter updates the screen.
     */
    public static TimeItemListAdapter mAdapter;
    private View mView;
    private ActionBar mActionbar;

    /**
     * The layout is inflated with a null parent, which is what the suppressed lint warning refers
     * to; initGlobalData runs last because it needs mView.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_time_lock_data, null);
        mActionbar = getActionBar();
        GeneralParams.ActionBarTitle = getActivity().getString(R.string.time_lock);
        if (mActionbar != null) {
            mActionbar.setTitle(GeneralParams.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        this.setHasOptionsMenu(true);
        initGlobalData();
        return mView;
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }


    public void initGlobalData() {
        mListViewTime = mView.findViewById(R.id.listv_time);
        mLayoutPB = mView.findViewById(R.id.ln_progress);
        mLayoutEmptyState = mView.findViewById(R.id.ln_empty_state);
        mProgressBar = mView.findViewById(R.id.pro_bar_one);
        // The progress layout is also the ListView's empty view, so the ListView shows it while no
        // adapter or an empty one is attached.
        mListViewTime.setEmptyView(mLayoutPB);
        mButtonCreateTime = mView.findViewById(R.id.fabbut_create_time);
        // Opens TimeLockInfoActivity with no extras, unlike the item click, which passes TimeId,
        // Position and TimeName.
        mButtonCreateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TimeLockInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mListViewTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TimeLockInfoActivity.class);
                // All three extras are Strings, e.g. id 12 at position 3 gives "12" and "3"; a
                // null time name would arrive as the text "null".
                intent.putExtra("TimeId", "" + mTimeList.get(position).getId());
                intent.putExtra("Position", "" + position);
                intent.putExtra("TimeName", "" + mTimeList.get(position).getTimeName());
                startActivity(intent);
            }
        });
        mListViewTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    // Not cancelable, so the dialog closes only through OK or Cancel.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("" + getActivity().getString(R.string.want_to_delete_lock));
                    alertDialogBuilder.setPositiveButton("" + getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Every read of this item happens before remove(position),
                                    // because afterwards that index refers to the next lock.
                                    DatabseFunc.deleteTime(mTimeList.get(position).getId());
                                    // Repeating locks keep extra rows that go with the lock
                                    if (mTimeList.get(position).getIsRepeat() == 1) {
                                        DatabseFunc.deleteTimeRepeat(mTimeList.get(position).getId());
                                    }
                                    mTimeList.remove(position);
                                    // Then loadTimeList rebuilds the adapter from the shortened
                                    // list and shows the empty-state layout once the last lock is
                                    // gone.
                                    mAdapter.notifyDataSetChanged();
                                    loadTimeList(getActivity());
                                }
                            });

                    alertDialogBuilder.setNegativeButton("" + getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();


                } catch (Exception ex) {

                }
                return true;
            }
        });
        // mTimeList keeps its earlier static value, or null, until this task delivers.
        new GetTimeList(getActivity()).execute();

    }

    /**
     * Redraws from the static list without reading the database; any exception inside is dropped,
     * and the screen is left as it was.
     */
    public void loadTimeList(Context context) {
        try {
            if (mLayoutPB != null) {
                mLayoutPB.setVisibility(View.GONE);
            }
            if (mTimeList != null && mTimeList.size() > 0) {
                // A fresh adapter replaces the static one each time, so mAdapter always wraps the
                // current mTimeList.
                mAdapter = new TimeItemListAdapter(context, mTimeList);
                mListViewTime.setAdapter(mAdapter);
                mLayoutEmptyState.setVisibility(View.GONE);
            } else {
                mLayoutEmptyState.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_data, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the premium entry of menu_main_data for premium users; otherwise it keeps its inflated
     * visibility.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (GlobleMethodInfo.isUsersPremium(getContext())) {
            MenuItem premium = menu.findItem(R.id.action_premium);
            premium.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_premium) {
            Intent intent = new Intent(getContext(), PremiumFeatureInfoActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads locks off the main thread; a failed read returns null and is handled like an empty
     * result.
     */
    public class GetTimeList extends AsyncTask<Void, Void, ArrayList<SamayInfo>> {
        Context mContext;

        public GetTimeList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<SamayInfo> doInBackground(Void... voids) {
            try {
                return SamayInfo.getTimeList(mContext);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SamayInfo> profileList) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);
                if (profileList != null && profileList.size() > 0) {
                    // Only this branch hands off to loadTimeList to build the adapter.
                    mTimeList = profileList;
                    loadTimeList(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    // After this branch both static fields are non-null even with no locks, and
                    // any locks left from an earlier load are dropped.
                    mTimeList = new ArrayList<>();
                    mAdapter = new TimeItemListAdapter(mContext, mTimeList);
                    mListViewTime.setAdapter(mAdapter);
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {

            }
            super.onPostExecute(profileList);
        }

    }

    @Override
    public void onResume() {
        // Redraws from the static list, which may still hold an earlier load until GetTimeList
        // delivers, then refreshes the menu.
        loadTimeList(getActivity());
        refreshUI();
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Invalidating the activity's menu makes onPrepareOptionsMenu run again, so the premium item's
     * visibility follows the current premium state.
     */
    private void refreshUI() {
        getActivity().invalidateOptionsMenu();
    }

}
