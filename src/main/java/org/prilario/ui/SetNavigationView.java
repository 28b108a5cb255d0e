/*
 * Sets up a navigation drawer. It fills the header with the stored login name and id, rebuilds the
 * menu from a layout resource plus one filter item per entry of two parallel resource arrays, and
 * restores the item checked by the previous selection. The constructor does all the work and
 * installs one selection listener. That listener records the chosen item's title, logs a tincan
 * event, clears or writes preference files, starts the matching activity and closes the drawer.
 * Several preference files act as state shared with the started activities: "menu_item",
 * "Lesson_terms", "filter_terms" and "Lesson".
 */
package org.prilario.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.prilario.activities.GetCommunityCodeActivity;
import org.prilario.activities.MainActivity;
import org.prilario.activities.SettingsActivity;
import org.prilario.activities.tabtypes.GameActivity;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.SharedPrefReferrer;

import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

public class SetNavigationView {

    /**
     * LESSON_PREFERENCES names the lesson preference file, which the listener empties before
     * opening the game screen.
     */
    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonName = "lesson_name";
    public static final String LessonId = "lesson_id";

    /**
     * Holds the same string as ACTIVE_MENU_ITEM, so the title the listener writes under this key
     * is the value the constructor reads back.
     */
    private static final String menuItem = "menu_item";

    private static final String ACTIVE_LESSON_TERMS = "Lesson_terms";
    private static final String ACTIVE_MENU_ITEM = "menu_item";
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";

    /**
     * Application context taken from the activity and used for preferences, resources and intents.
     * Activities are still started through the activity itself.
     */
    private Context mcontext;
    private TinCanLrsSaveStatements tincan;
    /**
     * Maps each filter item title to its term id from the parallel resource arrays, so the
     * listener can turn a tapped title into an id.
     */
    private HashMap filterTermIds;

    private String username;
    private String emailId;

    public SetNavigationView(final Activity activity, final NavigationView navigationView, final DrawerLayout drawerLayout) {

        mcontext = activity.getApplicationContext();
        tincan = new TinCanLrsSaveStatements(mcontext);

        // The header at index 0 holds the username and emailid text views.
        final View hView = navigationView.getHeaderView(0);
        final TextView nav_user = hView.findViewById(R.id.username);
        TextView nav_userid = hView.findViewById(R.id.emailid);

        // Must run before the two setText calls, because it fills username and emailId.
        getGoogleAccount();

        nav_user.setText(username);
        nav_userid.setText(emailId);

        // menu refers to the same Menu object that clear and inflateMenu refill, so the later adds
        // and the listener see the rebuilt menu.
        final Menu menu = navigationView.getMenu();
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        // if code exists
        try {

            // Hides the community code item when the client reports a stored code. Any exception
            // is logged and the item stays visible.
            XprizeCommunitiesClient client = new XprizeCommunitiesClient(mcontext);
            if (client.codeExists()) {
                navigationView.getMenu().findItem(R.id.nav_communitycode).setVisible(false);
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }

        // The Lesson_terms file is emptied each time the drawer is built.
        SharedPreferences settings = mcontext.getSharedPreferences(ACTIVE_LESSON_TERMS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();

        final SharedPreferences item_preferences = mcontext.getSharedPreferences(ACTIVE_MENU_ITEM, Context.MODE_PRIVATE);
        // The arrays are read as parallel: entry i of menu_filter is a title and entry i of
        // menu_filter_id is its id. The id array must be at least as long as the title array, or
        // the loop throws inside the constructor.
        String [] menu_list =  mcontext.getResources().getStringArray(R.array.menu_filter);
        int [] term_ids = mcontext.getResources().getIntArray(R.array.menu_filter_id);
        filterTermIds = new HashMap();

        for(int i=0; i<menu_list.length; i++){
            filterTermIds.put(menu_list[i],term_ids[i]);
            // Every filter item goes into the filter_lessons group with item id 0 and order 1. The
            // listener therefore cannot tell them apart by id, falls to its last branch for them,
            // and matches them by title.
            menu.add(R.id.filter_lessons, 0, 1, menu_list[i]).setIcon(R.drawable.lesson_icon).setEnabled(true);
        }


        try {
            // A MenuItem's string form is its title. The item whose title equals the saved one is
            // checked and all others are unchecked. The saved value is then cleared, so each saved
            // selection is restored only once.
            for (int i = 0; i < menu.size(); i++) {
                if (String.valueOf(menu.getItem(i)).equals(item_preferences.getString(ACTIVE_MENU_ITEM, ""))) {
                    menu.getItem(i).setChecked(true);
                }else
                    menu.getItem(i).setChecked(false);
            }
            SharedPreferences.Editor editor1 = item_preferences.edit();
            editor1.clear();
            editor1.apply();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Handles activity invocation when selected from drawer view
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Every item is unchecked before the tapped one is checked, so at most one
                        // item shows as checked.
                        for (int i = 0; i < menu.size(); i++) {
                            menu.getItem(i)
                                    .setChecked(false);
                        }
                        item.setChecked(true);
                        int id = item.getItemId();
                        String itemName = item.toString();

                        SharedPreferences.Editor editor1 = item_preferences.edit();
                        // Saved under "menu_item" so that the next drawer built by this
                        // constructor checks the same title again.
                        editor1.putString(menuItem, String.valueOf(item));
                        editor1.apply();

                        // Home logs the event, empties filter_terms so no term filter is left,
                        // sets MainActivity's static flag to true and starts MainActivity.
                        if (id == R.id.nav_home) {
                            Intent myIntent = new Intent(mcontext, MainActivity.class);

                            try {
                                // Logging failures are caught on their own so that navigation
                                // still happens.
                                tincan.saveStatementsEvent(
                                        mcontext.getString(R.string.tincan_verb_selected),
                                        activity.getString(R.string.tincan_activity_home));
                            }catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }

                            SharedPreferences settings = mcontext.getSharedPreferences(ACTIVE_TERM_PREFERENCES,
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor =settings.edit();
                            editor.clear();
                            editor.apply();

                            MainActivity.is_active_position = true;

                            activity.startActivity(myIntent);

                        } else if (id == R.id.nav_settings) {
                            try {
                                Intent myIntent = new Intent(mcontext, SettingsActivity.class);

                                try {
                                    tincan.saveStatementsEvent(
                                            mcontext.getString(R.string.tincan_verb_selected),
                                            mcontext.getString(R.string.tincan_activity_settings));
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                activity.startActivity(myIntent);
                            }catch(Exception e){
                                Crashlytics.logException(e);
                            }
                        }

                        else if (id == R.id.nav_communitycode) {
                                try {
                                    XprizeCommunitiesClient client = new XprizeCommunitiesClient(mcontext);
                                    if (client.codeExists()) {
                                        Toast.makeText(mcontext,R.string.toast_community_code_exists,
                                                Toast.LENGTH_SHORT).show();
                                        SharedPrefReferrer sharedPrefReferrer = new SharedPrefReferrer(mcontext);
                                        if(!sharedPrefReferrer.isSubCommunityCode()) {
                                            Intent myIntent = new Intent(mcontext, GetCommunityCodeActivity.class);
                                            myIntent.putExtra("fromMenu", true);
                                            try {
                                                tincan.saveStatementsEvent(
                                                        mcontext.getString(R.string.tincan_verb_selected),
                                                        mcontext.getString(R.string.tincan_activity_type_referral_code));
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                            }
                                            activity.startActivity(myIntent);
                                        }
                                    } else {
                                        Intent myIntent = new Intent(mcontext, GetCommunityCodeActivity.class);

                                        myIntent.putExtra("fromMenu", true);

                                        try {
                                            tincan.saveStatementsEvent(
                                                    mcontext.getString(R.string.tincan_verb_selected),
                                                    mcontext.getString(R.string.tincan_activity_type_referral_code));
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                            Crashlytics.logException(e);
                                        }
                                        activity.startActivity(myIntent);
                                    }
                                }catch(Exception e){
                                    Crashlytics.logException(e);
                                }
                        }

                        else if (id == R.id.nav_about) {
                            try {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(mcontext.getString(R.string.about_link)));

                                try {
                                    tincan.saveStatementsEvent(
                                            mcontext.getString(R.string.tincan_verb_viewed),
                                            mcontext.getString(R.string.tincan_activity_about));
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                activity.startActivity(myIntent);
                            }catch(Exception e){
                                Crashlytics.logException(e);
                            }

                        } else{


                            // Items not matched by id above end up here, including all added
                            // filter items, whose id is 0.
                            if(itemName!=null) {
                                SharedPreferences lessonPrefrence;
                                SharedPreferences.Editor lessonEditor;

                                // The game item is found by comparing its title with the game_name
                                // string. The Lesson file is emptied before GameActivity starts.
                                if (Objects.equals(itemName, mcontext.getString(R.string.game_name))){
                                    lessonPrefrence = mcontext.
                                            getSharedPreferences(LESSON_PREFERENCES,
                                                    Context.MODE_PRIVATE);
                                    lessonEditor =  lessonPrefrence.edit();
                                    lessonEditor.clear();
                                    lessonEditor.apply();

                                    try {
                                        Intent myIntent = new Intent(mcontext, GameActivity.class);

                                        try {
                                            tincan.saveStatementsEvent(
                                                    mcontext.getString(
                                                            R.string.tincan_verb_selected),
                                                    activity.getString(
                                                            R.string.tincan_activity_games));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Crashlytics.logException(e);
                                        }
                                        activity.startActivity(myIntent);
                                    }catch(Exception e){
                                        Crashlytics.logException(e);
                                    }
                                }
                                else {
                                    try {
                                        // Looks the title up in filterTermIds. A title that is not
                                        // in the map makes requireNonNull throw, which is caught
                                        // and logged, so nothing opens. Ids of zero or below also
                                        // open nothing.
                                        final int key = Integer.parseInt(Objects.requireNonNull(filterTermIds.get(itemName)).toString());
                                        if(key > 0) {
                                            // filter_terms is emptied and then holds one set under
                                            // "active_term_1" containing the id as text; for
                                            // example, id 7 gives {"7"}. The static flag is set to
                                            // false here, unlike on the home item.
                                            SharedPreferences settings = mcontext.getSharedPreferences(ACTIVE_TERM_PREFERENCES,
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor =settings.edit();
                                            editor.clear();
                                            editor.apply();
                                            MainActivity.is_active_position = false;

                                            Set<String> checked_terms = new HashSet<>();
                                            checked_terms.add(String.valueOf(key));
                                            editor.putStringSet("active_term_1", checked_terms);
                                            editor.apply();
                                            try {
                                                Intent myIntent = new Intent(mcontext, MainActivity.class);
                                                activity.startActivity(myIntent);
                                            }catch(Exception e){
                                                Crashlytics.logException(e);
                                            }
                                        }
                                    }catch(Exception e){
                                        Crashlytics.logException(e);
                                    }
                                }

                            }
                        }

                        // The drawer closes for every item, and returning true keeps the tapped
                        // item shown as selected.
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });
    }


    /**
     * Reads the login file named by sharedPreferenceLogin. Missing keys give empty strings, so the
     * header then shows blank text.
     */
    private void getGoogleAccount() {

        SharedPreferences sharedPreferences = mcontext.getSharedPreferences(
                mcontext.getResources().getString(R.string.sharedPreferenceLogin),
                Context.MODE_PRIVATE);
        emailId = sharedPreferences.getString("loginId","");
        username = sharedPreferences.getString("displayName", "");
    }
}
