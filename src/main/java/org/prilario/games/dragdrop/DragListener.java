/*
 * Turns a drop of a choice tile onto a target into a right-or-wrong result for the game screen.
 * ListChoiceAdapter starts each drag with the touched row view as local state. This listener hides
 * that view while it is dragged and shows it again when the drag ends. On a drop onto one of three
 * target ids it compares the row's tag with CORRECT. A match removes the choice from the source
 * adapter, animates the target and reports success through Listener; anything else plays the wrong
 * sound, slides the row back and reports failure.
 */
package org.prilario.games.dragdrop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.List;

import org.prilario.reading.R;

public class DragListener implements View.OnDragListener {

    private Listener listener;
    /**
     * Set on the first drop this listener handles and not cleared anywhere in this class; while
     * false, the end of onDrag makes the dragged view visible.
     */
    private boolean isDropped = false;
    /**
     * A source row counts as correct only when its frame tag equals this value; onBindViewHolder
     * sets that tag from Choice.getCorrect().
     */
    private int CORRECT = 1;
    /**
     * Tags from the most recent drop, both 0 until one happens; setNextWordonStop reports them
     * again.
     */
    int targetItemTag = 0;
    int sourceItemChildTag = 0;
    private Context context;

    /**
     * The context is used only to load the animation resources.
     */
    DragListener(Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {


        // Any failure in handling, such as a null tag being unboxed to int, is logged by the catch
        // below and the method still returns true.
        try {
            // The dragged view is passed as the local state of the drag.
            View viewSource = (View) event.getLocalState();

            final int action = event.getAction();
            switch (action) {

                // Alpha 0 hides the row but keeps its place in the list, so the layout does not
                // shift while the shadow is dragged.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (viewSource != null) {
                        viewSource.setAlpha(0);
                    }
                    break;

                // The end of a drag restores the row whether or not a drop succeeded.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (viewSource != null) {
                        viewSource.setAlpha(1);
                    }

                    break;
                case DragEvent.ACTION_DROP:
                    isDropped = true;


                    //On reaching target  View.
                    switch (v.getId()) {

                        // Only drops on these three ids are judged; a drop on any other view sets
                        // isDropped and does nothing else.
                        case R.id.frame_layout:
                        case R.id.frame_layout_item:
                        case R.id.rvTop:
                            FrameLayout target = (FrameLayout) v;
                            // The target's tag must be an Integer; a null tag fails on unboxing
                            // and lands in the catch.
                            targetItemTag = (int) target.getTag();

                            if (viewSource != null) {
                                // The dragged view's parent is expected to be the RecyclerView
                                // that holds the row, with a ListChoiceAdapter as its adapter.
                                RecyclerView source = (RecyclerView) viewSource.getParent();
                                if (source != null) {
                                    ListChoiceAdapter sourceAdapter = (ListChoiceAdapter) source.getAdapter();
                                    if (sourceAdapter != null) {

                                        // The row frame's tag is its correct flag and the image
                                        // child's tag is the word id, both set in
                                        // onBindViewHolder.
                                        int source_id = (int) viewSource.getTag();
                                        int source_recyclerview_id = source.getId();
                                        View source_child_image = viewSource.findViewById(R.id.drag_tile);

                                        sourceItemChildTag = (int) source_child_image.getTag();


                                        Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

                                        // Example: a row bound from a Choice whose getCorrect() is
                                        // 1 takes this branch; 0 or any other value goes to the
                                        // else branch.
                                        if (source_id == CORRECT) {
                                            sourceAdapter.play_audio_sound(1);
                                            // Removing its drag listener leaves the matched row
                                            // inert until the list is refreshed below.
                                            viewSource.setOnDragListener(null);
                                            List<Choice> choices = sourceAdapter.getList();

                                            // Only the first choice with the matching word id is
                                            // removed; the break also stops the loop before the
                                            // index passes the shortened list.
                                            for (int i = 0; i < sourceAdapter.getItemCount(); i++) {
                                                int value = choices.get(i).getWord_id();
                                                if (value == sourceItemChildTag) {
                                                    choices.remove(i);
                                                    break;
                                                }
                                            }
                                            // The list is edited in place and set back, so the
                                            // adapter's list and choices are the same object.
                                            sourceAdapter.updateList(choices);
                                            // A full refresh rebinds every remaining row, so
                                            // positions shift past the removed choice.
                                            sourceAdapter.notifyDataSetChanged();
                                            // The false argument lets the jump and the zoom each
                                            // keep their own interpolator while running together
                                            // on the target.
                                            AnimationSet animationSet = new AnimationSet(false);
                                            animationSet.addAnimation(getJumpAnimation());
                                            animationSet.addAnimation(getZoomAnimation());
                                            target.setAnimation(animationSet);
                                            // Reports success with the target's tag and the word
                                            // id of the dropped tile.
                                            listener.setNextWord(true, targetItemTag, sourceItemChildTag);

                                            // Only the top list reports that it has run empty;
                                            // setEmptyListBottom is never called from this class.
                                            if(source_recyclerview_id == R.id.rvTop)
                                            {
                                                if(sourceAdapter.getItemCount()<1)
                                                    listener.setEmptyListTop(true);
                                            }

                                        } else {
                                            // Flag 2 selects the wrong-answer sound, and the row
                                            // plays the bottom_up animation in place of being
                                            // removed.
                                            sourceAdapter.play_audio_sound(2);
                                            viewSource.startAnimation(bottomUp);

                                            listener.setNextWord(false, targetItemTag, sourceItemChildTag);

                                            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                    // The drag left the row at alpha 0, so it is made
                                                    // visible once the slide-back animation reports its
                                                    // start.
                                                    viewSource.setAlpha(1);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });

                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            break;

                    }
                    break;

                default:
                    break;

            } // End of switch (action).

            // Other DragEvent actions are not handled, but true is returned so that
            // the system will continue to send events.
            if(isDropped==false)
            {
                // Until a drop has reached this listener, each event makes the dragged view
                // visible again.
                if(event.getLocalState() != null){
                    (((View) event.getLocalState())).setVisibility(View.VISIBLE);}
            }

        }
        catch(Exception e)
        {
            // The error is logged under an empty tag.
            Log.e("",e.toString());
        }
        // Returning true for every action keeps drag events coming to this view.
        return true;
    }

    /**
     * Reports a wrong answer using the tags of the last drop, or 0 and 0 if none has happened.
     */
    public void setNextWordonStop(){
        listener.setNextWord(false, targetItemTag, sourceItemChildTag);
    }

    /**
     * A new instance is loaded on each call, so every drop gets its own Animation objects.
     */
    private Animation getJumpAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.hyperspace_jump);
    }

    private Animation getZoomAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.dd_zoom_in);
    }

}
