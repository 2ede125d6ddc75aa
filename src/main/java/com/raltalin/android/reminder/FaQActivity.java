/*
 * Shows a screen of seven question strings in an expandable list, where each question opens to
 * reveal its answer string. onCreate sets up the toolbar, fills the title list and the answer map
 * through getDataList, and then hands both to the adapter. onResume logs the screen through Util
 * and sets the toolbar text each time the activity returns to the front. The toolbar's up arrow
 * closes the activity.
 */
package com.raltalin.android.reminder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.adapter.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaQActivity extends AppCompatActivity {

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    /**
     * Group order on screen follows the order of this list.
     */
    private List<String> expandableListTitle;
    /**
     * Keyed by the question text itself, not by position, so the adapter finds each answer list
     * from a group's title.
     */
    private HashMap<String, List<String>> expandableListDetail;
    private TextView toolbarTitleText;

    @Override
    public void onResume() {
        super.onResume();
        Util.analyticLogScreen(this,Constants.ANALYTICS_SCREEN_FAQ);
        // toolbarTitleText is assigned in onCreate, which always runs before onResume.
        toolbarTitleText.setText(getString(R.string.faq_toolbar_title));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
         Toolbar  toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleText = ((TextView)toolbar.findViewById(R.id.toolbarTitleText));

        setSupportActionBar(toolbar);
        // Clearing and hiding the default title leaves the custom TextView as the only title shown
        // in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // Must run before the adapter is built, because the adapter receives the collections this
        // call creates.
        getDataList();

        expandableListAdapter = new ExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    /**
     * Replaces both collections with new ones on every call, so nothing accumulates if it is
     * called again.
     */
    private void getDataList() {

        expandableListTitle= new ArrayList<String>();
        expandableListDetail= new HashMap<String, List<String>>();

        expandableListTitle.add(getString(R.string.question1));
        expandableListTitle.add(getString(R.string.question2));
        expandableListTitle.add(getString(R.string.question3));
        expandableListTitle.add(getString(R.string.question4));
        expandableListTitle.add(getString(R.string.question5));
        expandableListTitle.add(getString(R.string.question6));
        expandableListTitle.add(getString(R.string.question7));

        List<String> answer1= new ArrayList<String>();
        answer1.add(getString(R.string.answer1));

        List<String> answer2= new ArrayList<String>();
        answer2.add(getString(R.string.answer2));

        List<String> answer3= new ArrayList<String>();
        answer3.add(getString(R.string.answer3));

        List<String> answer4= new ArrayList<String>();
        answer4.add(getString(R.string.answer4));

        List<String> answer5= new ArrayList<String>();
        answer5.add(getString(R.string.answer5));

        List<String> answer6= new ArrayList<String>();
        answer6.add(getString(R.string.answer6));

        List<String> answer7= new ArrayList<String>();
        answer7.add(getString(R.string.answer7));

        // For example, the text at index 0 maps to the list holding answer1. If two question
        // strings were equal, the later put would replace the earlier answer for both groups.
        expandableListDetail.put(expandableListTitle.get(0), answer1);
        expandableListDetail.put(expandableListTitle.get(1), answer2);
        expandableListDetail.put(expandableListTitle.get(2), answer3);
        expandableListDetail.put(expandableListTitle.get(3), answer4);
        expandableListDetail.put(expandableListTitle.get(4), answer5);
        expandableListDetail.put(expandableListTitle.get(5), answer6);
        expandableListDetail.put(expandableListTitle.get(6), answer7);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the up press after finishing; any other item falls through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
