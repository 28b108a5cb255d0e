package org.prilario.games.dragdrop;

/**
 * Callbacks used by the DragListener to report drop results to its host.
 */
interface Listener {

    void setEmptyListTop(boolean isEmptyList);
    void setEmptyListBottom(boolean isEmptyList);
    /**
     * The boolean is true for a correct drop and false for a wrong one or a stop; the ints are the
     * target's tag and the dropped word id.
     */
    void setNextWord(boolean isCorrect, int targetItem_tag, int sourceChild_tag);

}
