/*
 * The constructor reads the three filter type ids from integer resources, and their order fixes
 * the index i used in the saved set keys. For each id it loads the active vocab_master row as a
 * group and that group's active terms as children, each flagged from the saved set. The groups
 * list and the name-keyed child map go to ExpListViewAdapterWithCheckbox on the dialog's
 * filter_list. Reading is done before the adapter is set, so the adapter receives only the
 * finished lists.
 */
package org.prilario.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.prilario.model.LessonTermData;
import org.prilario.model.LessonVocabData;
import org.prilario.reading.R;
import org.prilario.reading.db.DatabaseHelper;
import org.prilario.view.ExpListViewAdapterWithCheckbox;

/**
 * Fills the filter dialog's list: one group per filter type (level, category, status, whose
 * vocab_master ids are filter_type1_id..filter_type3_id), each with its terms from vocab_term_rel.
 * A term is checked when it is in the saved set of its group, active_term_0..2 in filter_terms.
 */
public class FilterPopUp {

    private static final String ACTIVE_TERM_PREFERENCES = "filter_terms";

    public FilterPopUp(Context context, MaterialDialog dialog) {
        int[] filterTypes = {context.getResources().getInteger(R.integer.filter_type1_id),
                context.getResources().getInteger(R.integer.filter_type2_id),
                context.getResources().getInteger(R.integer.filter_type3_id)};
        SharedPreferences prefs = context.getSharedPreferences(ACTIVE_TERM_PREFERENCES, Context.MODE_PRIVATE);
        List<LessonVocabData> groups = new ArrayList<>();
        HashMap<String, List<LessonTermData>> children = new HashMap<>();
        try {
            SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
            for (int i = 0; i < filterTypes.length; i++) {
                // A missing set gives an empty one, so no term in that group starts checked.
                Set<String> activeTerms = prefs.getStringSet("active_term_" + i, new HashSet<String>());
                Cursor group = db.rawQuery("SELECT _id, vocab_name FROM vocab_master WHERE _id=? AND vocab_status='A'",
                        new String[]{String.valueOf(filterTypes[i])});
                // A filter type missing from vocab_master or inactive adds no group, but the later
                // types still use their own active_term_ index, not their place in the list.
                if (group.moveToFirst()) {
                    LessonVocabData vocabData = new LessonVocabData();
                    vocabData.setVocab_id(group.getInt(0));
                    vocabData.setVocab_name(group.getString(1));
                    List<LessonTermData> terms = new ArrayList<>();
                    // Only active terms are listed, ordered by vtr.weight, which becomes the order
                    // of the children under the group.
                    Cursor term = db.rawQuery("SELECT tm._id, tm.term_name FROM vocab_term_rel vtr, term_master tm"
                                    + " WHERE tm._id=vtr.term_id AND vtr.vocab_id=? AND tm.term_status='A' ORDER BY vtr.weight",
                            new String[]{String.valueOf(filterTypes[i])});
                    while (term.moveToNext()) {
                        LessonTermData termData = new LessonTermData();
                        termData.setTerm_id(term.getInt(0));
                        termData.setTerm_name(term.getString(1));
                        // The saved sets hold ids as strings, so the int id is turned into text
                        // before the lookup; term 12 is checked only if "12" is in the set.
                        termData.setTerm_active(activeTerms.contains(String.valueOf(term.getInt(0))));
                        terms.add(termData);
                    }
                    term.close();
                    groups.add(vocabData);
                    // Children are keyed by vocab name in a HashMap, so two groups with the same
                    // name share one entry, the later list replacing the earlier.
                    children.put(vocabData.getVocab_name(), terms);
                }
                group.close();
            }
            db.close();
        } catch (Exception e) {
            // On a database error the list still receives the groups completed before it.
            Crashlytics.logException(e);
        }
        ExpandableListView listView = dialog.getCustomView().findViewById(R.id.filter_list);
        listView.setAdapter(new ExpListViewAdapterWithCheckbox(context, groups, children));
    }
}
