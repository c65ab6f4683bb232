/*
 * Shows one course's words thirty rows per page, lets the user pick words, and adds the picked
 * words to a personal word list or removes them from it. Every query builds its database name and
 * WHERE clause through getDBInfo, so the word count, a page and the selection lookup all read the
 * same rows in the same order. A word is identified by its zero-based position in that order, page
 * * COUNT_PER_PAGE + row. The selection lives in mMapSelectedItem and is saved through UtilAppBase
 * as a dash-joined string, along with the current page and the select-all flag.
 * RestoreAppInWorkingThread reads them back, and GetSelWords loads full row data for the picks
 * only after the selection has changed.
 */
package com.mivevex.items;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.WordsDictFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.com.horizontal_listview.HorizontalListView;
import org.com.horizontal_listview.HorizontalListViewAdapter;

public class WordsFragment extends Fragment {
	private final String LOG_TAG = "WordsFragment";

    /**
     * Page size used for the SQL LIMIT, the page count, global word numbers and the selection cap.
     */
    public final static int COUNT_PER_PAGE = 30;
    /**
     * Nominal pixel width of one page-number cell, used only to work out how many cells fill the
     * screen width.
     */
    public final static int LIST_PAGE_ITEM_WIDTH = 50;
    /**
     * The selection cap equals one page, so select-all on a full page reaches the cap exactly.
     */
    private final int MAX_SEL_COUNT = COUNT_PER_PAGE;

    /**
     * Zero-based index of the shown page, and the base of every global word number.
     */
    private int mCurrentPage = 0;
    /**
     * Pages needed for the current course: zero for an empty course.
     */
    private int mPageCount = 0;

    private View mViewMain = null;

    private TextView textViewWordCount = null;
    private TextView textViewDict = null;
    private TextView textViewCurPage = null;
    private TextView textViewPageCount = null;
    private TextView textViewSelectedWordCount = null;

    private TextView textViewMyDict = null;

    private ImageButton imgBtnWordsSelAll = null;

    private HorizontalListView listWordsPages = null;
    private HorizontalListViewAdapter listWordsPageAdpter = null;

    private ListView mListWords = null;
    ListViewAdapter mListViewAdapter = null;

    /**
     * Set from outside through setNeedToUpdateCurPageOnShow and consumed once in onHiddenChanged,
     * which reloads the page when the fragment is shown again.
     */
    private boolean mNeedToUpdateCurPageOnShow = false;
    /**
     * Dirty flag for mUserSelWordsData: GetSelWords reloads the selected rows from the database
     * only while this is true.
     */
    private boolean mUserSelWordChanged = false;
    /**
     * Rows of the shown page, in query order; index i here is global word number i + mCurrentPage
     * * COUNT_PER_PAGE.
     */
    private List<Map<String, String>> mCurPageWordsData = new ArrayList<Map<String, String>>();
    /**
     * Full rows for the selected words, filled by FillSelWordsDataFromSelectedItems and handed out
     * by GetSelWords.
     */
    private List<Map<String, String>> mUserSelWordsData = new ArrayList<Map<String, String>>();
    /**
     * Used as a set of global word numbers, with each key mapped to itself; it can hold words from
     * pages other than the shown one.
     */
    private Map<Integer, Integer> mMapSelectedItem = new HashMap<Integer, Integer>();
    private boolean mIsSelAll = false;

    public void setNeedToUpdateCurPageOnShow(boolean bNeeded) {
        mNeedToUpdateCurPageOnShow = bNeeded;
    }

    public WordsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_words, container, false);
        mViewMain = view;

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.mainView);

        // Raw display width in pixels; it sizes both the bottom padding and the page strip below.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        //Assure title Wedget position
        int height = (int) (0.15416 * width);
        // Bottom padding scales with screen width, for example 0.15416 * 1080 gives 166 px once
        // truncated to int.
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), height);

        // One listener serves every clickable header view and button and dispatches on the view
        // id.
        MyOnClickListener btnClickListener = new MyOnClickListener();

        textViewDict = (TextView) view.findViewById(R.id.textViewDict);

        textViewWordCount = (TextView) view.findViewById(R.id.textViewWordCount);
        textViewCurPage = (TextView) view.findViewById(R.id.textViewCurPage);
        textViewPageCount = (TextView) view.findViewById(R.id.textViewPageCount);
        textViewSelectedWordCount = (TextView) view.findViewById(R.id.textViewSelectedWordCount);

        textViewWordCount.setOnClickListener(btnClickListener);
        textViewCurPage.setOnClickListener(btnClickListener);
        textViewPageCount.setOnClickListener(btnClickListener);
        textViewSelectedWordCount.setOnClickListener(btnClickListener);

        TextView textViewPages = (TextView) view.findViewById(R.id.textViewPages);
        textViewPages.setOnClickListener(btnClickListener);

        TextView textViewSelected = (TextView) view.findViewById(R.id.textViewSelected);
        textViewSelected.setOnClickListener(btnClickListener);

        textViewMyDict = (TextView) view.findViewById(R.id.textViewMyDict);
        textViewMyDict.setOnClickListener(btnClickListener);
        // Only the paint flags are set, so the text gets an underline and the other paint settings
        // are kept.
        textViewMyDict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        imgBtnWordsSelAll = (ImageButton) view.findViewById(R.id.imgBtnWordsSelAll);
        imgBtnWordsSelAll.setOnClickListener(btnClickListener);

        TextView textViewWordsSelAll = (TextView) view.findViewById(R.id.textViewWordsSelAll);
        textViewWordsSelAll.setOnClickListener(btnClickListener);

        Button btnHelp = (Button) view.findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(btnClickListener);
        Button btnWordsDict = (Button) view.findViewById(R.id.btnWordsDict);
        btnWordsDict.setOnClickListener(btnClickListener);

        mListWords = (ListView) view.findViewById(R.id.listWords);

        listWordsPages = (HorizontalListView) view.findViewById(R.id.listWordsPages);
        listWordsPageAdpter = new HorizontalListViewAdapter(getActivity());

        // Enough page items to fill the screen width
        int nMinCount = width / LIST_PAGE_ITEM_WIDTH + 1;
        // For example, a 1080 px width gives 1080 / 50 + 1 = 22 cells, even when the course has
        // fewer pages.
        listWordsPageAdpter.setMinCount(nMinCount);

        listWordsPages.setAdapter(listWordsPageAdpter);
        listWordsPages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id) {
                // Cells past the real page count are filler from setMinCount and do nothing when
                // tapped.
                if (nPosition >= mPageCount) {
                    return;
                }
                // Tapping the page already shown skips the reload.
                if (nPosition == mCurrentPage) {
                    return;
                }

                mCurrentPage = nPosition;

                listWordsPageAdpter.setCurIndex(mCurrentPage);
                // The new page is saved right away so that RestoreAppInWorkingThread reopens it
                // next time.
                UtilAppBase.DataSetInt(UtilAppBase.KEY_WORD_CUR_PAGE, mCurrentPage);

                int curCourseID = ContainerFragment.GetSettingFragment().getCurCourseID();
                FillWordListWithCoursePageNum(curCourseID, mCurrentPage);
                // Select-all is re-checked after the new page has loaded, because the flag
                // describes only the page on screen.
                CheckCurPageSelAll();

                textViewCurPage.setText(Integer.toString(mCurrentPage + 1));
                ((BaseAdapter) listWordsPages.getAdapter()).notifyDataSetChanged();
            }
        });

        mListWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Converts the row to a global word number, for example row 4 on the third
                    // page (index 2) gives 4 + 2 * 30 = 64.
                    int wordNum = position + mCurrentPage * COUNT_PER_PAGE;

                    // A tap toggles the word: a selected word is removed, and an unselected word
                    // is added unless the cap is reached.
                    if (mMapSelectedItem.containsKey(wordNum)) {
                        mMapSelectedItem.remove(wordNum);
                    } else {
                        if (mMapSelectedItem.size() >= MAX_SEL_COUNT) {
                            UtilDowordsBase.HintMsg("\u6700\u591a\u53ea\u80fd\u9009\u62e9" + MAX_SEL_COUNT + "\u4e2a\u5355\u8bcd\uff01", "\u6e29\u99a8\u63d0\u793a");
                            // At the cap the tap is refused before any state changes, so nothing
                            // is saved or redrawn.
                            return;
                        }
                        mMapSelectedItem.put(wordNum, wordNum);
                    }
                    mUserSelWordChanged = true;
                    // The selection is written to storage on every tap, not just when leaving the
                    // screen.
                    SaveSelectedWordItemIndexs();

                    ((BaseAdapter) mListWords.getAdapter()).notifyDataSetChanged();
                    CheckCurPageSelAll();

                    int selectedCount = mMapSelectedItem.size();
                    textViewSelectedWordCount.setText("" + selectedCount);
                } catch (Exception excp) {
                    Log.e(LOG_TAG, "ListView Item clicked exception");
                }
            }
        });

        return view;
    }

    /**
     * Serializes the selection as numbers joined by "-", for example {3, 7} builds "-3-7" and the
     * leading dash is cut to give "3-7". The order follows HashMap iteration, and an empty
     * selection stores an empty string.
     */
    private void SaveSelectedWordItemIndexs() {
        String wordIndexs = "";
        Iterator<Map.Entry<Integer, Integer>> ite = mMapSelectedItem.entrySet().iterator();
        while (ite.hasNext()) {
            Integer index = ite.next().getValue();
            wordIndexs += "-" + index;
        }
        if (wordIndexs.length() > 0) {
            wordIndexs = wordIndexs.substring(1);
        }
        UtilAppBase.DataSetString(UtilAppBase.KEY_WORD_INDEXS, wordIndexs);
    }

    /**
     * Select-all counts as true only when every word loaded on the current page is in the
     * selection, so a short last page counts only its real words.
     */
    private void CheckCurPageSelAll() {
        // With no words on the page the loop never runs, and the flag stays true.
        mIsSelAll = true;
        for (int i = 0; i < mCurPageWordsData.size(); i++) {
            int curPagewordNum = i + mCurrentPage * COUNT_PER_PAGE;
            if (!mMapSelectedItem.containsKey(curPagewordNum)) {
                mIsSelAll = false;
                break;
            }
        }

        setSelAll(mIsSelAll);
    }

    private void ShowAddWordHint(boolean result) {
        String resultMsg = "\u5df2\u6dfb\u52a0\u5230\u6211\u7684\u751f\u8bcd\u672c";
        if (!result) {
            resultMsg = "\u7cdf\u7cd5\uff0c\u6dfb\u52a0\u5230\u751f\u8bcd\u672c\u53d1\u751f\u9519\u8bef\uff0c\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5";
        }
        UtilDowordsBase.HintMsg(resultMsg);
    }

    /**
     * Stores the flag, persists it under KEY_WORD_SEL_ALL and swaps the checkbox image; it needs
     * getActivity(), so the fragment must be attached.
     */
    private void setSelAll(boolean isSelAll) {
        mIsSelAll = isSelAll;
        UtilAppBase.DataSetBoolean(UtilAppBase.KEY_WORD_SEL_ALL, mIsSelAll);

        int id = isSelAll ? R.drawable.words_selected : R.drawable.words_unselect;
        Drawable drawable = getActivity().getResources().getDrawable(id);
        imgBtnWordsSelAll.setBackgroundDrawable(drawable);
    }

    /**
     * Refreshes the header labels and the page strip from the stored course name and flag, the
     * course word count, mCurrentPage and the selection size. mCurrentPage and the selection are
     * restored only by RestoreAppInWorkingThread, so that must run before this for the saved page
     * and count to show.
     */
    public void RestoreApp() {
        try {
            String courseNickName = UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, "\u8bd5\u7528\u8bfe\u7a0b");
            textViewDict.setText(courseNickName);

            boolean isSelAll = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_WORD_SEL_ALL, false);
            setSelAll(isSelAll);

            int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
            int wordCount = GetCourseWordCount(course_id);

            // Ceiling division: 61 words give 61 / 30 = 2 plus 1 for the remainder, so 3 pages,
            // and 0 words give 0 pages.
            mPageCount = wordCount / COUNT_PER_PAGE + ((wordCount % COUNT_PER_PAGE > 0) ? 1 : 0);
            // The page label is 1-based, but shows 0 when the course is empty.
            int curPage = (wordCount > 0) ? (mCurrentPage + 1) : 0;

            textViewWordCount.setText("/" + COUNT_PER_PAGE);
            textViewCurPage.setText(Integer.toString(curPage));
            textViewPageCount.setText("/" + mPageCount);

            listWordsPageAdpter.setCount(mPageCount);
            listWordsPageAdpter.setCurIndex(mCurrentPage);

            listWordsPageAdpter.notifyDataSetChanged();

            listWordsPages.scrollToIndex(mCurrentPage);

            //Assure user sel Count
            textViewSelectedWordCount.setText(Integer.toString(mMapSelectedItem.size()));
        } catch (Exception e) {
            // Any failure is only printed, which can leave the labels partly updated.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the saved page and the saved selection from storage, then loads full rows for the
     * selection.
     */
    public void RestoreAppInWorkingThread() {
        int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();

        mCurrentPage = UtilAppBase.DataGetInt(UtilAppBase.KEY_WORD_CUR_PAGE, 0);
        FillWordListWithCoursePageNum(course_id, mCurrentPage);

        //Restore user sel
        String strSelIndexs = UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_INDEXS, "");
        // Splitting the empty string gives one empty element, which the length check skips, so no
        // saved selection yields an empty map.
        String[] indexs = strSelIndexs.split("-");
        for (int i = 0; i < indexs.length; i++) {
            if (indexs[i].length() == 0) {
                continue;
            }
            // Entries are added to the selection already in memory and do not replace it.
            int wordNum = Integer.parseInt(indexs[i]);
            mMapSelectedItem.put(wordNum, wordNum);
        }

        FillSelWordsDataFromSelectedItems();
    }

    /**
     * The same link text view either adds to the personal word list or deletes from it, depending
     * on whether that list is the current course.
     */
    private void checkMyDict(int course_id) {
        if (course_id == WordsDictFragment.COURSE_ID_MY_DIC) {
            textViewMyDict.setText("\u4ece\u751f\u8bcd\u672c\u5220\u9664");
        } else {
            textViewMyDict.setText("\u6dfb\u52a0\u5230\u751f\u8bcd\u672c");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Log.v(LOG_TAG, "hidden");
        } else {
            // The reload is deferred until the fragment is shown, and the flag is cleared first so
            // it runs only once per request.
            if (mNeedToUpdateCurPageOnShow == true) {
                mNeedToUpdateCurPageOnShow = false;

                int curCourseID = ContainerFragment.GetSettingFragment().getCurCourseID();
                FillWordListWithCoursePageNum(curCourseID, mCurrentPage);
            }

            textViewWordCount.setText("/" + COUNT_PER_PAGE);

            Log.v(LOG_TAG, "show");
        }
    }

    public void Reset() {
        cleanSelStatus();
    }

    /**
     * Clears the selection in memory and the select-all flag; the flag goes to storage through
     * setSelAll, but KEY_WORD_INDEXS is not rewritten here.
     */
    private void cleanSelStatus() {
        mUserSelWordsData.clear();
        mMapSelectedItem.clear();

        mIsSelAll = false;
        setSelAll(mIsSelAll);

        textViewSelectedWordCount.setText("0");

        notifyListWords();
    }

    /**
     * Returns {database name, WHERE clause}. The clause starts with a space so it can follow the
     * table name in a format string, and it stays a bare space for sources read without a filter.
     */
    private String[] getDBInfo(int course_id) {
        String[] dbInfo = {"", ""};
        String db_name = "Dow1.sql";
        String sqlWhere = " ";

        switch (course_id) {
            // Learning-record sources use the LearningRecord database; the first two read all of
            // its rows.
            case WordsDictFragment.COURSE_ID_RECORD:
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_CONTACT:
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_FOLLOW:
                // The next four cases each test one decimal digit of reserved, for example
                // reserved 1010 passes this thousands test (1010 / 1000 = 1) and the tens test
                // (1010 % 100 / 10 = 1) but not the other two. This relies on SQLite integer
                // division, which applies when reserved is stored as an integer.
                sqlWhere += "where reserved/1000=1";
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_SPEAK:
                sqlWhere += "where reserved%1000/100=1";
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_MEANING:
                sqlWhere += "where reserved%100/10=1";
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_SPELL:
                sqlWhere += "where reserved%10=1";
                db_name = SQLiteDowordsHelper.LearningRecord;
                break;
            case WordsDictFragment.COURSE_ID_MY_DIC:
                db_name = SQLiteDowordsHelper.MyDictDBName;
                break;
            default:
                // Any other id is a regular course read from the default database, filtered by
                // CourseID.
                sqlWhere += "where CourseID=" + course_id;
                break;
        }

        dbInfo[0] = db_name;
        dbInfo[1] = sqlWhere;

        return dbInfo;
    }

    /**
     * Resolves each selected global number to a row by running the full unpaged query and moving
     * the cursor to that position. This works only because the page query uses the same database,
     * WHERE clause and order.
     */
    public void FillSelWordsDataFromSelectedItems() {
        int sel_len = mMapSelectedItem.size();
        // An empty selection returns before clearing, so mUserSelWordsData keeps whatever it held
        // before.
        if (sel_len == 0) {
            return;
        }

        try {
            mUserSelWordsData.clear();

            int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
            String[] dbInfo = getDBInfo(course_id);
            String db_name = dbInfo[0];
            String sqlWhere = dbInfo[1];
            String tableName = "db_table";

            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase db = mg.getDatabase(db_name);

            Iterator<Map.Entry<Integer, Integer>> ite = mMapSelectedItem.entrySet().iterator();

            String sql = String.format("select * from %s %s", tableName, sqlWhere);
            Cursor c = db.rawQuery(sql, null);
            while (ite.hasNext()) {
                Integer index = ite.next().getValue();

                // A number beyond the current row count, such as one saved for a different course,
                // is skipped.
                if (!c.moveToPosition(index)) {
                    continue;
                }

                int ID = c.getInt(c.getColumnIndex("ID"));
                int WordID = c.getInt(c.getColumnIndex("WordID"));
                int CourseID = c.getInt(c.getColumnIndex("CourseID"));
                String spelling = c.getString(c.getColumnIndex("Spelling"));

                String phonics_usa = c.getString(c.getColumnIndex("Phonics_usa"));
                String phonice_eng = c.getString(c.getColumnIndex("Phonice_eng"));
                String exPlanation_CH = c.getString(c.getColumnIndex("ExPlanation_CH"));

                int reserved = c.getInt(c.getColumnIndex("reserved"));

                // Rows without a spelling are left out, so this list can be shorter than the
                // selection.
                if (spelling == null) {
                    continue;
                }
                // Unlike page rows, these maps also carry ID and CourseID, which the add and
                // delete calls receive.
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", Integer.toString(ID));
                map.put("WordID", Integer.toString(WordID));
                map.put("CourseID", Integer.toString(CourseID));
                map.put("Spelling", spelling);
                map.put("Phonics_usa", phonics_usa);
                map.put("Phonice_eng", phonice_eng);
                map.put("ExPlanation_CH", exPlanation_CH);
                map.put("reserved", "" + reserved);
                mUserSelWordsData.add(map);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to a course: it resets to page 0, clears the selection in memory and in storage,
     * reloads the first page, and rebuilds the header and the page strip. It also sets the dirty
     * flag, so GetSelWords reloads before the next add or delete.
     */
    public void InitWordListWithCourseID(int course_id) {
        mCurrentPage = 0;
        mCurPageWordsData.clear();

        mUserSelWordChanged = true;
        mIsSelAll = false;
        mUserSelWordsData.clear();
        mMapSelectedItem.clear();

        setSelAll(mIsSelAll);
        SaveSelectedWordItemIndexs();

        UtilAppBase.DataSetInt(UtilAppBase.KEY_WORD_CUR_PAGE, mCurrentPage);
        FillWordListWithCoursePageNum(course_id, mCurrentPage);

        String courseNickName = UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, "\u8bd5\u7528\u8bfe\u7a0b");
        textViewDict.setText(courseNickName);

        int wordCount = GetCourseWordCount(course_id);

        mPageCount = wordCount / COUNT_PER_PAGE + ((wordCount % COUNT_PER_PAGE > 0) ? 1 : 0);
        int curPage = (wordCount > 0) ? (mCurrentPage + 1) : 0;

        textViewWordCount.setText("/" + COUNT_PER_PAGE);
        textViewCurPage.setText(Integer.toString(curPage));
        textViewSelectedWordCount.setText("0");
        textViewPageCount.setText("/" + mPageCount);

        listWordsPageAdpter.setCount(mPageCount);
        listWordsPageAdpter.setCurIndex(mCurrentPage);

        listWordsPageAdpter.notifyDataSetChanged();

        // Scrolls the page strip back to its start, to match page 0.
        listWordsPages.scrollTo(0);

        checkMyDict(course_id);
    }

    /**
     * Loads one page with SQLite LIMIT offset,count into mCurPageWordsData and rebuilds the list
     * adapter.
     */
    public void FillWordListWithCoursePageNum(int course_id, int pageNum) {
        try {
            mCurPageWordsData.clear();

            String[] dbInfo = getDBInfo(course_id);
            String db_name = dbInfo[0];
            String sqlWhere = dbInfo[1];
            String tableName = "db_table";

            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase db = mg.getDatabase(db_name);

            // The offset comes from mCurrentPage: page 2 gives offset 60 and rows 60 to 89.
            int begin = mCurrentPage * COUNT_PER_PAGE;

            String sql = String.format("select * from %s %s limit %d,%d", tableName, sqlWhere, begin, COUNT_PER_PAGE);

            Cursor c = db.rawQuery(sql, null);

            while (c.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();

                int wordID = c.getInt(c.getColumnIndex("WordID"));
                String spelling = c.getString(c.getColumnIndex("Spelling"));
                String phonics_usa = c.getString(c.getColumnIndex("Phonics_usa"));
                String phonice_eng = c.getString(c.getColumnIndex("Phonice_eng"));
                // Page rows always carry an empty Pronunciation value.
                String pronunciation = "";
                String exPlanation_CH = c.getString(c.getColumnIndex("ExPlanation_CH"));
                int reserved = c.getInt(c.getColumnIndex("reserved"));

                // Every row stays on the page, even one without a spelling, so that a row's
                // position is its position in the query (see FillSelWordsDataFromSelectedItems).
                map.put("WordID", Integer.toString(wordID));
                map.put("Spelling", spelling);
                map.put("Phonics_usa", phonics_usa);
                map.put("Phonice_eng", phonice_eng);

                map.put("Pronunciation", pronunciation);
                map.put("ExPlanation_CH", exPlanation_CH);

                map.put("reserved", "" + reserved);

                mCurPageWordsData.add(map);
            }

            c.close();

            notifyListWords();
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Counts the rows the WHERE clause selects, and returns 0 if the query throws.
     */
    public int GetCourseWordCount(int course_id) {
        String[] dbInfo = getDBInfo(course_id);
        String db_name = dbInfo[0];
        String sqlWhere = dbInfo[1];
        String tableName = "db_table";

        int wordCount = 0;
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        SQLiteDatabase db = mg.getDatabase(db_name);

        try {
            String sqlInit = String.format("select count(*) WordCount from %s %s;", tableName, sqlWhere);
            Cursor c = db.rawQuery(sqlInit, null);

            // count(*) returns one row, so only that row is read.
            while (c.moveToNext()) {
                wordCount = c.getInt(c.getColumnIndex("WordCount"));
                break;
            }
            c.close();
        } catch (Exception excp) {
            excp.printStackTrace();
        }
        return wordCount;
    }

    /**
     * A new adapter is built from getData() on every call, so the list shows the current page data
     * and selection marks.
     */
    private void notifyListWords() {
        mListViewAdapter = new ListViewAdapter(getActivity(), getData(), R.layout.fragment_words_list_items,
                new String[]{"img", "title", "info", "textNum"},
                new int[]{R.id.imgListViewItemLeft, R.id.title, R.id.info, R.id.textNum});
        mListWords.setAdapter(mListViewAdapter);
        ((BaseAdapter) mListWords.getAdapter()).notifyDataSetChanged();
    }

    public int GetCurPageWordCount() {
        return mCurPageWordsData.size();
    }

    public int GetSelWordCount() {
        return mMapSelectedItem.size();
    }

    /**
     * Returns the same list object each time, reloaded first when the selection has changed since
     * the last call.
     */
    public List<Map<String, String>> GetSelWords() {
        if (mUserSelWordChanged == true) {
            mUserSelWordChanged = false;
            FillSelWordsDataFromSelectedItems();
        }
        return mUserSelWordsData;
    }

    /**
     * Returns null and logs when i is beyond the loaded selected rows.
     */
    public Map<String, String> GetSelWordAt(int i) {
        Map<String, String> word = null;
        List<Map<String, String>> listSelWords = GetSelWords();
        if (i < listSelWords.size()) {
            word = listSelWords.get(i);
        } else {
            Log.e(LOG_TAG, "GetSelWordAt(" + i + "), but listSelWords.size is " + listSelWords.size());
        }
        return word;
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnHelp:
                        // Records a usage event with TCAgent before opening the help screen on
                        // top.
                        TCAgent.onEvent(getActivity(), "\u5e2e\u52a9", "\u8bcd\u6c47\u9009\u62e9 \u5e2e\u52a9");

                        Fragment helpFragment = ContainerFragment.GetHelpWordsFragment();
                        ContainerFragment.GetStatusMgr().ShowOnTop(helpFragment);

                        break;
                    case R.id.btnWordsDict:
                        TCAgent.onEvent(getActivity(), "\u5355\u8bcd\u9009\u62e9", "\u70b9\u51fb \u8bcd\u5e93");

                        Fragment dictFragment = ContainerFragment.GetWordsDictFragment();
                        ContainerFragment.GetStatusMgr().ShowOnTop(dictFragment);

                        break;
                    case R.id.imgBtnWordsSelAll:
                    // Every header label here, not just the checkbox, toggles select-all for the
                    // page.
                    case R.id.textViewWordsSelAll:
                    case R.id.textViewPages:
                    case R.id.textViewCurPage:
                    case R.id.textViewPageCount:
                    case R.id.textViewSelected:
                    case R.id.textViewSelectedWordCount:
                    case R.id.textViewWordCount:
                        onClickSelAll();
                        break;
                    case R.id.textViewMyDict:
                        onMyDict();
                        break;
                }
            } catch (Exception excp) {
                if (excp != null) {
                    excp.printStackTrace();
                }
            }
        }

        /**
         * Toggling clears the whole selection, including words picked on other pages. When
         * switching on, it selects every loaded row of the shown page, which the page size keeps
         * within MAX_SEL_COUNT.
         */
        private void onClickSelAll() {
            TCAgent.onEvent(getActivity(), "\u5355\u8bcd\u9009\u62e9", "\u70b9\u51fb \u5168\u9009");

            mIsSelAll = !mIsSelAll;
            setSelAll(mIsSelAll);

            mMapSelectedItem.clear();

            int maxWordCount = mCurPageWordsData.size();
            if (mIsSelAll) {
                for (int i = 0; i < maxWordCount; i++) {
                    int wordNum = i + mCurrentPage * COUNT_PER_PAGE;
                    mMapSelectedItem.put(wordNum, wordNum);
                }
            }
            mUserSelWordChanged = true;
            SaveSelectedWordItemIndexs();

            // The null check covers a tap before any page has been loaded into the list.
            BaseAdapter adapter = (BaseAdapter) mListWords.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            textViewSelectedWordCount.setText("" + mMapSelectedItem.size());
        }

        private void onMyDict() {
            if (ContainerFragment.GetSettingFragment().getCurCourseID() == WordsDictFragment.COURSE_ID_MY_DIC) {
                delFramMyDict();
            } else {
                addToMyDict();
            }
        }

        /**
         * Deletes each selected row from the personal word list and stops at the first failure. If
         * none of the selected rows could be loaded, the loop never runs and the failure hint is
         * shown.
         */
        private void delFramMyDict() {
            TCAgent.onEvent(getActivity(), "\u5355\u8bcd\u9009\u62e9", "\u70b9\u51fb \u4ece\u6211\u7684\u751f\u8bcd\u672c\u5220\u9664");

            if (mMapSelectedItem.size() == 0) {
                UtilDowordsBase.HintMsg("\u8bf7\u60a8\u9009\u62e9\u8981\u751f\u8bcd\u672c\u5220\u9664\u7684\u5355\u8bcd");
                return;
            }

            boolean result = false;

            List<Map<String, String>> listSelWords = GetSelWords();

            for (int i = 0; i < listSelWords.size(); i++) {
                Map<String, String> mapWord = listSelWords.get(i);
                result = SQLiteDowordsHelper.DelFromMyDict(mapWord);

                if (!result) {
                    break;
                }
            }

            int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
            // The current course is the personal word list here, so it is reloaded from page 0,
            // which also clears the selection.
            InitWordListWithCourseID(course_id);

            ShowDelWordHint(result);
        }

        private void ShowDelWordHint(boolean result) {
            String resultMsg = "\u5220\u9664\u6210\u529f";
            if (!result) {
                resultMsg = "\u62b1\u6b49\uff0c\u53d1\u751f\u5f02\u5e38\uff0c\u4ece\u6211\u7684\u751f\u8bcd\u672c\u5220\u9664\u5931\u8d25\uff01";
            }
            // Asks the dictionary fragment to rebuild its tree, since the personal word list has
            // changed.
            ContainerFragment.GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);

            UtilDowordsBase.HintMsg(resultMsg);
        }

        /**
         * Adds each selected row to the personal word list and stops at the first failure; unlike
         * deletion, the list and selection are left as they are.
         */
        private void addToMyDict() {
            TCAgent.onEvent(getActivity(), "\u5355\u8bcd\u9009\u62e9", "\u70b9\u51fb \u6dfb\u52a0\u5230\u751f\u8bcd\u672c");

            int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
            if (mMapSelectedItem.size() == 0) {
                UtilDowordsBase.HintMsg("\u8bf7\u60a8\u9009\u62e9\u8981\u6dfb\u52a0\u5230\u751f\u8bcd\u672c\u7684\u5355\u8bcd");
                return;
            }

            boolean result = false;

            List<Map<String, String>> listSelWords = GetSelWords();
            for (int i = 0; i < listSelWords.size(); i++) {
                Map<String, String> mapWord = listSelWords.get(i);

                result = SQLiteDowordsHelper.AddToMyDict(mapWord);
                if (!result) {
                    break;
                }
            }

            ContainerFragment.GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);

            ShowAddWordHint(result);
        }
    }

    /**
     * Binds page rows through SimpleAdapter, then restyles the selection image and number ring of
     * each row from the fragment's current state.
     */
    private class ListViewAdapter extends SimpleAdapter {
        /**
         * getCount reads this list, which is the data list the adapter was built with.
         */
        private List<Map<String, Object>> mItemList = null;

        public ListViewAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
                               int[] to) {
            super(context, data, resource, from, to);
            mItemList = data;
        }

        public void setItemList(List<Map<String, Object>> itemList) {
            mItemList = itemList;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mItemList != null) {
                count = mItemList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position rather than a row, so callers get an index.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent call binds the title, info and number text; the code below replaces only
            // the images.
            View viewItem = super.getView(position, convertView, parent);

            try {
                int imgID = R.drawable.words_unselect;
                // The selection image is worked out again from mMapSelectedItem, so
                // notifyDataSetChanged alone updates the marks without a new adapter.
                int wordNum = position + mCurrentPage * COUNT_PER_PAGE;
                if (mMapSelectedItem.containsKey(wordNum)) {
                    imgID = R.drawable.words_selected;
                }

                ImageView imgView = (ImageView) viewItem.findViewById(R.id.imgListViewItemLeft);
                if (imgView != null) {
                    imgView.setImageDrawable(getResources().getDrawable(imgID));
                }

                if (mCurPageWordsData.size() > position) {
                    String reserved = mCurPageWordsData.get(position).get("reserved");

                    int numBgID = R.drawable.bg_ring_num;
                    // Any reserved value other than "0" switches the number ring to the
                    // highlighted background; reserved is stored as "" + int, so it is never null
                    // here.
                    if (!reserved.equals("0")) {
                        numBgID = R.drawable.bg_ring_num_push;
                    }

                    //Set number background
                    TextView textViewNum = (TextView) viewItem.findViewById(R.id.textNum);
                    if (textViewNum != null) {
                        textViewNum.setBackgroundDrawable(getResources().getDrawable(numBgID));
                    }
                }
            } catch (Exception excp) {
                excp.printStackTrace();
            }

            return viewItem;
        }
    }

    /**
     * Turns page rows into adapter rows, with at most COUNT_PER_PAGE entries, each holding an
     * image id, spelling, Chinese explanation and a 1-based global number.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        int maxCount = COUNT_PER_PAGE;
        if (maxCount > mCurPageWordsData.size()) {
            maxCount = mCurPageWordsData.size();
        }

        for (int i = 0; i < maxCount; i++) {
            Map<String, String> mapWordsData = mCurPageWordsData.get(i);

            Map<String, Object> map = new HashMap<String, Object>();
            int id = R.drawable.words_unselect;

            int wordNum = i + mCurrentPage * COUNT_PER_PAGE;
            if (mMapSelectedItem.containsKey(wordNum)) {
                id = R.drawable.words_selected;
            }

            map.put("img", id);

            map.put("title", mapWordsData.get("Spelling"));
            map.put("info", mapWordsData.get("ExPlanation_CH"));
            // The number shown is 1-based and global, for example row 4 on page index 2 shows 65.
            map.put("textNum", Integer.toString(wordNum + 1));

            list.add(map);
        }
        return list;
    }

}
