package org.prilario.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.prilario.reading.LearningApplication;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.SharedPrefReferrer;

import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

/**
 * Screen to enter the community code, opened from the drawer. A code the client does not know is
 * refused with a message; a known one is stored and a login event is sent for it. Once a community
 * code is stored, the code entered is kept as the sub-community code instead.
 * LearningApplication also uses getCommunityCode and setCommunityCode on a plain instance, for the
 * code that came with the install referrer.
 */
public class GetCommunityCodeActivity extends BaseActivity {

    EditText codeEditText;
    TextView messageTextView;
    XprizeCommunitiesClient communitiesClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_community_code);
        communitiesClient = new XprizeCommunitiesClient(getApplicationContext());
        codeEditText = findViewById(R.id.community_code);
        messageTextView = findViewById(R.id.community_code_message);
        // Once a community code is stored, this screen asks for the sub-community code instead.
        if (communitiesClient.codeExists()) {
            messageTextView.setText(R.string.sub_community_code_title);
        }
        Button submit = findViewById(R.id.community_code_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a code of spaces alone counts as empty.
                String code = codeEditText.getText().toString().trim();
                if (communitiesClient.codeExists()) {
                    // An empty sub-community code is not stored. The prompt is shown again and the
                    // screen stays open.
                    if (code.equals("")) {
                        messageTextView.setText(R.string.sub_community_code_title);
                        return;
                    }
                    setSubCommunityCode(code);
                    finish();
                } else if (communitiesClient.setCode(code)) {
                    setCommunityCode(code);
                    communitiesClient.sendLoginEvent(getSharedPreferences(getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE).getString("loginId", ""));
                    finish();
                } else {
                    messageTextView.setText(R.string.community_code_invalid);
                }
            }
        });
    }

    /**
     * The community code of a referrer term: the term itself is the code.
     */
    public String getCommunityCode(String term) {
        // The term is returned unchanged, so a null term gives null.
        return term;
    }

    /**
     * Stores the code as the local referral code and records it.
     */
    public void setCommunityCode(String code) {
        // A failure to store or record the code is only logged to Crashlytics, and the caller
        // never sees it.
        try {
            // The application context is used rather than this, because LearningApplication calls
            // this on an instance that was never started as an activity.
            Context context = LearningApplication.getInstance();
            new SharedPrefReferrer(context).saveReferralCode(code);
            new TinCanLrsSaveStatements(context).saveStatements("referral_code", context.getString(R.string.tincan_verb_updated));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setSubCommunityCode(String code) {
        try {
            new SharedPrefReferrer(this).saveSubCommunityCode(code);
            new TinCanLrsSaveStatements(this).saveStatements("subcommunity_code", getString(R.string.tincan_verb_updated));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
