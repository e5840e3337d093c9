/*
 * Lists the profiles available to the shake lock and lets the user add one. onCreate sets the
 * language, records itself in the static shakeActivity for getInstance, configures the action bar,
 * binds the views, starts SensorInfoService and launches GetProfileList. That task loads profiles
 * off the main thread and either fills the list through loadProfileList or opens
 * openAddProfileDialog when there are none. Adding a profile saves it with default details through
 * DatabseFunc and restarts the activity so the list reloads; Home and Back both return to
 * HomeDataActivity with HomeDataActivity.isPatternLock set true.
 */
package com.solvania.pgsecureapp.view.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.servicedata.SensorInfoService;
import com.solvania.pgsecureapp.view.adapters.ProfileShakeLockAdapter;

import java.util.ArrayList;

public class ShakeHandleActivity extends AppCompatActivity {

	/**
	 * Set in onCreate to the most recently created instance; getInstance returns it.
	 */
	public static ShakeHandleActivity shakeActivity;
	private static final String tag = "ShakeActivity";
	private ActionBar mActionBar;
	private ListView mListViewProfile;
	/**
	 * Static, and rebound by initGlobalData on each create; setShakeProfile writes the stored
	 * shake profile into it.
	 */
	public static TextView textViewShakeProfile;
	private ArrayList<ProfileDetailsData> mProfileList;
	private ProfileShakeLockAdapter mAdapter;
	private LinearLayout mLayoutPB;
	private ProgressBar mProgressBar;
	private TextView mTextViewLoading;
	AlertDialog alertDialog;


	/**
	 * The activity itself, used as the context for both dialog builders.
	 */
	private Context context = this;
	public Dialog dialog;

	public static ShakeHandleActivity getInstance() {
		return shakeActivity;
	}

	@Override
	@RequiresApi(api = 17)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobleMethodInfo.setLanguage(this);
		setContentView(R.layout.activity_shake_data);

		shakeActivity = this;

		setUpActionBar();
		initGlobalData();
		try {
			// The sensor service is started on every create; a failure is only logged and the
			// screen still loads.
			startService(new Intent(this, SensorInfoService.class));

		} catch (Exception e) {

			LogCatData.e(tag, "start service exception :" + e.toString());

		}

	}

	private void refreshDesignOfUI() {
		// Rebuilds the options menu, so onCreateOptionsMenu re-checks premium status each time the
		// screen resumes.
		invalidateOptionsMenu();
	}

	/**
	 * On OK an empty trimmed name only shows a toast. Otherwise the profile is saved, read back to
	 * get its id, given default details (0, 0, 0, "Normal"), and the activity restarts with the
	 * same intent so GetProfileList reloads the list from the database.
	 */
	public void askProfileName() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setTitle(getString(R.string.Add_newprofile));
		// Set up the input
		final EditText input = new EditText(ShakeHandleActivity.this);

		input.setHint(getString(R.string.profilename));

		input.setPadding(60, 40, 60, 40);

		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String profileName = input.getText().toString().trim();

				if (!profileName.equals("")) {

					if (DatabseFunc.saveProfile(profileName, 0)) {

						ProfileDetailsData data = DatabseFunc.isProfileAlreadyCreated(profileName);

						if (data != null) {

							if (mProfileList != null && mProfileList.size() > 0) {

								mProfileList.add(data);

							} else {
								mProfileList = new ArrayList<ProfileDetailsData>();
								mProfileList.add(data);
							}

							DatabseFunc.saveProfileDetails(data.getId(), 0, 0,
									0, "Normal");
							// Restart the activity so the new profile is shown
							Intent intent = getIntent();
							finish();
							startActivity(intent);

						}

					}

				} else {
					Toast.makeText(ShakeHandleActivity.this,
							getString(R.string.profile_name_required),
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	public void setShakeProfile() {

		// Shows the name stored under the "ShakeProfile" preference.
		String profile = PInfoData.getStrPrefs("ShakeProfile", this);

		textViewShakeProfile.setText("" + profile);

	}

	/**
	 * Intialise view items and globle data
	 */
	public void initGlobalData() {

		mListViewProfile = (ListView) findViewById(R.id.listv_profile);
		mLayoutPB = (LinearLayout) findViewById(R.id.ln_progress);
		mTextViewLoading = (TextView) findViewById(R.id.textv_progress);
		textViewShakeProfile = (TextView) findViewById(R.id.textv_shake_profile);
		mProgressBar = (ProgressBar) findViewById(R.id.pro_bar_one);
		// While the list has no items the progress layout is shown in its place; it also serves as
		// the empty state.
		mListViewProfile.setEmptyView(mLayoutPB);
		setShakeProfile();
		/*
		 * For loading data in background threads
		 */
		new GetProfileList(ShakeHandleActivity.this).execute();

	}

	/**
	 * Shown when no profiles exist. The positive button asks for a name only if
	 * GlobleMethodInfo.chkForPattern passes, otherwise it shows the app-lock alert; cancelling
	 * closes this screen.
	 */
	public void openAddProfileDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setMessage(getString(R.string.no_profiles));
		builder.setTitle(getString(R.string.Add_newprofile));
		builder.setPositiveButton(getString(R.string.go_toprofile),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (GlobleMethodInfo.chkForPattern(ShakeHandleActivity.this)) {
							askProfileName();
						} else {

							GlobleMethodInfo.alertsForAppLock(ShakeHandleActivity.this);
						}
						dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HomeDataActivity.isPatternLock = true;
						finish();
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	@SuppressLint("NewApi")
	public void setUpActionBar() {
		// The catch covers a missing action bar, where getSupportActionBar returns null.
		try {
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(getString(R.string.shake_lock));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);

			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);

		} catch (Exception e) {
		}
	}

	/**
	 * Builds a new adapter on each call; an empty or null list hides the spinner and prompts for a
	 * first profile instead.
	 */
	public void loadProfileList(Context context) {

		try {
			if (mProfileList != null && mProfileList.size() > 0) {
				mAdapter = new ProfileShakeLockAdapter(context, mProfileList);
				mListViewProfile.setAdapter(mAdapter);

			} else {

				mProgressBar.setVisibility(View.GONE);
				mTextViewLoading.setText("");
				openAddProfileDialog();
			}
		} catch (Exception e) {

		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Up navigation behaves like Back; the premium item opens its screen without finishing
			// this one.
			case android.R.id.home:
				HomeDataActivity.isPatternLock = true;
				Intent intent = new Intent(this, HomeDataActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.action_premium:
				Intent premiumIntent = new Intent(this, PremiumFeatureInfoActivity.class);
				startActivity(premiumIntent);

				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main_data, menu);

		// Premium users don't see the upgrade item.
		if (GlobleMethodInfo.isUsersPremium(this)) {
			menu.findItem(R.id.action_premium).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		refreshDesignOfUI();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	public void onBackPressed() {
		HomeDataActivity.isPatternLock = true;
		Intent intent = new Intent(this, HomeDataActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * Inner task, so it reads and writes the activity's fields; onPreExecute and onPostExecute run
	 * on the main thread, doInBackground off it.
	 */
	public class GetProfileList extends
			AsyncTask<Void, Void, ArrayList<ProfileDetailsData>> {

		Context mContext;

		public GetProfileList(Context context) {
			mContext = context;
		}

		/**
		 * Before starting background task Show Progress Bar
		 */
		@Override
		protected void onPreExecute() {

			mProgressBar.setVisibility(View.VISIBLE);
			mTextViewLoading.setText(getString(R.string.loading));

			super.onPreExecute();

		}

		@Override
		protected ArrayList<ProfileDetailsData> doInBackground(Void... params) {

			try {
				return ProfileDetailsData.getProfileListForShake(mContext);
			} catch (Exception e) {

			}

			// An exception while loading yields null, which onPostExecute treats like an empty
			// list and answers with the add-profile prompt.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ProfileDetailsData> profileList) {
			try {

				// A non-empty result replaces mProfileList before loadProfileList reads it.
				if (profileList != null && profileList.size() > 0) {

					mProfileList = profileList;
					loadProfileList(mContext);
				} else {

					mProgressBar.setVisibility(View.GONE);
					mTextViewLoading.setText("");
					openAddProfileDialog();

				}

			} catch (Exception e) {

			}
			super.onPostExecute(profileList);

		}

	}

}
