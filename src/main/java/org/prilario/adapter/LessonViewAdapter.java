/*
 * Fills lesson cards in a RecyclerView from a map of lesson data, reading entries through a
 * separate key list that maps adapter positions to map keys. Binding gives one of two looks. A
 * downloaded card takes its icon from the lesson's zip file, falling back to a bundled preview
 * asset, and shows status, completion tick, favorite and lock state. Any other card is drawn by
 * showDownloadCard. Favorite and download flags come from two private SharedPreferences files,
 * keyed "lesson" plus the lesson id. Callers change data through insert, the update methods and
 * updateDataSet, and each of these notifies the RecyclerView.
 */
package org.prilario.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.prilario.model.LessonData;
import org.prilario.reading.R;
import org.prilario.viewholder.LessonViewHolder;
import org.prilario.zip.ZipFileReader;

public class LessonViewAdapter extends RecyclerView.Adapter<LessonViewHolder>{
    // list containing data for lesson card view
    private LinkedHashMap<Integer, LessonData> list = new LinkedHashMap<>();

    private Context context;

    private int prerequiste_count = 0;

    // lesson id
    private int lesson_id;

    // array list holding the keys poiting to the list items
    private ArrayList<Integer> keys = new ArrayList<Integer>();

    // Shared preferences name for favorite
    private static final String FAV_PREFERENCES = "Lesson_favorite";

    // Shared preferences name for download
    private static final String DOWN_STATUS_PREF = "download_status";

    // shared preferences global object
    private SharedPreferences favPreferences;
    /**
     * A true value under "lesson" plus the id makes showDownloadCard disable that card's controls.
     */
    private SharedPreferences downPreferences;
    String title;
    /**
     * Stores the caller's map itself rather than a copy, and snapshots its current key order into
     * keys, so index i of keys gives the entry for adapter position i. Both preference files are
     * opened once here.
     */
    public LessonViewAdapter(LinkedHashMap<Integer, LessonData> list, Context context) {
        this.list = list;
        keys.addAll(list.keySet());
        this.context = context;
        favPreferences = context.getSharedPreferences(FAV_PREFERENCES,context.MODE_PRIVATE);
        downPreferences = context.getSharedPreferences(DOWN_STATUS_PREF,context.MODE_PRIVATE);
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // sets the lesson card view to LessonViewHolder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lessons_card, parent, false);
        return new LessonViewHolder(v);
    }

    // returns the default view type for the item
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        // Positions at or past the map size get the placeholder card in the outer else branch.
        if(position < list.size()) {
            // The map is read through keys, which is a snapshot of its key order taken in the
            // constructor or updateDataSet and extended by insert; a put() made elsewhere that
            // adds a new key is not reflected here, so positions and map entries can drift apart.
            final LessonData lessonData = list.get(keys.get(position));
            // lesson_id is a field shared by all binds and is overwritten on each one, so it holds
            // only the id of the card bound last.
            lesson_id =  lessonData.getLessonId(); //localLessonId
            // setting initial values for the lesson card view
            holder.cv.setTag(lesson_id);
            holder.title.setText(lessonData.getTitle());

            holder.title.setTag(position);
            holder.percentage.setTag(lessonData.getPercentage());

            String imageId = lessonData.getImageId();
            Boolean down_status = lessonData.isDownload_status();

            Boolean lesson_open = lessonData.isLessonOpen();
            int lesson_log = lessonData.getLastLessonLog();
            String lesson_status = lessonData.getLesson_status();
            Boolean lock_status = lessonData.isLock_status();
            String textStatus = lessonData.getText_status();

            // A true download status gives the full lesson card; false hands the card to
            // showDownloadCard.
            if (down_status) {
                holder.imageView.setEnabled(true);
                holder.status.setEnabled(true);
                holder.title.setEnabled(true);
                holder.download.setEnabled(true);
                holder.delete.setEnabled(true);
                holder.delete.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));

                // The preview asset is set first so the card has an image even if the zip lookup
                // below fails.
                try {
                    Drawable myDrawable = getImageFromAssets(lesson_id);
                    holder.imageView.setImageDrawable(myDrawable);
                    holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // Recycled holders may still show another lesson's icons, so lock, tick and
                // download icons are cleared here. The download icon comes back only when one of
                // the fallbacks below runs, and lock and tick are set again further down.
                holder.lock.setImageDrawable(null);
                holder.done.setImageDrawable(null);
                holder.download.setImageDrawable(null);
                try {
                    // Picture From Lesson Downloaded List
                    String filepath = context.getString(R.string.download_lesson_zip_file_path, context.getExternalFilesDir(null).getAbsolutePath(), lesson_id);
                    String imgdfile = context.getString(R.string.download_lesson_icon_image_file_path, lesson_id, imageId);
                    try {
                        InputStream file = ZipFileReader.getImageFromZip(filepath, imgdfile);
                        // With no stream from the zip, the preview asset is shown instead.
                        if (file != null) {
                            Drawable d = Drawable.createFromStream(file, null);
                            holder.imageView.setImageDrawable(d);
                        } else {
                            try {
                                // Picture From Lesson Un-Downloaded List
                                Drawable myDrawable = getImageFromAssets(lesson_id);
                                holder.imageView.setImageDrawable(myDrawable);
                                holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        // zip image could not be read, fall back to the preview image
                        try {
                            Drawable myDrawable = getImageFromAssets(lesson_id);
                            holder.imageView.setImageDrawable(myDrawable);
                            holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
                        } catch (Exception t) {
                            Crashlytics.logException(t);
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exce", "" + e);
                    Crashlytics.logException(e);

                    try {
                        Drawable myDrawable = getImageFromAssets(lesson_id);
                        holder.imageView.setImageDrawable(myDrawable);
                        holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
                    } catch (Exception t) {
                        Crashlytics.logException(t);
                    }
                }

                // An open lesson shows Start. Otherwise, when the last log is non-zero, status "O"
                // shows Start, any other status shows Redo, and only status "P" adds the green
                // tick. With lesson_open false and a zero log, this block sets neither the status
                // text nor the tick.
                if (lesson_open) {
                    holder.status.setText(context.getResources().getString(R.string.start));
                    holder.status.setTextColor(context.getResources().getColor(R.color.color1));
                } else if (lesson_log != 0) {
                    if (!Objects.equals(lesson_status, "O")) {
                        holder.status.setText(R.string.Redo);
                        holder.status.setTextColor(context.getResources().getColor(R.color.color3));
                    } else {
                        holder.status.setText(context.getResources().getString(R.string.start));
                        holder.status.setTextColor(context.getResources().getColor(R.color.color1));
                    }
                    if (Objects.equals(lesson_status, "P")) {
                        holder.done.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_green_24dp));
                    } else {
                        holder.done.setImageDrawable(null);
                    }
                }

                // setting the favorite image
                if (favPreferences.getBoolean("lesson"+lesson_id, false)) {
                    holder.fav.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_org_24dp));
                } else {
                    holder.fav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_24dp));
                }

                // This runs after the status block, so a locked lesson's Not_active text and grey
                // colours replace whatever status was set above. Locking also disables the
                // favorite button.
                if(lock_status){
                    holder.lock.setImageDrawable(context.getResources().getDrawable(R.drawable.lesson_lock));
                    holder.fav.setEnabled(false);
                    holder.title.setTextColor(context.getResources().getColor(R.color.lgrey));
                    holder.status.setTextColor(context.getResources().getColor(R.color.lgrey));
                    holder.status.setText(R.string.Not_active);
                }
                else{
                    holder.fav.setEnabled(true);
                    holder.lock.setImageDrawable(null);
                    holder.status.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.title.setTextColor(context.getResources().getColor(R.color.cardTxtclr));
                }

            }
            else{
                showDownloadCard(holder, lesson_id, textStatus);
            }

        } else {
            // Placeholder card: generic title, grey download button, every icon cleared and a card
            // tag of 0.
            holder.title.setText(R.string.lessons);
            holder.status.setText(R.string.download);
            holder.status.setTypeface(Typeface.DEFAULT_BOLD);
            holder.title.setTextColor(context.getResources().getColor(R.color.lgrey));
            holder.cv.setTag(0);

            holder.lock.setImageDrawable(null);
            holder.fav.setImageDrawable(null);
            holder.done.setImageDrawable(null);
            holder.imageView.setImageDrawable(null);
            holder.delete.setImageDrawable(null);

            holder.download.setBackgroundColor(context.getResources().getColor(R.color.lgrey));
            holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
        }

    }


    /**
     * Draws a card for a lesson whose download status is false. It shows the preview image and the
     * download icon on a transparent background, clears the other icons, disables delete and uses
     * text_status as the status line.
     */
    private void showDownloadCard(LessonViewHolder holder, int lesson_id, String text_status){
        //Array List view for Lesson images
        try {
            // from preview assets folder
            Drawable myDrawable = getImageFromAssets(lesson_id);
            holder.imageView.setImageDrawable(myDrawable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        holder.status.setTypeface(Typeface.DEFAULT_BOLD);
        holder.status.setTextColor(context.getResources().getColor(R.color.startclr));
        holder.title.setTextColor(context.getResources().getColor(R.color.cardTxtclr));
        holder.download.setBackgroundColor(Color.TRANSPARENT);

        holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
        holder.fav.setImageDrawable(null);
        holder.done.setImageDrawable(null);
        holder.lock.setImageDrawable(null);
        holder.delete.setImageDrawable(null);
        holder.delete.setEnabled(false);

        // When the download preference for this lesson is true, image, status, title and download
        // are disabled. Otherwise they are enabled again, which matters for recycled holders that
        // were disabled earlier.
        if(downPreferences.getBoolean("lesson" + lesson_id,false)){
            holder.status.setText(text_status);
            holder.imageView.setEnabled(false);
            holder.status.setEnabled(false);
            holder.title.setEnabled(false);
            holder.download.setEnabled(false);
        }
        else{
            holder.status.setText(text_status);
            holder.imageView.setEnabled(true);
            holder.status.setEnabled(true);
            holder.title.setEnabled(true);
            holder.download.setEnabled(true);
        }
    }


    /**
     * Opens the preview icon asset whose path is formatted from lessonID. On any failure it
     * returns the no_preview drawable, and null only if that lookup fails too.
     */
    private Drawable getImageFromAssets(int lessonID){
        Drawable img = null;
        try {
            // from preview assets folder
            InputStream is = context.getAssets().open(context.getString(R.string.preview_icons_file_path,lessonID));
            img = Drawable.createFromStream(is, null);
            is.close();
        } catch (Exception e) {
            try {
                img = context.getResources().getDrawable(R.drawable.no_preview);
            } catch (Exception e1) {
                Crashlytics.logException(e1);
            }
        }
        return img;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(LessonViewHolder holder) {
        super.onViewRecycled(holder);
    }

    // insert new item on the list and update the card
    public void insert(int pos, LessonData data) {
        // The map is keyed by lesson id while notifyItemInserted takes an adapter position, so a
        // new key is added to keys and announced at its place there.
        if (list.put(pos, data) == null) {
            keys.add(pos);
        }
        // A pos already in the map only replaces its data and keeps its index in keys, and
        // notifyItemInserted is still called for that index.
        notifyItemInserted(keys.indexOf(pos));
    }

    // to update the downloading status when downloading is started
    public void updateDownloadStatus(int pos, Boolean down_status) {
        // pos is a map key, not an adapter position. An unknown key changes nothing, yet the whole
        // list is still redrawn.
        if(list!=null && list.size()>0 && list.get(pos)!=null) {
            list.get(pos).setDownload_status(down_status);
        }
        notifyDataSetChanged();
    }

    // to update text status value when downloading is started
    public void updateTextStatus(int pos, String txt_status) {
        // Uses the same key lookup as updateDownloadStatus. The stored text is what
        // showDownloadCard later shows as the status line.
        if(list!=null && list.size()>0 && list.get(pos)!=null) {
            list.get(pos).setText_status(txt_status);
        }
        notifyDataSetChanged();
    }

    // to update on download complete
    public void updateDataSet(LinkedHashMap<Integer, LessonData> tempList){
        this.list = new LinkedHashMap<>();
        keys = new ArrayList<Integer>();
        // The given map is used directly and keys are rebuilt from it, so card order follows
        // tempList's iteration order.
        this.list = tempList;
        keys.addAll(list.keySet());
        notifyDataSetChanged();
    }

    public void remove(LessonData item){
    }
}
