/*
 * Runs a lesson-list download as an AsyncTask. doInBackground fetches the static url through
 * HttpHandler and pulls out the "lesson" array inside the "lessons" object. onPostExecute, back on
 * the UI thread, turns each entry into a JsonModel and hands the list to LessonViewHolder, first
 * to log it and then to download it. The static url and jsonModels are shared by all instances.
 */
package org.prilario.json;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.prilario.reading.R;
import org.prilario.viewholder.LessonViewHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String jsonStr;
    private JSONArray lessons;
    private static String url;
    /**
     * Static, so other classes can read the last parsed list. Each doInBackground run replaces it
     * with a new empty list rather than clearing the old one.
     */
    public static ArrayList<JsonModel> jsonModels = new ArrayList<JsonModel>();
    ProgressDialog pDialog;

    public JSONParser(Context context, String download_url) {
        this.context = context;
        url = download_url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, R.string.toast_download_start_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        HttpHandler sh = new HttpHandler(context);
        jsonModels = new ArrayList<JsonModel>();
        jsonStr = sh.makeServiceCall(url);
        Log.e("ContentValues", "Response from url: " + jsonStr);
        lessons = null;
        if (jsonStr != null) {
            // When the body is ERROR_MSG or lacks the lessons.lesson path, JSONObject throws, the
            // catch only logs, and lessons stays null.
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONObject lesson_obj = jsonObj.getJSONObject("lessons");
                lessons = lesson_obj.getJSONArray("lesson");
            } catch (final JSONException e) {
                Log.e("ContentValues", "Json parsing error: " + e.getMessage());
            }
        } else {
            Log.e("ContentValues", "Couldn't get json from server.");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The outcome is chosen from the raw string. The error constant shows a long error toast,
        // an empty string shows the no-more-lessons toast, and anything else is read as a lesson
        // list.
        if (!jsonStr.equals(null) && !jsonStr.equals("")) {
            if(jsonStr.equals(HttpHandler.ERROR_MSG)) {
                Toast.makeText(context, HttpHandler.ERROR_MSG, Toast.LENGTH_LONG).show();
                Log.v("TAG MSG: ",""+jsonStr);
            }
            else{
                try {
                    // For
                    // {"lessons":{"lesson":[{"lesson_id":3,"locale_id":"x","lesson_order":"1"}]}}
                    // this builds one model with id 3. A null lessons array, or an entry missing a
                    // key, throws into a catch below, so neither LessonViewHolder call runs.
                    for (int i = 0; i < lessons.length(); i++) {
                        JSONObject obj = lessons.getJSONObject(i);

                        JsonModel jsonModel = new JsonModel();
                        int id = obj.getInt("lesson_id");
                        String locale = obj.getString("locale_id");
                        String order = obj.getString("lesson_order");
                        jsonModel.setLesson_id(id);
                        jsonModel.setLocale_id(locale);
                        jsonModel.setLesson_order(order);
                        jsonModels.add(jsonModel);
                    }
                    // The download log is written before downloadLessons runs, with a one-second
                    // pause between the two calls.
                    LessonViewHolder.insertTo_lesson_download_log(jsonModels);
                    Thread.sleep(1000);
                    LessonViewHolder.downloadLessons(jsonModels, "Lesson");
                } catch (final JSONException e) {
                    Log.e("ContentValues", " " + e);
                } catch (Exception e) {
                    Log.v("ContentValues", " " + e);
                }
            }
        } else {
            Toast.makeText(context, R.string.toast_no_more_lessons_download, Toast.LENGTH_LONG).show();
            Log.v("TAG MSG: ",""+jsonStr);
        }
    }

}
