/*
 * Shows a fixed, scrollable help page for the spelling practice, with a back button. onCreateView
 * inflates help_spell, wires the back button to a listener, and renders an HTML string through
 * Html.fromHtml. The string is built from literals and tag constants statically imported from
 * HelpWordDictFragment, so restyling those constants restyles this page too. Back presses call
 * GoBack on the object from ContainerFragment.GetStatusMgr().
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

public class HelpSpellFragment extends Fragment {

    // Debug tag, for logging
    private static final String LOG_TAG = "HelpSpellFragment";

    public HelpSpellFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.help_spell, container, false);

        // Wire buttons to OnClickListener
        MyOnClickListener btnClickListener = new MyOnClickListener();
        Button button;

        button = (Button) rootView.findViewById(R.id.btnBack);
        // The layout must contain a Button with id btnBack, or this call fails on a null view.
        button.setOnClickListener(btnClickListener);

        TextView txtView;
        txtView = (TextView) rootView.findViewById(R.id.txtHelp);
        String strHelp;
        // Each hand-opened "<font color='red'><small>" must be closed by fontContentHLEnd, in that
        // reverse order. The small-wrapped big first character renders at about normal size (0.8 ×
        // 1.25) against the smaller body text. The trailing breaks leave blank space after the
        // last paragraph.
        strHelp = "<font color='#844200'>" + "<big>" + "第一步:输入拼写"
                + "</big></font><br/>" + strFirstWordLeftMargin + "<small>"
                +"<font color='#000000'>" +"<big>" +"根" + "</big></font>" + "</small>"
                +"<small>"+"据" + "</small>" + "<font color='red'>" + "<small>" + "单词发音" + fontContentHLEnd
                + "<small>" + "或" + "</small>"
                + "<font color='red'>" + "<small>" + "释义" + fontContentHLEnd
                + "<small>" + "，输入正确的单词拼写，然后按“" + "</small>" + "<font color='red'>"
                + "<small>" + "Enter键" + fontContentHLEnd + "<small>" +"”"+ "进行确认，" + "</small>"
                +"<small>" + "如果输入有误，请按“"+ "</small>" + "<font color='red'>"
                + "<small>" + "Del键" + fontContentHLEnd +"<small>" +"”"
                +"进行删除。" + fontContentEnd + "<br/><br/>"
                +"<font color='#844200'>" + "<big>" + "第二步:纠错"
                + "</big></font><br/>" + strFirstWordLeftMargin + "<small>"
                +"<font color='#000000'>" +"<big>" +"当" + "</big></font>" + "</small>" + "<small>"
                + "所有练习完成后，系统会把你前面做错的练习挑选出来，让你一一" + "</small>"
                +fontContentHLStart+"纠错"+fontContentHLEnd+
                "<small>" + "，直到所有的练习正确进入强化状态。" + fontContentEnd + "<br/><br/>";

        txtView.setText(Html.fromHtml(strHelp));
        // Lets the TextView scroll its own content by touch instead of relying on an enclosing
        // scroll container.
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());

        return rootView;
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                // Only btnBack is handled; other ids reach default and do nothing.
                case R.id.btnBack:
                    // do back
                    ContainerFragment.GetStatusMgr().GoBack();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                // Exceptions from navigation are logged without the exception object and otherwise
                // ignored, so the app stays on this page.
                Log.e(LOG_TAG, "MyOnClickListener_Exception");
            }
        }
    }
}
