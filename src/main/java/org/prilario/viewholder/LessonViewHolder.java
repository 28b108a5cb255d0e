/*
 * Holds one lesson row and handles every action taken from it: favouriting, deleting, downloading
 * and opening a lesson. The lesson id comes from the card's tag and the pass mark from the
 * percentage view's tag, so the adapter must set both before a click arrives. A tap on the status,
 * title, image or download icon takes one of two paths. If the lesson is marked downloaded and its
 * zip is present and non-empty, it opens ShowStory. Otherwise it logs the lesson with status N and
 * starts a download, and the lesson and download ids are kept in the "DownloadPreference" string
 * set. Static fields hold the context, activity and user name of the holder built last, and the
 * static download and updateUI helpers depend on them, so a holder must exist before either is
 * called.
 */
package org.prilario.viewholder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.prilario.activities.MainActivity;
import org.prilario.activities.ShowStory;
import org.prilario.download.DownloadHandler;
import org.prilario.json.JsonModel;
import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.reading.db.DatabaseOperations;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.utils.db.LockLesson;
import org.prilario.utils.db.ProfileData;
import org.prilario.zip.ZipFileReader;

public class LessonViewHolder extends RecyclerView.ViewHolder {

  public CardView cv;
  public TextView title;
  public TextView status;
  public TextView percentage;
  public ImageView fav;
  public ImageView lock;
  public ImageView done;
  public ImageView download;
  public ImageView delete;
  public ImageView imageView;
  /**
   * Static, so it holds the context of whichever holder was constructed last; the static helpers
   * read it.
   */
  private static Context context;
  public static final String LESSON_PREFERENCES = "Lesson";
  private static final String Lessonpass = "lesson_pass";
  private static final String LessonActive = "lesson_active";
  private static final String ACTIVE_LESSON_PREFERENCES = "Lesson_active";
  private static final String ACTIVE_LESSON_TERMS = "Lesson_terms";
  private static final String FAV_PREFERENCES = "Lesson_favorite";
  private static final String DOWN_STATUS_PREF = "download_status";
  private static final String LandingfirstTime = "landing_active";
  private SharedPreferences sharedpreferences;
  private TinCanLrsSaveStatements tincan;
  public static final String LessonId = "lesson_id";
  public static final String LessonName = "lesson_name";
  private ProfileData profileData;
  /**
   * Login id of the current user, read at construction; an absent login gives an empty string,
   * which is still used in links and log rows.
   */
  private static String usrName = "";
  private static MainActivity mainActivity;
  private FirebaseAnalytics mFirebaseAnalytics;
  private static Activity _activity;
  private LockLesson lockLesson;
  private static ArrayList<JsonModel> jsonModels;
  /**
   * Id returned by the most recent DownloadHandler.DownloadData call.
   */
  private static long zip_DownloadId;
  /**
   * Maps lesson id to download id. Every pair is copied into the stored "set" as "lessonId
   * downloadId", so lesson 7 with download 42 becomes "7 42".
   */
  private static HashMap<Integer, Long> zipReference = new HashMap<>();
  private static SharedPreferences hashPreferences;
  /**
   * Set to true each time downloadLessons issues a request.
   */
  public static boolean downloadStatus;

  public LessonViewHolder(View itemView) {
    super(itemView);

    cv = itemView.findViewById(R.id.lessonView);
    title = itemView.findViewById(R.id.title);
    imageView = itemView.findViewById(R.id.imageView);
    percentage = itemView.findViewById(R.id.percentage);
    status = itemView.findViewById(R.id.start);
    lock = itemView.findViewById(R.id.lock);
    fav = itemView.findViewById(R.id.fav);
    done = itemView.findViewById(R.id.done);
    download = itemView.findViewById(R.id.download);
    delete = itemView.findViewById(R.id.delete_lesson);

    mainActivity = new MainActivity();

    // The cast assumes the row was inflated with an Activity context; any other context throws
    // ClassCastException here.
    _activity = (Activity) itemView.getContext();

    context = itemView.getContext();

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(_activity);
    // The login preference file name comes from a string resource.
    SharedPreferences sharedPreferences = _activity.getSharedPreferences(_activity.getResources().getString(R.string.sharedPreferenceLogin), Context.MODE_PRIVATE);

    // This is the same file downloadLessons writes its lesson/download id set into.
    hashPreferences = context.getSharedPreferences("DownloadPreference", Context.MODE_PRIVATE);
    usrName = sharedPreferences.getString("loginId", "");

    profileData = new ProfileData(_activity);
    lockLesson = new LockLesson(_activity);

    // Toggles the flag stored under "lesson<id>", for example "lesson5", and swaps the icon to
    // match. Tags of zero or below are ignored.
    fav.setOnClickListener(v -> {
      // Unboxing the tag throws if the adapter never set an Integer on the card.
      int lessonId = ((int) cv.getTag());
      if (lessonId > 0) {
        SharedPreferences preferences = _activity.getSharedPreferences(FAV_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_fav = preferences.edit();
        boolean favval = preferences.getBoolean("lesson" + lessonId, false);
        if (!favval) {
          edit_fav.putBoolean("lesson" + lessonId, true);
          edit_fav.apply();
          fav.setImageDrawable(_activity.getResources().getDrawable(R.drawable.fav_org_24dp));
        } else {
          edit_fav.putBoolean("lesson" + lessonId, false);
          edit_fav.apply();
          fav.setImageDrawable(_activity.getResources().getDrawable(R.drawable.favorite_24dp));
        }

      }
    });
    // Nothing is deleted here; the work happens only in showDialog's OK handler.
    delete.setOnClickListener(v -> {
      int lessonId = (int) cv.getTag();
      showDialog(lessonId);
    });
    // Attached to four views, so status, title, image and download icon all take the same
    // open-or-download path.
    View.OnClickListener onClickListener = v -> {
      try {
        // Read before the id check, so a database open happens even for a zero id.
        int localeId = getLocaleId(usrName);
        int lesson_id = (int) cv.getTag();
        // The cast assumes the title holds a String; it is passed to downloadLessons as its
        // optional text.
        String tag_lessons_download_optional_text = (String) title.getText();

        // Filepath to downloaded zip file
        String downloaded_lesson_zip_file_path = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id);
        DownloadHandler downloadHandler = new DownloadHandler(_activity);
        ZipFileReader zipFileReader = new ZipFileReader();

        // Ids of zero or below mean there is no more to download and only show a toast.
        if (lesson_id > 0) {
          // Check if the lesson is already downloaded
          if (lockLesson.getLessonDownloadStatus(lesson_id).equals("Y")) {

            //Check if the zip file is still available in the devicee
            if (downloadHandler.isDownloadFileExist(downloaded_lesson_zip_file_path) && !zipFileReader.isZipFileEmpty(downloaded_lesson_zip_file_path)) {
              /* Open the lesson if it passed the pre-requisite criteria */
              DatabaseOperations.initDB(_activity);
              // The shared database is opened only around this one call.
              DatabaseOperations.getLessonTermData(lesson_id);
              DatabaseOperations.closeDB();
              try {
                // The stored set is copied first, because the set returned by getStringSet must
                // not be modified in place.
                Set<String> set = new HashSet<>(hashPreferences.getStringSet("set", new HashSet<>()));
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                  String entry = iterator.next();
                  String[] ids = entry.split(" ");
                  // Entries look like "lessonId downloadId". Every entry whose first part equals
                  // this lesson is removed from the copy, and the whole set is written back.
                  if (Integer.parseInt(ids[0]) == lesson_id) {
                    SharedPreferences.Editor hashSetEditor = hashPreferences.edit();
                    iterator.remove();
                    hashSetEditor.putStringSet("set", set);
                    hashSetEditor.apply();
                  }
                }
              } catch (Exception e) {
                // A malformed entry with a non-numeric first part ends the scan here, but the
                // lesson still goes on to the prerequisite check.
                Log.e("--Hashset Exce", "" + e);
                Crashlytics.logException(e);
              }
              // Check if any pre-requisite mapping is needed for a lesson to get opened
              if (lockLesson.getLessonPrerequisite(lesson_id)) {
                // The percentage view's tag carries the pass mark saved below under lesson_pass. A
                // null or non-numeric tag throws, and the outer catch reports it.
                float lessonPercent = Float.parseFloat(percentage.getTag().toString());
                // Writes a pass-log row with value 1 only if none exists, so reopening adds no
                // duplicate.
                if (!lockLesson.user_lesson_pass_logExists(lesson_id)) {
                  lockLesson.insertTo_user_lesson_pass_log(lesson_id, 1);
                }
                /* Open the Lesson */
                Intent intent = new Intent(v.getContext(), ShowStory.class);
                // Failure to record the "started" statement is reported but never blocks opening
                // the lesson.
                try {
                  tincan = new TinCanLrsSaveStatements(_activity);
                  // Score is 0.0 because the lesson has only started.
                  tincan.saveStatements("lesson", String.valueOf(lesson_id), title.getText().toString(), "started", 0.0);
                } catch (Exception e) {
                  e.printStackTrace();
                  Crashlytics.logException(e);
                }
                v.getContext().startActivity(intent);
                // Name, id and pass mark of the lesson just opened; apply writes them
                // asynchronously after startActivity has been called.
                sharedpreferences = v.getContext().getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor lesson = sharedpreferences.edit();
                lesson.putString(LessonName, String.valueOf(title.getText()));
                lesson.putInt(LessonId, lesson_id);
                lesson.putFloat(Lessonpass, lessonPercent);
                lesson.apply();
                SharedPreferences activeLesson = v.getContext().getSharedPreferences(ACTIVE_LESSON_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor active = activeLesson.edit();
                active.putBoolean(LandingfirstTime, false);
                // Only when MainActivity's flag is set does the title's tag, cast to int, become
                // the active lesson.
                if (MainActivity.is_active_position)
                  active.putInt(LessonActive, (int) title.getTag());
                active.apply();
              } else {
                String tag_lesson_prerequisite_message = lockLesson.getLessonPrerequisiteMessage(lesson_id);
                Toast.makeText(_activity, _activity.getString(R.string.toast_lock_message, tag_lesson_prerequisite_message), Toast.LENGTH_SHORT).show();
              }
            } else {
              /* Lesson zip file does not exists */
              Toast.makeText(_activity, R.string.toast_file_missing, Toast.LENGTH_SHORT).show();
              // Delete from the lessons table
              DatabaseOperations.initDB(_activity);
              // The lesson was marked downloaded but its zip is missing or empty, so its row is
              // deleted and the download flag cleared.
              DatabaseOperations.deleteLesson(lesson_id);
              DatabaseOperations.closeDB();
              MainActivity activity = new MainActivity();
              activity.refreshDownloadStatus(lesson_id, false);
              SharedPreferences sharedpreferences = context.getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedpreferences.edit();
              editor.putBoolean("lesson" + lesson_id, false);
              editor.apply();
              // The label switches to the redownload text for this lesson.
              activity.refreshTextStatus(lesson_id, context.getResources().getString(R.string.redownload));
            }
          } else {
            // Not downloaded yet: a one-item model list is built, logged, the row locked, then the
            // download started.
            jsonModels = new ArrayList<>();
            Context applicationContext = _activity.getApplicationContext();
            if (DownloadHandler.isNetworkAvailable(applicationContext)) {

              JsonModel jsonModel = new JsonModel();
              jsonModel.setLesson_id(lesson_id);
              // The locale id is stored as text and the lesson order is left empty.
              jsonModel.setLocale_id(localeId + "");
              jsonModel.setLesson_order("");
              jsonModels.add(jsonModel);
              insertTo_lesson_download_log(jsonModels);
              lockDownloadIcon(lesson_id);
              zipReference.put(lesson_id, zip_DownloadId);
              Toast.makeText(applicationContext, R.string.toast_download_start_msg, Toast.LENGTH_SHORT).show();
              downloadLessons(jsonModels, tag_lessons_download_optional_text);
            } else {
              Toast.makeText(_activity, R.string.toast_no_network_msg, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Toast.makeText(_activity, R.string.toast_no_more_lessons_download, Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        // Any failure in this path ends here and is only reported to Crashlytics, for example a
        // missing tag or a null external files directory.
        Crashlytics.logException(e);
      }
    };
    status.setOnClickListener(onClickListener);
    title.setOnClickListener(onClickListener);
    imageView.setOnClickListener(onClickListener);
    download.setOnClickListener(onClickListener);
  }
  /**
   * On OK, clears the download flag, deletes the lesson row, then removes the zip and the
   * extracted lesson folder if present. Cancel only dismisses the dialog.
   */
  private void showDialog(final int lessonId) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(_activity, R.style.AppCompatAlertDialogStyle);
    dialog.setTitle(R.string.alert);
    dialog.setMessage(R.string.toast_deleting_msg);
    dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
      try {
        // The flag and database row are cleared first, so they change even if the file steps below
        // fail.
        SharedPreferences sharedpreferences = _activity.getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("lesson" + lessonId, false);
        editor.apply();
        DatabaseOperations.initDB(_activity);
        DatabaseOperations.deleteLesson(lessonId);
        DatabaseOperations.closeDB();

        // Filepath to downloaded zip file
        String downloaded_lesson_zip_file_path = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lessonId);
        String lesson_ld_path = context.getString(R.string.downloaded_ld_lesson_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lessonId);
        DownloadHandler downloadHandler = new DownloadHandler(_activity);
        // Check if the lesson is already downloaded
        // Check if the zip file is still available in the devicee
        if (downloadHandler.isDownloadFileExist(downloaded_lesson_zip_file_path)) {
          // Before the zip is removed, the active-lesson preference is set to this row's title
          // tag.
          SharedPreferences activeLesson = context.getSharedPreferences(ACTIVE_LESSON_PREFERENCES, Context.MODE_PRIVATE);
          SharedPreferences.Editor active = activeLesson.edit();
          active.putBoolean(LandingfirstTime, false);
          active.putInt(LessonActive, (int) title.getTag());
          active.apply();
          // Delete the downloaded zip file
          downloadHandler.deleteFile(downloaded_lesson_zip_file_path);
          // update the download status in UI
          mainActivity.refreshDownloadStatus(lessonId, false);
          // The label reverts to the download text so the row offers a fresh download.
          mainActivity.refreshTextStatus(lessonId, context.getResources().getString(R.string.download));

          // Log analytics with lesson as item name
          Bundle bundle = new Bundle();
          // Item id has the form "lesson_<id>", e.g. "lesson_12".
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "lesson_" + lessonId);
          // The event is logged only when a zip was actually found and deleted.
          mFirebaseAnalytics.logEvent("delete_lesson", bundle);
        }

        // Check if the lesson lds exists
        if (downloadHandler.isDownloadFileExist(lesson_ld_path)) {
          try {
            File file = new File(lesson_ld_path);
            // Recursive delete; a failure is reported and does not undo the earlier steps.
            deleteLDFolderLessons(file);
          } catch (Exception e) {
            Log.e("exception_deletefile", e.toString());
            Crashlytics.logException(e);
          }
        }
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    });
    dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.dismiss());
    dialog.setCancelable(true);
    dialog.show();
  }

  /**
   * Lock the download icon until the lesson is completed downloading
   */
  private void lockDownloadIcon(int lessonId) {
    // Sets the download flag to true, shows the downloading label in the row and through
    // MainActivity, and disables all four views that share the click listener.
    SharedPreferences sharedpreferences = _activity.getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedpreferences.edit();
    editor.putBoolean("lesson" + lessonId, true);
    status.setText(R.string.downloading);
    new MainActivity().refreshTextStatus(lessonId, context.getResources().getString(R.string.downloading));
    editor.apply();
    status.setEnabled(false);
    title.setEnabled(false);
    imageView.setEnabled(false);
    download.setEnabled(false);
  }

  /**
   * Start the downloading of lessons in the background
   */
  public static void downloadLessons(ArrayList<JsonModel> jsonModels, String tag_lessons_download_optional_text) {
    // A null list does nothing. Each lesson whose zip is missing or empty gets a request; a
    // present, non-empty zip is skipped.
    if (jsonModels != null) {
      try {
        for (int i = 0; i < jsonModels.size(); i++) {
          int tag_lesson_id = jsonModels.get(i).getLesson_id();
          // Filepath to downloaded zip file
          String downloaded_lesson_zip_file_path = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), tag_lesson_id);

          DownloadHandler downloadHandler = new DownloadHandler(_activity);
          ZipFileReader zipFileReader = new ZipFileReader();

          // Check if the lesson is already downloaded
          // Check if the zip file is still available in the devicee
          if (!downloadHandler.isDownloadFileExist(downloaded_lesson_zip_file_path) || zipFileReader.isZipFileEmpty(downloaded_lesson_zip_file_path)) {
            downloadStatus = true;

            // every api level uses the default server link, so no level falls back to
            // cleartext http
            String versionName = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
            // The lesson id, user name and app version name fill the link's format arguments.
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
              uri = Uri.parse(context.getString(R.string.download_server_link, tag_lesson_id, usrName, versionName));
            } else {
              uri = Uri.parse(context.getString(R.string.download_server_link, tag_lesson_id, usrName, versionName));
            }
            // The returned id is kept per lesson in zipReference.
            zip_DownloadId = downloadHandler.DownloadData(uri, tag_lesson_id, tag_lessons_download_optional_text);

            zipReference.put(tag_lesson_id, zip_DownloadId);
            SharedPreferences preferences = context.getSharedPreferences("DownloadPreference", Context.MODE_PRIVATE);
            Set<String> set = new HashSet<>(preferences.getStringSet("set", new HashSet<>()));
            SharedPreferences.Editor hashSetEditor = preferences.edit();
            // Every known pair is written into the copied set, not just this one. Exact duplicates
            // merge, but a lesson re-downloaded under a new id adds a second entry, e.g. "7 42"
            // and "7 55".
            for (Map.Entry<Integer, Long> entry : zipReference.entrySet()) {
              set.add(entry.getKey() + " " + entry.getValue());
            }
            hashSetEditor.putStringSet("set", set);
            hashSetEditor.apply();
          }
        }
      } catch (Exception e) {
        // One failure aborts the rest of the loop, so later lessons in the list are not requested.
        Log.e("ERROR TAG", "" + e);
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Opens the database around the profile lookup and closes it before returning the user's locale
   * id.
   */
  private int getLocaleId(String usrName) {

    int localeId;
    DatabaseOperations.initDB(_activity.getApplicationContext());
    localeId = profileData.getLocaleId(usrName);
    DatabaseOperations.closeDB();
    return localeId;
  }

  /**
   * Insert the lesson download log details to the database
   */
  public static void insertTo_lesson_download_log(ArrayList<JsonModel> jsonModels) {
    // Adds one row with status N for each model. The model's locale id and order are only printed,
    // not stored.
    if (jsonModels != null) {
      try {
        for (int i = 0; i < jsonModels.size(); i++) {
          int lesson_id;
          String locale_id;
          lesson_id = jsonModels.get(i).getLesson_id();
          locale_id = jsonModels.get(i).getLocale_id();
          String lesson_order = jsonModels.get(i).getLesson_order();

          // The app version name is looked up for each model and stored as version_id.
          String versionName = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;

          System.out.println("TAG_LESSON_ID:" + lesson_id + " TAG_LOCALE_ID:" + locale_id + " TAG_LESSON_ORDER:" + lesson_order);
          ContentValues cv = new ContentValues();
          cv.put("user_id", usrName);
          cv.put("lesson_id", lesson_id);
          cv.put("version_id", versionName);
          // The timestamp is Date.toString text, in the device's default time zone.
          cv.put("date_time", String.valueOf(new Date()));
          cv.put("status", "N");
          // Inserted through the content resolver at the download-log URI.
          _activity.getContentResolver().insert(DataProvider.LESSON_DOWNLOAD_LOG_URI, cv);
        }
      } catch (Exception ce) {
        Log.e("ContentValues", " " + ce);
        Crashlytics.logException(ce);

      }
    }
  }

  /**
   * Update UI and status once the download is completed
   */
  public static void updateUI(int lessonId) {
    // Marks the lesson downloaded only when its zip exists and is not empty; otherwise nothing
    // changes.
    DownloadHandler downloadHandler = new DownloadHandler(_activity);

    // The context is null until a holder has been constructed, and then the call does nothing.
    if (context != null) {
      // Filepath to download lesson zip
      String downloaded_lesson_zip_file_path = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lessonId);
      ZipFileReader zipFileReader = new ZipFileReader();
      // Check if the lesson is already downloaded
      if (downloadHandler.isDownloadFileExist(downloaded_lesson_zip_file_path)) {
        try {
          // Check if the downloaded file is not empty
          if (!zipFileReader.isZipFileEmpty(downloaded_lesson_zip_file_path)) {
            SharedPreferences sharedpreferences = _activity.getSharedPreferences(DOWN_STATUS_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("lesson" + lessonId, true);
            editor.apply();
            // The stored status becomes Y, the value the click handler checks before opening a
            // lesson.
            DatabaseOperations.updateLessonStatus(usrName, lessonId, "Y");
            mainActivity.refreshDownloadStatus(lessonId, true);
          }
        } catch (Exception e) {
          // Failures are only printed, so the flag may already be set while the database status
          // stays unchanged.
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Deletes depth-first so each directory is empty before its own delete. Failed deletes are
   * ignored, and a null listFiles result throws to the caller's catch.
   */
  private void deleteLDFolderLessons(File file) {
    if (file.isDirectory()) {
      for (File child : file.listFiles()) {
        deleteLDFolderLessons(child);
      }
    }
    file.delete();
  }
}
