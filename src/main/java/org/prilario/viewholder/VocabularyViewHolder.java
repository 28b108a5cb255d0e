/*
 * Binds one vocabulary row. It looks up the title, type and description texts, an item image and
 * two audio icons once, so an adapter can fill them for each position.
 */
package org.prilario.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.prilario.reading.R;

/**
 * This class used to hold and show the items on vocabulary recycler view
 */
public class VocabularyViewHolder extends RecyclerView.ViewHolder {

    public TextView  vocDesc, vocTitle, vocType;
    public ImageView itemIcon, audioIcon, audioIconsp;

    /**
     * Any id missing from the inflated layout leaves the matching field null.
     */
    public VocabularyViewHolder( View itemView) {
        super(itemView);
        vocTitle = itemView.findViewById(R.id.voc_title);
        vocType = itemView.findViewById(R.id.voc_type);
        vocDesc = itemView.findViewById(R.id.voc_desc);
        itemIcon = itemView.findViewById(R.id.voc_img);
        audioIcon = itemView.findViewById(R.id.voc_audio);
        audioIconsp= itemView.findViewById(R.id.voc_audio_sp);
    }
}
