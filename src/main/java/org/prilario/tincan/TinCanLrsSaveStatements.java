package org.prilario.tincan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rusticisoftware.tincan.Activity;
import com.rusticisoftware.tincan.ActivityDefinition;
import com.rusticisoftware.tincan.Agent;
import com.rusticisoftware.tincan.ContextActivities;
import com.rusticisoftware.tincan.Extensions;
import com.rusticisoftware.tincan.Group;
import com.rusticisoftware.tincan.LanguageMap;
import com.rusticisoftware.tincan.Result;
import com.rusticisoftware.tincan.Score;
import com.rusticisoftware.tincan.Statement;
import com.rusticisoftware.tincan.Verb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.prilario.model.LessonTermData;
import org.prilario.reading.R;
import org.prilario.reading.rs.RSTinCanOfflineConnector;
import org.prilario.reading.rs.TCOfflineStatementCollection;
import org.prilario.utils.SharedPrefReferrer;
import org.prilario.utils.db.ProfileData;
import org.joda.time.DateTime;

/**
 * Holds configuration read once in the constructor; the actor name and email are never re-read, so
 * a different login is only picked up by a new instance.
 */
public class TinCanLrsSaveStatements {
    /**
     * LRS endpoint picked in the constructor by SDK level and passed to every initTincan call.
     */
    private String url;
    private String username;
    private String password;
    /**
     * Offline connector; every public save method replaces it with a fresh one before queuing, so
     * the value set in the constructor is only the starting one.
     */
    private RSTinCanOfflineConnector tincan;
    /**
     * Identity of the learner for every statement; the email is sent as "mailto:" plus this value.
     */
    private String actorEmail, actorName;
    /**
     * Base prefix for every activity type URL built by getActivity and for the result extension
     * key in createExtension.
     */
    private String activity_url;
    private Context con;

    /**
     * Preferences file that getFilterArrayList reads the stored lesson terms from.
     */
    private static final String ACTIVE_LESSON_TERMS = "Lesson_terms";
    /**
     * Preferences file and key from which getDeviceToken reads the device token.
     */
    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";

    /**
     * The context must be able to resolve string resources and shared preferences, because every
     * field below is read through it.
     */
    public TinCanLrsSaveStatements(Context con) {
        this.con = con;
        activity_url=con.getString(R.string.tincan_activity_url);
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // Only an exact match with LOLLIPOP (API 21) uses the separate endpoint; API 22 and above,
        // and anything below 21, use the default endpoint.
        if(apiVersion==Build.VERSION_CODES.LOLLIPOP) this.url =con.getString(R.string.LRS_ENDPOINT_LOLLIPOP);
        else this.url =con.getString(R.string.LRS_ENDPOINT);
        this.username =this.con.getResources().getString(R.string.USERNAME);
        this.password =this.con.getResources().getString(R.string.PASSWORD);
        // Login preferences are looked up by a resource-defined file name; when "loginId" or
        // "displayName" is missing the anonymous email resource and "anonymous" are used instead.
        SharedPreferences sharedPreferences =con.getSharedPreferences(con.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);
        this.actorEmail = sharedPreferences.getString("loginId", con.getString(R.string.anonymous_email));
        this.actorName = sharedPreferences.getString("displayName", "anonymous");
        // Builds an initial connector with the same settings that each save call rebuilds.
        tincan = initTincan(url, username,password);
    }


    /*
    String status
    This function sends back the appropriate activity_url depending on the type of statement
    */
    private String getActivity(String status){
        // Turns a statement category key into a full activity type URL by appending the matching
        // resource string to activity_url.
        String url;
        // Matching is exact and case sensitive, and a null key throws NullPointerException from
        // the String switch, which the calling save method catches. Any key not listed falls to
        // the default and gets the "event" type, so a misspelt key silently records an event. The
        // result is a plain concatenation, so any slash between the base and the type must come
        // from one of the two strings.
        switch (status){

            case "Level":  url = con.getString(R.string.tincan_activity_type_level);
        return activity_url+url;
         case "Lang":  url = con.getString(R.string.tincan_activity_type_lang);
        return activity_url+url;
            case "Grade":  url = con.getString(R.string.tincan_activity_type_grade);
                return activity_url+url;
            case "Graded_country": url = con.getString(R.string.tincan_activity_type_graded_country);
                return activity_url+url;


            case "assessment": url = con.getString(R.string.tincan_activity_type_assessment);
                return activity_url+url;
            case "Question": url = con.getString(R.string.tincan_activity_type_question);
                return activity_url+url;
            case "User profile": url = con.getString(R.string.tincan_activity_type_user_profile);
            return activity_url +url;
        case "level_assessment": url = con.getString(R.string.tincan_activity_type_level_assessment);
            return activity_url +url;
        case "PreAssessment": url = con.getString(R.string.tincan_activity_type_preassessment);
            return activity_url+url;
        // "PicAssessment" has no branch of its own and falls through to the re-assessment type.
        case "PicAssessment":
        case "ReAssessment": url = con.getString(R.string.tincan_activity_type_reassessment);
            return activity_url+url;
        case "Locale": url = con.getString(R.string.tincan_activity_type_locale);
        return activity_url+url;
        case "EngAlphabetKnown": url = con.getString(R.string.tincan_activity_type_en_alphabets_known);
            return activity_url+url;
         case "SpAlphabetKnown": url = con.getString(R.string.tincan_activity_type_sp_alphabets_known);
            return activity_url+url;
        case "Read-En": url = con.getString(R.string.tincan_activity_type_read_En);
            return activity_url+url;
        case "Read-Sp": url = con.getString(R.string.tincan_activity_type_read_Sp);
            return activity_url+url;

        case "lesson": url = con.getString(R.string.tincan_activity_type_lesson);
            return activity_url+url;
        case "vocab": url = con.getString(R.string.tincan_activity_type_voc);
            return activity_url+url;
        case "game": url = con.getString(R.string.tincan_activity_type_game);
            return activity_url+url;
        case "text": url = con.getString(R.string.tincan_activity_type_text);
            return activity_url+url;
        case "book": url = con.getString(R.string.tincan_activity_type_book);
            return activity_url+url;
        // Both spellings map to the same bingo type URL.
        case "bingo":
        case "Bingo": url = con.getString(R.string.tincan_activity_type_bingo);
            return activity_url+url;
        case "Word-Wheel": url = con.getString(R.string.tincan_activity_type_word_wheel);
            return activity_url+url;
            // "WordDrop" and "dragdrop" share the word-drop type URL.
            case "WordDrop":
        case"dragdrop": url = con.getString(R.string.tincan_activity_type_word_drop);
            return activity_url+url;
        case "Hint": url = con.getString(R.string.tincan_activity_type_hint);
            return activity_url+url;

        // The token, device id and API level keys are used by saveTokenStatements and
        // getParentArrayList to build device context activities.
        case "token": url = con.getString(R.string.tincan_activity_type_device_token);
        return activity_url+url;
         case "deviceid": url = con.getString(R.string.tincan_activity_type_device_id);
            return activity_url+url;
         case "api_level": url = con.getString(R.string.tincan_activity_type_api_level);
            return activity_url+url;

        case "video": url = con.getString(R.string.tincan_activity_type_video);
            return activity_url+url;
        case "audio": url = con.getString(R.string.tincan_activity_type_audio);
            return activity_url+url;
        case "event": url = con.getString(R.string.tincan_activity_type_event);
            return activity_url+url;
        case "Media": url = con.getString(R.string.tincan_activity_type_media);
            return activity_url+url;
        case "Application": url = con.getString(R.string.tincan_activity_type_application);
            return activity_url+url;
       case  "tags": url = con.getString(R.string.tincan_activity_type_tags);
            return activity_url+url;
        case "timezone": url = con.getString(R.string.tincan_activity_type_timezone);
            return activity_url+url;
        case  "field_test": url = con.getString(R.string.tincan_activity_type_field_test);
            return activity_url+url;
        case "picture_menu": url = con.getString(R.string.tincan_activity_type_picture_menu);
            return activity_url+url;
        case  "help_menu": url = con.getString(R.string.tincan_activity_type_help_menu);
            return activity_url+url;
        case  "intro_video": url = con.getString(R.string.tincan_activity_type_intro_video);
            return activity_url+url;
        case "level_menu": url = con.getString(R.string.tincan_activity_type_level_menu);
        return activity_url+url;
        case "html_text": url = con.getString(R.string.tincan_activity_type_html_text);
        return activity_url+url;
            case "ld_activity_view": url = con.getString(R.string.tincan_activity_type_ld_activity_view);
            return activity_url+url;
            // The referral and subcommunity keys are used only by getParentArrayList when the
            // referrer preferences hold those codes.
            case "referral_code": url = con.getString(R.string.tincan_activity_type_referral_code);
            return activity_url+url;
            case "subcommunity_code": url = con.getString(R.string.tincan_activity_type_subcommunity_code);
            return activity_url+url;
        // Fallback for unknown keys; it returns the same URL as the "event" branch.
        default:
            url = con.getString(R.string.tincan_activity_type_event);
            return activity_url+url;
        }

    }
    /*
        Parameters
    String status

        This function takes a string as parameter
        (transcript status: started, completed, passed, failed, mastered)(question status: answered, completed, skipped)

    Return the appropriate verb url

    * */

    private String getVerb(String status){
        // Maps a verb word to its verb id URL; matching is exact, so "Downloaded", "Log In" and
        // "Log Out" must keep that capitalisation. "listen" and "listened" share one URL, and any
        // unknown word, including a typo, becomes the "viewed" verb.
        switch (status){
            case "answered": return con.getString(R.string.tincan_activity_verb_url_answered);
            case "completed": return con.getString(R.string.tincan_activity_verb_url_completed);
            case "mastered" : return con.getString(R.string.tincan_activity_verb_url_mastered);
            case "passed" : return con.getString(R.string.tincan_activity_verb_url_passed);
            case "failed" : return con.getString(R.string.tincan_activity_verb_url_failed);
            case "skipped" : return con.getString(R.string.tincan_activity_verb_url_skipped);
            case "started": return con.getString(R.string.tincan_activity_verb_url_start);
            case "confirmed": return con.getString(R.string.tincan_activity_verb_url_confirm);
            case "read": return con.getString(R.string.tincan_activity_verb_url_read);
            case "win" : return con.getString(R.string.tincan_activity_verb_url_win);
            case "used" : return con.getString(R.string.tincan_activity_verb_url_use);
            case "lost": return con.getString(R.string.tincan_activity_verb_url_lose);
            case "created" : return con.getString(R.string.tincan_activity_verb_url_create);
            case "updated" : return con.getString(R.string.tincan_activity_verb_url_update);
            case "Downloaded" : return con.getString(R.string.tincan_activity_verb_url_downloaded);
            case "received" : return con.getString(R.string.tincan_activity_verb_url_receive);
            case "favorited": return con.getString(R.string.tincan_activity_verb_url_favorite);
            case "installed" : return con.getString(R.string.tincan_activity_verb_url_install);
            case "viewed": return con.getString(R.string.tincan_activity_verb_url_viewed);
            case "exited" : return con.getString(R.string.tincan_activity_verb_url_exited);
            case "terminated": return con.getString(R.string.tincan_activity_verb_url_terminate);
            case "played": return con.getString(R.string.tincan_activity_verb_url_play);
            case "listen": return con.getString(R.string.tincan_activity_verb_url_listen);
            case "Log In": return con.getString(R.string.tincan_activity_verb_url_logged_in);
            case "Log Out": return con.getString(R.string.tincan_activity_verb_url_logged_out);
            case "listened": return con.getString(R.string.tincan_activity_verb_url_listen);
            case "watch": return con.getString(R.string.tincan_activity_verb_url_watch);
            case "selected": return con.getString(R.string.tincan_activity_verb_url_selected);
            case "scored": return con.getString(R.string.tincan_activity_verb_url_scored);
            case "initialized": return con.getString(R.string.tincan_activity_verb_url_initialized);
            case "sent": return con.getString(R.string.tincan_activity_verb_url_send);

            default: return con.getString(R.string.tincan_activity_verb_url_viewed);
        }
    }

    /*
                Parameters
                int id,String name
        This function takes  id and name as parameters
        Return the created activity
    * */
    private Activity createLessonActivity(int id, String name){
        // Example: id 12 and name "Fractions" give name and description "Fractions", the lesson
        // type URL, and an id of that URL plus "/12".
        String url = getActivity("lesson");
        return createActivity(name, name, url, url+"/"+id);
    }

    /*
                Parameters
                float id
        This function takes  a levelId  as parameter
        Return the created  levelactivity
    * */

    private Activity createLevelActivity(float id){
        // The float goes through String.valueOf, so level 2 becomes "2.0" in the name and the id
        // ends in "/2.0".
        String url = getActivity("Level");
        return createActivity(String.valueOf(id), String.valueOf(id), url, url+"/"+id);

    }
    /*
                Parameters
                int id
        This function takes  localeId  as parameter
        Return the created  LocaleActivity
    * */
    private Activity createLocaleActivity(int id){
        // Example: locale 3 gives name "3" and an id ending in "/3" under the locale type URL.
        String url = getActivity("Locale");
        return createActivity(String.valueOf(id), String.valueOf(id), url, url+"/"+id);
    }

        /*
                Parameters
                String name
        This function takes  a  Pre-Assessment name  as parameter
        Return the created Pre-Assessment  Activity
    * */
    private Activity createPreAssessmentActivity(String name){
        // Example: name "Math" gives name and description "PreAssessment Math" and an id of the
        // pre-assessment URL plus "/Math"; the name goes into the id unchanged, spaces included.
        String url = getActivity("PreAssessment");
        return createActivity("PreAssessment "+name, "PreAssessment "+name, url, url+"/"+name);
    }
      /*
                Parameters
                String name
        This function takes  a  Re-Assessment name  as parameter
        Return the created Re-Assessment  Activity
    * */
    private Activity createReAssessmentActivity(String name){
        // Same shape as the pre-assessment activity, using the re-assessment type URL and prefix.
        String url = getActivity("ReAssessment");
        return createActivity("ReAssessment "+name, "ReAssessment "+name, url, url+"/"+name);
    }

    /*
            Parameters

    String status,String name
    This function takes a verb name and an assessment name as Parameters
            and saves the statement corresponding to the verb in an Offline LRS

    */
    public void saveStatementsPreAssessment(String status,String name){
        // The statement's object is the named pre-assessment; its parent context is the standard
        // device list plus a generic pre-assessment activity, and there is no grouping.
        try{
            // A new connector is built and stored in the field on every call, so the store and
            // send steps below always use the connector built here.
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            String url = getActivity("PreAssessment");
            Activity ACTIVITY = createPreAssessmentActivity(name);
            // The generic parent uses the type URL as its name, type and id, so every
            // pre-assessment statement shares this one parent id.
            Activity PAR = createActivity(url, "PreAssessment", url, url);
            // No score or success is recorded; the Result is empty.
            Result result = createResult();
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(PAR);
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            // Sending right after queuing also sends anything still cached from earlier calls.
            sendStoredStatements(tincan);
        }catch (Exception e){  Crashlytics.logException(e); }
    }

    /*
              Parameters

      String status,String name
      This function takes a verb name and a reassessment name as Parameters
              and saves the statement corresponding to the verb in an Offline LRS

      */
    public void saveStatementsReAssessment(String status,String name) throws Exception{
        // Every exception raised inside is caught and logged, so the declared throws clause only
        // makes callers handle an exception that this body does not pass on.
        try{
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
        Verb VERB = createVerb(getVerb(status), status);
        String url = getActivity("ReAssessment");
        Activity ACTIVITY = createReAssessmentActivity(name);
        // Generic re-assessment parent, shared by all re-assessment statements, mirroring the
        // pre-assessment method.
        Activity PAR = createActivity(url, "ReAssessment", url, url);
        Result result = createResult();
        ArrayList<Activity> parentList = getParentArrayList();
        parentList.add(PAR);
        ContextActivities contextActivities = createContextActivities(parentList);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
        sendStoredStatements(tincan);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /*
                 Parameters
         String status,String name
         This function takes a verb name and an event name as Parameters
                 and saves the statement corresponding to the verb in an Offline LRS

         */
    public void saveStatementsEvent(String status,String name) throws Exception{
        // Records a named app event with no score; only the standard device parents are added.
        try{
        tincan= initTincan(url, username, password);
        Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
        Verb VERB = createVerb(getVerb(status), status);
        String url = getActivity("event");
        // Example: name "share" and status "completed" give description "share completed" and an
        // id of the event URL plus "/share".
        Activity ACTIVITY = createActivity(name, name+" "+status, url, url+"/"+name);
        Result result = createResult();
        ArrayList<Activity> parentList = getParentArrayList();
        ContextActivities contextActivities = createContextActivities(parentList);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
        sendStoredStatements(tincan);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /*
                     Parameters
             String type, String status,String name, String Secname
             This function takes a menu type, a verb name, an item name and, for audio, a parent activity name
                     and saves the statement corresponding to the verb in an Offline LRS

             */
    public void  saveStatementsMenu(String type, String status,String name, String Secname){

        // The type key picks the object's type URL; for audio, Secname names an extra parent
        // activity.
        try {
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            String url = getActivity(type);
            Activity ACTIVITY = createActivity(name, name+" "+status, url, url+"/"+name);
            ArrayList<Activity> parentList = getParentArrayList();
            // Secname is used both as the parent's name and as a getActivity key, so a value that
            // is not a known key gets the "event" type URL as type and id.
            if(Objects.equals(type, "audio")){
                Activity intro = createActivity(Secname, Secname, getActivity(Secname), getActivity(Secname));
                parentList.add(intro);
            }
            Result result = createResult();
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }catch (Exception err){
            Crashlytics.logException(err);
        }
    }


    /*
                     Parameters
             String type, String status,String name
             This function takes a menu type, a verb name and an item name as Parameters
                     and saves the statement corresponding to the verb in an Offline LRS

             */
    public void  saveStatementsHelpMenu(String type, String status,String name) throws Exception{
        try {
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            String url = getActivity(type);
            Activity ACTIVITY = createActivity(name, name+" "+status, url, url+"/"+name);
            ArrayList<Activity> parentList = getParentArrayList();
            // Audio and video items from the help menu get a fixed "help_menu" parent; other types
            // get only the standard device parents.
            if(Objects.equals(type, "audio") || Objects.equals(type, "video")){
                Activity vid_intro = createActivity("help_menu","help_menu",getActivity("help_menu"),getActivity("help_menu"));
                parentList.add(vid_intro);
            }
            ContextActivities contextActivities = createContextActivities(parentList);
            Result result = createResult();
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }catch (Exception err){ Crashlytics.logException(err); }
    }

    /*
                     Parameters
             String origin, String name, String status
             This function takes an activity type, an item name and a verb name as Parameters
                     and saves the statement corresponding to the verb in an Offline LRS

             */
    public void saveStatementsProfile(String origin, String name, String status) throws Exception{
        // origin is a getActivity key for the item's type, and every profile statement gets a
        // "User profile" parent whose description carries the verb word.
        try{
        tincan= initTincan(url, username, password);
        Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
        Verb VERB = createVerb(getVerb(status), status);
        String url = getActivity(origin);
        Activity ACTIVITY = createActivity(name, name, url, url+"/"+name);
        ArrayList<Activity> parentList = getParentArrayList();
        // Example: status "updated" gives the parent description "User profile updated".
        Activity PAR = createActivity("User profile", "User profile "+status, getActivity("User profile"), getActivity("User profile"));
        Result result = createResult();
        parentList.add(PAR);
        ContextActivities contextActivities = createContextActivities(parentList);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
        sendStoredStatements(tincan);
        }catch (Exception e){  Crashlytics.logException(e);}
    }
        /*
                         Parameters
                 String gameName,String gameUrl,String status
                 This function takes a game name, an activity type and a verb name as Parameters
                         and saves the statement corresponding to the verb in an Offline LRS

                 */
    public void saveStatementsGame(String gameName, String gameUrl, String status) throws Exception{
        // gameUrl is a getActivity key, not a URL; the game's id is that type URL plus "/" and the
        // game name.
        try{
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            String url = getActivity(gameUrl);
            Activity ACTIVITY = createActivity(gameName, gameName, url, url+"/"+gameName);
            ArrayList<Activity> parentList = getParentArrayList();
            // Fixed "Games" parent at the generic game type URL, shared by both game methods.
            Activity PAR = createActivity("Games", "Games", getActivity("game"), getActivity("game"));
            Result result = createResult();
            parentList.add(PAR);
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }
    /*
                         Parameters
                 String gameName,String gameUrl,String status,Double score
                 This function takes a game name, an activity type, a verb name & score as Parameters
                         and saves the statement corresponding to the verb in an Offline LRS

                 */

    public void saveStatementsGame(String gameName, String gameUrl, String status,Double score){
        // Same statement as the score-less game method but with a raw score in the result.
        try{
            tincan= initTincan(url, username, password);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            String url = getActivity(gameUrl);
            Activity ACTIVITY = createActivity(gameName, gameName, url, url+"/"+gameName);
            ArrayList<Activity> parentList = getParentArrayList();
            Activity PAR = createActivity("Games", "Games", getActivity("game"), getActivity("game"));
            // The Double is unboxed to call the single-argument createResult(double), so a null
            // score throws NullPointerException, the outer catch logs it, and nothing is queued or
            // sent for this call.
            Result result = createResult(score);
            parentList.add(PAR);
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }

    /*
                         Parameters
                  1)  Boolean result:True-Success False-Fail
                  2)  String status,int questionId, Boolean result,String response
                  This function takes a verb name and an assessment question id
                  as Parameters
                  and saves the statement corresponding to the verb in an Offline LRS

                 */
    public void saveStatementsReQues(String status,int questionId,Boolean result,String response){
       // Records an answer to a re-assessment question; the question id becomes part of the object
       // id.
       try{
           tincan= initTincan(url, username, password);
           String url = getActivity("Question");
           // Example: questionId 7 gives an object id of the question type URL plus "/7".
           String url1 = url+"/"+questionId;
           Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
           Verb VERB = createVerb(getVerb(status), status);
           // Every re-assessment question shares the name "ReAssessment Question"; only the id
           // tells them apart.
           Activity ACT = createActivity("ReAssessment "+"Question", "ReAssessment "+"Question", url, url1);
           String url2 = getActivity("ReAssessment");
           Activity PRACT = createActivity(url2, "ReAssessment", url2, url2);
           // Success comes from the Boolean and the learner's response text is stored as the
           // response.
           Result result1 = createResult(result,response);
           ArrayList<Activity> parentList = getParentArrayList();
           parentList.add(PRACT);
           ContextActivities contextActivities = createContextActivities(parentList);
           Statement statement = createStatement(AGENT, VERB, ACT, result1, contextActivities);
           storeLearningStatements(statement,tincan);
           sendStoredStatements(tincan);
       }catch (Exception e){
           Crashlytics.logException(e);
       }
    }

    /*
                                Parameters
                         1)  Boolean result:True-Success False-Fail
                         2)  String status,int questionId, Boolean result,String response,String Assmtname
                         This function takes a verb name and an assessment question id
                         as Parameters
                         and saves the statement corresponding to the verb in an Offline LRS

                        */
    public void saveStatementsPreQues(String status, int questionId, Boolean result, String response,String Assmtname){
        // Like the re-assessment question method, but the question name carries the assessment
        // name and the statement gets a grouping.
        try{
            tincan= initTincan(url, username, password);
            String url = getActivity("Question");
            String url1 = url+"/"+questionId;
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            // Example: Assmtname "Math" gives name and description "PreAssessment Math Question".
            Activity ACT = createActivity("PreAssessment "+Assmtname+" Question", "PreAssessment "+Assmtname+" Question", url, url1);
            String PretAssmtActUrl = getActivity("PreAssessment");
            Activity PRACT = createActivity(PretAssmtActUrl, "PreAssessment", PretAssmtActUrl, PretAssmtActUrl);
            Activity AssmtActivity = createPreAssessmentActivity(Assmtname);
            Result result1 = createResult(result,response);
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(PRACT);
            // The grouping holds only the named pre-assessment activity, with no lesson terms,
            // locale or level.
            ArrayList<Activity> grouplist = new ArrayList<>();
            grouplist.add(AssmtActivity);
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB, ACT, result1, contextActivities);
            storeLearningStatements(statement,tincan);
            sendStoredStatements(tincan);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }



    /*
                                          Parameters
                                   1)  Boolean result:True-Success False-Fail, null for no result
                                   2)  extrase: when not empty, the result also carries extensions
                                   This function takes a verb name, lesson, item and question details
                                   as Parameters
                                   and saves the statement corresponding to the verb in an Offline LRS

                                  */
    public void saveStatementsQues(String status,int lessonId, String lessonName, int tabId, int questionId, String questionText, Boolean result,String response,String extratext,String hint_id,ArrayList<String> extrase,ArrayList<String> twoarr,String itemType){
        // Records a lesson question with its item, lesson, hint, lesson terms, locale and level in
        // the context.
        try{
            tincan= initTincan(url, username, password);
            String url = getActivity("Question");
            String url1 = url+"/"+questionId;
            // itemType is used as a getActivity key, so an unknown item type quietly becomes
            // "event".
            String itemUrl = getActivity(itemType);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(getVerb(status), status);
            // The question text is stored as the description, while the name is always "Question".
            Activity ACT = createActivity("Question", questionText, url, url1);
            // The item activity's id is the item type URL plus "/" and tabId.
            Activity ACT1 = createActivity(itemType, itemType, itemUrl, itemUrl+"/"+tabId);
            Activity ACT2 = createLessonActivity(lessonId, lessonName);
            // hint_id is appended as is, so a null hint_id gives an id ending in "/null"; this
            // hint activity goes into the grouping on every call.
            Activity hint_act = createActivity("Hint","Hint used",getActivity("Hint"),getActivity("Hint")+"/"+hint_id);
            Result result1;
            // A null result yields an empty Result. Otherwise a non-empty extrase selects the
            // overload that attaches extensions, and an empty one records only success and
            // response. A null extrase with a non-null result throws on size(), and the outer
            // catch then drops the whole statement.
            if(result!= null) {
                if(extrase.size() > 0){
                    result1 = createResult(result, extratext, response, extrase, twoarr);}
                else{

                    result1 = createResult(result, response);
                }
            }
            else{ result1 = createResult();}
            ArrayList<Activity> parentList = getParentArrayList();
            // The item is the parent here, while the lesson goes into the grouping below after the
            // stored lesson terms.
            parentList.add(ACT1);
            ArrayList<Activity> grouplist = getFilterArrayList();
            grouplist.add(ACT2);
            // Reading the profile is wrapped separately so that a profile failure only leaves out
            // locale and level; the inner tries let one of the two fail without losing the other.
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            // The hint is added after locale and level, so it is the last grouping entry.
            grouplist.add(hint_act);
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB, ACT, result1, contextActivities);
            storeLearningStatements(statement,tincan);
            sendStoredStatements(tincan);
        }catch (Exception e){ Crashlytics.logException(e);

        }
    }
    /*
       Parameters
    String status,String name,String verb,int contId,int lessonId,String lessonName
    This function takes a tab name, an activity type and a verb name as Parameters
            and saves the statement corresponding to the verb in an Offline LRS

    */

    public void saveStatementsTab(String status,String name,String verb, int contId,int lessonId,String lessonName){

        // The parameter names do not match their roles: status becomes the object's name, name is
        // the getActivity type key, and verb is the verb word.
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(verb);
        // The log tag is the actor's display name and the message is the email.
        Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, verb);
            String url = getActivity(name);
            String url1 = url+"/"+contId;
            // Example: status "Reading" and verb "started" give description "Reading started" and
            // an id of the type URL plus "/" and contId.
            Activity ACTIVITY = createActivity(status, status+" "+verb, url, url1);
            ArrayList<Activity> parentList = getParentArrayList();
            // The lesson is the parent here, and the grouping holds only the lesson terms, locale
            // and level.
            Activity PAR = createLessonActivity(lessonId,lessonName);
            Result result;
            result = createResult();
            parentList.add(PAR);
            ArrayList<Activity> grouplist = getFilterArrayList();
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }
        catch (Exception err){
            Crashlytics.logException(err);
        }
    }

    /*
                Parameters
        String newmodule,String verb,String status,String name,int contId,int lessonId,String lessonName
        This function takes a module name, a description, a verb name and an item type as Parameters
                and saves the statement corresponding to the verb in an Offline LRS

        */

    public void saveStatementsTabDetails(String newmodule, String verb, String status,String name, int contId,int lessonId,String lessonName){
        // The verb comes from status, while the verb parameter becomes the object's description.
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(status);
        Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            Activity ACTIVITY;
            // For "game" the type and id are both the game URL plus "/" and newmodule. For "video"
            // the type is the plain video URL and the id adds "/" and newmodule. For anything else
            // newmodule is itself a getActivity key, used as both type and id.
            if (Objects.equals(name, "game")){ACTIVITY = createActivity(newmodule, verb, getActivity(name)+"/"+newmodule, getActivity(name)+"/"+newmodule);}
            else if(Objects.equals(name, "video")){ACTIVITY = createActivity(newmodule, verb, getActivity(name), getActivity(name)+"/"+newmodule); }
            else{ACTIVITY = createActivity(newmodule, verb, getActivity(newmodule), getActivity(newmodule));}
            String url = getActivity(name);
            String url1 = url+"/"+contId;
            // The item activity named by the name key is the parent; its id ends with "/" and
            // contId.
            Activity ACT1 = createActivity(name, name, url, url1);
            Result result;
            result = createResult();
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACT1);
            ArrayList<Activity> grouplist = getFilterArrayList();
            // The lesson goes into the grouping after the lesson terms, ahead of locale and level.
            Activity LessActivity = createLessonActivity(lessonId,lessonName);
            grouplist.add(LessActivity);
        try {
            ProfileData profileData = new ProfileData(con);
            int localeId = profileData.getLocaleId(actorEmail);
            float levelId = profileData.getLevelId(actorEmail);

            try{
                grouplist.add(createLocaleActivity(localeId));
            }catch (Exception e){Crashlytics.logException(e);}
            try{
                grouplist.add(createLevelActivity(levelId));
            }catch (Exception e){Crashlytics.logException(e);}

        }catch (Exception e){Crashlytics.logException(e);}
        ContextActivities contextActivities = createContextActivities(parentList,grouplist);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Variant with a numeric game id: the object's name is the verb parameter, its type is the URL
     * for the newmodule key, and its id adds "/" and gameId.
     */
    public void saveStatementsTabDetails(String newmodule,int gameId, String verb, String status,String name, int contId,int lessonId,String lessonName){
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(status);
        Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            // Example: verb "WordHunt", status "completed", gameId 4 give description "WordHunt
            // completed" and an id ending in "/4".
            Activity ACTIVITY = createActivity(verb, verb+" "+status, getActivity(newmodule), getActivity(newmodule)+"/"+gameId);
            String url = getActivity(name);
            String url1 = url+"/"+contId;
            Activity ACT1 = createActivity(name, name, url, url1);
            Result result;
            result = createResult();
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACT1);
            ArrayList<Activity> grouplist = getFilterArrayList();
            Activity LessActivity = createLessonActivity(lessonId,lessonName);
            grouplist.add(LessActivity);
        try {
            ProfileData profileData = new ProfileData(con);
            int localeId = profileData.getLocaleId(actorEmail);
            float levelId = profileData.getLevelId(actorEmail);

            try{
                grouplist.add(createLocaleActivity(localeId));
            }catch (Exception e){Crashlytics.logException(e);}
            try{
                grouplist.add(createLevelActivity(levelId));
            }catch (Exception e){Crashlytics.logException(e);}

        }catch (Exception e){Crashlytics.logException(e);}
        ContextActivities contextActivities = createContextActivities(parentList,grouplist);
        Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
        storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /*
                                    Parameters
                            String newmodule,String verb,String status,Double ratScore,String item,int contId,int lessonId,String lessonName

                            This function takes a module name, a description, a verb name, a score and an item type as Parameters
                                    and saves the statement corresponding to the verb in an Offline LRS

                            */

    public void saveStatementsTabDetails(String newmodule, String verb, String status, Double ratScore, String item, int contId,int lessonId,String lessonName){
        // Same branching on item as the score-less variant above, with a raw score added to the
        // result.
        try{
            tincan= initTincan(url, username, password);
            String verbId = getVerb(status);
            Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            Activity ACTIVITY;
            if (Objects.equals(item, "game")){ACTIVITY = createActivity(newmodule, verb, getActivity(item)+"/"+newmodule, getActivity(item)+"/"+newmodule);}
            else if(Objects.equals(item, "video")){ACTIVITY = createActivity(newmodule, verb, getActivity(item), getActivity(item)+"/"+newmodule); }
           else{ACTIVITY = createActivity(newmodule, verb, getActivity(newmodule), getActivity(newmodule));}
                String url = getActivity(item);
            String url1 = url+"/"+contId;
            Activity ACT = createActivity(item, item, url, url1);
            Result result;
            // The Double is unboxed for createResult(double), so a null ratScore throws and the
            // outer catch drops the statement.
            result = createResult(ratScore);
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACT);
            ArrayList<Activity> grouplist = getFilterArrayList();
            Activity LessActivity = createLessonActivity(lessonId,lessonName);
            grouplist.add(LessActivity);
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }  catch (Exception e){ Crashlytics.logException(e); }
    }


    /*
                              Parameters
                       String itemId,String itemName,String verb,Double ratScore,Boolean result,String response,
                       String activity,int contId,int lessonId,String lessonName

                      This function takes a bingo item, a verb name and a scored result as Parameters
                              and saves the statement corresponding to the verb in an Offline LRS

                      */

    public void saveStatementsGameBingoDetails(String itemId, String itemName,String verb,
                                               Double ratScore, Boolean result,String response, String activity,int contId,
              int lessonId,String lessonName){
        // The bingo item is the object; the activity key and contId make its parent, and the
        // lesson, locale and level make the grouping.
        try{
            tincan= initTincan(url, username, password);
            String verbId = getVerb(verb);
            Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, verb);
            // The bingo type key is itself read from a string resource, so which getActivity
            // branch it hits depends on that resource matching a key exactly; otherwise it falls
            // back to "event".
            String item = con.getString(R.string.tincan_activity_game_Bingo);
            String url = getActivity(item);
            // Example: itemId "B7" gives an id of the bingo type URL plus "/B7".
            Activity MODULEACT = createActivity(itemName, itemName, url, url+"/"+itemId);
            String url2 = getActivity(activity);
            String url3 = url2+"/"+contId;
            Activity ACTIVITY = createActivity(activity, activity, url2, url3);

            Result resultField;
            // Records success, response and a raw score in one Result.
            resultField = createResult(result, response,ratScore);

            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACTIVITY);
            ArrayList<Activity> grouplist = getFilterArrayList();
            Activity LessActivity = createLessonActivity(lessonId,lessonName);
            grouplist.add(LessActivity);
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB,MODULEACT, resultField, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }  catch (Exception err){
            Crashlytics.logException(err);
        }
    }

    /**
     * Primitive-argument variant with no lesson or parent item; the grouping holds only locale and
     * level, without lesson terms.
     */
    public void saveStatementsGameBingoDetails(String itemId, String itemName,String verb, double ratScore,
            boolean result, String response) {try{
        tincan= initTincan(url, username, password);
        String verbId = getVerb(verb);
        Log.d(actorName, actorEmail);
        Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
        Verb VERB = createVerb(verbId, verb);
        String item = con.getString(R.string.tincan_activity_game_Bingo);
        String url = getActivity(item);
        Activity MODULEACT = createActivity(itemName, itemName, url, url+"/"+itemId);
        // The primitives are boxed to reach createResult(Boolean, String, Double).
        Result resultField = createResult(result, response,ratScore);

            ArrayList<Activity> parentList = getParentArrayList();
            ArrayList<Activity> grouplist = new ArrayList<>();
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB,MODULEACT, resultField, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
    catch (Exception e){
        Crashlytics.logException(e);
    }
    }
    /*
                                      Parameters
                               String itemName,String itemId,String verb,Double ratScore,Boolean result,String response,
                               String gameActivity,int contId,int lessonId,String lessonName

                              This function takes a game item, a verb name and a scored result as Parameters
                                      and saves the statement corresponding to the verb in an Offline LRS

                              */

    public void saveStatementsGameDetails(String itemName,String itemId,String verb,
                                               Double ratScore, Boolean result,String response,String gameActivity,int contId,
                  int lessonId,String lessonName){
        // Records one item inside a game: the object's name is itemId and its description is
        // itemName, while its type and id are both the game URL plus "/" and gameActivity, so
        // itemId never appears in the id.
        try{
            tincan= initTincan(url, username, password);
            String verbId = getVerb(verb);
            Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, verb);
            String item = getActivity("game")+"/"+gameActivity;
            Activity MODULEACT = createActivity(itemId, itemName, item, item);

            String url3 = getActivity("game");
            String url4 = url3+"/"+contId;
            // Generic "game" parent whose id adds "/" and contId.
            Activity ACTIVITY = createActivity("game", "game", url3, url4);

            Result resultField;
            resultField = createResult(result, response,ratScore);

            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACTIVITY);
            ArrayList<Activity> grouplist = getFilterArrayList();
            Activity LessActivity = createLessonActivity(lessonId,lessonName);
            grouplist.add(LessActivity);
            try {
                ProfileData profileData = new ProfileData(con);
                int localeId = profileData.getLocaleId(actorEmail);
                float levelId = profileData.getLevelId(actorEmail);

                try{
                    grouplist.add(createLocaleActivity(localeId));
                }catch (Exception e){Crashlytics.logException(e);}
                try{
                    grouplist.add(createLevelActivity(levelId));
                }catch (Exception e){Crashlytics.logException(e);}

            }catch (Exception e){Crashlytics.logException(e);}
            ContextActivities contextActivities = createContextActivities(parentList,grouplist);
            Statement statement = createStatement(AGENT, VERB,MODULEACT, resultField, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        } catch (Exception err){Crashlytics.logException(err);}
    }

    /*
                                     Parameters
                              String itemName,String itemId,String verb,Double ratScore,Boolean result,String response,String gameActivity

                             This function takes a game item, a verb name and a scored result as Parameters
                                     and saves the statement corresponding to the verb in an Offline LRS

                             */

    public void saveStatementsGameDetails(String itemName,String itemId,String verb, Double ratScore,
            Boolean result,String response,String gameActivity){
        // Shorter variant without lesson data: the parent is the fixed "Games" activity and there
        // is no grouping.
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(verb);
        Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, verb);
            String item = getActivity("game")+"/"+gameActivity;
            Activity MODULEACT = createActivity(itemId, itemName, item, item);
            Result resultField;
            resultField = createResult(result, response,ratScore);
            Activity ACT = createActivity("Games", "Games", getActivity("game"), getActivity("game"));
            ArrayList<Activity> parentList = getParentArrayList();
            parentList.add(ACT);
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB,MODULEACT, resultField, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /*  Parameters
    String mainMenu, String status
    This function takes a menu type and a verb name as Parameters, adds the device token and API level
            and saves the statement corresponding to the verb in an Offline LRS
            */

    public void saveTokenStatements(String mainMenu, String status){
        // Adds the device token, when one is stored, and the SDK level to the parent context,
        // which makes this the statement that carries device registration details.
        try{
            tincan= initTincan(url, username, password);
            String verbId = getVerb(status);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            String url = getActivity(mainMenu);
            // The object's type and id are both the menu's type URL, so every statement for one
            // menu shares a single id.
            Activity ACT = createActivity(mainMenu, mainMenu+" "+status, url, url);
            Result result;
            result = createResult();
            // Stays null if building the context or statement throws; storeLearningStatements then
            // skips the enqueue but the send below still runs for anything already cached.
            Statement statement = null;
            try {
                ArrayList<Activity> contextlist = getParentArrayList();
                if(getDeviceToken()!=null){
                    // The token is stored in the description, while the name, type and id are all
                    // the token type URL, so the id is the same on every device.
                    Activity deviceTokenAct = createActivity(getActivity("token"), getDeviceToken(),getActivity("token"), getActivity("token"));
                    contextlist.add(deviceTokenAct);
                }
                try{
                    // The SDK level is recorded as the description, for example "28", under the
                    // API level type URL.
                    Activity apiLevel = createActivity(getActivity("api_level"),String.valueOf(getApiLevel()),getActivity("api_level"),getActivity("api_level"));
                    contextlist.add(apiLevel);
                }catch (Exception e){Crashlytics.logException(e);}

                ContextActivities contextActivities = createContextActivities(contextlist);
                statement = createStatement(AGENT, VERB, ACT, result, contextActivities);

            } catch (Exception e) { Crashlytics.logException(e); e.printStackTrace(); }
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
        }  catch (Exception e){ Crashlytics.logException(e); }
    }

    /**
     * The Android SDK level of the running device.
     */
    private int getApiLevel() {return android.os.Build.VERSION.SDK_INT; }
    /**
     * Simplest statement: an object named after the menu key, the standard device parents and an
     * empty result.
     */
    public void saveStatements(String mainMenu, String status) {
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(status);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            String url = getActivity(mainMenu);
            Activity ACT = createActivity(mainMenu, mainMenu+" "+status, url, url);
            Result result;
            result = createResult();
            Statement statement = null;
            try {
                ArrayList<Activity> contextlist = getParentArrayList();
                ContextActivities contextActivities = createContextActivities(contextlist);
                statement = createStatement(AGENT, VERB, ACT, result, contextActivities);

            } catch (Exception e) { //handle exception
                Crashlytics.logException(e);
            e.printStackTrace();
            }
        storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
    catch (Exception e){
        Crashlytics.logException(e);
    }
    }
    /*  Parameters
        String module, String newmodule, String itemId, String status
        This function takes a menu type, a type suffix, an id suffix and a verb name as Parameters
                and saves the statement corresponding to the verb in an Offline LRS
                */

    public void saveStatements(String module, String newmodule, String itemId, String status) {
        // The object's type and id come from the same module URL but with different suffixes.
        // Example: module "video", newmodule "intro" and itemId "5" give type videoURL/intro and
        // id videoURL/5.
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(status);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            String url = getActivity(module);
            String url1 = url+"/"+newmodule;
            Activity ACTIVITY = createActivity(module, module+" "+status, url1, url+"/"+itemId);
            Result result;
            result = createResult();
            Statement statement = null;
            try {
                ArrayList<Activity> contextlist = getParentArrayList();
                ContextActivities contextActivities = createContextActivities(contextlist);
                statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
            } catch (Exception e) { //handle exception
                Crashlytics.logException(e);
            e.printStackTrace();
            }
        storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }
    catch (Exception e){
        Crashlytics.logException(e);
    }
    }

    /**
     * Result with response, success and a raw score; used by the bingo and game-item methods.
     */
    private Result createResult(Boolean result,String response,Double score){
        Result result1 = new Result();
        result1.setResponse(response);
        result1.setSuccess(result); //True-Success False-Fail
        Score score1= new Score();
        score1.setRaw(score);
        result1.setScore(score1);
        return  result1;
    }

    /**
     * Result with response and success only; no score is attached.
     */
    private Result createResult(Boolean result,String response){
        Result result1 = new Result();
        result1.setResponse(response);
        result1.setSuccess(result); //True-Success False-Fail

        return  result1;
    }

    /**
     * Only success, response and the extension built from the second list are set; qtext and the
     * first list are not read. The try returns whatever was set before a failure, so a failed
     * extension still leaves response and success in place.
     */
    private Result createResult(Boolean result,String qtext,String response,ArrayList<String> arraylist,ArrayList<String> arraylist1){
        Result result1 = new Result();
        try{
            result1.setResponse(response);
            result1.setSuccess(result); //True-Success False-Fail
            result1.setExtensions(createExtension(arraylist1));
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }

        return  result1;
    }

    /**
     * Empty Result for statements that carry no outcome.
     */
    private Result createResult() {//return an empty Result
        return new Result();
    }

    /**
     * Builds connector settings for one record store: the endpoint, HTTP Basic auth and xAPI
     * version "1.0.0". As a side effect it also replaces the tincan field.
     */
    private RSTinCanOfflineConnector initTincan(String url,String username, String password) {
        //Creating the auth string
        String auth = username + ":" + password;
        // Basic auth is the Base64 of "username:password"; NO_WRAP keeps line breaks out of the
        // encoded text, which would otherwise break the header value.
        byte[] data = auth.getBytes(StandardCharsets.UTF_8);
        String basic = Base64.encodeToString(data, Base64.NO_WRAP);
        Map<String, String> lrsConfigSettings = new HashMap<>();
        lrsConfigSettings.put("endpoint", url);
        lrsConfigSettings.put("auth", "Basic " + basic);
        lrsConfigSettings.put("version", "1.0.0");
        Map<String, Object> connectorConfig = new HashMap<>();
        List<Map<String, String>> lrsConfigList = new ArrayList<>();
        lrsConfigList.add(lrsConfigSettings);
        // The connector expects a list of store configs under "recordStore"; here that list holds
        // exactly one entry.
        connectorConfig.put("recordStore", lrsConfigList);
        tincan= new RSTinCanOfflineConnector(connectorConfig, con);
        return tincan;
    }



    /**
     * Puts one statement into the connector's offline queue. A null statement is skipped silently,
     * and the callbacks only print, so a failed enqueue is visible only in standard output.
     */
    private void storeLearningStatements(Statement statement, RSTinCanOfflineConnector tincan) {
        try {
            if (statement != null) {
                tincan.enqueueStatement(statement, new TCOfflineStatementCollection.addStatementInterface() {
                    @Override
                    public void completionBlock() {
                        System.out.println("Successfull enqueueStatementenqueueStatement");
                    }

                    @Override
                    public void errorBlock(String errorMsg) {
                        System.out.println("enqueueStatement errorBlock :" + errorMsg);
                    }
                });
            }
        } catch (Exception e){Crashlytics.logException(e);}
    }

    //Sending Offline statements to server
    private void sendStoredStatements(RSTinCanOfflineConnector tincan) {
        // Reads every cached statement, not just the one queued by the current call, and asks the
        // connector to send them all in one go.
        List<Statement> statementArray = tincan.getCachedStatements();
        System.out.println("statementArray.size()  "+statementArray.size());

        // With an empty cache no send is attempted. A send failure is reported through errorBlock,
        // which logs the message to logcat and to the Crashlytics log rather than throwing.
        if(statementArray.size() > 0) {
            try {
                tincan.sendAllStatementsToServerWithCompletionBlock(new RSTinCanOfflineConnector.sendAllInterface() {
                    @Override
                    public void completionBlock() {
                        System.out.println("Successfully sent to LRSstatements flushed");
                    }

                    @Override
                    public void errorBlock(String errorMsg) {
                        System.out.println("Sending to LRS failed error :" + errorMsg);
                        android.util.Log.e("lrs", errorMsg);
                        Crashlytics.log(errorMsg);
                    }
                });

            } catch (Exception e) {
                System.out.println("Exception send statement" + e);
                Crashlytics.logException(e);
            }
        }
        else {
            System.out.println("No statements to send");
        }
    }

    /**
     * Fills an xAPI Context, then builds the statement with a fresh random id and the current
     * time. The context fields are set in one outer try, so a failure in any resource lookup skips
     * the remaining fields, including the context activities, while the statement is still built.
     * Returns null only if the Statement constructor or setId throws.
     */
    private Statement createStatement(Agent agent, Verb verb, Activity activityRes, Result resultRes, ContextActivities activities) {

        com.rusticisoftware.tincan.Context context = new com.rusticisoftware.tincan.Context();
        try {
            context.setLanguage(con.getString(R.string.tincan_language));
        // The revision is the app's versionName, or "" when the package lookup fails.
        context.setRevision(getVersion());
        context.setPlatform(con.getString(R.string.tincan_platform));
        Agent instructor = new Agent();
        instructor.setName(con.getString(R.string.tincan_instructor_name));
        // The instructor is a fixed agent taken from resources, with "mailto:" added to its
        // mailbox.
        instructor.setMbox("mailto:"+con.getString(R.string.tincan_instructor_mbox));
        context.setInstructor(instructor);
        Group team = new Group();
        team.setName(con.getString(R.string.tincan_team_name));
        try{
            context.setContextActivities(activities);
        }catch (Exception e){ Crashlytics.logException(e); }

    }catch (Exception e){   Crashlytics.logException(e);   }
        Statement statement = null;

        try {
            statement = new Statement(agent, verb, activityRes, resultRes, context);
            // A random UUID gives every statement a client-side id, printed to standard output for
            // tracing.
            UUID uuid = UUID.randomUUID();
            System.out.println("#### UUID "+uuid);
            statement.setId(uuid);
            try{
                // The timestamp is the device's current time as a Joda DateTime; a failure here
                // keeps the statement and leaves the timestamp unset.
                statement.setTimestamp(new DateTime());
            }catch (Exception e){ Crashlytics.logException(e); }

        }catch (Exception e){
            Crashlytics.logException(e);
        }

        return statement;
    }

    /**
     * Builds a statement with only actor, verb and object plus a random id; it carries no result,
     * context or timestamp.
     */
    private Statement createStatement(Agent agent, Verb verb, Activity activity) {

        Statement statement = new Statement(agent, verb, activity);
        UUID uuid = UUID.randomUUID();
        System.out.println("#### UUID "+uuid);
        statement.setId(uuid);
        return statement;
    }

    /**
     * Returns null if the verb id is rejected; otherwise the display text goes under the "en-US"
     * key.
     */
    private Verb createVerb(String id, String display) {
        Verb verb = new Verb();
        try {
            verb.setId(id);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        verb.setDisplay(new LanguageMap());
        verb.getDisplay().put("en-US", display);
        return verb;
    }

    // Creates an Agent object, uses name and mailto params
    private Agent createActor(String name, String mbox) {
        // Builds the agent from a display name and a mailbox string that callers prefix with
        // "mailto:".
        Agent actor = new Agent();
        actor.setName(name);
        actor.setMbox(mbox);
        return actor;
    }

    // Creates an Activity object, uses name, description, type and id of the activity
    private Activity createActivity(String name, String description, String type, String id) {
        // Name and description go under "en-US". A rejected type or id makes the method return
        // null instead of an activity.
        ActivityDefinition definition = new ActivityDefinition();
        definition.setName(new LanguageMap());
        definition.getName().put("en-US", name);
        definition.setDescription(new LanguageMap());
        definition.getDescription().put("en-US", description);
        try {
            definition.setType(type);
        } catch (Exception e) {
            System.out.println("Activity definition setType() error: " + e.toString());
            Crashlytics.logException(e);
            return null;
        }

        Activity activity = new Activity();
        try {
            activity.setId(id);
        } catch (Exception e) {
            Crashlytics.logException(e);
            System.out.println("Activity setId() error: " + e.toString());
            return null;
        }
        activity.setDefinition(definition);
        return activity;
    }

    /*  Parameters
        String type, String tabContent, String item, String status, double ratscore
        This function takes an activity type, a content id, an item name, a verb name and a score
                and saves the statement corresponding to the verb in an Offline LRS;
                the score is left out when the verb is "started"
                */
        public void  saveStatements(String type, String tabContent, String item, String status, double ratscore) {
            // The object id is the type URL plus "/" and tabContent. A "started" status records an
            // empty result; any other status records ratscore as the raw score. Example: type
            // "text", tabContent "42", status "completed", score 8.0 give an id ending in "/42"
            // and a raw score of 8.0.
            try{
                tincan= initTincan(url, username, password);
                String verbId = getVerb(status);
                Log.d(actorName, actorEmail);
                Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
                Verb VERB = createVerb(verbId, status);
                String url = getActivity(type);
                String PieceOfContentpractice = url+"/"+tabContent;
                Activity ACTIVITY = createActivity(item, item+" "+status, url, PieceOfContentpractice);
                Result result;
                ArrayList<Activity> parentList = getParentArrayList();
                // The grouping holds lesson terms, locale and level but no lesson activity.
                ArrayList<Activity> grouplist = getFilterArrayList();
                if(Objects.equals(status, "started"))  result = createResult();
                else  result = createResult(ratscore);
                try {
                    ProfileData profileData = new ProfileData(con);
                    int localeId = profileData.getLocaleId(actorEmail);
                    float levelId = profileData.getLevelId(actorEmail);

                    try{
                        grouplist.add(createLocaleActivity(localeId));
                    }catch (Exception e){Crashlytics.logException(e);}
                    try{
                        grouplist.add(createLevelActivity(levelId));
                    }catch (Exception e){Crashlytics.logException(e);}

                }catch (Exception e){Crashlytics.logException(e);}
                ContextActivities contextActivities = createContextActivities(parentList,grouplist);
                Statement statement = createStatement(AGENT, VERB, ACTIVITY, result, contextActivities);
                storeLearningStatements(statement, tincan);
                sendStoredStatements(tincan);
            }catch (Exception e){Crashlytics.logException(e);}
        }

    /*  Parameters
        String type, String tabContent, String status, double ratScore, double totScore, Boolean complete
        This function takes an activity type, a content name, a verb name and the scores for the result
                and saves the statement corresponding to the verb in an Offline LRS
                */
    public void saveReAssmntStatements(String type, String tabContent, String status,double ratScore, double totScore, Boolean complete) {
        try{
            tincan= initTincan(url, username, password);
        String verbId = getVerb(status);
        Log.d(actorName, actorEmail);
            Agent AGENT = createActor(actorName, "mailto:"+actorEmail);
            Verb VERB = createVerb(verbId, status);
            String url = getActivity(type);
            // The type and id are the same URL, so all statements for one type share a single
            // activity id whatever tabContent is.
            Activity ACT1 = createActivity(tabContent, tabContent+" "+status, url, url);
            // Example: ratScore 8, totScore 10 and complete true give raw 8.0, max 10.0 and
            // completion true.
            Result result = createResult(ratScore,totScore,complete);

        ArrayList<Activity> parentList = getParentArrayList();
            ContextActivities contextActivities = createContextActivities(parentList);
            Statement statement = createStatement(AGENT, VERB, ACT1, result, contextActivities);
            storeLearningStatements(statement, tincan);
            sendStoredStatements(tincan);
    }catch (Exception e){  Crashlytics.logException(e);}
    }

    /**
     * Only raw, max and completion are set; no scaled score is derived from raw and max.
     */
    private Result createResult(double ratScore, double totScore,Boolean complete){
        Result result1 = new Result();
        Score score1= new Score();
        score1.setRaw(ratScore);
        score1.setMax(totScore);
        result1.setScore(score1);
        result1.setCompletion(complete);
        return  result1;
    }

    /**
     * Result holding only a raw score.
     */
    private Result createResult(double ratscore){
        Result result1 = new Result();
        Score score1= new Score();
        score1.setRaw(ratscore);
        result1.setScore(score1);
        return  result1;
    }

    /**
     * Parent-only context; used by methods that add no grouping.
     */
    private ContextActivities createContextActivities(ArrayList<Activity> parent){
        ContextActivities contextActivities = new ContextActivities();
        try{ contextActivities.setParent(parent); }catch (Exception e){   Crashlytics.logException(e);  }
        return contextActivities;
    }

    /**
     * Parent and grouping are set in separate tries, so a failure on the grouping still keeps the
     * parent list.
     */
    private ContextActivities createContextActivities(ArrayList<Activity> parent, ArrayList<Activity> group) {
        ContextActivities contextActivities = new ContextActivities();
        try{ contextActivities.setParent(parent); }catch (Exception e){   Crashlytics.logException(e);    }
        try{ contextActivities.setGrouping(group); }catch (Exception e){   Crashlytics.logException(e);    }
        return contextActivities;
    }

    /**
     * The version name from the package manager, or "" if the package cannot be found.
     * getParentArrayList uses it as the name, description and id suffix of the application
     * activity.
     */
    private String getVersion() {
        try {
            return con.getPackageManager().getPackageInfo(con.getPackageName(),
                    PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            return  "";
        }
    }

    /**
     * Returns null when the preferences cannot be opened or the token key is absent;
     * saveTokenStatements then leaves the token activity out.
     */
    private String getDeviceToken(){
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = con.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
        } catch (Exception e){ Crashlytics.logException(e);}
        return  sharedPreferences!=null ? sharedPreferences.getString(TAG_TOKEN, null):null;
    }
    /**
     * The Android secure ANDROID_ID string for this device, used by getParentArrayList to build
     * the device activity.
     */
    private String getDeviceId(){ return Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID); }

    /**
     * Copies the strings into an array and stores it as one extension under activity_url plus
     * "result". Example: ["a", "b"] becomes a single extension entry whose value is that
     * two-element array. A failure during the copy leaves later slots null but still stores the
     * array.
     */
    private Extensions createExtension(ArrayList<String> arrName){
        Extensions extensions = new Extensions();
        String[] extensionValue =  new String[arrName.size()];
        try {  for(int i=0;i<arrName.size();i++) { extensionValue[i]= arrName.get(i).toString(); }}catch (Exception e){Crashlytics.logException(e);}

        try{ extensions.put(activity_url+"result", extensionValue);
        } catch (Exception e){ e.printStackTrace(); Crashlytics.logException(e);}

        return extensions;
    }

    /**
     * Builds the context parents that most statements share, in this order: device id, time zone,
     * app version, then referral and subcommunity codes when present. Each entry is built in its
     * own try, so one failure drops only that entry.
     */
    private ArrayList<Activity> getParentArrayList() {
        ArrayList<Activity> parentList = new  ArrayList<>();

        try{
            // The device id appears in the name, the description and the id suffix, under the
            // device id type URL.
            Activity device_id = createActivity(getDeviceId(),getDeviceId(),getActivity("deviceid"),getActivity("deviceid")+"/"+getDeviceId());
            parentList.add(device_id);
        }catch (Exception e){Crashlytics.logException(e);}

        try{
            // The Joda default time zone's id, for example "UTC", is used as the name and
            // description, while the id is the bare timezone type URL.
            Activity timezone = createActivity(String.valueOf(new DateTime().getZone()),String.valueOf(new DateTime().getZone()),getActivity("timezone"),getActivity("timezone"));
            parentList.add(timezone);
        }catch (Exception e){Crashlytics.logException(e);}

        try{
            // An empty version name from getVersion gives an id ending in "/".
            Activity version_name = createActivity(getVersion(),getVersion(),getActivity("Application"),getActivity("Application")+"/"+getVersion());
            parentList.add(version_name);
        }catch (Exception e){Crashlytics.logException(e);}

        try{
            SharedPrefReferrer sharedPrefReferrer = new SharedPrefReferrer(con);
            // A code is added only when its flag is set and the stored code is not null; the code
            // appears in the name, the description and the id suffix.
            if(sharedPrefReferrer.isReferralCode()){
                String referral_code = sharedPrefReferrer.getReferralCode();
                if(referral_code!=null){
                    try{
                        Activity referral = createActivity(referral_code,referral_code,getActivity("referral_code"),getActivity("referral_code")+"/"+referral_code);
                        parentList.add(referral);
                    }catch (Exception e){Crashlytics.logException(e);}
                }
            }

            if(sharedPrefReferrer.isSubCommunityCode()){
                String subcommunity_code = sharedPrefReferrer.getSubCommunityCode();
                if(subcommunity_code!=null){
                    try{
                        Activity subcommunity = createActivity(subcommunity_code,subcommunity_code,getActivity("subcommunity_code"),getActivity("subcommunity_code")+"/"+subcommunity_code);
                        parentList.add(subcommunity);
                    }catch (Exception e){Crashlytics.logException(e);}
                }
            }

        }catch (Exception e){Crashlytics.logException(e);}

            return parentList;
    }

    /**
     * Reads the active lesson terms saved as a JSON array under "lesson_terms" and turns each term
     * into a tag activity. An empty or missing value gives an empty list, and unparsable JSON is
     * logged and also gives whatever was added before the failure.
     */
    private ArrayList<Activity> getFilterArrayList() {
        SharedPreferences preferences = con.getSharedPreferences(ACTIVE_LESSON_TERMS,Context.MODE_PRIVATE);
        ArrayList<Activity> parentList = new ArrayList<>();
        String tag_string = preferences.getString("lesson_terms","");
        try{
            if(!Objects.equals(tag_string, "")){
                Gson gson = new GsonBuilder().create();
                LessonTermData[] terms = gson.fromJson(tag_string, LessonTermData[].class);
                List<LessonTermData> termList = Arrays.asList(terms);
                // Example: a term with id 3 and name "Math" becomes an activity named "Math" with
                // an id of the tags type URL plus "/3", and the terms keep their stored order.
                for(int j=0;j<termList.size();j++){
                    int id = termList.get(j).getTerm_id();
                    String name = termList.get(j).getTerm_name();
                    try{
                        Activity term = createActivity(name,name,getActivity("tags"),getActivity("tags")+"/"+id);
                        parentList.add(term);
                    }catch (Exception e){  Crashlytics.logException(e); }
                }
            }
        }catch (Exception e){ Crashlytics.logException(e); }
        return parentList;
    }

}
