/*
 * Guards a launch with a fingerprint check: the app named in the "protectedpackagename" extra, or
 * this app itself when the extra is absent. onCreate (through initGlobalData) and onResume both
 * call fingerPrintSetup. That method generates an AES/CBC keystore key that needs user
 * authentication, initializes an encrypting Cipher with it, wraps the Cipher in a CryptoObject and
 * starts a FingerPrintDataHandler, which reports a match through onAuthenticatedMethod. On success
 * the unlocked package and time go to preferences, and the activity then either finishes or
 * launches the protected app. The static fingerprintActivity exposes the live instance through
 * getInstance, and onPause stops the handler's authentication.
 */
package com.solvania.pgsecureapp.view.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.fingerprintdata.FingerPrintDataHandler;
import com.solvania.pgsecureapp.fingerprintdata.FingerPrintDataUtils;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintDataActivity extends AppCompatActivity implements TextView.OnEditorActionListener, FingerPrintDataHandler.Callback {
    /**
     * When true, a successful match returns RESULT_OK to the caller before the screen closes.
     */
    public static boolean isChangeLock = false;
	/**
	 * Set to the newest instance in onCreate; onDestroy clears it only while it still points at
	 * the instance being destroyed, so an older instance's teardown cannot wipe a newer one.
	 */
	public static FingerPrintDataActivity fingerprintActivity = null;
	private static final String tag = "FingerprintActivity";
	private FingerprintManager fingerprintManager;
	private ActionBar mActionBar;
	private TextView mTextMessage;
	private ImageView mImageIcon;
	private RelativeLayout mLayoutMain;
	FingerPrintDataHandler helper;
	private RelativeLayout mRelativeMainUi;
	/**
	 * Stays empty unless the intent carries a non-null extra; onAuthenticatedMethod treats empty
	 * as "unlock this app" and just finishes.
	 */
	private String packageName = "";
	private KeyGenerator keyGenerator;
	private KeyStore keyStore;
	private Cipher cipher;
	/**
	 * FingerPrintDataSetupActivity generates and reads its key under the same alias.
	 */
	private static final String KEY_NAME = "example_key";
	/**
	 * Rebuilt only when cipherInitial succeeds; otherwise the previous value is kept.
	 */
	private FingerprintManager.CryptoObject cryptoObject;

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobleMethodInfo.setLanguage(FingerPrintDataActivity.this);
		setContentView(R.layout.activity_finger_print_data);
		fingerprintActivity = this;
		// The layout must be found before runFadeInAnimation, which animates it.
		mLayoutMain = findViewById(R.id.ln_main);
		runFadeInAnimation();
		try {
			// The database is opened here so that DatabseFunc calls in onAuthenticatedMethod can
			// run; a failure is ignored.
			DatabseFunc.openDatabase(FingerPrintDataActivity.this);
		} catch (Exception e) {
		}
		// Static: each instance sets it from its own intent.
		isChangeLock = getIntent().hasExtra("ChangeLock");

		setUpActionBar();
		getIntentDataValue();
		// Runs last because it looks up the views that fingerPrintSetup hands to the handler.
		initGlobalData();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public void fingerPrintSetup() {
		try {
			fingerprintManager = (FingerprintManager) getSystemService(Activity.FINGERPRINT_SERVICE);
		} catch (Exception e) {
		}

		// The authentication started before, if any, ends first.
		if (helper != null) {
			helper.stopAuth();
		}
		// A new key is generated on every call, and the cipher is then bound to it; when
		// cipherInitial returns false, no authentication starts.
		doGenerateKey();
		boolean result = cipherInitial();
		if (result) {


			try {

				if (cipher != null) {
					cryptoObject = new FingerprintManager.CryptoObject(cipher);
				}


				// The handler gets this activity as its Callback, together with the icon and
				// message views.
				helper = new FingerPrintDataHandler(this, FingerPrintDataActivity.this, mImageIcon, mTextMessage, 0);
				// Success comes back asynchronously through onAuthenticatedMethod.
				helper.startAuth(fingerprintManager, cryptoObject);
			} catch (Exception e) {
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	public static FingerPrintDataActivity getInstance() {
		return fingerprintActivity;
	}

	@Override
		public void onWindowFocusChanged(boolean hasFocus)
		{
			super.onWindowFocusChanged(hasFocus);
			if(!hasFocus)
			{
				// While another window takes focus, this broadcast asks the system to close system
				// dialogs such as the notification shade.
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(closeDialog);
			}
		}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		return false;
	}

	public void setUpActionBar() {
		try {
			mActionBar = getSupportActionBar();
			// Any exception here, including a missing action bar, is swallowed so the lock screen
			// still opens.
			mActionBar.setTitle(getString(R.string.fingerprint));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(false);

		} catch (Exception e) {

		}
	}

	private void runFadeInAnimation() {
		Animation ani = AnimationUtils.loadAnimation(
				FingerPrintDataActivity.this, R.anim.ani_fade_in_side);
		// reset restarts the animation from its beginning, and clearAnimation cancels one still
		// running on the layout.
		ani.reset();
		mLayoutMain.clearAnimation();
		mLayoutMain.startAnimation(ani);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void initGlobalData() {

		mTextMessage = findViewById(R.id.textv_error);
		mImageIcon = findViewById(R.id.imgv_fingerprint);
		fingerPrintSetup();

	}

	private void getIntentDataValue() {

		try {
			Intent intent = getIntent();
			// Only a non-null extra is taken, so packageName otherwise stays "".
			if (intent.hasExtra("protectedpackagename") && intent.getStringExtra("protectedpackagename") != null) {
				packageName = intent.getStringExtra("protectedpackagename");
				LogCatData.e(tag, "getIntentValue Main package :" + packageName);
				// When another app is being guarded, each of these screens of this app that has a
				// live instance is finished.
				if (!packageName.equals(GlobleMethodInfo.getPackageName(FingerPrintDataActivity.this))) {
					HomeDataActivity homeactivity = HomeDataActivity.getInstance();
					if (homeactivity != null) {
						LogCatData.e(tag, "getIntentValue Main");
						homeactivity.finish();
					}
					SplashInfoActivity splashactivity = SplashInfoActivity
							.getInstance();
					if (splashactivity != null) {
						splashactivity.finish();
					}
					AddProfileInfoLockActivity addprofileinfoactivity = AddProfileInfoLockActivity
							.getInstance();
					if (addprofileinfoactivity != null) {
						addprofileinfoactivity.finish();
					}
					TimeLockInfoActivity timelockinfoactivity = TimeLockInfoActivity
							.getInstance();
					if (timelockinfoactivity != null) {
						timelockinfoactivity.finish();
					}
					RemoteDataAccessActivity remotedataaccessactivity = RemoteDataAccessActivity
							.getInstance();
					if (remotedataaccessactivity != null) {
						remotedataaccessactivity.finish();
					}
					SettingInfoActivity settinginfoactivity = SettingInfoActivity
							.getInstance();
					if (settinginfoactivity != null) {
						settinginfoactivity.finish();
					}
					ShakeHandleActivity shakeunlockinfoactivity = ShakeHandleActivity
							.getInstance();
					if (shakeunlockinfoactivity != null) {
						shakeunlockinfoactivity.finish();
					}
				}
			}
		} catch (Exception e) {
			// An exception skips the remaining finish calls; packageName keeps any value already
			// set.
			LogCatData.e(tag, "Exception :");
		}
	}

	private void launchHomeScreen() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed to start the home screen as its own task.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of returning to the guarded app; any
		// other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			launchHomeScreen();
			return true;
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void doGenerateKey() {
		try {
			// Obtain a reference to the Keystore using the standard Android keystore container identifier "AndroidKeyStore"
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
		}
		//Obtain the key generator
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException |
				NoSuchProviderException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}
		catch (Exception e) {
		}
		//Initialize an empty KeyStore
		try {
			// For AndroidKeyStore, load(null) takes no input stream; it only prepares the store
			// for use.
			keyStore.load(null);

			//Initialize the KeyGenerator

			keyGenerator.init(new

					KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());

			//Generate the key
			keyGenerator.generateKey();
		} catch (Exception e) {
		}

	}

	//Initialize the cipher with the generated key
	public boolean cipherInitial() {
		try {
			// The transformation is "AES/CBC/PKCS7Padding", matching the block mode and padding
			// the key was generated with.
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}
		catch (Exception e) {
		}


		try {
			// The key is read back by alias with no password; ENCRYPT_MODE needs no IV from the
			// caller, and in this file the cipher is only wrapped in the CryptoObject.
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
					null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;

		} catch (KeyStoreException |
				CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException e) {
			// These checked failures end the app with a RuntimeException instead of returning
			// false.
			throw new RuntimeException("Failed to init Cipher", e);
		}
		catch (Exception e) {
			// false means no CryptoObject is built and authentication is not started. A missing key
			// (none is made while no fingerprint is enrolled) or an invalidated one
			// (KeyPermanentlyInvalidatedException) is an InvalidKeyException and ends here.
			return false;
		}
	}


	@Override
	public void onAuthenticatedMethod() {

		try {
			if (packageName != null && !packageName.equals("")) {
				LogCatData.e(tag, "onAuthenticated");

				// For a non-empty package, the lock flag is set to 0, the unlock is marked done,
				// and the package and time in whole seconds are stored; for example, 90,500 ms
				// becomes 90 s because toSeconds truncates.
				DatabseFunc.changeShowedLock(packageName, 0);
				long currentTime = System.currentTimeMillis();
				long currentTimeSec = TimeUnit.MILLISECONDS.toSeconds(currentTime);
				GlobleMethodInfo.saveSecureDone(FingerPrintDataActivity.this, true);
				PInfoData.setStringPrefs("LastPackage", FingerPrintDataActivity.this, packageName);
				PInfoData.setLongPref("LastTime", FingerPrintDataActivity.this, currentTimeSec);
			}
		} catch (Exception e) {
			LogCatData.e("onAuthenticated", "packageName Exception: " + e.toString());
		}
		try {
			if (isChangeLock) {
				setResult(RESULT_OK);
			}
			// An empty package or this app's own package only finishes; any other package is
			// launched and then this screen finishes.
			if (packageName == null || packageName.equals("") || packageName.equals(GlobleMethodInfo.getPackageName(FingerPrintDataActivity.this))) {
				HomeDataActivity.isPatternLock = true;
				finish();
			} else {
				HomeDataActivity.isPatternLock = true;
				PackageManager manager = getPackageManager();
				Intent i = manager.getLaunchIntentForPackage(packageName);
				// If the package has no launch intent, the resulting exception is caught below and
				// the lock screen stays open.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		} catch (Exception e) {
			LogCatData.e("onAuthenticated", "Exception: " + e.toString());
		}
	}

	@Override
	public void onErrorMethod(int errorCount) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first launch the setup from initGlobalData
		// runs twice. Each pass generates the key again and restarts authentication.
		fingerPrintSetup();
		// The message is picked after setup: an enroll prompt when no fingerprint is enrolled,
		// otherwise the prompt to scan.
		if (!FingerPrintDataUtils.hasFingerPrintEnrolled(FingerPrintDataActivity.this)) {
			mTextMessage.setText(getString(R.string.fingerprint_enroll_from_settings));
		} else {

			mTextMessage.setText(getString(R.string.fingerprint_enter_your));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sensor stops listening while the screen is away; onResume starts it again.
		if (helper != null) {
			helper.stopAuth();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only when it still points at this instance.
		if (fingerprintActivity == this) {
			fingerprintActivity = null;
		}
		super.onDestroy();
	}

}
