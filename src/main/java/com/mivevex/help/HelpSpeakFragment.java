/*
 * Shows a fixed, scrollable help page for the read-aloud practice, with a back button.
 * onCreateView inflates the layout, attaches one listener to the back button, and fills a TextView
 * with HTML built from literals and the tag constants statically imported from
 * HelpWordDictFragment. The markup is parsed once into styled spans. Back presses go to the object
 * returned by ContainerFragment.GetStatusMgr().
 */
package com.mivevex.help;

import static com.mivevex.help.HelpWordDictFragment.fontContentEnd;
import static com.mivevex.help.HelpWordDictFragment.fontContentHLEnd;
import static com.mivevex.help.HelpWordDictFragment.fontContentHLStart;
import static com.mivevex.help.HelpWordDictFragment.strFirstWordLeftMargin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

public class HelpSpeakFragment extends Fragment {

    // Debug tag, for logging
    private static final String LOG_TAG = "HelpSpeakFragment";

    public HelpSpeakFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; the container only supplies layout parameters for the root.
        View rootView = inflater.inflate(R.layout.help_speak, container, false);

        // Wire buttons to OnClickListener
        MyOnClickListener btnClickListener = new MyOnClickListener();
        Button button;

        // Assumes help_speak has a Button with id btnBack; if it does not, findViewById returns
        // null and the next line throws.
        button = (Button) rootView.findViewById(R.id.btnBack);
        button.setOnClickListener(btnClickListener);

        TextView txtView;
        txtView = (TextView) rootView.findViewById(R.id.txtHelp);
        String strHelp;
        // Tags must nest. Each hand-written "<font color='red'><small>" is closed by
        // fontContentHLEnd, which emits "</small></font>" in that reverse order. Each paragraph's
        // first character sits in small-then-big, so with the 0.8 and 1.25 relative sizes
        // Android's Html uses, it renders at 0.8 × 1.25 = 1.0, larger than the 0.8-sized text
        // around it.
        strHelp = "<font color='#844200'>" + "<big>" + "第一步:大声朗读单词" + "</big>"
                + "</font>" + "<br/>" + strFirstWordLeftMargin + "<small>"
                +"<font color='#000000'>"+ "<big>" +"根" + "</big>"+ "</font>"+ "</small>" + "<small>" + "据提示进行。如果你对要读单词不熟悉，请在朗读前仔细想想该单词由哪几个"
                + "</small>" + "<font color='red'>" + "<small>" + "音节" + fontContentHLEnd
                + "<small>" + "组成，" + "</small>"
                + "<font color='red'>" + "<small>" + "重音" + fontContentHLEnd
                + "<small>" + "在哪里；然后把每个音节读清楚。"
                + fontContentEnd + "<br/><br/>"
                + "<font color='#844200'>" + "<big>" + "第二步:录音比较并判断" + "</big>"
                + "</font>" + "<br/>" + strFirstWordLeftMargin +"<small>"
                +"<font color='#000000'>"+ "<big>" +"当" + "</big>"+ "</font>"+ "</small>" + "<small>" +"你把所有单词读完后，系统开始逐一播放各单词的原音和你的录音，以让你自己判断你的朗读是否正确。"+fontContentEnd+"<br/>"
                +strFirstWordLeftMargin+"<small>"
                +"判断的原则："+"</small>"+"<br/>"
                +strFirstWordLeftMargin+"<small>"+"1."+"</small>"+fontContentHLStart
                +"音节数"+fontContentHLEnd+"<small>"+"是否相同；"+"</small>"+"<br/>"
                +strFirstWordLeftMargin+"<small>"+"2."+"</small>"+fontContentHLStart
                +"重音"+fontContentHLEnd+"<small>"+"位置是否正确；"+"</small>"+"<br/>"
                +strFirstWordLeftMargin+"<small>"+"3."+"各"+"</small>"+fontContentHLStart
                +"音节"+fontContentHLEnd+"<small>"+"是否基本正确。"+fontContentEnd+"<br/><br/>"
                +"<font color='#844200'><big>第三步:纠错</big></font><br/>"
                +strFirstWordLeftMargin+"<small>"+
                "<font color='#000000'>"+ "<big>" +"当" + "</big>"+ "</font>"+ "</small>" + "<small>" +
                "所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一" + "</small>"
                +fontContentHLStart+"纠错"+fontContentHLEnd+
                "<small>" + "，直到所有的练习正确进入强化状态。" + fontContentEnd;

        // HTML collapses runs of plain spaces, so the &nbsp; entities in strFirstWordLeftMargin
        // are what keep the paragraph indents.
        txtView.setText(Html.fromHtml(strHelp));
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return rootView;
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Dispatches on view id so one listener can serve several buttons; any id other
                // than btnBack is ignored.
                switch (v.getId()) {
                case R.id.btnBack:
                    // do back
                    ContainerFragment.GetStatusMgr().GoBack();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Any failure during back navigation is swallowed, so the click simply does
                // nothing; the log line does not include the exception.
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }
        }
    }
}
