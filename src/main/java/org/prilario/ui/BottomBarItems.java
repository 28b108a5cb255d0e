/*
 * The constructor does all the work: it reads lesson_id and tab_id from the "Lesson" preferences
 * and queries the lesson's tabs with status "A" through the content provider. Each row becomes an
 * equal-width item on the timeline, and the row matching tab_id sets the progress bar position.
 * Each item's click asks LockTab whether the tab may open. If it may, the item stores that tab as
 * current and hands the content type to LessonType to pick the screen.
 */
package org.prilario.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.prilario.reading.R;
import org.prilario.reading.db.DataProvider;
import org.prilario.utils.LessonType;
import org.prilario.utils.db.LockTab;

/**
 * The lesson's timeline at the bottom of a tab screen: one item per active tab of the lesson in
 * the "Lesson" preferences, in tab_order, the current tab marked and the progress bar at its
 * place. Tapping an unlocked item opens that tab in place of the current screen.
 */
public class BottomBarItems {

    /**
     * Shared flag: true stops recorded reading (tts/*) from going on to the next part.
     */
    public static boolean stop;

    /**
     * The same preferences file holds the lesson_id and tab_id read here and the tab_id and
     * tab_name written by the click handler.
     */
    private static final String LESSON_PREFERENCES = "Lesson";

    public BottomBarItems(final Activity activity, LinearLayout timeline, ProgressBar progressBar) {
        final SharedPreferences prefs = activity.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        // Both ids default to 0 when nothing is saved; the query then looks for lesson_id 0 and no
        // item is marked current.
        int lessonId = prefs.getInt("lesson_id", 0);
        int currentTabId = prefs.getInt("tab_id", 0);
        final LockTab lockTab = new LockTab(activity.getApplicationContext());
        try {
            Cursor cursor = activity.getContentResolver().query(DataProvider.LESSON_TAB_DETAILS_URI,
                    new String[]{"_id", "tab_name", "content_type"},
                    "lesson_id=? AND tab_status=?", new String[]{String.valueOf(lessonId), "A"}, "tab_order ASC");
            // A null cursor leaves the timeline empty and the progress bar untouched.
            if (cursor == null)
                return;
            int position = 0;
            while (cursor.moveToNext()) {
                final int tabId = cursor.getInt(0);
                final String tabName = cursor.getString(1);
                final String contentType = cursor.getString(2);
                TextView item = new TextView(activity);
                item.setText(tabName);
                item.setGravity(Gravity.CENTER);
                item.setSingleLine(true);
                item.setEllipsize(TextUtils.TruncateAt.END);
                // Zero width with weight 1 gives every tab an equal share of the timeline, and a
                // long name is cut with an ellipsis instead of wrapping.
                item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                if (tabId == currentTabId) {
                    item.setTypeface(null, Typeface.BOLD);
                    item.setTextColor(activity.getResources().getColor(R.color.color1));
                    // getPosition is 0 based, so the third tab gives position 3; if no row matches
                    // tab_id, position stays 0 and the bar shows no progress.
                    position = cursor.getPosition() + 1;
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A true result lets the tab open; false only shows the prerequisite
                        // toast.
                        if (lockTab.getTabLock(tabId)) {
                            // The tab is saved before the new screen starts, so the next timeline
                            // built reads it as the current tab.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tab_id", tabId);
                            editor.putString("tab_name", tabName);
                            editor.apply();
                            // When LessonType yields no intent for the content type, nothing
                            // happens and the current screen stays.
                            Intent intent = new LessonType(activity.getApplicationContext(), contentType).getLessonType();
                            if (intent != null) {
                                // Finishing first and then starting replaces the current screen
                                // instead of stacking the new one on top.
                                activity.finish();
                                activity.startActivity(intent);
                            }
                        } else {
                            Toast.makeText(activity, R.string.toast_tab_prerequiste, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                timeline.addView(item);
            }
            // The max is the number of active tabs; with 5 tabs and the current at the third, the
            // bar shows 3 of 5.
            progressBar.setMax(cursor.getCount());
            progressBar.setProgress(position);
            cursor.close();
        } catch (Exception e) {
            // A failure while building is logged, and any items added before it stay on the
            // timeline.
            Crashlytics.logException(e);
        }
    }
}
