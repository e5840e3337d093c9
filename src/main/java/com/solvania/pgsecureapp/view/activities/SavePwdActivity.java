/*
 * Collects a numeric password from on-screen digit keys together with a recovery email, validates
 * both, has ConfirmPwdActivity confirm the entry, then stores it. onCreate picks one of three
 * modes from the intent extras: change password, create backup password, or a default mode when
 * neither extra is present. mPassword holds the typed digits and is mirrored into the password
 * field after every key press or erase. Save runs checkValidation and starts ConfirmPwdActivity
 * for a result. Only a RESULT_OK from it reaches savePassword, which writes preferences and
 * database rows according to the mode.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;

public class SavePwdActivity extends AppCompatActivity
{
    private ActionBar mActionBar;
    /**
     * Buffer of digits entered through the keypad. It starts empty, and every key press or erase
     * rewrites the password field from it.
     */
    private String mPassword = "";
    /**
     * The two mode flags are set only in onCreate and are never both true; when both are false the
     * default branch of savePassword runs.
     */
    private boolean isChangePassword = false;
    private boolean isCreateBackup = false;
    private EditText mEditTextPassWord;
    /**
     * Current password passed in by the caller in change mode; checkValidation rejects a new
     * password equal to it.
     */
    private String mOldPassword;
    private EditText mEditTextEmail;
    private Button mButtonSave;
    private Button mButtonErase;
    /**
     * Request code for ConfirmPwdActivity; onActivityResult saves only when this request returns
     * RESULT_OK.
     */
    private static final int REQUEST_CONFIRM_PASSWORD = 5004;
    private static final String tag = "PasswordSaveActivity";

    @RequiresApi( api = Build.VERSION_CODES.JELLY_BEAN_MR1 )
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        GlobleMethodInfo.setLanguage(this);
        setContentView( R.layout.activity_pwd_saver );
        // ChangePassword takes precedence when both extras are present. The flags must be set
        // before setUpActionBar and initGlobalData, which choose the title and header text from
        // them.
        if( getIntent().hasExtra( "ChangePassword" ) )
        {
            isChangePassword = true;
            isCreateBackup = false;
            if( getIntent().hasExtra( "Password" ) )
            {
                mOldPassword = getIntent().getStringExtra( "Password" );
            }
        }
        else if( getIntent().hasExtra( "CreatePassword" ) )
        {
            isChangePassword = false;
            isCreateBackup = true;
        }
        setUpActionBar();
        initGlobalData();
    }

    public void setClickListener()
    {
        mButtonErase.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Erasing an empty buffer is skipped, since removeLastCharacter needs at least one
                // character.
                if( !mPassword.equals( "" ) )
                {
                    mPassword = removeLastCharacter( mPassword );
                    mEditTextPassWord.setText( "" + mPassword );
                    mEditTextPassWord.setSelection( mEditTextPassWord.getText().length() );
                }
            }
        } );

        final InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );

        // Tapping the field hides the soft keyboard, so input comes only from the on-screen
        // keypad.
        mEditTextPassWord.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
            }
        } );

        mButtonSave.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                try
                {
                    if( checkValidation() )
                    {
                        Intent intent = new Intent( SavePwdActivity.this, ConfirmPwdActivity.class );
                        // The confirmation screen gets the trimmed field text. Outside change
                        // mode, the lock and type extras are forwarded only when both were given
                        // to this screen.
                        intent.putExtra( "Password", mEditTextPassWord.getText().toString().trim() );
                        if( isChangePassword )
                        {
                            intent.putExtra( "ChangePassword", true );
                        }
                        else
                        {
                            intent.putExtra( "CreatePassword", true );
                            if( getIntent().hasExtra( "lock" ) && getIntent().hasExtra( "type" ) )
                            {
                                intent.putExtra( "lock", getIntent().getExtras().getString( "lock" ) );
                                intent.putExtra( "type", getIntent().getExtras().getInt( "type" ) );
                            }
                        }
                        startActivityForResult( intent, REQUEST_CONFIRM_PASSWORD );
                    }
                }
                catch( Exception e )
                {
                    Log.e( "mButtonSave", "Exception: " + e.toString() );
                }
            }
        } );
    }

    private void savePassword()
    {
        // The recovery email is stored in every mode, before the mode-specific writes.
        PInfoData.setStringPrefs( "recoverEmail", this, mEditTextEmail.getText().toString() );
        if( isChangePassword )
        {
            // Change mode writes the new password to the database with type 0 and into the
            // "locker" preference, and resets Type to 0.
            AppliDetailsData.getAppInfoByPackageName( this, this.getPackageName() );
            DatabseFunc.changeApplicationPwd( GlobleMethodInfo.getPackageName( this ), mEditTextPassWord.getText().toString(), 0 );
            PInfoData.setStringPrefs( "locker", this, mEditTextPassWord.getText().toString() );
            PInfoData.setIntegerPref( "Type", this, 0 );
            Toast.makeText( this, getString( R.string.password_change_successfully ), Toast.LENGTH_SHORT ).show();
        }
        else if( isCreateBackup )
        {
            // Backup mode does not store the typed text: it reuses the current "locker" preference
            // with type 1, then opens HomeDataActivity and closes this screen.
            savePreferencesPattern( PInfoData.getStrPrefs( "locker", this ), 1 );
            DatabseFunc.setPassword( "Phone Guard Secure", GlobleMethodInfo.getPackageName( this ), PInfoData.getStrPrefs( "locker", this ), 1 );
            startActivity( new Intent( this, HomeDataActivity.class ) );
            finish();
            Toast.makeText( this, getString( R.string.backupPassword_change_successfully ), Toast.LENGTH_SHORT ).show();
        }
        else
        {
            // The default mode stores the trimmed entry with type 0 in both the preferences and
            // the database.
            savePreferences( mEditTextPassWord.getText().toString().trim(), 0 );
            DatabseFunc.setPassword( "Phone Guard Secure", GlobleMethodInfo.getPackageName( this ), mEditTextPassWord.getText().toString().trim(), 0 );
        }
        // RESULT_OK tells the caller that a password was written.
        setResult( RESULT_OK );
        finish();
    }

    public void setUpActionBar()
    {
        try
        {
            mActionBar = getSupportActionBar();
            // The title follows the mode: backup, change, or edit for the default mode. Any
            // exception, such as from a null action bar, is swallowed so the screen still loads.
            if( isCreateBackup )
            {
                mActionBar.setTitle( getString( R.string.change_backup_password ) );
            }
            else
                mActionBar.setTitle( getString( isChangePassword ? R.string.change_password : R.string.edit_password ) );
            //code for show arrow
            mActionBar.setDisplayShowTitleEnabled( true );
            mActionBar.setHomeButtonEnabled( true );
            mActionBar.setDisplayHomeAsUpEnabled( true );
        }
        catch( Exception e )
        {
        }
    }

    public void initGlobalData()
    {
        TextView textViewPasswordCreate = (TextView) findViewById( R.id.textv_headr_msg );
        mButtonSave = (Button) findViewById( R.id.btn_done_save );
        mButtonErase = (Button) findViewById( R.id.btn_erase );
        mEditTextPassWord = (EditText) findViewById( R.id.editt_password );
        mEditTextEmail = (EditText) findViewById( R.id.editt_recover_email );

        // The default mode keeps the header text from the layout.
        if( isChangePassword )
        {
            textViewPasswordCreate.setText( getString( R.string.new_password ) );
        }
        else if( isCreateBackup )
        {
            textViewPasswordCreate.setText( getString( R.string.password_backtitle ) );
        }
        // Listeners are attached only after all views are looked up, because they use these
        // fields.
        setClickListener();
        mEditTextPassWord.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {                             }

            @Override
            public void afterTextChanged( Editable editable )
            {
                // The erase button is visible only while the field has text; for example, it is
                // hidden after the last digit is removed.
                boolean isFilled = mEditTextPassWord.getText().toString().length() > 0;
                mButtonErase.setVisibility( !isFilled ? View.INVISIBLE : View.VISIBLE );
            }
        } );
    }

    /**
     * Makes the same writes as savePreferences except the "locker" value, which backup mode leaves
     * unchanged. It also resets attempts to "3" and the last time to 0.
     */
    public void savePreferencesPattern( String mLock, int mType )
    {
        PInfoData.setStringPrefs( "LastPackage", this, GlobleMethodInfo.getPackageName( this ) );
        PInfoData.setIntegerPref( "Type", this, mType );
        PInfoData.setStringPrefs( "Attempts", this, "3" );
        DatabseFunc.saveDefaultDataLock( "Phone Guard Secure", GlobleMethodInfo.getPackageName( this ), AppliDetailsData.DID_NOT_SHOW_LOCK );
        PInfoData.setLongPref( "LastTime", this, 0L );
    }

    /**
     * Keypad handler that receives the pressed view. Digit keys append one character, while
     * button_v and btn_x both remove the last one; other ids are ignored.
     */
    public void buttnClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.btn_one:
                setEditTextView( "1" );
                break;
            case R.id.btn_two:
                setEditTextView( "2" );
                break;
            case R.id.btn_three:
                setEditTextView( "3" );
                break;
            case R.id.btn_four:
                setEditTextView( "4" );
                break;
            case R.id.btn_five:
                setEditTextView( "5" );
                break;
            case R.id.btn_six:
                setEditTextView( "6" );
                break;
            case R.id.btn_sevan:
                setEditTextView( "7" );
                break;
            case R.id.btn_eight:
                setEditTextView( "8" );
                break;
            case R.id.btn_nine:
                setEditTextView( "9" );
                break;
            case R.id.btnn_zero:
                setEditTextView( "0" );
                break;
            case R.id.button_v:
                if( !mPassword.equals( "" ) )
                {
                    mPassword = removeLastCharacter( mPassword );
                    mEditTextPassWord.setText( "" + mPassword );
                    mEditTextPassWord.setSelection( mEditTextPassWord.getText().length() );
                }
                break;
            case R.id.btn_x:
                if( !mPassword.equals( "" ) )
                {
                    mPassword = removeLastCharacter( mPassword );
                    mEditTextPassWord.setText( "" + mPassword );
                    mEditTextPassWord.setSelection( mEditTextPassWord.getText().length() );
                }
                break;
        }
    }

    /**
     * Precondition: str is not empty, otherwise substring gets -1 and throws; every caller checks
     * this first. Example: "1234" gives "123".
     */
    private static String removeLastCharacter( String str )
    {
        return str.substring( 0, str.length() - 1 );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Up navigation reports a cancel. Change mode just returns to the caller; the other modes
        // open HomeDataActivity first.
        if( item.getItemId() == android.R.id.home )
        {
            setResult( RESULT_CANCELED );
            if( isChangePassword )
            {
                finish();
            }
            else
            {
                startActivity( new Intent( this, HomeDataActivity.class ) );
                finish();
            }
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A cancelled or failed confirmation saves nothing and leaves the screen open for another
        // try.
        if( requestCode == REQUEST_CONFIRM_PASSWORD && resultCode == RESULT_OK )
        {
            savePassword();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Stores the lock value and type along with the last package, an attempts count of "3" and a
     * last time of 0, and records a default database lock row for this package.
     */
    public void savePreferences( String mLock, int mType )
    {
        PInfoData.setStringPrefs( "LastPackage", this, GlobleMethodInfo.getPackageName( this ) );
        PInfoData.setStringPrefs( "locker", this, mLock );
        PInfoData.setIntegerPref( "Type", this, mType );
        PInfoData.setStringPrefs( "Attempts", this, "3" );
        DatabseFunc.saveDefaultDataLock( "Phone Guard Secure", GlobleMethodInfo.getPackageName( this ), AppliDetailsData.DID_NOT_SHOW_LOCK );
        PInfoData.setLongPref( "LastTime", this, 0L );
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty password, same as the
     * old one (change mode only, untrimmed compare), fewer than 3 trimmed characters, empty email,
     * then the email pattern. Any exception returns false.
     */
    public boolean checkValidation()
    {
        try
        {
            if( mEditTextPassWord.getText().toString().trim().length() == 0 )
            {
                Toast.makeText( this, getString( R.string.enter_your_password ), Toast.LENGTH_LONG ).show();
                return false;
            }
            if( isChangePassword && mEditTextPassWord.getText().toString().equals( mOldPassword ) )
            {
                Toast.makeText( this, getString( R.string.old_password_different ), Toast.LENGTH_LONG ).show();
                return false;
            }
            if( mEditTextPassWord.getText().toString().trim().length() < 3 )
            {
                Toast.makeText( this, getString( R.string.password_legnth ), Toast.LENGTH_LONG ).show();
                return false;
            }
            if( mEditTextEmail.getText().toString().trim().length() == 0 )
            {
                Toast.makeText( this, getString( R.string.enter_your_email ), Toast.LENGTH_LONG ).show();
                return false;
            }
            if( !( mEditTextEmail.getText().toString().trim().matches( "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+" ) ) )
            {
                Toast.makeText( getApplicationContext(), R.string.invalid_email_address, Toast.LENGTH_SHORT ).show();
                return false;
            }
            return true;
        }
        catch( Exception e )
        {
        }
        return false;
    }

    public void setEditTextView( String number )
    {
        // Appends the digit, rewrites the field and moves the cursor to the end; for example, "12"
        // plus "3" shows "123".
        mPassword = mPassword + number;
        mEditTextPassWord.setText( "" + mPassword );
        mEditTextPassWord.setSelection( mEditTextPassWord.getText().length() );
    }
}
