/*
 * Builds the review pages of a finished test for a ViewPager, one page per question. Each page is
 * inflated fresh in instantiateItem and removed again in destroyItem. Every piece of HTML has its
 * REL_BASE marker swapped for a base chosen once in the constructor, so images resolve either to
 * the content server or to the unzipped chapter folder on disk. The question text goes through a
 * shared HTML template and options are drawn as lettered rows coloured by correctness. A fill-in
 * question shows the expected and the given text instead, and the solution is loaded into its own
 * WebView.
 */
package com.zenrono.htmllibrary.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.TestExplanationActivity;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_TYPE;
import com.zenrono.htmllibrary.util.WebAppInterface;
import com.zenrono.loginlibrary.common.FileUtils;

import java.util.ArrayList;

/**
 * One page per solved question: the question, its options with the right ones in the correct
 * colour and a wrong pick in the wrong colour (or, for a blank, the answer and the user's text),
 * and the solution. Images come from the chapter folder, or from the content server
 * (showImagesFromServer: the daily test).
 */
public class TestQuestionExplanationAdapter extends PagerAdapter {

    private final TestExplanationActivity context;
    private final ArrayList<TestQuestionTO> questionList;
    /**
     * Prefix put in place of every REL_BASE in question, option and solution HTML; it is fixed for
     * the adapter's lifetime.
     */
    private final String base;

    public TestQuestionExplanationAdapter(TestExplanationActivity context, ViewPager viewPager,
            ArrayList<TestQuestionTO> questionList, String bookId, boolean showImagesFromServer) {
        this.context = context;
        this.questionList = questionList;
        if (showImagesFromServer) {
            base = "http://content.example";
        } else {
            base = "file://" + FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(context, bookId));
        }
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated views themselves, which is why instantiateItem returns the view
        // and destroyItem can cast it back.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TestQuestionTO questionTO = questionList.get(position);
        View view = View.inflate(context, R.layout.test_explanation_item, null);
        WebView questionTxtWebView = (WebView) view.findViewById(R.id.questionTxtWebView);
        questionTxtWebView.getSettings().setJavaScriptEnabled(true);
        // Each question page gets its own bridge object, exposed to the page script under the name
        // Android.
        questionTxtWebView.addJavascriptInterface(new WebAppInterface(context), "Android");
        String data = TestStarterKitQuestionAdapter.getWebData("test/question_item.html", context);
        // The marks placeholder is emptied, so no marks appear on review pages.
        data = data.replace("###QUESTION_TEXT###", "" + questionTO.getQuestionTxt()).replace("###MARKS_TEXT###", "");
        // REL_BASE is replaced after the template is filled, so markers inside the question text
        // itself are resolved too.
        questionTxtWebView.loadDataWithBaseURL("http://bar", data.replaceAll("REL_BASE", base), "text/html", "utf-8", "");

        ViewGroup optionsLayout = (ViewGroup) view.findViewById(R.id.optionsLayout);
        TextView fillAnswerTxt = (TextView) view.findViewById(R.id.fillAnswerTxt);
        if (questionTO.getType() == QUESTION_TYPE.FILL) {
            // Only an attempted question shows the user's text; any other status shows a dash.
            String userAnswer = questionTO.getStatus() == QUESTION_STATUS.ATT ? questionTO.getUserAnswerForFill() : "-";
            fillAnswerTxt.setText("Answer: " + questionTO.getMatchStr() + "\nYour answer: " + userAnswer);
            fillAnswerTxt.setVisibility(View.VISIBLE);
        } else if (questionTO.getOptions() != null) {
            for (int i = 0; i < questionTO.getOptions().size(); i++) {
                View optionView = View.inflate(context, R.layout.question_option_item_layout, null);
                TextView optionIndexView = (TextView) optionView.findViewById(R.id.optionIndexView);
                // Letters come from the index plus 65: index 0 gives A and index 2 gives C.
                optionIndexView.setText("" + (char) (i + 65));
                ((TextView) optionView.findViewById(R.id.optionWebView)).setText(Html.fromHtml(questionTO.getOptions().get(i)
                        .replaceAll("REL_BASE", base)));
                // Answers and picks hold option indexes as strings, so option 2 matches the entry
                // "2". A correct option takes the correct colour whether or not it was picked, the
                // wrong colour marks only a pick outside the answers, and an unpicked wrong option
                // stays uncoloured.
                if (questionTO.getAnswers() != null && questionTO.getAnswers().contains("" + i)) {
                    optionIndexView.setBackgroundColor(context.getResources().getColor(R.color.correctColor));
                } else if (questionTO.getUserAnswers().contains("" + i)) {
                    optionIndexView.setBackgroundColor(context.getResources().getColor(R.color.wrongColor));
                }
                optionsLayout.addView(optionView);
            }
        }
        WebView solutionWebView = (WebView) view.findViewById(R.id.solutionWebView);
        // A null solution loads as an empty page.
        String solution = questionTO.getSolution() == null ? "" : questionTO.getSolution().replaceAll("REL_BASE", base);
        solutionWebView.loadDataWithBaseURL("http://bar", solution, "text/html", "utf-8", "");
        // The page is added to the container before it is returned, as PagerAdapter expects from
        // instantiateItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
