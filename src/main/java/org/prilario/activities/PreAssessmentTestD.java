/*
 * Runs one part of a pre-assessment, showing a single question at a time from the JSON asset with
 * image or text radio choices, a progress timeline and optional spoken audio. onCreate reads the
 * test name, part, answer type and question position from the intent extras, parses
 * json/questionAnswer.json once and calls accessData, which rebuilds the screen for the current
 * qIndex. The shared submit listener goToNextPage checks the checked radio id against the
 * question's answer_index. It then either moves qIndex and qOrderIndex forward and calls
 * accessData again, or ends the assessment by writing completion flags to shared preferences,
 * updating the profile, sending TinCan statements and showing the share message.
 */
package org.prilario.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;

import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.ui.BottomBarAssessment;
import org.prilario.ui.SetNavigationView;
import org.prilario.ui.ShareMessage;
import org.prilario.utils.Utils;
import org.prilario.utils.db.ProfileData;
import org.prilario.view.RadiobuttonImage;
import org.prilario.view.RadiobuttonText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAssessmentTestD extends BaseActivity implements MediaPlayer.OnPreparedListener {

	RadiobuttonImage RBtypeC;
	RadiobuttonText RBtypeD;
	NavigationView navigationView;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	ShareMessage sm;
	TinCanLrsSaveStatements tincan;
	ScrollView scrollView;
	RadioGroup radioGroupImage,radioGroupText;
	String assmntTypePart = "";
	/**
	 * Timeline step labels; its length sets how many steps getTimeLineAssessment draws, 3 for
	 * image questions and 4 for text questions.
	 */
	String txt[];
	Utils utils;
	JSONObject jObj,jPartObj;
	JSONArray jTestArray,jQueAnsArray;
	LinearLayout item;
	View child;
	/**
	 * One player is reused for the intro and the question audio, so it is reset before each new
	 * source and released in onDestroy.
	 */
	MediaPlayer mp = new MediaPlayer();
	String ansType = "";
	String Test = "";
	/**
	 * Holds the checked radio button id from the active group's listener; accessData resets it to
	 * 0, so submit stays blocked until a new choice is made.
	 */
	int selectedAnsIndex = 0;
	/**
	 * Parsed from answer_index, it is compared directly with the checked view id, so a correct
	 * answer is recognised only if the radio groups give their buttons ids equal to those index
	 * values.
	 */
	int correctdAnsIndex = 0;
	String questionAudioFile = "";
    /**
     * 1-based position in the part's questions array, read as qIndex - 1, and also the completed
     * step count for the timeline.
     */
    int qIndex = 0;
    /**
     * Selects the branch in goToNextPage and, for PartC, which question audio follows the intro.
     */
    int qOrderIndex = 0;
    TextView questionView;
    /**
     * Set only when question 3 is answered correctly; question 4 counts as correct only if this is
     * also true.
     */
    boolean partDQ3 = false;
    Button Submit = null;
	ProfileData profileData;
	String usrName="";
    /**
     * Guards the completion listener: the question audio is played on the same player, so without
     * this flag its own completion would start it again.
     */
    boolean introAudioPlayed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_assessment_test_c);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.color6));
		setSupportActionBar(toolbar);
		setGoogleAccount();
		profileData = new ProfileData(getApplicationContext());
		sm = new ShareMessage(this);
		tincan = new TinCanLrsSaveStatements(this);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		navigationView = findViewById(R.id.nav_view);
		scrollView = findViewById(android.support.design.R.id.scrollView);
		new SetNavigationView(this, navigationView, drawer);
		utils = new Utils(getApplicationContext());
		utils.hideItem(navigationView);
		item = findViewById(R.id.pre_assessment_test_typeC);
		// Login preferences hold both the user id and the assessment progress flags written on
		// submit.
		sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			Test = b.getString("Test");
			ansType = b.getString("answerType");
			assmntTypePart = b.getString("Part");
			ansType = b.getString("answerType");
			// Both positions arrive as strings; a missing or non-numeric value throws
			// NumberFormatException here, which the JSON try block below does not cover.
			qIndex = Integer.parseInt(b.getString("qIndex"));
			qOrderIndex = Integer.parseInt(b.getString("qOrderIndex"));
            // Records question 1 as the current checkpoint for this part.
            editor.putString("preAssessmentQSubmitted", "PartDQ1");
            editor.apply();
		}
		try {
			Utils utils = new Utils(getApplicationContext());
			// The parsed object is kept in jObj so later questions can be rendered from it without
			// reading the asset again.
			jObj = new JSONObject(utils.loadJSONFromAsset("json/questionAnswer.json"));
			if (jObj != null) {
				accessData(jObj);
			}

		} catch (JSONException e) {
		    Crashlytics.logException(e);
            e.printStackTrace();
		}
	}

	/**
	 * Stores the login id as the key for profile updates, or an empty string when no one is logged
	 * in.
	 */
	private void setGoogleAccount() {
		SharedPreferences sharedpreferences;
		sharedpreferences = getSharedPreferences(getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
		usrName = sharedpreferences.getString("loginId", "");
	}



	/**
	 * Loads wordSounds/<questionAudioFile>.mp3 from the assets by descriptor, offset and length,
	 * then prepares it; onPrepared and onResume are the only places that call start.
	 */
	private void playVoiceInstructions() {
		try {
			mp.reset();
			mp.setDataSource(getAssets().openFd("wordSounds/" + questionAudioFile + ".mp3").getFileDescriptor(), getAssets().openFd("wordSounds/" + questionAudioFile + ".mp3").getStartOffset(),
					getAssets().openFd("wordSounds/" + questionAudioFile + ".mp3").getLength());
			mp.prepare();
		} catch (IOException e) {
            Crashlytics.logException(e);
		    e.printStackTrace();
		}
	}

	/**
	 * Starts the shared field player, which is the same object the callback receives.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		this.mp.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		mp.pause();
	}

	/**
	 * Resumes whatever source is loaded, pairing with the pause in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mp.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	/**
	 * Rebuilds the screen for qIndex: it clears the container, scrolls to the top, finds the entry
	 * of the Test array whose part and ansType match, inflates the layout for that answer type,
	 * fills the question and choices, redraws the timeline and resets the audio.
	 */
	private void accessData(JSONObject jObj) {
		try {
			// Registering here ensures each prepare on the shared player leads to onPrepared.
			mp.setOnPreparedListener(this);
            item.removeAllViews();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollView.scrollTo(0, 0);
			jTestArray = jObj.optJSONArray(Test);
			// Clears the previous selection, since the radio groups are rebuilt from scratch.
			selectedAnsIndex = 0;
			for (int i = 0; i < jTestArray.length(); i++) {
				jPartObj = jTestArray.getJSONObject(i);
				// Both fields must match, ignoring case; if several entries match, each adds its
				// own child view.
				if (jPartObj.getString("part").equalsIgnoreCase(assmntTypePart) && jPartObj.getString("ansType").equalsIgnoreCase(ansType)) {
					if (ansType.equalsIgnoreCase("imageType")) {
						child = getLayoutInflater().inflate(R.layout.pre_assessment_test_c_3, null);
					} else if(ansType.equalsIgnoreCase("textType")){
						child = getLayoutInflater().inflate(R.layout.pre_assessment_test_d_1, null);
					}
					item.addView(child);
					jQueAnsArray = jPartObj.optJSONArray("questions");
					// qIndex is 1-based, so question 1 reads element 0; an index past the end
					// throws JSONException, which the catch below logs.
					JSONObject queObj = jQueAnsArray.getJSONObject(qIndex - 1);
					questionView = findViewById(R.id.questionView);
					questionView.setText(queObj.getString("ques_text"));
                    correctdAnsIndex = Integer.parseInt(queObj.getString("answer_index"));
					JSONArray choicesJson = queObj.getJSONArray("choices");
					ArrayList choices = new ArrayList();
					ArrayList choiceIndex = new ArrayList();
					// Builds two parallel lists in JSON order, the choice content and its
					// choice_index string.
					for (int j = 0; j < choicesJson.length(); j++) {
						JSONObject choice = choicesJson.getJSONObject(j);
						choices.add(choice.getString("content"));
						choiceIndex.add(choice.getString("choice_index"));
					}
					if (ansType.equalsIgnoreCase("imageType")) {
						setGUIComponentsImageAnsType(choices,choiceIndex);
					} else if(ansType.equalsIgnoreCase("textType")){
						setGUIComponentsTextAnsType(choices,choiceIndex);
					}
					getTimeLineAssessment(qIndex);
					introAudioPlayed = false;
					// Stops any intro or question audio from the previous question before a new
					// source is set.
					mp.reset();
					// Only PartC plays audio; in other parts the player stays reset with no
					// source.
					if (assmntTypePart.equalsIgnoreCase("PartC")) {
						mp.setDataSource(getAssets().openFd("wordSounds/pre_assessment_partC_Intro.mp3").getFileDescriptor(), getAssets().openFd("wordSounds/pre_assessment_partC_Intro.mp3").getStartOffset(),
								getAssets().openFd("wordSounds/pre_assessment_partC_Intro.mp3").getLength());
						mp.prepare();
						// When the intro ends, the listener picks the question audio by
						// qOrderIndex (1 gives pre_assessment_c_q1, and so on) and plays it once;
						// for any other qOrderIndex the flag is set with no audio.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								if (!introAudioPlayed) {
									if (qOrderIndex == 1) {
										questionAudioFile = "pre_assessment_c_q1";
										playVoiceInstructions();
									} else if (qOrderIndex == 2) {
										questionAudioFile = "pre_assessment_c_q2";
										playVoiceInstructions();
									} else if (qOrderIndex == 3) {
										questionAudioFile = "pre_assessment_c_q3";
										playVoiceInstructions();
									}
									introAudioPlayed = true;
								}
							}
						});
					}
				}
			}
			// Redraws the timeline after the loop; this depends on txt having been set by one of
			// the setGUIComponents methods in this call or an earlier one.
			getTimeLineAssessment(qIndex);
		} catch (JSONException | IOException e) {
            Crashlytics.logException(e);
		    e.printStackTrace();
		}
	}

	/**
	 * Sends an "answered" statement; any exception is logged so that a failed statement never
	 * stops navigation.
	 */
	public void sendTincanStatements(int qNum, boolean correct, String qAns, String part) {
		try {
			tincan.saveStatementsPreQues("answered", qNum, correct, qAns, part);
		} catch (Exception e) {
            Crashlytics.logException(e);
		    e.printStackTrace();
		}
	}

	/**
	 * Image questions use three timeline labels; the checked radio id is stored in
	 * selectedAnsIndex for the submit check.
	 */
	private void setGUIComponentsImageAnsType(ArrayList choices,ArrayList choiceNum) {
		String[] txtType = {"1", "2","3"};
		txt = txtType;
		Animation anim = AnimationUtils.makeInAnimation(this, true);
		anim.setDuration(300);
		item.startAnimation(anim);
		RBtypeC = new RadiobuttonImage();
		radioGroupImage = findViewById(R.id.choices_img);
		RBtypeC.loadTest(radioGroupImage,"", choices,choiceNum);
		questionView = findViewById(R.id.questionView);
		Submit = child.findViewById(R.id.submitButton);
		Submit.setOnClickListener(goToNextPage);
		radioGroupImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedAnsIndex = checkedId;
			}
		});
	}

	/**
	 * Text questions use four timeline labels; the choices are copied to a String[] through
	 * toString before RadiobuttonText builds the group.
	 */
	private void setGUIComponentsTextAnsType(ArrayList choices,ArrayList choiceNum) {
		String[] txtType = {"1", "2","3","4"};
		txt = txtType;
		Animation anim = AnimationUtils.makeInAnimation(this, true);
		anim.setDuration(300);
		item.startAnimation(anim);
		String[] s = new String[choices.size()];
		for(int i=0;i<choices.size();i++){
			s[i] = choices.get(i).toString();
		}
		RBtypeD = new RadiobuttonText();
		radioGroupText = findViewById(R.id.choices);
		RBtypeD.loadTest(radioGroupText, s,choiceNum);
		questionView = findViewById(R.id.questionView);
		Submit = child.findViewById(R.id.submitButton);
		Submit.setOnClickListener(goToNextPage);
		radioGroupText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedAnsIndex = checkedId;
			}
		});
	}

	/**
	 * The step size uses integer division: with 4 labels, 100 / 3 gives 33, so qIndex 2 sets
	 * progress 66; with 3 labels the step is 50. Both label arrays hold at least three entries, so
	 * size - 1 is never zero.
	 */
	private void getTimeLineAssessment(int currentPage) {
		int size;
		size = txt.length;
		float stepSize = (100 / (size - 1));
		int completedIndex = currentPage;
		ProgressBar pg = findViewById(R.id.progress);
		pg.setProgress((int) (completedIndex * stepSize));
		LinearLayout lv = findViewById(R.id.timeline);
		// Old timeline items are removed so that repeated calls do not stack extra steps.
		lv.removeAllViews();
		for (int i = 0; i < size; i++) {
			BottomBarAssessment bb = new BottomBarAssessment(this, txt[i], i, completedIndex, size);
			lv.addView(bb.addBottomBarItems());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * Settings logs a TinCan "selected" event before opening SettingsActivity; a failed statement
	 * is logged and navigation still happens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id){
			case R.id.action_settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				try {
					tincan.saveStatementsEvent(
							getString(R.string.tincan_verb_selected),
							getString(R.string.tincan_activity_settings)
					);
				}catch (Exception e) {
					e.printStackTrace();
                    Crashlytics.logException(e);
				}
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back does nothing, so the assessment can only be left through the submit flow or the drawer
	 * and menu.
	 */
	@Override
	public void onBackPressed() { }

	/**
	 * Submit handler: a selectedAnsIndex of 0 means nothing is checked, so a toast is shown;
	 * otherwise the branch is chosen by qOrderIndex.
	 */
	View.OnClickListener goToNextPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (selectedAnsIndex > 0) {
                mp.reset();
                ShareMessage sm = new ShareMessage(PreAssessmentTestD.this);
                switch (qOrderIndex) {
                    case 1:
                        // A correct question 1 moves to question 2 and advances the checkpoint
                        // without updating the profile; a wrong answer ends the part at once.
                        if (selectedAnsIndex == correctdAnsIndex) {
                            qIndex = 2;
                            qOrderIndex = 2;
                            accessData(jObj);
                            editor.putString("preAssessmentQSubmitted", "PartDQ2");
                            editor.commit();
                            sendTincanStatements(1, true, selectedAnsIndex + "", "D");
                        } else {
                            // Ending early writes both completion flags with commit, so they are
                            // saved before the share message navigates toward MainActivity.
                            profileData.updateProfile(usrName, 1f);
                            mp.reset();
                            qIndex = 0;
                            introAudioPlayed = true;
                            editor.putString("assessmentPartDCompleted", "true");
                            editor.putString("assessmentCompleted", "true");
                            editor.commit();
                            sm.shareMessage(getResources().getString(R.string.share_message_completed), getResources().getString(R.string.share_message_pre_asses), getResources().getString(R.string.share_message_pre_asses_finished), getResources().getString(R.string.share_message_congratulations), MainActivity.class, "", "typeOne");
                            sendTincanStatements(1, false, selectedAnsIndex + "", "D");
                            try {
                                tincan.saveStatementsPreAssessment("completed", "D");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            try {
                                // A new TinCan helper is created before the overall PreAssessment
                                // completed statement; the part-level statement above uses the
                                // earlier one.
                                tincan = new TinCanLrsSaveStatements(PreAssessmentTestD.this);
                                tincan.saveStatements("PreAssessment", "completed");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // A correct question 2 updates the profile and moves to question 3; a
                        // wrong answer ends the part with the same completion steps as question 1.
                        if (selectedAnsIndex == correctdAnsIndex) {
                            profileData.updateProfile(usrName, 1f);
                            qIndex = 3;
                            qOrderIndex = 3;
                            accessData(jObj);
                            editor.putString("preAssessmentQSubmitted", "PartDQ3");
                            editor.commit();
                            sendTincanStatements(2, true, selectedAnsIndex + "", "D");
                        } else {
                            mp.reset();
                            profileData.updateProfile(usrName, 1f);
                            qIndex = 0;
                            editor.putString("assessmentPartDCompleted", "true");
                            editor.putString("assessmentCompleted", "true");
                            editor.commit();
                            sm.shareMessage(getResources().getString(R.string.share_message_completed), getResources().getString(R.string.share_message_pre_asses), getResources().getString(R.string.share_message_pre_asses_finished), getResources().getString(R.string.share_message_congratulations), MainActivity.class, "", "typeOne");
                            introAudioPlayed = true;
                            sendTincanStatements(2, false, selectedAnsIndex + "", "D");
                            try {
                                tincan.saveStatementsPreAssessment("completed", "D");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            try {
                                tincan = new TinCanLrsSaveStatements(PreAssessmentTestD.this);
                                tincan.saveStatements("PreAssessment", "completed");
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        // Question 3 always advances to question 4; its correctness is only
                        // remembered in partDQ3 and reported to TinCan.
                        if (selectedAnsIndex == correctdAnsIndex) {
                            partDQ3 = true;
                            sendTincanStatements(3, true, selectedAnsIndex + "", "D");
                        } else {
                            sendTincanStatements(3, false, selectedAnsIndex + "", "D");
                        }
                        qIndex = 4;
                        qOrderIndex = 4;
                        accessData(jObj);
                        editor.putString("preAssessmentQSubmitted", "PartDQ4");
                        editor.commit();
                        break;
                    case 4:
                        editor.putString("assessmentPartDCompleted", "true");
                        editor.putString("assessmentCompleted", "true");
                        editor.commit();
                        // Reads back the checkpoint (PartDQ4 when reached through question 3) and
                        // only logs it.
                        String submittedQuestion = sharedpreferences.getString("preAssessmentQSubmitted", "");
                        Log.d("oder", submittedQuestion);
                        // Both branches update the profile with the same value; only the
                        // correctness sent to TinCan differs, and it is true only if questions 3
                        // and 4 were both right.
                        if (selectedAnsIndex == correctdAnsIndex && partDQ3 == true) {
                            profileData.updateProfile(usrName, 1f);
                            sendTincanStatements(4, true, selectedAnsIndex + "", "D");
                        } else {
                            profileData.updateProfile(usrName, 1f);
                            sendTincanStatements(4, false, selectedAnsIndex + "", "D");
                        }
                        // Setting qIndex past the last question marks the part as finished before
                        // the share message is shown.
                        qIndex = 5;
                        sm.shareMessage(getResources().getString(R.string.share_message_completed), getResources().getString(R.string.share_message_pre_asses), getResources().getString(R.string.share_message_pre_asses_finished), getResources().getString(R.string.share_message_congratulations), MainActivity.class, "", "typeOne");
                        mp.reset();
                        introAudioPlayed = true;
                        try {
                            tincan.saveStatementsPreAssessment("completed", "D");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                        try {
                            tincan = new TinCanLrsSaveStatements(PreAssessmentTestD.this);
                            tincan.saveStatements("PreAssessment", "completed");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                }
            }else{
                Toast.makeText(getBaseContext(), "Please select an option", Toast.LENGTH_SHORT).show();
            }
        }
	};
}
