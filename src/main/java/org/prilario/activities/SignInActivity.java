/*
 * Picks the Google account that the app uses as its login id and routes the user to a start
 * screen. On creation a stored loginId goes to the screen from SetLoginNext; with no stored id, or
 * when that returns null, the account picker opens instead. A picked account is saved as loginId
 * plus a displayName, and lesson copying starts in the background. The next screen is then either
 * SetLoginNext's choice or MainActivity, depending on the preassessment flag. Cancelling the
 * picker opens SplashActivity and moves the task to the background.
 */
package org.prilario.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.prilario.asynctask.CopyLessonsAsyncTask;
import org.prilario.reading.R;
import org.prilario.utils.SetLoginNext;

public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignInActivity";
    /**
     * Request code that ties the picker's result in onActivityResult to signIn.
     */
    private static final int RC_SIGN_IN = 1002;
    SharedPreferences sharedpreferences;
    SetLoginNext loginNext;
    Boolean preassessment;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity);
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        loginNext = new SetLoginNext(getApplicationContext());
        try {
            // This local shadows the field of the same name, which is only assigned in
            // onActivityResult.
            SharedPreferences sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
            String username = sharedpreferences.getString("loginId", "").trim();
            if (username.equalsIgnoreCase("")) {
                signIn();
            } else {

                intent = loginNext.selectStartPosition(sharedpreferences.getString("loginId", "").trim());
                // selectStartPosition may return null; the picker then opens as for a signed-out
                // user, so the screen is not left blank.
                if (intent != null) {
                    startActivity(intent);
                } else {
                    signIn();
                }
            }
        } catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
                // If the result carries no account name, the contains call below throws and the
                // catch reopens the picker.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("loginId", accountName);
                // For an account name of the form name@domain, displayName is the part before the
                // first '@'; names without '@' are stored unchanged.
                if (accountName.contains("@")){
                    int indexChar = accountName.indexOf('@');
                    editor.putString("displayName", accountName.substring(0, indexChar));
                }  else {
                    editor.putString("displayName", accountName);
                }
                editor.apply();
                // The copy runs asynchronously, so the next screen starts without waiting for
                // lessons to be on storage.
                loadLessonsFromAssetToStorage(accountName);

                // R.bool.preassessment decides whether the start position goes through pre-assessment
                preassessment = getApplicationContext().getResources().getBoolean(R.bool.preassessment);

                if (preassessment) {
                    intent = loginNext.selectStartPosition(accountName);}
                else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }

                // When SetLoginNext returns null, nothing is started and this activity stays on
                // screen.
                if (intent != null) {
                    startActivity(intent);
                }
            } else if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_CANCELED) {
                Intent loginIntent = new Intent(this, SplashActivity.class);
                startActivity(loginIntent);
                moveTaskToBack(true);
            }
        } catch (Exception e) {
            // Any failure while handling the result opens the account picker again.
            Crashlytics.logException(e);
            Log.e("SignInActivity ex", String.valueOf(e));
            signIn();
        }

    }

    public void loadLessonsFromAssetToStorage(String accountName) {
        try {
            CopyLessonsAsyncTask copyLessonsAsyncTask = new CopyLessonsAsyncTask(getApplicationContext(), accountName);
            copyLessonsAsyncTask.execute();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    private void signIn() {
        try {
            // No account is preselected, and only Google accounts are offered.
            Intent intent = AccountPicker.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                    false, null, null, null, null);

            startActivityForResult(intent, RC_SIGN_IN);

        }
        catch(Exception e){
            Crashlytics.logException(e);
         }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged; sign-in goes through the account picker.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }
}
