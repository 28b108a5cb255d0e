/*
 * Maps a lesson-type string, fixed when the object is built, to an Intent for the activity that
 * presents that kind of lesson. The caller constructs it with a context and the type, then calls
 * getLessonType to get an Intent it can start.
 */
package org.prilario.utils;

import android.content.Context;
import android.content.Intent;

import org.prilario.activities.tabtypes.LD_HtmlActivityViewer;
import org.prilario.activities.tabtypes.LD_HtmlViewer;
import org.prilario.activities.tabtypes.LevelAssessment;
import org.prilario.activities.tabtypes.LifeSkills;
import org.prilario.activities.tabtypes.Story;
import org.prilario.activities.tabtypes.StoryExercise;
import org.prilario.activities.tabtypes.StoryFlip;
import org.prilario.activities.tabtypes.StoryVideo;
import org.prilario.activities.tabtypes.Vocabulary;
import org.prilario.games.dragdrop.DragDropActivity;
import org.prilario.games.wordbingo.BingoMainActivity;

public class LessonType {
    private Context mContext;
    private String mType;
    /**
     * Starts as null and is only assigned by a matching case, so an unknown type leaves it null.
     */
    private Intent intent = null;

    public LessonType(Context context, String type) {
        this.mContext = context;
        this.mType = type;
    }

    /**
     * Matching is exact and case-sensitive, so "Life Skills" needs the space and capitals. "game"
     * and "bingo" both open the bingo activity. A null type throws NullPointerException from the
     * switch. Because the type never changes, repeated calls build the same kind of Intent.
     */
    public Intent getLessonType() {
        switch (mType) {
            case "video":
                intent = new Intent(mContext, StoryVideo.class);
                break;

            case "vocab":
                intent = new Intent(mContext, Vocabulary.class);
                break;

            case "text":
                intent = new Intent(mContext, Story.class);
                break;

            case "assessment":
                intent = new Intent(mContext, StoryExercise.class);
                break;

            case "book":
                intent = new Intent(mContext, StoryFlip.class);
                break;

            case "game":
            case "bingo":
                intent = new Intent(mContext, BingoMainActivity.class);
                break;
            case "dragdrop":
                intent = new Intent(mContext, DragDropActivity.class);
                break;


            case "Life Skills":
                intent = new Intent(mContext, LifeSkills.class);
                break;

            case "level_assessment":
                intent = new Intent(mContext, LevelAssessment.class);
                break;

            case "html_text":
                intent = new Intent(mContext, LD_HtmlViewer.class);
                break;
            case "ld_activity_view":
                intent = new Intent(mContext, LD_HtmlActivityViewer.class);
                break;

        }
        // Null when no case matched, so callers must check the result before starting an activity
        // with it.
        return intent;
    }
}
