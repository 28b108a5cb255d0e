/*
 * Builds a settings screen from the preferences XML and gives individual preferences their own
 * click or change listeners: a feedback email, a rate link, a privacy link, a language list,
 * share, forum and a lesson-unlock switch. Most listeners record an event through
 * TinCanLrsSaveStatements and start an external activity, and they send failures to Crashlytics.
 * State is shared through the login SharedPreferences file, which holds the display name and the
 * saved locale choice. The refresh flag is set only by the unlock listener, and it decides whether
 * the Up button relaunches MainActivity or simply goes back. onCreate must load the preferences
 * resource before the initialise methods run, because each of them looks its preference up by key.
 */
package org.prilario.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;

import dalroto.xprizecommunitiessdk.XprizeCommunitiesClient;

public class SettingsActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{

	/**
	 * Assigned in initialiseLanguage and in the share listener; the language change listener
	 * writes through it, so it relies on initialiseLanguage having set it first.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Created in onCreate, and the listeners below use it to log a "selected" event for each
	 * action.
	 */
	TinCanLrsSaveStatements tincan;

    /**
     * Counts taps on the version footer. It is never reset, so every tap from the seventh on
     * writes the flag again and starts MainActivity again.
     */
    int clicked=0;
	/**
	 * True only if the unlock preference last changed while BaseActivity.currentActivity was
	 * "MainActivity"; onMenuItemSelected reads it to choose how Up behaves.
	 */
	Boolean refresh=false;
	PreferenceScreen preferenceScreen;
    /**
     * Static, so the value is shared by every instance; when it is false, initialiseUnLock removes
     * the whole unlock category instead of wiring it.
     */
    static Boolean showUnLock = true;
	/**
	 * Masks the size bits of screenLayout and treats XLARGE or larger as a tablet; onIsMultiPane
	 * uses it.
	 */
	private static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

        // Must come before every findPreference call below, since those lookups search the
        // hierarchy this call inflates.
        addPreferencesFromResource(R.xml.preferences);
		tincan = new TinCanLrsSaveStatements(this);

		// The root screen, kept so initialiseUnLock can remove the unlock category from it.
		preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
		TextView version_footer=new TextView(this);
		// Full width with weight 1, so the centred version text spans the list footer.
		LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        version_footer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        version_footer.setTextColor(getResources().getColor(R.color.color1));
		version_footer.setLayoutParams(linp);
		// Shows "Version " plus versionName, or an empty footer if the package lookup failed.
		version_footer.setText(getVersionNumber());
		// Tapping the version footer seven times marks the assessment as completed
		version_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               clicked++;
               // Taps one to six do nothing; the seventh stores assessmentCompleted in the login
               // preferences and opens MainActivity.
               if(clicked>=7){
					SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// Stored as the string "true", not as a boolean, so readers must compare
					// strings.
					editor.putString("assessmentCompleted", "true");
					editor.apply();
					Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
					startActivity(intent);
               }
			}
		});
		setListFooter(version_footer);

		initialiseFeedback();
		initialiseRateUs();
		initialisePrivacypolicy();
		initialiseLanguage();
		initialiseShare();
		initialiseForum();
		initialiseUnLock();

	}

	/**
	 * Either removes the SHOW_UNLOCK_LESSON category, or attaches a change listener to
	 * USER_UNLOCK_LESSON that records whether MainActivity is the current screen.
	 */
	private void initialiseUnLock() {
	    if(!showUnLock){
	        PreferenceCategory unlock = (PreferenceCategory) findPreference("SHOW_UNLOCK_LESSON");
	        preferenceScreen.removePreference(unlock);
        }else{
            Preference mPreference_userUnlock = findPreference("USER_UNLOCK_LESSON");
            try {
                mPreference_userUnlock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // Recomputed on every change; returning true lets the preference save the
                        // new value.
                        refresh = Objects.equals(BaseActivity.currentActivity, "MainActivity");
                        return true;
                    }
                });
            } catch (Exception ex){
                // Also catches a NullPointerException if USER_UNLOCK_LESSON is not found, so a
                // missing key is logged rather than crashing onCreate.
                Crashlytics.logException(ex);
            }
        }
    }
	private void initialiseForum() {
		Preference myPref = findPreference(getResources().getString(R.string.forum_key));
		if(myPref!=null) {
			try {
				myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forum_link)));
						try {
							// A logging failure is caught here so the browser still opens with
							// forum_link.
							tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_forum));
						} catch (Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}
						startActivity(browse);
						return true;
					}


				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}


	/**
	 * For example, versionName "1.2" gives "Version 1.2"; if the package is not found, it returns
	 * "" after logging.
	 */
	public String getVersionNumber() {
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			version = "Version " + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		   Crashlytics.logException(e);
		}
		return version;
	}

	private void initialisePrivacypolicy() {
		Preference myPref = findPreference(getString(R.string.privacy_policy_key));
		if(myPref!=null) {
			try {
				myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
						try {
							// Records the event before opening privacy_link; a tracking error does
							// not stop the browser intent.
							tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_privacy_policy));
						} catch (Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}
						startActivity(browse);
						return true;
					}


				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}

	private void initialiseRateUs() {
		Preference myPref = findPreference(getString(R.string.rate_us_key));
		if(myPref!=null) {
			try {
				myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						// The market URI is rate_us_uri with this app's package name appended.
						Uri uri = Uri.parse(getString(R.string.rate_us_uri) + getPackageName());

						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						// Both branches add NO_HISTORY and MULTIPLE_TASK; only Lollipop and later
						// also add CLEAR_WHEN_TASK_RESET.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							//noinspection deprecation
							goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						} else {
							goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						}
						try {
							startActivity(goToMarket);
							try {
								// Logged only after startActivity succeeds, so a failed launch
								// records no rate event.
								tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_rateus));
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
						} catch (ActivityNotFoundException e) {
							Crashlytics.logException(e);
							// If no app handles the rate URI, it opens googleplay_uri plus the
							// package name instead.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplay_uri) + getPackageName())));
						}
						return true;
					}
				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}

	private void initialiseFeedback() {
		Preference myPref = findPreference(getResources().getString(R.string.feedback_key));
		if(myPref!=null) {
			try {
				myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent sendEmail = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type limits the chooser to apps that handle email,
						// with the recipient and subject prefilled.
						sendEmail.setType("message/rfc822");
						sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_emailid)});
						sendEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
						try {
							try {
								tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_feedback));
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
							startActivity(Intent.createChooser(sendEmail, getString(R.string.feedback_desc)));
						} catch (ActivityNotFoundException ex) {
							Crashlytics.logException(ex);
							// Reached when no app can take the email intent; the user sees
							// no_email_clients instead of a crash.
							Toast.makeText(SettingsActivity.this, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}

	private void initialiseShare() {
		Preference myPref = findPreference(getString(R.string.share_key));
		if(myPref!=null) {
			try {
				myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						sharedPreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
						// The display name fills share_message and defaults to "" when none is
						// stored.
						String name = sharedPreferences.getString("displayName", "");
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						String shareMessage = getString(R.string.share_message, name);
						// Concatenating with "" turns a null code into the text "null"; the check
						// below replaces that with "create01".
						String referCode = "" + new XprizeCommunitiesClient(getApplicationContext()).findCode();
						if (referCode.trim().equalsIgnoreCase("null"))
							referCode = "create01";
						// The package and referrer are joined with URL-encoded separators (%26 for
						// &, %3D for =), for example
						// "<package>%26referrer=utm_campaign%3Dcreate01".
						String link = getString(R.string.app_link, getPackageName() + "%26referrer=utm_campaign%3D" + referCode);
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + link);
						try {
							tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_share));
						} catch (Exception e) {
							e.printStackTrace();
							Crashlytics.logException(e);
						}
						// The chooser title repeats the full share text.
						startActivity(Intent.createChooser(sendIntent, shareMessage + " " + link));
						return true;
					}
				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}

	private void initialiseLanguage() {
		final ListPreference language = (ListPreference) findPreference(getString(R.string.locale_key));
		if(language!=null) {
			try {
				Locale[] locales = Locale.getAvailableLocales();
				List<Locale> languageList = new ArrayList<>();
				for (Locale locale : locales) {
					// Only en_US and en_GB are kept, so the list has zero to two entries depending
					// on which locales the device reports.
					if ((locale.toString().equals("en_US") || (locale.toString().equals("en_GB"))))
						languageList.add(locale);
				}
				CharSequence[] entryNames = new CharSequence[languageList.size()];
				CharSequence[] entryValues = new CharSequence[languageList.size()];
				for (int i = 0; i < languageList.size(); i++) {
					entryNames[i] = String.valueOf(languageList.get(i).getDisplayName());
					// Entries show the locale's display name, and values hold its toString form,
					// for example "en_GB".
					entryValues[i] = String.valueOf(languageList.get(i));
				}
				language.setEntries(entryNames);
				language.setEntryValues(entryValues);
				sharedPreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
				language.setSummary(sharedPreferences.getString("locale_text", getString(R.string.select_language)));
				// Restores the saved position, defaulting to 0, and the saved summary text,
				// defaulting to select_language.
				language.setValueIndex(sharedPreferences.getInt("locale_pos", 0));
				language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference, Object objValue) {
						String selectedValue = objValue.toString();
						int index = language.findIndexOfValue(selectedValue);
						CharSequence[] entries = language.getEntries();
						// findIndexOfValue gives -1 for an unknown value, which leaves the summary
						// null and stores position -1.
						CharSequence selectedEntry = (index >= 0) ? entries[index] : null;
						preference.setSummary(selectedEntry);
						language.setValueIndex(index);
						if (selectedValue != null) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("locale_value", selectedValue);
							editor.putString("locale_text", (index >= 0) ? (String) entries[index] : null);
							// For example, choosing en_GB from [en_US, en_GB] saves locale_value
							// "en_GB", the display name, and locale_pos 1.
							editor.putInt("locale_pos", index);
							editor.apply();
							try {
								tincan.saveStatementsEvent(SettingsActivity.this.getString(R.string.tincan_verb_selected), SettingsActivity.this.getString(R.string.tincan_activity_event_locale_changed));
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
						}
						// Returning false stops the ListPreference from saving the value itself;
						// the choice is kept only by setValueIndex and the locale_* keys written
						// above.
						return false;
					}
				});
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Two-pane layout only on extra-large screens.
		return isXLargeTablet(this);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// After an unlock change made while MainActivity was current, Up starts MainActivity
			// again instead of going back.
			if (refresh) {
				try {
				Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
				// NEW_TASK is required because the start goes through the application context, not
				// through this activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplicationContext()
						.startActivity(i);
				}catch (Exception ex){
					Log.e("back ex",String.valueOf(ex));
					Crashlytics.logException(ex);
				}
			} else {
				// Without a refresh, Up behaves like the back key.
				super.onBackPressed();
			}
			return true;
		}
			return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onBackPressed() {
		// Only delegates, so the hardware back key never checks refresh.
		super.onBackPressed();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returns false, which rejects the value; the preferences above each use their own
		// anonymous listener instead.
		return false;
	}

	@Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false, so the click counts as not handled.
        return false;
    }
}
