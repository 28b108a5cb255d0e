/*
 * Adapts filter vocabularies and their terms to an expandable list, where each group is a
 * vocabulary and its children are the terms stored under that vocabulary's name, each shown as a
 * checkbox. Three static string sets hold the ids of checked terms for three filter types. The
 * constructor seeds these sets from saved preferences, and the checkbox listener adds or removes
 * ids as the user toggles. Per-group boolean arrays in mChildCheckStates keep each child's checked
 * state across view recycling; they are first filled from the terms' active flags when the first
 * child view is drawn.
 */
package org.prilario.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.prilario.model.LessonData;
import org.prilario.model.LessonTermData;
import org.prilario.model.LessonVocabData;
import org.prilario.reading.R;

public class ExpListViewAdapterWithCheckbox extends BaseExpandableListAdapter {

    public static List<LessonData> data;
    /**
     * These sets are static, so every adapter instance shares them, and constructing a new adapter
     * replaces their contents.
     */
    public static HashSet<String> temp_set_level, temp_set_category, temp_set_status;
    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";
    private List<LessonVocabData> mListDataGroup;
    private HashMap<String, List<LessonTermData>> mListDataChild;
    private Context mContext;
    private HashMap<Integer, boolean[]> mChildCheckStates;

    /**
     * Stays true until setDefault has run once, which the first child view drawn triggers.
     */
    private Boolean initial = true;

    public ExpListViewAdapterWithCheckbox(Context context, List<LessonVocabData> list,
                                          HashMap<String, List<LessonTermData>> listChildData) {
        this.mContext = context;
        this.mListDataGroup = list;
        this.mListDataChild = listChildData;

        this.mChildCheckStates = new HashMap<>();
        //retrieve the active terms from preferences
        SharedPreferences prefs = mContext.getSharedPreferences(ACTIVE_TERM_PREFERENCES, 0);
        HashSet<String> temp_level, temp_category, temp_status;

        // Keys active_term_0 to active_term_2 feed level, category and status. The returned sets
        // are copied because a set obtained from SharedPreferences must not be modified in place.
        temp_level = new HashSet<>(prefs.getStringSet("active_term_" + 0, new HashSet<String>()));
        temp_category = new HashSet<>(prefs.getStringSet("active_term_" + 1, new HashSet<String>()));
        temp_status = new HashSet<>(prefs.getStringSet("active_term_" + 2, new HashSet<String>()));

        temp_set_level = new HashSet<>();
        temp_set_level.addAll(temp_level);
        temp_set_category = new HashSet<>();
        temp_set_category.addAll(temp_category);
        temp_set_status = new HashSet<>();
        temp_set_status.addAll(temp_status);
    }

    @Override
    public int getGroupCount() {
        return mListDataGroup.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mListDataGroup.get(groupPosition).getVocab_name();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mListDataGroup.get(groupPosition).getVocab_id();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = getGroup(groupPosition);

        GroupViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.filter_list_group, null);

            holder = new GroupViewHolder();
            holder.mGroupText = convertView.findViewById(R.id.lblListHeader);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.mGroupText.setText(groupName);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's vocabulary name must be a key in the child map; otherwise the lookup yields
        // null and size() throws.
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getVocab_name()).size();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getVocab_name()).get(childPosition).getTerm_name();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getVocab_name()).get(childPosition).getTerm_id();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int mGroupPosition, final int mChildPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = getChild(mGroupPosition, mChildPosition);
        // This term id becomes the checkbox tag, and it is what the listener stores in the filter
        // sets.
        final long id = getChildId(mGroupPosition, mChildPosition);
        Boolean active = getChildActive(mGroupPosition, mChildPosition);
        if (active == null)
            active = false;

        ChildViewHolder holder = null;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.filter_list_item, null);

                holder = new ChildViewHolder();

                holder.mCheckBox = convertView.findViewById(R.id.lstcheckBox);
                convertView.setTag(R.layout.filter_list_item, holder);
            }

        } else {
            holder = (ChildViewHolder) convertView.getTag(R.layout.filter_list_item);
        }

        // holder is null only when a fresh row could not be inflated; the method then returns
        // convertView unchanged, which is null.
        if (holder != null) {
            holder.mCheckBox.setTag(id);
            holder.mCheckBox.setText(childText);
            // The view id is the group's vocabulary id, not the term's. The listener compares it
            // with the three filter type resources to pick which set to change.
            holder.mCheckBox.setId(this.mListDataGroup.get(mGroupPosition).getVocab_id());
            // The old listener is detached first because a recycled checkbox may still carry
            // another row's listener. setChecked would fire that listener and write into that
            // row's slot and the filter sets.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(active);
        } else {
            return convertView;
        }

        if (initial)
            setDefault();

        // The remembered state overrides the term's active flag. setDefault creates an entry for
        // every group that has children, so the else branch applies only when a group has no entry
        // at this point.
        if (mChildCheckStates.containsKey(mGroupPosition)) {
            boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
            holder.mCheckBox.setChecked(getChecked[mChildPosition]);
        } else {
            boolean getChecked[] = new boolean[getChildrenCount(mGroupPosition)];
            mChildCheckStates.put(mGroupPosition, getChecked);
            holder.mCheckBox.setChecked(active);
        }

        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                // The tag holds the term id as a Long, and concatenating it with an empty string
                // gives the form stored in the sets, e.g. 42 becomes "42".
                String filter_term_id = "" + buttonView.getTag();

                // A checkbox whose group id matches none of the three filter types changes no set,
                // but its checked slot is still updated.
                if (isChecked) {
                    if (id == mContext.getResources().getInteger(R.integer.filter_type1_id)) {
                        temp_set_level.add(filter_term_id);
                    } else if (id == mContext.getResources().getInteger(R.integer.filter_type2_id)) {
                        temp_set_category.add(filter_term_id);
                    } else if (id == mContext.getResources().getInteger(R.integer.filter_type3_id)) {
                        temp_set_status.add(filter_term_id);
                    }
                    // An array for this group always exists here, because the view setup above
                    // stores one before attaching the listener.
                    boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
                    getChecked[mChildPosition] = true;
                    mChildCheckStates.put(mGroupPosition, getChecked);

                } else {
                    if (id == mContext.getResources().getInteger(R.integer.filter_type1_id)) {
                        temp_set_level.remove(filter_term_id);
                    } else if (id == mContext.getResources().getInteger(R.integer.filter_type2_id)) {
                        temp_set_category.remove(filter_term_id);
                    } else if (id == mContext.getResources().getInteger(R.integer.filter_type3_id)) {
                        temp_set_status.remove(filter_term_id);
                    }
                    boolean getChecked[] = mChildCheckStates.get(mGroupPosition);
                    getChecked[mChildPosition] = false;
                    mChildCheckStates.put(mGroupPosition, getChecked);
                }
            }
        });

        return convertView;
    }

    /**
     * Rebuilds mChildCheckStates from scratch using each term's active flag, with null counted as
     * false. For example, a group whose three terms are true, null and true ends up as [true,
     * false, true]. The first child of a group creates an array sized to the group's child count,
     * and later children write into their own slot.
     */
    private void setDefault() {
        mChildCheckStates = new HashMap<>();
        Boolean active = false;
        for (int i = 0; i < mListDataGroup.size(); i++) {
            for (int j = 0; j < mListDataChild.get(this.mListDataGroup.get(i).getVocab_name()).size(); j++) {

                active = getChildActive(i, j);
                if (active == null)
                    active = false;

                // An existing array is created with exactly the group's child count, so this test
                // holds for every child and each slot gets written.
                if ((mChildCheckStates.get(i) == null) ||
                        (mChildCheckStates.get(i) != null && mChildCheckStates.get(i).length <= mListDataChild.get(this.mListDataGroup.get(i).getVocab_name()).size())) {


                    boolean getChecked[] = new boolean[getChildrenCount(i)];

                    getChecked[j] = active;

                    if (mChildCheckStates.containsKey(i)) {
                        boolean getChecked1[] = mChildCheckStates.get(i);
                        getChecked1[j] = active;
                        mChildCheckStates.put(i, getChecked1);
                    } else {
                        mChildCheckStates.put(i, getChecked);
                    }
                }
            }
        }
        // Cleared so later child views use the stored states, and user changes are not overwritten
        // by the active flags.
        initial = false;
    }

    /**
     * Counts the true slots for a group position. A group without an entry, e.g. before setDefault
     * has run, gives 0.
     */
    public int getNumberOfCheckedItemsInGroup(int groupID) {
        int count = 0;

        boolean[] bArray = mChildCheckStates.get(groupID);

        if (bArray != null) {
            for (boolean isChecked : bArray) {
                if (isChecked)
                    count++;
            }
        }

        return count;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children report as not selectable; checking is handled by each checkbox's own listener.
        return false;
    }

    /**
     * May return null; both callers treat null as unchecked.
     */
    private Boolean getChildActive(int groupPosition, int childPosition) {
        return this.mListDataChild.get(this.mListDataGroup.get(groupPosition).getVocab_name()).get(childPosition).getTerm_active();
    }

    public final class ChildViewHolder {
        CheckBox mCheckBox;
    }

    public final class GroupViewHolder {
        TextView mGroupText;
    }
}
