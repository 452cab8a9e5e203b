/*
 * Hosts the Unity player on the Braze Unity activity and adds native services the game calls into:
 * keyboard height, Google sign-in, back-button forwarding and a choice of graphics API. During
 * onCreate it registers the back callback on newer Android versions and runs the Vulkan
 * recommendation check to set apiOverride before calling super.onCreate;
 * updateUnityCommandLineArguments then turns apiOverride into a force flag. Sign-in stores the
 * Unity callback target, signs out, then launches the sign-in intent, and onActivityResult sends
 * either the ID token or an error string back to that target through UnitySendMessage.
 */
package com.garlelio.snap.player;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.braze.unity.BrazeUnityPlayerActivity;
import com.google.android.games.vkquality.VKQuality;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class CubePlayerActivity extends BrazeUnityPlayerActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result that
     * carries a different code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Graphics API choices held in apiOverride: NONE leaves the command line unchanged, while GLES
     * and VULKAN each append one force flag.
     */
    private static final int OVERRIDE_NONE = 0;
    private static final int OVERRIDE_GLES = 1;
    private static final int OVERRIDE_VULKAN = 2;

    @SuppressWarnings("unused")
    public int getTouchScreenKeyboardHeight(  ) {
        // Reads the IME's bottom inset from the window's root view and returns 0 when there is no
        // root view, no insets yet, or the keyboard is hidden, so callers get a pixel height only
        // while the keyboard is on screen.
        View rootView = findViewById( android.R.id.content ).getRootView();
        if (rootView == null) return 0;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets( rootView );
        if (insets == null) return 0;
        if (!insets.isVisible( WindowInsetsCompat.Type.ime() )) return 0;
        return insets.getInsets( WindowInsetsCompat.Type.ime() ).bottom;
    }

    /**
     * Unity object and method that receive the sign-in result; set by signInWithGoogle and read
     * when the result arrives.
     */
    private String googleSignInCallbackObjectName;
    private String googleSignInCallbackMethodName;

    private GoogleSignInClient googleSignInClient;

    /**
     * Stays NONE when the quality check fails to start, so no force flag is added.
     */
    private int apiOverride =    OVERRIDE_NONE;

    @SuppressWarnings("unused")
    public void signInWithGoogle( String clientId, String callbackObjectName, String callbackMethodName ) {
        // A second call before the first result arrives overwrites these, so the result goes to
        // the most recent target.
        googleSignInCallbackObjectName =  callbackObjectName;
        googleSignInCallbackMethodName =  callbackMethodName;

        // Requesting an ID token for clientId is what lets getIdToken return a token in
        // onActivityResult.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken( clientId )
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient( this, googleSignInOptions );
        // The sign-in intent is started only after sign-out completes, whether sign-out succeeded
        // or not, so each attempt begins from a signed-out client.
        googleSignInClient.signOut()
                  .addOnCompleteListener(this, task -> {
                      Intent signInIntent = googleSignInClient.getSignInIntent();
                      startActivityForResult( signInIntent, RC_SIGN_IN );
                  });
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if (requestCode != RC_SIGN_IN) return;

        // getResult throws ApiException when sign-in failed or was cancelled; the catch then sends
        // "error: " plus the exception text to the same Unity target, so the receiver tells
        // failure from a token by that prefix.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent( data );
        try {
            GoogleSignInAccount account = task.getResult( ApiException.class );
            String idToken =  account.getIdToken();
            dispatchGoogleSignInResult( idToken );

        } catch (Exception e) {
            dispatchGoogleSignInResult( "error: " + e );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On Android 13 and higher the back gesture arrives through this callback, and
        // onBackPressed skips its own dispatch there, so each press reaches Unity once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        dispatchBackPressedEvent();
                    }
                });
        }

        // The graphics API is chosen before super.onCreate starts the Unity player, which reads it
        // from updateUnityCommandLineArguments.
        CheckVkQuality();

        super.onCreate( savedInstanceState );
    }

    @Override
    protected String updateUnityCommandLineArguments( String cmdLine ) {
        // Example: with cmdLine "-a" and Vulkan chosen the result is "-a -force-vulkan"; with an
        // empty cmdLine it is just "-force-vulkan".
        if (apiOverride == OVERRIDE_VULKAN) return appendCommandLineArgument( cmdLine, "-force-vulkan" );
        if (apiOverride == OVERRIDE_GLES) return appendCommandLineArgument( cmdLine, "-force-gles" );
        return cmdLine;
    }

    @Override
    public void onBackPressed() {
        // For API TIRAMISU (33) and higher, the callback registered in onCreate() is responsible for calling dispatchBackPressedEvent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            dispatchBackPressedEvent();
        }

        // Default back handling still runs after Unity has been notified.
        super.onBackPressed();
    }


    private void CheckVkQuality() {
        VKQuality vkQuality =           new VKQuality( this );
        // A start result of 0 means the check is running; any other value is a startup error code.
        int       startVkQualityResult = vkQuality.StartVkQualityWithFlags( "", 0 );
        if (startVkQualityResult == 0) {
            int queryResult = vkQuality.GetVkQuality();
            LogVkQualityResult( queryResult );

            // Codes 0 to 2 choose Vulkan; every other code, including -2 (not ready), -1 and
            // unknown values, chooses GLES.
            if (queryResult == 0 /*RECOMMENDATION_VULKAN_BECAUSE_DEVICE_MATCH*/ ||
                queryResult == 1 /*RECOMMENDATION_VULKAN_BECAUSE_PREDICTION_MATCH*/ ||
                queryResult == 2 /*RECOMMENDATION_VULKAN_BECAUSE_FUTURE_ANDROID*/) {
                apiOverride =   OVERRIDE_VULKAN;
            }
            else {
                apiOverride =   OVERRIDE_GLES;
            }

            // Stopped only on the success path, after the recommendation has been read.
            vkQuality.StopVkQuality();
        }
        else {
            LogVkQualityError( startVkQualityResult );
        }
    }

    /**
     * Maps a query code to its label and logs it at info level under the tag VKQUALITY; unlisted
     * codes are logged with their number.
     */
    private String LogVkQualityResult( int queryResult ) {
        String result;

        switch( queryResult ) {
            case -2: result = "RECOMMENDATION_NOT_READY"; break;
            case -1: result = "RECOMMENDATION_ERROR_NOT_INITIALIZED"; break;
            case 0:  result = "RECOMMENDATION_VULKAN_BECAUSE_DEVICE_MATCH"; break;
            case 1:  result = "RECOMMENDATION_VULKAN_BECAUSE_PREDICTION_MATCH"; break;
            case 2:  result = "RECOMMENDATION_VULKAN_BECAUSE_FUTURE_ANDROID"; break;
            case 3:  result = "RECOMMENDATION_GLES_BECAUSE_OLD_DEVICE"; break;
            case 4:  result = "RECOMMENDATION_GLES_BECAUSE_OLD_DRIVER"; break;
            case 5:  result = "RECOMMENDATION_GLES_BECAUSE_NO_DEVICE_MATCH"; break;
            case 6:  result = "RECOMMENDATION_GLES_BECAUSE_PREDICTION_MATCH"; break;
            default: result = "Unknown getVkQuality result: " + queryResult; break;
        }

        Log.i( "VKQUALITY", result );
        return result;
    }

    /**
     * Same mapping for startup error codes, logged at error level under the same tag.
     */
    private String LogVkQualityError( int startVkQualityResult ) {
        String result;

        switch( startVkQualityResult ) {
            case -5: result = "ERROR_MISSING_DATA_FILE"; break;
            case -4: result = "ERROR_INVALID_DATA_FILE"; break;
            case -3: result = "ERROR_INVALID_DATA_VERSION"; break;
            case -2: result = "ERROR_NO_VULKAN"; break;
            case -1: result = "ERROR_INITIALIZATION_FAILURE"; break;
            default: result = "Unknown startVkQuality result: " + startVkQualityResult; break;
        }

        Log.e( "VKQUALITY", result );
        return result;
    }

    /**
     * Joins with a single space and skips empty parts: a null or empty newArg returns currentArgs
     * unchanged, and a null or empty currentArgs returns newArg alone.
     */
    private String appendCommandLineArgument( String currentArgs, String newArg ) {
        if (newArg == null || newArg.isEmpty()) return currentArgs;
        if (currentArgs == null || currentArgs.isEmpty()) return newArg;
        return currentArgs + " " + newArg;
    }

    private void dispatchBackPressedEvent() {
        // Sends an empty message to the Unity object "AppDelegate"; the back action itself is left
        // to that method.
        UnityPlayer.UnitySendMessage("AppDelegate", "DispatchAndroidBackPressedEvent", "");
    }

    private void dispatchGoogleSignInResult( String idToken ) {
        UnityPlayer.UnitySendMessage( googleSignInCallbackObjectName, googleSignInCallbackMethodName, idToken );
    }
}
