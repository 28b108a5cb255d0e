/*
 * Shows a list of Choice items as image tiles and starts a drag when a tile is touched. Binding
 * loads each image from a lesson zip on external storage when lesson_id is not 0, otherwise from
 * bundled assets. It stores the word id on the image and the correct flag on the row frame as
 * tags, which DragListener reads on drop. It also plays the right or wrong sound and hands out its
 * live list, so DragListener can remove a matched choice and refresh.
 */
package org.prilario.games.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.prilario.reading.R;
import org.prilario.utils.MediaPlayerHandler;
import org.prilario.utils.Utils;
import org.prilario.zip.ZipFileReader;

class ListChoiceAdapter extends RecyclerView.Adapter<ListChoiceAdapter.ListViewHolder> implements View.OnTouchListener {

    private Context mContext;
    private List<Choice> list;
    /**
     * lesson_tab_id and lesson_id pick the zip file and the path inside it; windowWidth is the
     * width given to every tile image.
     */
    int lesson_tab_id;
    int lesson_id;
    int windowWidth;


    ListChoiceAdapter(Context context, List<Choice> list, int lesson_tab_id, int lesson_id, int windowWidth) {
        this.list = list;
        this.mContext = context;
        this.lesson_id = lesson_id;
        this.lesson_tab_id = lesson_tab_id;
        this.windowWidth = windowWidth;
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout.LayoutParams params;
        int drag_image_width = (int) mContext.getResources().getDimension(R.dimen.dd_image_width);

        // Each row wraps its content and is centred horizontally.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        int margin_top = (int) mContext.getResources().getDimension(R.dimen.margin_padding_tiny);
        int margin_bottom = (int) mContext.getResources().getDimension(R.dimen.margin_padding_xnormal);

        view.setLayoutParams(params);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        Utils utils = new Utils(mContext);

        int correct;


        Choice choice = list.get(position);

        int word_id = choice.getWord_id();
        correct = choice.getCorrect();
        String choiceValue = choice.getChoice_image();

        Log.d("choice", choice.getChoice_image() + "  " + word_id);

        Drawable draw = null;
        // A lesson_id of 0 selects images bundled under the assets folder, not a downloaded
        // lesson.
        if (lesson_id != 0) {
            InputStream inputStreamImg = null;

            // The zip path comes from a format string filled with the app's external files
            // directory and the lesson id.
            String zipFilePath = mContext.getString(R.string.download_lesson_zip_file_path, mContext.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lesson_id);

            // Inside the zip the image sits under the lesson id, tab id and "options/" followed by
            // the choice's image name.
            String imgPath = mContext.getString(R.string.download_story_image_file_path, lesson_id,lesson_tab_id,"options/"+choiceValue);
            Log.v("Exc:onBindViewHolder", imgPath + " zip path" + zipFilePath);
            try {
                inputStreamImg = ZipFileReader.getImageFromZip(zipFilePath, imgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            draw = Drawable.createFromStream(inputStreamImg, null);
            Log.d("ListChoiceAd_","onBindViewHolder inside else,from lesson");

        } else {

            draw = utils.getDrawableFromAssets("game/dragdrop/choices/" + choiceValue);
            Log.d("ListChoiceAd_", "onBindViewHolder inside else,from asset folder");
        }

        // The width is set on the image's existing layout params before the drawable is assigned.
        holder.drag_img.getLayoutParams().width = windowWidth;
        holder.drag_img.setImageDrawable(draw);
        // DragListener reads this word id as sourceItemChildTag and compares the frame's correct
        // tag with its CORRECT value of 1.
        holder.drag_img.setTag(choice.getWord_id());
        holder.frameLayout.setTag(correct);
        holder.frameLayout.setOnTouchListener(this);
        // The drag listener is cleared on every bind, so a reused row never keeps one.
        holder.frameLayout.setOnDragListener(null);


        // A null or false anim_status leaves the row still; true runs the jump and zoom together
        // on it.
        if (choice.getAnim_status() != null) {
                if (choice.getAnim_status()) {
                    AnimationSet animSet = new AnimationSet(false);
                    animSet.addAnimation(getJumpAnimation());
                    animSet.addAnimation(getZoomAnimation());
                    holder.frameLayout.setAnimation(animSet);
                }

            }
    }

    /**
     * Only a flag of 2 selects the wrong sound; any other value, such as the 1 DragListener passes
     * for a correct drop, plays the right sound.
     */
    public void play_audio_sound(int rightWrong_flag) {

        AssetFileDescriptor afd = null;
        try {
            if (rightWrong_flag != 2)
                afd = mContext.getAssets().openFd(mContext.getResources().getString(R.string.drag_drop_sound_pathfrom_asset));
            else
                afd = mContext.getAssets().openFd(mContext.getResources().getString(R.string.drag_drop_sound_pathfrom_asset_wrong));

            if (afd != null) {
                 MediaPlayerHandler.playFromAssets(afd);}


        } catch (IOException e) {
            // If the sound file cannot be opened, the method returns without playing anything.
            return;
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * ButterKnife.bind fills these two fields from the inflated row.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.frame_layout_item)
        FrameLayout frameLayout;

        @BindView(R.id.drag_tile)
        ImageView drag_img;

        ListViewHolder(View view) {

            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Starts the jump at once on the given view, whereas getJumpAnimation only returns a fresh
     * instance.
     */
    private void jumpAnimation(View myview) {

        Animation jumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.hyperspace_jump);
        myview.startAnimation(jumpAnimation);
    }

    private Animation getJumpAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.hyperspace_jump);
    }

    /**
     * This zoom uses zoom_in, while DragListener uses dd_zoom_in.
     */
    private Animation getZoomAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
    }

    private void fadeAnimation(View myview) {

        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dd_fade_in);
        myview.startAnimation(fadeInAnimation);

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dd_fade_out);
        myview.startAnimation(fadeOutAnimation);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        final int action = event.getAction();
        // Only ACTION_DOWN starts a drag and consumes the touch; every other action returns false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Start dragging the touched view, passing the view itself as local state.
                final ClipData clipData = ClipData.newPlainText("", "");
                final View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                // startDrag is a little different in API 24
                if (Build.VERSION.SDK_INT >= 24) {
                    // Start the drag!
                    v.startDragAndDrop(clipData, dragShadowBuilder, v, 0);
                } else {
                    // Start the drag! using old start Drag method
                    v.startDrag(clipData, dragShadowBuilder, v, 0);
                }

                return true;

            default:
                return false;
        } // end case action;
    }

    /**
     * Returns the adapter's own list, not a copy, so removals by the caller change the adapter's
     * data directly.
     */
    List<Choice> getList() {
        return this.list;
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the rows to
     * update.
     */
    void updateList(List<Choice> updateList) {
        this.list = updateList;
    }

}
