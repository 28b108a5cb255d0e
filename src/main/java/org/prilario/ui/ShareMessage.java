/*
 * Shows a full-screen share popup built from one of two layouts and filled with the stored login
 * id and two status texts. A share button sends the message through the system chooser. For
 * "typeTwo" and "typeOne", close and continue buttons (plus a home button for typeTwo) dismiss the
 * popup and start an activity. The public backPress flag is false after shareMessage opens the
 * popup, and each close, continue or home button sets it back to true.
 */
package org.prilario.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.prilario.activities.MainActivity;
import org.prilario.reading.R;
import org.prilario.utils.Utils;

public class ShareMessage {

    /**
     * For "typeOne" this must be an Activity, since those buttons cast it in order to finish it.
     */
    Context mContext;
    public boolean backPress = true;
    private PopupWindow mPopupWindow;
    private RelativeLayout mRelativeLayout;
    String loginId;
    Activity activity;
    /**
     * Target of the close and continue buttons, replaced on each showShareWindow call.
     */
    Class nxtActivityClass;

    public ShareMessage(Context context) {
        this.mContext = context;
    }

    /**
     * Opens the popup and then clears backPress. Calling showShareWindow directly leaves the flag
     * unchanged.
     */
    public void shareMessage(String stsText1, String stsText2, String shareMsg, String flagTkey, Class activityName,  String backKey, String type){
        showShareWindow(stsText1, stsText2, shareMsg, flagTkey, activityName, backKey, type);
        backPress = false ;
    }

    public void showShareWindow(String stsText1, String stsText2, String shareMsg, String flagTkey, Class activityName,  String backKey, String type){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        nxtActivityClass = activityName;
        mRelativeLayout = (RelativeLayout) inflater.inflate( R.layout.content_main, null);
        View customView;
        // type is trimmed and compared ignoring case. "typeOne" picks share_message_type_three,
        // and any other value, including "typeTwo", uses share_message_type_two.
        if((type.trim()).equalsIgnoreCase("typeOne"))
            customView = inflater.inflate(R.layout.share_message_type_three,null);
        else
            customView = inflater.inflate(R.layout.share_message_type_two,null);
        // The popup fills the screen, and touches outside it do not dismiss it.
        mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(false);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mPopupWindow.setElevation(5.0f);
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        loginId = sharedPreferences.getString("loginId","");
        // The login id must contain '@'. The part before the first '@' becomes the shown name.
        // Without '@', indexOf returns -1 and substring throws, which is not caught here.
        String strUsername= loginId.substring(0, loginId.indexOf('@'));

        TextView nav_user = customView.findViewById(R.id.username);
        TextView nav_userid = customView.findViewById(R.id.emailid);
        TextView status1=customView.findViewById(R.id.stsText1);
        TextView status2=customView.findViewById(R.id.stsText2);

        nav_user.setText(strUsername);
        nav_userid.setText(loginId);
        status1.setText(stsText1);
        status2.setText(stsText2);

        final Utils utils =new Utils(mContext);

        ImageView ShareButtonIV = customView.findViewById(R.id.shareButtonIV);
        ShareButtonIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    utils.setBounceAnimation(v);
                    // shareMsg is inserted into the share_message_tag format string, and the
                    // result is sent as plain text through a chooser.
                    String tellFriend = mContext.getString(R.string.share_message_tag, shareMsg );
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, tellFriend);
                    mContext.startActivity(Intent.createChooser(i, mContext.getString(R.string.share_message_share)));
                }catch(Exception e){
                    Crashlytics.logException(e);
                }
            }
        });

        // Any type other than "typeTwo" or "typeOne" gets only the share handler, so none of its
        // buttons dismisses the popup.
        if((type.trim()).equalsIgnoreCase("typeTwo")) {
            ImageView CloseImg = customView.findViewById(R.id.ib_close);

            CloseImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        mPopupWindow.dismiss();
                        backPress = true;

                        // In typeTwo, the next activity starts without the current one being
                        // finished.
                        Intent myIntent = new Intent(mContext, nxtActivityClass);
                        mContext.startActivity(myIntent);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            });

            ImageView ContinueButtonIV = customView.findViewById(R.id.continueButtonIV);

            ContinueButtonIV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        utils.setBounceAnimation(v);
                        mPopupWindow.dismiss();
                        backPress = true;

                        Intent myIntent = new Intent(mContext, nxtActivityClass);

                        mContext.startActivity(myIntent);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            });

            // Home always goes to MainActivity, whatever activityName was given.
            ImageView HomeButtonIV = customView.findViewById(R.id.homeButtonIV);

            HomeButtonIV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        utils.setBounceAnimation(v);
                        mPopupWindow.dismiss();
                        backPress = true;
                        Intent myIntent = new Intent(mContext, MainActivity.class);

                        mContext.startActivity(myIntent);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            });
        }
        else if((type.trim()).equalsIgnoreCase("typeOne")){

            ImageView CloseImg = customView.findViewById(R.id.ib_close);
            CloseImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // In typeOne, the current activity is finished before the next one starts.
                        // If the context is not an Activity, the cast throws and is logged after
                        // the popup is already dismissed, so no activity starts.
                        mPopupWindow.dismiss();
                        backPress = true;
                        Intent myIntent = new Intent(mContext, nxtActivityClass);
                        ((Activity)mContext).finish();
                        mContext.startActivity(myIntent);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            });

            ImageView ContinueButtonIV = customView.findViewById(R.id.continueButtonIV);

            ContinueButtonIV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        utils.setBounceAnimation(v);
                        mPopupWindow.dismiss();
                        backPress = true;

                        Intent myIntent = new Intent(mContext, nxtActivityClass);
                        ((Activity)mContext).finish();
                        mContext.startActivity(myIntent);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                    }
                }
            });
        }

        // The popup is centred, using the freshly inflated content_main layout as the parent view.
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0,0);

    }

}
