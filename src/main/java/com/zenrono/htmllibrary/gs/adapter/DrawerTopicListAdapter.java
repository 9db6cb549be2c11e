/*
 * Feeds a drawer list with one row per lesson, plus one extra row when hasTest is set. Each lesson
 * row shows the lesson title parsed from HTML and a completion marker. The extra row, placed after
 * the last lesson, inflates a start-test view, and clicking it asks the hosting HTMLBookActivity
 * to start the test. getCount and getView must agree on where that extra row sits.
 */
package com.zenrono.htmllibrary.gs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.gs.data.GSLesson;

import java.util.ArrayList;

public class DrawerTopicListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<GSLesson> lessons;

    private boolean hasTest;

    public DrawerTopicListAdapter(Context mContext,
            ArrayList<GSLesson> lessons, boolean hasTest) {
        context = mContext;
        this.lessons = lessons;
        this.hasTest = hasTest;
    }

    @Override
    public int getCount() {
        if (hasTest) {
            // The test row adds one slot at the end; with 3 lessons the count is 4 and position 3
            // is the test row.
            return (lessons.size() + 1);
        } else {
            return lessons.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from lessons by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int viewPosition, View convertView, ViewGroup parent) {
        // Any position past the last lesson index can only exist when hasTest added the extra
        // slot, so it maps to the test row.
        if (viewPosition > lessons.size() - 1) {
            // Return the last position view for displaying the "start test"
            // view
            return startTestView();
        }
        return getCustomView(viewPosition, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is never reused.
        View row = View.inflate(context, R.layout.drawer_topic_list, null);
        TextView topicNameTxt = (TextView) row
                .findViewById(R.id.topicNameTxt);
        View topicCompletedIndicator = (View) row
                .findViewById(R.id.topicCompletedIndicator);
        GSLesson gsLesson = (GSLesson) lessons.get(position);
        topicNameTxt.setText(Html.fromHtml(gsLesson.getLessonTitle()));
        topicNameTxt.setIncludeFontPadding(true);
        
        int readStatus = gsLesson.getReadStatus();
        // Only a read status of exactly 1 shows the marker. INVISIBLE, unlike GONE, keeps its
        // space so titles stay aligned across rows.
        if (readStatus == 1) {
        	topicCompletedIndicator.setVisibility(View.VISIBLE);
        } else {
        	topicCompletedIndicator.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    private View startTestView() {
        View startTestView = View.inflate(context, R.layout.start_test_view, null);

        startTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HTMLBookActivity)context).startTestForStudy(true);
            }
        });

        return startTestView;
    }
}
