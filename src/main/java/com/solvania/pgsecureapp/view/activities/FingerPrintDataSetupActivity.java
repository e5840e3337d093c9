/*
 * Enrolls the fingerprint as the app's lock by requiring one successful match. It starts
 * authentication the same way as FingerPrintDataActivity: a fresh keystore key under the same
 * alias, an encrypting Cipher, a CryptoObject and a FingerPrintDataHandler that calls back here. A
 * match animates the round progress view to 100 and sets isSuccessfullyDone when the animation
 * ends, and a failed match clears it again. The Continue button then checks that flag, hardware
 * support and enrollment before saving fingerprint as the lock, or, when changing the lock, only
 * returns RESULT_OK. onPause stops authentication and onResume starts it again.
 */
package com.solvania.pgsecureapp.view.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.custom.RoundProgressBarLayout;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.fingerprintdata.FingerPrintDataHandler;
import com.solvania.pgsecureapp.fingerprintdata.FingerPrintDataUtils;
import com.solvania.pgsecureapp.interfacesdata.AnimInterface;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintDataSetupActivity extends AppCompatActivity
		implements FingerPrintDataHandler.Callback {
	private ActionBar mActionBar;
	private FingerprintManager fingerprintManager;
	private TextView mTextViewTitle, mTextViewPercentage;
	private Button mButtonContinue;
	private ImageView mImageViewFingerPrint;
	/**
	 * Set from the "ChangeLock" extra; when true, Continue returns RESULT_OK and skips saving any
	 * lock settings.
	 */
	public static boolean isChangeLock = false;

	FingerPrintDataHandler helper;
	private RoundProgressBarLayout mRoundProgressView;
	/**
	 * True only after the success animation ends; onErrorMethod resets it, so a later failed match
	 * blocks Continue again.
	 */
	private boolean isSuccessfullyDone = false;
	/**
	 * Null when the extra is absent; it is read only in getIntentDataValue.
	 */
	private String packageName;
	private KeyGenerator keyGenerator;
	private KeyStore keyStore;
	private Cipher cipher;
	/**
	 * FingerPrintDataActivity generates and reads its key under this same alias.
	 */
	private static final String KEY_NAME = "example_key";
	private FingerprintManager.CryptoObject cryptoObject;
	/**
	 * Newest instance, returned by getInstance; onDestroy clears it only while it still points at
	 * the instance being destroyed.
	 */
	public static FingerPrintDataSetupActivity fingerprintSetupActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobleMethodInfo.setLanguage(FingerPrintDataSetupActivity.this);
		setContentView(R.layout.activity_finger_print_sign_up);
		fingerprintSetupActivity = this;
		isChangeLock = getIntent().hasExtra("ChangeLock");
		doSetActionBar();
		getIntentDataValue();
		// The views must be looked up before fingerPrintSetup, which passes the image and title
		// views to the handler.
		initGlobalData();
		// onResume calls this again straight after onCreate, so key generation and authentication
		// start twice on first launch; the second start ends the first authentication.
		fingerPrintSetup();

	}

	private void initGlobalData() {
		mTextViewPercentage = findViewById(R.id.textv_percentage);
		mTextViewTitle = findViewById(R.id.textv_headr_msg);

		mButtonContinue = findViewById(R.id.btn_continue);

		mImageViewFingerPrint = findViewById(R.id.imgv_fingerprint);


		mRoundProgressView = findViewById(R.id.prog_bar_setup);
		mButtonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order, and each failure shows its own toast: match not done yet,
				// no fingerprint hardware, no fingerprint enrolled.
				if (isSuccessfullyDone) {
					if (FingerPrintDataUtils.isFingerPrintAvailable(FingerPrintDataSetupActivity.this)) {
						if (FingerPrintDataUtils.hasFingerPrintEnrolled(FingerPrintDataSetupActivity.this)) {
							if (isChangeLock) {
								setResult(RESULT_OK);
							} else {
								// Records fingerprint as the lock type, this app as the last
								// package, the Type and Attempts values, and a default lock row
								// for this app marked DID_NOT_SHOW_LOCK.
								PInfoData.setStringPrefs("locker", FingerPrintDataSetupActivity.this, "FingerprintPassword");
								PInfoData.setStringPrefs("LastPackage", FingerPrintDataSetupActivity.this, GlobleMethodInfo.getPackageName(FingerPrintDataSetupActivity.this));
								PInfoData.setIntegerPref("Type", FingerPrintDataSetupActivity.this, 2);
								PInfoData.setStringPrefs("Attempts", FingerPrintDataSetupActivity.this, "3");
								DatabseFunc.saveDefaultDataLock("Phone Guard Secure", GlobleMethodInfo.getPackageName(FingerPrintDataSetupActivity.this), AppliDetailsData.DID_NOT_SHOW_LOCK);
								// LastTime is reset to 0, while the lock screen stores whole
								// seconds on each unlock.
								PInfoData.setLongPref("LastTime", FingerPrintDataSetupActivity.this, 0L);
								Intent i = new Intent(FingerPrintDataSetupActivity.this, HomeDataActivity.class);
								startActivity(i);
							}
							// Reached on both the change-lock and first-setup paths once a
							// fingerprint is enrolled.
							finish();
						} else {
							Toast.makeText(FingerPrintDataSetupActivity.this, "" + getString(R.string.fingerprint_enroll_from_settings), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FingerPrintDataSetupActivity.this, "" + getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FingerPrintDataSetupActivity.this, "" + getString(R.string.fingerprint_setup_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void getIntentDataValue() {
		Intent intent = getIntent();
		if (intent.hasExtra("protectedpackagename")) {
			packageName = intent.getStringExtra("protectedpackagename");
			// For another package, the home and splash screens are finished if they are alive.
			if (!packageName.equals(GlobleMethodInfo.getPackageName(FingerPrintDataSetupActivity.this))) {
				HomeDataActivity homeactivity = HomeDataActivity.getInstance();
				if (homeactivity != null) {
					homeactivity.finish();
				}
				SplashInfoActivity splashactivity = SplashInfoActivity
						.getInstance();
				if (splashactivity != null) {
					splashactivity.finish();
				}

			}
		}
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
		} catch (Exception e) {
		}
		try {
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
			//Initialize an empty KeyStore
			keyStore.load(null);
		} catch (Exception e) {
		}

	}

	@SuppressLint("NewApi")
	public void doSetActionBar() {
		try {

			mActionBar = getSupportActionBar();
			mActionBar.setTitle(getString(R.string.fingerprint));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);

		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void fingerPrintSetup() {
		fingerprintManager = (FingerprintManager) getSystemService(Activity.FINGERPRINT_SERVICE);
		// Any authentication still running is stopped before a new key and handler replace it.
		if (helper != null) {
			helper.stopAuth();
		}
		doGenerateKey();
		boolean result = cipherInit();
		// Authentication starts only when the cipher was bound to the key.
		if (result) {
			cryptoObject = new FingerprintManager.CryptoObject(cipher);

			helper = new FingerPrintDataHandler(this, FingerPrintDataSetupActivity.this, mImageViewFingerPrint, mTextViewTitle, 1);
			helper.startAuth(fingerprintManager, cryptoObject);
		}
	}

	public static FingerPrintDataSetupActivity getInstance() {
		return fingerprintSetupActivity;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			// While another window has focus, the system is asked to close system dialogs such as
			// the notification shade.
			Intent closeDialog = new Intent(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts authentication that onPause stopped.
		fingerPrintSetup();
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
		if (fingerprintSetupActivity == this) {
			fingerprintSetupActivity = null;
		}
		super.onDestroy();
	}


	@TargetApi(Build.VERSION_CODES.M)
	public boolean cipherInit() {
		try {
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (Exception e) {
		}


		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME,
					null);
			// Initializing with an auth-bound key succeeds before any match; the handler's
			// authentication is what unlocks its use.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;

		} catch (KeyPermanentlyInvalidatedException e) {
			return false;
		} catch (KeyStoreException |
				CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onAuthenticatedMethod() {

		mRoundProgressView.setTextEnabled(false);
		mRoundProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
		mRoundProgressView.setProgressWithAnimation(100f, 1000);
		mRoundProgressView.addAnimationListener(new AnimInterface() {
			@Override
			public void onValueChanged(float value) {
				mTextViewPercentage.setText("" + GlobleMethodInfo.countRound(value, 0) + " %");
			}

			@Override
			public void onAnimationEnd() {
				isSuccessfullyDone = true;

				mTextViewTitle.setText("" + getString(R.string.fingerprint_added));

				mRoundProgressView.setVisibility(View.INVISIBLE);
				mTextViewPercentage.setVisibility(View.INVISIBLE);
				mImageViewFingerPrint.setImageDrawable(getResources().getDrawable(R.drawable.icon_finger_print_press));
			}
		});
	}

	@Override
	public void onErrorMethod(int errorCount) {
		// A failed match clears the flag and shows the not-recognized message in the title.
		isSuccessfullyDone = false;
		mTextViewTitle.setText("" + getString(R.string.fingerprint_not_recognized));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button leaves without saving, just as back does in onKeyDown.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes this screen, unlike the lock screen, which goes to the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

}
