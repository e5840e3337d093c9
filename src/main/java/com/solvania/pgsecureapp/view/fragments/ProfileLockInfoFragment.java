/*
 * Shows the user's saved lock profiles in a ListView and lets the user add, open or delete them.
 * Creating the view inflates the layout, sets the action bar title and calls initGlobalData.
 * initGlobalData wires the list and button listeners and starts the ListOfProfiles task, which
 * reads the profiles off the main thread and hands them to loadProfileList. mProfileList is the
 * one list that the adapter, the click handlers and the add and delete paths all share, so each
 * change to it is followed by notifyDataSetChanged or a rebuilt adapter. Opening or creating a
 * profile passes its id and name to AddProfileInfoLockActivity, and the options menu offers a
 * premium screen that is hidden for premium users.
 */
package com.solvania.pgsecureapp.view.fragments;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.view.activities.AddProfileInfoLockActivity;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.adapters.ProfileItemsAdapter;

import java.util.ArrayList;

public class ProfileLockInfoFragment extends Fragment {
    /**
     * Null until ListOfProfiles returns a non-empty result or a profile is added through
     * alertForName. The adapter is built on this same list object, so adding or removing here and
     * then notifying the adapter is what updates the screen, and ListView positions index straight
     * into it.
     */
    private ArrayList<ProfileDetailsData> mProfileList;

    private TextView mTextViewLoading;
    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private ProgressBar mProgressBar;
    private FloatingActionButton mButtonProfile;
    private ListView mListViewProfile;
    /**
     * Created only once the list has items, in loadProfileList or alertForName, so it can still be
     * null while no profiles have been shown.
     */
    private ProfileItemsAdapter mAdapter;
    private View mView;
    private ActionBar mActionbar;

    public ProfileLockInfoFragment() {
    }

    /**
     * Must run after mView is inflated, since every lookup goes through it. It ends by launching
     * ListOfProfiles, whose pre-execute step needs the progress bar and loading text found here.
     */
    public void initGlobalData() {
        mTextViewLoading = mView.findViewById(R.id.textv_progress);
        mProgressBar = mView.findViewById(R.id.pro_bar_one);
        mListViewProfile = mView.findViewById(R.id.listv_profile);
        mLayoutPB = mView.findViewById(R.id.ln_progress);
        mLayoutEmptyState = mView.findViewById(R.id.ln_empty_state);
        mButtonProfile = mView.findViewById(R.id.fabbtn);
        // The progress layout doubles as the ListView's empty view, so the ListView shows it while
        // no adapter or an empty one is attached; the loading code later sets it back to GONE.
        mListViewProfile.setEmptyView(mLayoutPB);
        mButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profiles can only be created once an app lock pattern exists
                if (GlobleMethodInfo.chkForPattern(getContext())) {
                    alertForName();
                } else {

                    GlobleMethodInfo.alertsForAppLock(getContext());
                }
            }
        });
        mListViewProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AddProfileInfoLockActivity.class);
                // The id travels as a String built by concatenation, e.g. id 7 becomes "7", and
                // isactive is true only when getIsActive() returns exactly 1.
                intent.putExtra("ProfileId", "" + mProfileList.get(position).getId());
                intent.putExtra("ProfileName", mProfileList.get(position).getProfileName());
                if (mProfileList.get(position).getIsActive() == 1) {
                    intent.putExtra("isactive", true);
                } else {
                    intent.putExtra("isactive", false);
                }
                startActivity(intent);
            }
        });
        mListViewProfile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("" + getString(R.string.want_to_delete_profile));
                builder.setPositiveButton("" + getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The row is deleted by id before remove(position) shifts later items down
                        // one place, so the position still points at the chosen profile here.
                        DatabseFunc.deleteProfileInfo(mProfileList.get(position).getId());
                        mProfileList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        // Rebuilds the adapter from the shortened list and hides the progress
                        // layout; when the last profile was removed, this is what shows the
                        // empty-state layout.
                        loadProfileList(getActivity());
                    }
                });
                builder.setNegativeButton("" + getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
                return true;
            }
        });
        new ListOfProfiles(getActivity()).execute();
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Asks for a name and, on OK, stores a new profile, reads it back to learn its id, adds it to
     * the list and opens AddProfileInfoLockActivity for it. The button reaches this only when a
     * lock pattern exists.
     */
    public void alertForName() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle("" + getString(R.string.Add_newprofile));
        final EditText input = new EditText(getActivity());
        input.setHint("" + getString(R.string.profilename));
        input.setPadding(60, 40, 60, 40);
        builder.setView(input);
        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Trimming means a name of only spaces counts as empty and gets the toast instead
                // of being saved.
                String profileName = input.getText().toString().trim();
                if (!profileName.equals("")) {
                    // saveProfile only reports success, so the new row is looked up again by name
                    // to get the ProfileDetailsData carrying its id; if either step fails, nothing
                    // else happens.
                    if (DatabseFunc.saveProfile(profileName, 0)) {
                        ProfileDetailsData info = DatabseFunc.isProfileAlreadyCreated(profileName);
                        if (info != null) {
                            // With no profiles yet there may be no list or adapter, because
                            // neither is created for an empty load result, so this branch builds
                            // both instead of notifying a possibly null adapter.
                            if (mProfileList != null && mProfileList.size() > 0) {
                                mProfileList.add(info);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mProfileList = new ArrayList<>();
                                mProfileList.add(info);
                                mAdapter = new ProfileItemsAdapter(getActivity(), mProfileList);
                                mListViewProfile.setAdapter(mAdapter);
                            }
                            // Both overlays are hidden directly because loadProfileList is not
                            // called on this path.
                            mLayoutEmptyState.setVisibility(View.GONE);
                            mLayoutPB.setVisibility(View.GONE);
                            // Writes the starting details row for the new profile, with zeros and
                            // "Normal", before the editor screen opens.
                            DatabseFunc.saveProfileDetails(info.getId(), 0, 0, 0, "Normal");
                            Intent intent = new Intent(getActivity(), AddProfileInfoLockActivity.class);
                            // Unlike the item-click path, no isactive extra is sent here.
                            intent.putExtra("ProfileId", "" + info.getId());
                            intent.putExtra("ProfileName", info.getProfileName());
                            getActivity().startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        mView = inflater.inflate(R.layout.fragment_profiles_data, null);
        mActionbar = getActionBar();
        // The title is also kept in the shared GeneralParams field, where other code can read the
        // current screen title.
        GeneralParams.ActionBarTitle = getActivity().getString(R.string.profiles);
        if (mActionbar != null) {
            mActionbar.setTitle(GeneralParams.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        initGlobalData();
        return mView;
    }

    /**
     * Redraws from the in-memory list only and never queries the database, so stored changes
     * appear only after ListOfProfiles runs again. Any exception thrown inside is dropped, and the
     * screen is left as it was.
     */
    public void loadProfileList(Context context) {
        try {
            if (mLayoutPB != null) {
                mLayoutPB.setVisibility(View.GONE);
            }
            if (mProfileList != null && mProfileList.size() > 0) {
                // A new adapter is made each time rather than notifying the old one, so the
                // ListView always points at the current list object.
                mAdapter = new ProfileItemsAdapter(context, mProfileList);
                mListViewProfile.setAdapter(mAdapter);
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again whenever refreshUI invalidates the menu, so the premium entry disappears once
        // the user is premium and the screen resumes.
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
        // The superclass result is returned even after the premium item has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads profiles on a background thread. It must be started on the main thread because
     * onPreExecute touches views. A failed read returns null, which onPostExecute treats the same
     * as an empty list.
     */
    public class ListOfProfiles extends AsyncTask<Void, Void, ArrayList<ProfileDetailsData>> {
        Context mContext;

        public ListOfProfiles(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewLoading.setText("" + getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ProfileDetailsData> doInBackground(Void... voids) {
            try {
                return ProfileDetailsData.getProfileList(mContext);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ProfileDetailsData> profileList) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);
                // An empty or failed result leaves mProfileList unchanged, so it can stay null
                // until a profile is added.
                if (profileList != null && profileList.size() > 0) {
                    mProfileList = profileList;
                    loadProfileList(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {

            }
            super.onPostExecute(profileList);
        }
    }

    @Override
    public void onResume() {
        // Rebuilds from whatever mProfileList holds; if the task has not yet delivered, the list
        // is still null and the empty state shows until it does.
        loadProfileList(getActivity());
        refreshUI();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Makes the activity rebuild its options menu, which calls onPrepareOptionsMenu again.
     */
    private void refreshUI() {
        getActivity().invalidateOptionsMenu();
    }
}
