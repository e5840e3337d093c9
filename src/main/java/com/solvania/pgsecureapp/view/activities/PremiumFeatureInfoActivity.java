/*
 * Shows the premium upgrade screen and runs a subscription purchase through the Play Store in-app
 * billing service. onCreate picks an English or Arabic layout, binds the billing service and wires
 * the upgrade button. The binding callback stores the service and checks existing subscriptions,
 * closing the screen when one is newly found. Tapping upgrade asks the service for a buy intent
 * and launches it with WALLET_CODE, and onActivityResult stores the outcome through
 * GlobleMethodInfo and reports it to Adjust. The service field is shared by the connection
 * callback, the purchase path and onDestroy.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;

import java.util.ArrayList;

public class PremiumFeatureInfoActivity extends AppCompatActivity
{
    private static final String tag = "PremiumFeaturesActivity";
    /**
     * Static reference assigned in onCreate, so getInstance returns null until a screen has been
     * created and afterwards returns the most recently created one.
     */
    public static PremiumFeatureInfoActivity premiumFeaturesActivity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected;
     * launchingGoogleWallet and onDestroy test it for that reason.
     */
    IInAppBillingService iInAppBillingService;
    /**
     * Request code passed to startIntentSenderForResult so onActivityResult can tell the purchase
     * result apart from other results.
     */
    public static final int WALLET_CODE = 1002;
    private Button buttonUpgrade;
    /**
     * Value of the optional "from" extra, 0 when the extra is absent; onBackPressed sends the user
     * to the home screen when it is 1.
     */
    int from;

    public static PremiumFeatureInfoActivity getInstance()
    {
        return premiumFeaturesActivity;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The language is read before setLanguage runs; any value other than "ar", including null,
        // selects the English layout below.
        String language = GlobleMethodInfo.getLanguage( PremiumFeatureInfoActivity.this );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            GlobleMethodInfo.setLanguage(this);
        }
        Intent intent = getIntent();
        if( intent.hasExtra( "from" ) )
        {
            from = getIntent().getExtras().getInt( "from" );
        }
        if( language == null || !language.equals("ar") )
            setContentView( R.layout.layout_premium_en );
        else
            setContentView( R.layout.layout_premium_ar );

        premiumFeaturesActivity = this;
        // Binding is asynchronous: the service field is only filled later in onServiceConnected,
        // so the button path has to allow for it still being null.
        Intent serviceConnectionIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
        serviceConnectionIntent.setPackage( "com.android.vending" );
        bindService( serviceConnectionIntent, serviceConnection, Context.BIND_AUTO_CREATE );
        // Runs after setContentView because it looks up the upgrade button in the inflated layout.
        startNewActivity();
    }

    private void showGooglePayementWallet()
    {
        Bundle buyIntentBundle = null;
        try
        {
            // Billing API version 3 request for the subscription id with type "subs". If this
            // throws, the bundle stays null and the dereference in the next block lands in its
            // catch, so the tap has no effect.
            buyIntentBundle = iInAppBillingService.getBuyIntent( 3, getPackageName(), GlobleMethodInfo.GOOGLE_WALLET_SUBSCIPTION_ID, "subs", null );
        }
        catch( Exception e )
        {}
        try
        {
            PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
            // RESPONSE_CODE 0 means the request succeeded; any other code skips launching the
            // purchase flow.
            if( buyIntentBundle.getInt( "RESPONSE_CODE" ) == 0 )
            {
                //noinspection deprecation
                try
                {
                    // The result comes back through onActivityResult with request code
                    // WALLET_CODE; the three zero integers leave the intent flags unchanged.
                    startIntentSenderForResult( pendingIntent.getIntentSender(), WALLET_CODE, new Intent(), Integer.valueOf( 0 ), Integer.valueOf( 0 ), Integer.valueOf( 0 ) );
                }
                catch( IntentSender.SendIntentException ignored )
                {
                }
            }
        }
        catch( Exception ignored )
        {
        }
    }

    private void startNewActivity()
    {
        try
        {
            getSupportActionBar().hide();
        }
        catch( Exception ignored )
        {
        }
        buttonUpgrade = findViewById( R.id.button_google_wallet );
        // Users who are already premium see no upgrade button, so the purchase flow can only start
        // for other users.
        if( GlobleMethodInfo.isUsersPremium( PremiumFeatureInfoActivity.this ) )
        {
            buttonUpgrade.setVisibility( View.GONE );
        }
        else
        {
            buttonUpgrade.setVisibility( View.VISIBLE );
        }
        buttonUpgrade.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                launchingGoogleWallet();
            }
        } );
    }

    private void launchingGoogleWallet()
    {
        // If the binding has not completed yet, one retry is scheduled a second later on the main
        // thread; if the service is still null then, showGooglePayementWallet fails inside its own
        // catch and nothing is shown.
        if( iInAppBillingService != null )
        {
            showGooglePayementWallet();
        }
        else
        {
            new Handler().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    showGooglePayementWallet();
                }
            }, 1000 );
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            iInAppBillingService = null;
        }

        @Override
        public void onServiceConnected( ComponentName name, IBinder iBinder )
        {
            iInAppBillingService = IInAppBillingService.Stub.asInterface( iBinder );
            try
            {
                // Queries owned subscriptions. A non-empty item list marks the user subscribed and
                // closes this screen only when the stored flag was not already set; an empty or
                // missing list clears the flag.
                Bundle bundle = iInAppBillingService.getPurchases( 3, getPackageName(), "subs", null );
                ArrayList<String> stringArrayList = bundle.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
                if( stringArrayList != null && stringArrayList.size() > 0 )
                {
                    if( !GlobleMethodInfo.isGoogleWalletSubscribed( PremiumFeatureInfoActivity.this ) )
                    {
                        GlobleMethodInfo.setGoogleWalletSubscibe( PremiumFeatureInfoActivity.this, true );
                        finish();
                    }
                }
                else
                {
                    GlobleMethodInfo.setGoogleWalletSubscibe( PremiumFeatureInfoActivity.this, false );
                }
            }
            catch( Exception ignored )
            {}
        }
    };

    @Override
    public void onActivityResult( int i, int i2, Intent intent )
    {
        super.onActivityResult( i, i2, intent );
        // Only results for the purchase request are handled; the referring link defaults to an
        // empty string so the Adjust parameter is never null.
        if( i == WALLET_CODE )
        {
            String referringLink = "";
            if( GlobleMethodInfo.getReferringLink( PremiumFeatureInfoActivity.this ) != null )
            {
                referringLink = GlobleMethodInfo.getReferringLink( PremiumFeatureInfoActivity.this );
            }

            if( i2 == RESULT_OK )
            {
                // The subscription flag is stored before tracking, so a failure while reading the
                // payment data or sending the event (logged in the catch) does not undo the
                // purchase state.
                GlobleMethodInfo.setGoogleWalletSubscibe( PremiumFeatureInfoActivity.this, true );
                try
                {
                    PaymentData paymentData = PaymentData.getFromIntent( intent );
                    AdjustEvent event = new AdjustEvent( "google_wallet_purchase_success" );

                    event.addCallbackParameter( "referringLink", referringLink );
                    event.addCallbackParameter( "transactionId", paymentData.getGoogleTransactionId() );
                    Boolean isInAppPurchase = GlobleMethodInfo.getingInAppPurchase( PremiumFeatureInfoActivity.this );
                    event.addCallbackParameter( "isDeeplink", isInAppPurchase.toString() );
                    Adjust.trackEvent( event );
                }
                catch( Exception e )
                {
                    LogCatData.e( tag, "Exception :" + e.toString() );
                }
                // A signed-out user is marked signed in again and sent to UserLoginSignUpActivity
                // with the extras below before this screen closes.
                if( GlobleMethodInfo.isUserSignedOut( PremiumFeatureInfoActivity.this ) )
                {
                    GlobleMethodInfo.setUserSignedOut( this, false );
                    Intent intent1 = new Intent( this, UserLoginSignUpActivity.class );
                    intent1.putExtra( "isFree", true );
                    intent1.putExtra( "isAlreadyUser", false );
                    intent1.putExtra( "tab_type", "1" );
                    intent1.putExtra( "disableSignup", false );
                    startActivity( intent1 );
                }
                finish();
            }
            // A cancelled purchase only sends a failure event; the screen stays open so the user
            // can try again.
            if( i2 == RESULT_CANCELED )
            {
                try
                {
                    AdjustEvent event = new AdjustEvent( "google_wallet_purchase_failed" );
                    event.addCallbackParameter( "referringLink", referringLink );
                    event.addCallbackParameter( "error", "Payment unsuccessful" );
                    Boolean isInAppPurchase = GlobleMethodInfo.getingInAppPurchase( PremiumFeatureInfoActivity.this );
                    event.addCallbackParameter( "isDeeplink", isInAppPurchase.toString() );
                    Adjust.trackEvent( event );
                }
                catch( Exception e )
                {
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds only while a service is connected; after onServiceDisconnected the field is null
        // and unbindService is skipped.
        if( iInAppBillingService != null )
        {
            unbindService( serviceConnection );
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed already finishes this screen. When it was opened with from == 1, the
        // home launcher is started as well; otherwise finish is called. The HomeDataActivity flag
        // is set on either path.
        if( from == 1 )
        {
            Intent i = new Intent( Intent.ACTION_MAIN );
            i.addCategory( Intent.CATEGORY_HOME );
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( i );
        }
        else
        {
            finish();
        }
        HomeDataActivity.isPatternLock = true;
    }

}
