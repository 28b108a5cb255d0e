/*
 * Binds vocabulary entries to cards that show the word, an optional HTML-formatted description, an
 * optional icon read from the lesson zip and up to two audio buttons. The lesson id, lesson name
 * and tab id are read once from the "Lesson" preferences in the constructor and go into every zip
 * entry path. Each audio button keeps its file name in its view tag. A tap resets the shared
 * static MediaPlayer, loads that file from the zip, prepares it and records a Tin Can played
 * statement, and onPrepared starts playback.
 */
package org.prilario.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.prilario.model.VocabularyData;
import org.prilario.reading.R;
import org.prilario.tincan.TinCanLrsSaveStatements;
import org.prilario.viewholder.VocabularyViewHolder;
import org.prilario.zip.ZipFileReader;

public class VocabularyAdapter extends RecyclerView.Adapter<VocabularyViewHolder> implements MediaPlayer.OnPreparedListener {
    private List<VocabularyData> vocabList;
    private Context context;

    /**
     * Overwritten on every bind and in addEvent, so it holds only the last file seen; playback
     * reads the icon's tag instead.
     */
    private String audioFile = "";

    public static final String LESSON_PREFERENCES = "Lesson";
    public static final String LessonName = "lesson_name";
    public static final String LessonId = "lesson_id";
    public static final String TabId = "tab_id";

    // lesson id
    private int lessonId;
    private String lesson_name;
    private int tabId;

    // media player for audio
    public static MediaPlayer mp = new MediaPlayer();

    // tin can object
    private TinCanLrsSaveStatements tincan;

    /**
     * Because the preferences are read here, a later lesson or tab change is not seen by this
     * adapter. Missing values default to 0 and an empty name.
     */
    public VocabularyAdapter(List<VocabularyData> vocabList, Context context) {
        this.vocabList = vocabList;
        this.context = context;

        tincan = new TinCanLrsSaveStatements(context);

        // set shared preferences for lesson id and tab details
        SharedPreferences preferences = context.getSharedPreferences(LESSON_PREFERENCES, Context.MODE_PRIVATE);
        lessonId = preferences.getInt(LessonId, 0);
        lesson_name = preferences.getString(LessonName, "");
        tabId = preferences.getInt(TabId, 0);
    }

    @Override
    public VocabularyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Here we use our layout called voc_items.xml
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voc_items, parent,false);

        return new VocabularyViewHolder(itemView);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d("prepared", "prepared");
        // Starts the shared player; playAudio registers this listener before each prepare.
        mp.start();
    }

    @Override
    public void onBindViewHolder(VocabularyViewHolder holder, int position) {
        final VocabularyData vocabData = vocabList.get(position);

        holder.vocTitle.setText(vocabData.getVoc_word());
        holder.vocTitle.setTag(vocabData.getVoc_id());

        holder.vocType.setVisibility(View.GONE);

        // A blank or whitespace-only description hides the view, so a recycled card does not show
        // old text.
        if (vocabData.getVoc_description() != null &&
                !vocabData.getVoc_description().trim().equalsIgnoreCase("")) {

            holder.vocDesc.setText(Html.fromHtml(vocabData.getVoc_description()));
            holder.vocDesc.setVisibility(View.VISIBLE);
        } else
            holder.vocDesc.setVisibility(View.GONE);

        if (vocabData.getIcon_name() != null &&
                !vocabData.getIcon_name().trim().equalsIgnoreCase("")) {
            try {
                // The icon entry is looked up in the lesson zip under a path built from lesson id,
                // tab id and icon name. Any exception, or a null drawable, hides the icon.
                String imgSt = context.getString(R.string.download_story_image_file_path,lessonId,tabId,vocabData.getIcon_name());
                String filepath = context.getString(R.string.download_lesson_zip_file_path,context.getExternalFilesDir(null).getAbsolutePath(),lessonId);
                InputStream imgInput = ZipFileReader.getImageFromZip(filepath, imgSt);
                Drawable imgDrawable = Drawable.createFromStream(imgInput, null);

                if (imgDrawable != null) {
                    holder.itemIcon.setAdjustViewBounds(true);
                    holder.itemIcon.setImageDrawable(imgDrawable);
                    holder.itemIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.itemIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                holder.itemIcon.setVisibility(View.GONE);
            }
        } else
            holder.itemIcon.setVisibility(View.GONE);

        // Word audio uses the language code "EN" and description audio uses "SP"; the code only
        // goes into the Tin Can activity text. A missing word audio leaves its button INVISIBLE,
        // which keeps its space, while a missing description audio collapses with GONE.
        if (vocabData.getWord_audio() != null && !vocabData.getWord_audio().trim().equalsIgnoreCase("")) {
            try {
                holder.audioIcon.setVisibility(View.VISIBLE);
                addEvent(vocabData.getWord_audio(), "EN", holder.audioIcon);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            this.audioFile = vocabData.getWord_audio();
        } else
            holder.audioIcon.setVisibility(View.INVISIBLE);

        if (vocabData.getDesc_audio() != null && !vocabData.getDesc_audio().trim().equalsIgnoreCase("")) {
            try {
                addEvent(vocabData.getDesc_audio(), "SP", holder.audioIconsp);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else
            holder.audioIconsp.setVisibility(View.GONE);

    }

    // returns the number of vocabulary items
    @Override
    public int getItemCount() {
        return vocabList.size();
    }

    // function to create and allocate audio event for the vocabulary
    private void addEvent(String sample_audio, final String lan, final ImageView audioIcon) throws IOException {
        // The file name goes into the icon's tag rather than only the shared field, so each button
        // plays its own clip even after later binds. On failure the icon is hidden and the error
        // is rethrown as an IOException for the caller to log.
        this.audioFile = sample_audio;
        try {
            audioIcon.setVisibility(View.VISIBLE);
            audioIcon.setTag(this.audioFile);
            audioIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudio(audioIcon, lan);
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
            audioIcon.setVisibility(View.GONE);
            throw new IOException("Could not open robot png", e);
        }
    }

    // function to play the selected audio message
    private void playAudio(ImageView audioIcon, String lang) {
        try {
            // Resetting first clears whatever the static player held, so a new tap replaces any
            // clip still playing, even one started from another adapter instance.
            mp.reset();
            // set listener on mediaplayer
            mp.setOnPreparedListener(this);
            String audioSt;
            audioSt = context.getString(R.string.download_story_audio_file_path,lessonId,tabId,audioIcon.getTag());
            String filepath = context.getString(R.string.download_lesson_zip_file_path,context.getExternalFilesDir(null).getAbsolutePath(),lessonId);
            // With no descriptor from the zip, nothing is prepared or played, but the Tin Can
            // statement below is still saved.
            FileDescriptor audio=ZipFileReader.getAudioFromZip(filepath,audioSt);
            if(audio!=null){
                mp.setDataSource(audio);
                mp.prepare();
            }
            // tin can statements for audio
            try {
                // Statement failures are caught separately, so they do not reach the outer handler
                // after the audio has been prepared.
                tincan.saveStatementsTabDetails(context.getString(R.string.tincan_activity_audio),
                        context.getString(R.string.tincan_activity_audio_vocab_played, lang),
                        context.getString(R.string.tincan_verb_played),
                        context.getString(R.string.tincan_activity_tab_vocab),
                        tabId,lessonId,lesson_name);

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        } catch (Exception ex) {
            Log.d("--exception 1", "" + ex);
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }
}
