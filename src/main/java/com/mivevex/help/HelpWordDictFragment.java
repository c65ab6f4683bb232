/*
 * Shows a fixed, scrollable help page describing the word banks. It also holds the HTML tag
 * constants that the other help fragments statically import. onCreateView inflates help_word_dict,
 * connects the back button to a listener that calls GoBack on the object from
 * ContainerFragment.GetStatusMgr(), and renders one literal HTML string through Html.fromHtml. The
 * constants are plain tag fragments meant to be used as start/end pairs, and changing one changes
 * every page that imports it.
 */
package com.mivevex.help;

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

public class HelpWordDictFragment extends Fragment {

    // Debug tag, for logging
    private static final String LOG_TAG = "HelpWordDictFragment";

    public HelpWordDictFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        // attachToRoot is false because the fragment framework attaches the returned view; passing
        // true would add it to the container twice.
        View rootView =
                inflater.inflate(R.layout.help_word_dict, container, false);

        // Wire buttons to OnClickListener
        MyOnClickListener btnClickListener = new MyOnClickListener();
        Button button;
        // Relies on the layout having a Button with id btnBack; a missing id gives a null button
        // and a crash on the next line.
        button = (Button) rootView.findViewById(R.id.btnBack);
        button.setOnClickListener(btnClickListener);

        TextView txtView;
        txtView = (TextView) rootView.findViewById(R.id.txtHelp);
        String strHelp;
        // Every bank size and sub-bank count in this text is a literal rather than data read at
        // run time, so it has to be edited by hand whenever a bank's contents change. Each
        // numbered section heading is wrapped in a fontTitleStart/fontTitleEnd pair. Bank names
        // are wrapped in big, and each description line starts with strFirstWordLeftMargin so it
        // is indented under its name.
        strHelp = "<html><body><h1 align=\"center\">"
                +"功能性词库"+"</h1>"
                +fontTitleStart+"一.我的单词库"+fontTitleEnd+"<br/><br/>"
                +strFirstWordLeftMargin+"用户可以自己从相关单词库中选择单词添加到该库中，也可以从该库中删除单词。"
                +"这个单词库的目的是让用户可以充分利用《读我背单词》的全部功能背诵自己需要背诵的某些单词。"
                +"建议用户一次选择1000个左右的单词进行背诵。<br/><br/>"
                +fontTitleStart+"二.我的学习记录"+fontTitleEnd+"<br/><br/>"
                +strFirstWordLeftMargin+"根据用户的操作分门别类地记录用户学习过的单词，"
                +"目的是方便用户对已学习过的单词进行复习，其字库如下：<br/>"
                +strFirstWordLeftMargin+"a.接触过的单词<br/>"
                +strFirstWordLeftMargin+"b.跟读过的单词<br/>"
                +strFirstWordLeftMargin+"c.朗读过的单词<br/>"
                +strFirstWordLeftMargin+"d.做过词义练习的单词<br/>"
                +strFirstWordLeftMargin+"e.做过拼写练习的单词<br/>"
                +"<br/>"
                +"<h1 align=\"center\">"+"普通词库"+"</h1>"
                +fontTitleStart+"一.词库介绍"+fontTitleEnd+"<br/><br/>"
                +"<big>"+"频度词库"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含16982个单词，按日常使用频度分为17个子库。<br/><br/>"
                +"<big>"+"小学英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含929个单词，对相应版本按年级进一步细分。<br/>"
                +strFirstWordLeftMargin+"人教版 "
                +" 共包含517个单词<br/>"
                +strFirstWordLeftMargin+"外研版 "
                +" 共包含637个单词<br/><br/>"
                +"<big>"+"初中英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含3165个单词，对相应版本按年级进一步细分。<br/>"
                +strFirstWordLeftMargin+"人教版 "
                +" 共包含2077个单词<br/>"
                +strFirstWordLeftMargin+"外研版 "
                +" 共包含1794个单词<br/><br/>"
                +"<big>"+"高中英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含4120个单词，对相应版本按年级进一步细分。<br/>"
                +strFirstWordLeftMargin+"人教版 "
                +" 共包含2260个单词<br/>"
                +strFirstWordLeftMargin+"外研版 "
                +" 共包含2490个单词<br/><br/>"
                +"<big>"+"新概念英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含3375个单词，按不同的排列方式分为4个子库。<br/><br/>"
                +"<big>"+"大学四级英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含4540个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"大学六级英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含3381个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"托福英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含6203个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"雅思英语"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含3499个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"专业四级核心词汇"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含2134个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"专业八级核心词汇"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含883个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"考研英语词汇"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含3305个单词，按不同的排列方式分为2个子库。<br/><br/>"
                +"<big>"+"全国英语等级考试PETS"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含8928个单词，按不同的排列方式分为5个子库。<br/><br/>"
                +"<big>"+"专业八级"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含12551个单词。<br/><br/>"
                +"<big>"+"专业四级"+"</big>"+"<br/>"
                +strFirstWordLeftMargin+"共包含5810个单词。<br/><br/>"
                +fontTitleStart+"二.词库的离线功能"+fontTitleEnd+"<br/><br/>"
                +strFirstWordLeftMargin+"<big>"+"读我背单词-增强版"+"的所有词库均能离线下载使用，让您随时随地背单词。"+"</big>"
                +"<br/><br/>"
                +"</body></html>";
        // Html.fromHtml converts the markup into spans once, when the view is created; the page
        // text is not updated afterwards.
        txtView.setText(Html.fromHtml(strHelp));
        // ScrollingMovementMethod makes the TextView itself scroll, which this long page needs to
        // be fully readable.
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return rootView;
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Dispatches on the clicked view's id; only btnBack triggers navigation.
                switch (v.getId()) {
                case R.id.btnBack:
                    // do back
                    ContainerFragment.GetStatusMgr().GoBack();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Navigation errors are caught and logged without the exception object, so a
                // failed back press leaves the user on this page.
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }
        }
    }

    /**
     * The constants below are bare tag fragments. Each Start must be followed by its matching End
     * so the generated HTML nests correctly.
     */
    public static final String fontCenterStart = "<h1 align=\"center\">";
    public static final String fontCenterEnd = "</h1>";
    /**
     * Opens a brown, enlarged heading. fontTitleEnd closes it as "</big></font>", the reverse of
     * this opening order.
     */
    public static final String fontTitleStart = "<font color='#844200'>"
            +"<big>";
    public static final String fontFirstWordStart = "<big>";
    public static final String fontFirstWordEnd = "</big>";
    public static final String fontTitleEnd = "</big>"+"</font>";
    public static final String fontContentStart = "<small>";
    public static final String fontContentEnd = "</small>";
    /**
     * Red highlight around text already in the smaller body size. It is built on fontContentStart,
     * so changing that constant also changes highlighted text.
     */
    public static final String fontContentHLStart = "<font color='red'>"+fontContentStart;
    /**
     * Closes fontContentHLStart. It is also used after hand-written "<font color='red'><small>"
     * openings, so its closing order must stay "</small></font>".
     */
    public static final String fontContentHLEnd = "</small>"+"</font>";
    /**
     * Five non-breaking spaces give a first-line indent; plain spaces would be collapsed to one by
     * HTML parsing.
     */
    public static final String strFirstWordLeftMargin = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

}
