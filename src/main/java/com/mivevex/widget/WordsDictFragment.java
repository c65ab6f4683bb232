/*
 * Shows a tree of word courses, opens a chosen course as the current word list, and downloads and
 * unpacks a course's sound pack when it has one. InitData parses an embedded JSON catalog into
 * TreeMaps keyed by course id and raises mNeedUpdateTreeUICtrl. InitCourseTreeUICtrl runs when the
 * fragment is shown or on RestoreApp; it refreshes the counts of the personal courses, then
 * rebuilds a UtilTreeBase tree and the flat Element lists behind TreeViewAdapter. A leaf click
 * goes to onClickCourseItem, which either opens the course at once or offers a download in a
 * dialog. The download runs on a monitor thread that polls UtilHttpDownload, unzips, and reports
 * progress, unzip state and outcome as messages to UIMsgHandler; an emptied pack file then marks
 * the pack as installed.
 */
package com.mivevex.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.util.UtilEnvBase;
import com.mivevex.util.UtilFileBase;
import com.mivevex.util.UtilHttpDownload;
import com.mivevex.util.UtilTreeBase;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.com.tree_view.Element;
import org.com.tree_view.TreeViewAdapter;
import org.com.tree_view.TreeViewItemClickListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Catalog data must be loaded by RestoreAppInWorkingThread before a tree can be built, and the
 * build itself waits for the next show or RestoreApp call. All maps, lists and download state are
 * instance fields shared by the UI callbacks, the handler and the download thread.
 */
public class WordsDictFragment extends Fragment 
{
	private final String LOG_TAG = "WordsDictFragment";
	
	/**
	 * Negative ids name built-in word lists rather than downloadable packs; onClickCourseItem
	 * treats any id below zero as needing no pack.
	 */
	public static final int COURSE_ID_FREE = -1;//免费
	public static final int COURSE_ID_MY_DIC = -100;//我的词库
	/**
	 * Ids used inside the tree and the catalog maps. The catalog has an entry for -3000 but none
	 * for -5000, so the free course never appears as a tree node.
	 */
	public static final int COURSE_TRANS_ID_FREE = -5000;//免费
	public static final int COURSE_TRANS_ID_MY_DIC = -3000;//我的词库
	/**
	 * Learning-record ids have no translation, so the same value keys the maps and is passed to
	 * WordsFragment. In the catalog -2000 is a parent node whose children are -2001 and -2003 to
	 * -2006.
	 */
	public static final int COURSE_ID_RECORD = -2000;//我的学习记录
	public static final int COURSE_ID_CONTACT = -2001;//接触过的单词
	public static final int COURSE_ID_FOLLOW = -2003;//跟读过的单词
	public static final int COURSE_ID_SPEAK = -2004;//朗读过的单词
	public static final int COURSE_ID_MEANING = -2005;//做过词义练习的单词
	public static final int COURSE_ID_SPELL = -2006;//做过拼写练习的单词

	/**
	 * Pack file name of the course last passed to DownloadLangPakageHint. getPakageUrl and
	 * getPakageLocalName both read it, so the download, the unzip and the marker step all act on
	 * the pack that was chosen last.
	 */
	private String mPakageName = "";
	/**
	 * Course last clicked in the tree, kept as a tree id such as -3000 rather than -100. The
	 * dialog buttons and the download handlers read it later to open that course.
	 */
	private int mCourseID = COURSE_ID_FREE;//默认是免费课程
	
	/**
	 * Rebuilt by each InsertIntoTree call. Each node's data is a one-entry map from the course id,
	 * as a decimal string, to its label.
	 */
	UtilTreeBase<Map<String, String>> mTreeCourse = null;
	
	// ############ begin ############ UI控件 ############
	private LinearLayout mViewMain = null;
	private ExpandableListView expandableListView = null;
	// ############ end ############ UI控件 ############
	
	
	private boolean mNeedUpdateTreeUICtrl = true;//用来初始化或者更新mTreeCourse
	
	
	/**
	 * Catalog tables keyed by tree course id. Because they are TreeMaps, iteration runs by
	 * ascending id. That order fixes the root that InsertIntoTree picks and the order of siblings,
	 * e.g. under course 1 the children come as -3000, -2000, 4, 10, 13 and so on.
	 */
	Map<Integer, Integer> mapParentID = new TreeMap<Integer, Integer>();
	Map<Integer, String> mapCourseName = new TreeMap<Integer, String>(); 
	/**
	 * Word counts shown in the labels. For the personal courses the catalog holds 0, which
	 * updateCourseCountMap overwrites with live counts before each rebuild.
	 */
	Map<Integer, Integer> mapCount = new TreeMap<Integer, Integer>();
	Map<Integer, String> mapPackName = new TreeMap<Integer, String>();
	/**
	 * Looked up by onClickCourseItem for the nickname it stores. A course without an entry gets
	 * the fixed default text.
	 */
	Map<Integer, String> mapPacketDetail = new TreeMap<Integer, String>();
	/**
	 * Pack size in megabytes, read by onClickCourseItem for non-negative ids.
	 * DownloadLangPakageHint treats 0 or less as having no pack to download.
	 */
	Map<Integer, Integer> mapPacketMobileSize = new TreeMap<Integer, Integer>();

	
	/**
	 * Created in onCreateView over the two Element lists below. Rebuilds clear and refill those
	 * same list objects, then notify it.
	 */
	TreeViewAdapter mTreeViewAdapter = null;
	TreeViewItemClickListener mTreeViewItemClickListener = null;
	
	
	/**
	 * Rows shown before any expansion: InsertIntoTree puts the root here, and DeepBuildUITreeData
	 * adds the level-1 nodes.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Every node of the tree in depth-first pre-order, each Element carrying its own id and its
	 * parent's id.
	 */
	private ArrayList<Element> elementsData = new ArrayList<Element>();
	
	
	public WordsDictFragment()
	{
		super();
	}
	
	/**
	 * Created with the fragment, using the no-argument Handler constructor, which binds it to the
	 * looper of the constructing thread. handleMessage runs there, while the download threads only
	 * send messages.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();
	/**
	 * The monitor thread and its runnable for the current download. CancelDownloadWords clears the
	 * runnable reference but leaves this thread reference alone.
	 */
	private Thread mDownloadThread = null;
	private DownloadRunnable mDownloadRunnable = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflates the layout and wires the two top buttons and the tree list. The tree stays
		// empty until InitCourseTreeUICtrl fills the Element lists.
		Log.v(LOG_TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_words_dict, container, false);
		mViewMain = (LinearLayout) view.findViewById(R.id.linearLayoutCourse);
		
		// ########## begin ########## 【按钮】 ##########
		MyOnClickListener btnClickListener = new MyOnClickListener();
		// btnBack and btnTopRight share one listener, which switches on the view id.
		Button button = (Button) view.findViewById(R.id.btnBack);
		button.setOnClickListener(btnClickListener);
		button = (Button) view.findViewById(R.id.btnTopRight);
		button.setOnClickListener(btnClickListener);
		
		
		// ########## end ########## 【按钮】  #####################
		
		ListView treeview = (ListView) view.findViewById(R.id.treeview);
		mTreeViewAdapter = new TreeViewAdapter(elements, elementsData, inflater);
		treeview.setAdapter(mTreeViewAdapter);
		mTreeViewItemClickListener = new TreeViewItemClickListener(mTreeViewAdapter);
		// Only clicks reported without children reach onClickCourseItem. Clicks on parent nodes
		// only record a TCAgent event with the course name and id.
		mTreeViewItemClickListener.setTreeViewItemClickListener(new TreeViewItemClickListener.OnTreeViewItemClickListener(){
			@Override
			public void onClickItem(int id, boolean hasChildren)
			{
				if(!hasChildren)//叶子节点
				{
					onClickCourseItem(id);
					TCAgent.onEvent(getActivity(), "词库 叶子节点课程", "点击 课程《" + getCourseName(id) + "》,ID为： " + id);
				}
				else
				{
					TCAgent.onEvent(getActivity(), "词库 非叶子节点课程", "点击 课程《" + getCourseName(id) + "》,ID为： " + id);
				}
			}
		});
		treeview.setOnItemClickListener(mTreeViewItemClickListener);
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Each time the fragment is shown it calls InitCourseTreeUICtrl, which does nothing unless
		// the rebuild flag has been raised.
		if(hidden)
		{
			Log.v(LOG_TAG, "hidden");
		}
		else
		{
			Log.v(LOG_TAG, "show");
			InitCourseTreeUICtrl();
		}
	}
	
	// UI树中的课程ID与后台课程ID之间的转换： -3000/-5000 对应 -100/-1
	private int getCourseTanslateID(int course_id)
	{
		int trans_id = course_id;
		if(trans_id == COURSE_TRANS_ID_MY_DIC)//我的词库
		{
			trans_id = COURSE_ID_MY_DIC;
		}
		else if(trans_id == COURSE_TRANS_ID_FREE)//免费课程
		{
			trans_id = COURSE_ID_FREE;
		}
		return trans_id;
	}
	/**
	 * Inverse of getCourseTanslateID: -100 becomes -3000 and -1 becomes -5000. Every other id,
	 * e.g. -2001 or 510, is returned unchanged.
	 */
	private int getCourseAntiTanslateID(int trans_id)
	{
		int course_id = trans_id;
		if(course_id == COURSE_ID_MY_DIC)
		{
			course_id = COURSE_TRANS_ID_MY_DIC;
		}
		else if(trans_id == COURSE_ID_FREE)
		{
			course_id = COURSE_TRANS_ID_FREE;
		}
		
		return course_id;
	}

	/**
	 * Returns an empty string for ids that are not in the catalog, so the analytics text still
	 * builds.
	 */
	private String getCourseName(int course_id)
	{
		String name = "";
		if(mapCourseName.containsKey(course_id))
		{
			name = mapCourseName.get(course_id);
		}
		return name;
	}
	/**
	 * Only sets the flag. The rebuild happens on the next InitCourseTreeUICtrl call, that is, on
	 * the next show or RestoreApp.
	 */
	public void setNeedUpdateTreeUICtrl(boolean needUpdateTreeUICtrl)
	{
		mNeedUpdateTreeUICtrl = needUpdateTreeUICtrl;
	}
	/**
	 * The flag is cleared before the work starts, so a second call during the same rebuild does
	 * nothing. The seven count refreshes pass backend ids: MY_DIC maps to -3000, while RECORD and
	 * its children map to themselves. The whole tree is then rebuilt from the current maps.
	 */
	public void InitCourseTreeUICtrl()
	{
		if(mNeedUpdateTreeUICtrl)
		{
			mNeedUpdateTreeUICtrl = false;
			
			updateCourseCountMap(COURSE_ID_MY_DIC);
			updateCourseCountMap(COURSE_ID_RECORD);
			updateCourseCountMap(COURSE_ID_CONTACT);
			updateCourseCountMap(COURSE_ID_FOLLOW);
			updateCourseCountMap(COURSE_ID_SPEAK);
			updateCourseCountMap(COURSE_ID_MEANING);
			updateCourseCountMap(COURSE_ID_SPELL);
			
			// The counts must be refreshed before this call, because the labels are built from
			// mapCount.
			InsertIntoTree(mapParentID, mapCourseName, mapCount);
		}
	}
	
	public void RestoreApp()
	{
		InitCourseTreeUICtrl();
	}

	/**
	 * Does only map and file work and makes no view calls. The tree is built later, when
	 * InitCourseTreeUICtrl sees the flag that InitData raised.
	 */
	public void RestoreAppInWorkingThread()
	{
		InitData();
		checkAndUnZipTryMP3();
	}
	
	/**
	 * Takes a backend id and converts it to the tree id that keys mapCount. It asks WordsFragment
	 * for the live count only when the catalog has that course. For example, -100 updates
	 * mapCount[-3000], while -1 would find no -5000 entry and be skipped.
	 */
	private void updateCourseCountMap(int course_id)
	{
		int anti_trans_id = getCourseAntiTanslateID(course_id);
		if(mapCount.containsKey(anti_trans_id))
		{
			int count = ContainerFragment.GetWordsFragment().GetCourseWordCount(course_id);
			mapCount.put(anti_trans_id, count);
		}
	}
	
	private void onClickCourseItem(int course_id)
	{
		// The course's PacketDetail is saved as the course nickname before branching. Negative ids
		// are built-in lists and open directly, but are refused when their known count is 0. Other
		// ids look up their pack name and size and go through DownloadLangPakageHint.
		mCourseID = course_id;
		String strPacketDetail = "词汇选择";	
		if(mapPacketDetail.containsKey(course_id))
		{
			strPacketDetail = mapPacketDetail.get(course_id);
		}
		UtilAppBase.DataSetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, strPacketDetail);
		
		
		if(course_id < 0)//非本地词库
		{
			if(mapCount.containsKey(course_id) 
					&& mapCount.get(course_id) == 0)
			{
				UtilDowordsBase.HintMsg("该词库为空。");
				return;
			}
			
			showCourseFirstPageWords(mCourseID);
		}
		else
		{
			// Courses that share a pack resolve to the same file. For example, 127 and 251 both
			// use cet4.zip, so installing one also lets the other open at once.
			String packname = mapPackName.get(course_id);
			int packsize = mapPacketMobileSize.get(course_id);
			DownloadLangPakageHint(packname, packsize);
		}
	}
	
	/**
	 * The order matters. The settings receive the backend id and the tree id's count before
	 * WordsFragment loads the list with that backend id; then the status manager steps back, this
	 * fragment is hidden and the words panel is shown. For example, clicking -3000 with a count of
	 * 12 stores -100 and 12.
	 */
	private void showCourseFirstPageWords(int course_id)
	{
		int trans_id = getCourseTanslateID(course_id);
		ContainerFragment.GetSettingFragment().setCurCourseID(trans_id);//可以获得课程ID  ContainerFragment.GetSettingFragment().getCurCourseID()
		int count = mapCount.get(course_id);//可以获得单词数量 ContainerFragment.GetSettingFragment().getCurCourseWordCount()
		ContainerFragment.GetSettingFragment().setCurCourseWordCount(count);
		ContainerFragment.GetWordsFragment().InitWordListWithCourseID(trans_id);
		ContainerFragment.GetStatusMgr().GoBack();
		Fragment fragment = ContainerFragment.GetWordsDictFragment();
		
		// Passes false here, against the true that DownloadLangPakage uses to show the download
		// panel.
		ContainerFragment.ShowFragment(fragment, false);
		
		// Records that a course has been opened from here by setting the first-use key to false.
		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT, false);
		
		ContainerFragment.self().ShowWordsPanel();
	}
	
	/**
	 * Walks row numbers from begin up to end-1 in the course table, with end capped at the current
	 * course word count from the settings. The walk stops at the first number with no row, or on a
	 * query error. It returns true only when the walk reached end. For example, begin 40, count 20
	 * and a word count of 50 check rows 40 to 49. An empty range, with begin at or beyond end,
	 * returns true at once.
	 */
	private boolean CheckWordInDB(String courseID, int begin, int count)
	{
		boolean hasAllWords = false;
		String db_name = "Dow1.sql";//DB文件
		String tableName = SQLiteDowordsHelper.GetCourseTableName(courseID);
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = mg.getDatabase(db_name);
		int i = begin;
		int end = begin + count;
		int wordCount = ContainerFragment.GetSettingFragment().getCurCourseWordCount();
		if(end > wordCount)
		{
			end = wordCount;
		}
		while(i < end)
		{
			// Each row number is a separate query against the count column, so checking n words
			// costs n queries.
			String sql = String.format("select * from %s where count=%d", tableName, i);
			
			try
			{
				Cursor c = db.rawQuery(sql, null);
				if(c.moveToNext())
				{
					c.close();
				}
				else
				{
					break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				break;
			}
			
			i++;
		}
		if(i >= end)
		{
			hasAllWords = true;
		}
		
		return hasAllWords;
	}
	/**
	 * Returns an empty string for ids that have no pack entry.
	 */
	public String getPackName(int courseID)
	{
		String packName = "";
		String name = mapPackName.get(courseID);
		if(null != name)
			packName = name;
		return packName;
	}
	
	
	
	/**
	 * Clears and refills the four main maps from the embedded catalog. The rebuild flag is raised
	 * before parsing, so even a parse failure leads to a rebuild from whatever entries were
	 * parsed.
	 */
	private void InitData()
	{
		mapParentID.clear();
		mapCourseName.clear();
		mapPackName.clear();
		mapCount.clear();
		
		setNeedUpdateTreeUICtrl(true);

		try
		{
			// The catalog is one JSON object whose result array holds one record per course.
			// CourseId and ParentID are numeric strings, with ParentID 0 for the root; count is a
			// number; each record also has a pack name, detail and size. Every parent entry, and
			// every built-in negative course, has mp3.zip with size 0.
			String retSrc = "{\"result\":[{\"CourseId\":\"1\",\"ParentID\":\"0\",\"CourseName\":\"课程\",\"CoursePrice\":\"300\",\"count\":42029,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\"" +
					":\"0\"},{\"CourseId\":\"-3000\",\"ParentID\":\"1\",\"CourseName\":\"我的生词本\",\"CoursePrice\":\"0\",\"count\":0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"" +
							"我的生词本\",\"PacketMobileSize\":\"0\"},{\"ParentID\":\"1\",\"CoursePrice\":\"0\",\"CourseId\":\"-2000\",\"CourseName\":\"我的学习记录\",\"count\":0,\"PacketName\":\"" +
							"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"ParentID\":\"-2000\",\"CoursePrice\":\"0\",\"CourseId\":\"-2001\",\"CourseName\":\"接触过的单词\",\"" +
							"count\":0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"接触过的单词\",\"PacketMobileSize\":\"0\"},{\"ParentID\":\"-2000\",\"CoursePrice\":\"0\",\"CourseId\":\"-2003\",\"" +
							"CourseName\":\"跟读过的单词\",\"count\":0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"跟读过的单词\",\"PacketMobileSize\":\"0\"},{\"ParentID\":\"-2000\",\"" +
							"CoursePrice\":\"0\",\"CourseId\":\"-2004\",\"CourseName\":\"朗读过的单词\",\"count\":0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"朗读过的单词\",\"" +
							"PacketMobileSize\":\"0\"},{\"ParentID\":\"-2000\",\"CoursePrice\":\"0\",\"CourseId\":\"-2005\",\"CourseName\":\"做过词义练习的单词\",\"count\":0,\"" +
							"PacketName\":\"mp3.zip\",\"PacketDetail\":\"做过词义练习的单词\",\"PacketMobileSize\":\"0\"},{\"ParentID\":\"-2000\",\"CoursePrice\":\"0\",\"CourseId\":\"-2006\",\"" +
							"CourseName\":\"做过拼写练习的单词\",\"count\":0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"做过拼写练习的单词\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"4\"," +
							"\"ParentID\":\"1\",\"CourseName\":\"频度词库\",\"CoursePrice\":\"0\",\"count\":16982,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"}," +
							"{\"CourseId\":\"510\",\"ParentID\":\"4\",\"CourseName\":\"频度1000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu1.zip\",\"PacketDetail\":\"频度1000\"," +
							"\"PacketMobileSize\":\"9\"},{\"CourseId\":\"511\",\"ParentID\":\"4\",\"CourseName\":\"频度2000\",\"CoursePrice\":\"0\",\"count\":999,\"PacketName\":\"pindu2.zip\"," +
							"\"PacketDetail\":\"频度2000\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"512\",\"ParentID\":\"4\",\"CourseName\":\"频度3000\",\"CoursePrice\":\"0\",\"count\":999," +
							"\"PacketName\":\"pindu3.zip\",\"PacketDetail\":\"频度3000\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"513\",\"ParentID\":\"4\",\"CourseName\":\"频度4000\",\"CoursePrice" +
							"\":\"0\",\"count\":1000,\"PacketName\":\"pindu4.zip\",\"PacketDetail\":\"频度4000\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"514\",\"ParentID\":\"4\",\"CourseName" +
							"\":\"频度5000\",\"CoursePrice\":\"0\",\"count\":999,\"PacketName\":\"pindu5.zip\",\"PacketDetail\":\"频度5000\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"515\",\"" +
							"ParentID\":\"4\",\"CourseName\":\"频度6000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu6.zip\",\"PacketDetail\":\"频度6000\",\"PacketMobileSize\":" +
							"\"9\"},{\"CourseId\":\"516\",\"ParentID\":\"4\",\"CourseName\":\"频度7000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu7.zip\",\"PacketDetail\":\"频度7000\",\"" +
							"PacketMobileSize\":\"10\"},{\"CourseId\":\"517\",\"ParentID\":\"4\",\"CourseName\":\"频度8000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu8.zip\",\"" +
							"PacketDetail\":\"频度8000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"518\",\"ParentID\":\"4\",\"CourseName\":\"频度9000\",\"CoursePrice\":\"0\",\"count\":1000,\"" +
							"PacketName\":\"pindu9.zip\",\"PacketDetail\":\"频度9000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"519\",\"ParentID\":\"4\",\"CourseName\":\"频度10000\",\"CoursePrice\":" +
							"\"0\",\"count\":998,\"PacketName\":\"pindu10.zip\",\"PacketDetail\":\"频度10000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"520\",\"ParentID\":\"4\",\"CourseName" +
							"\":\"频度11000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu11.zip\",\"PacketDetail\":\"频度11000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"521\",\"" +
							"ParentID\":\"4\",\"CourseName\":\"频度12000\",\"CoursePrice\":\"0\",\"count\":1000,\"PacketName\":\"pindu12.zip\",\"PacketDetail\":\"频度12000\",\"PacketMobileSize\":" +
							"\"10\"},{\"CourseId\":\"522\",\"ParentID\":\"4\",\"CourseName\":\"频度13000\",\"CoursePrice\":\"0\",\"count\":997,\"PacketName\":\"pindu13.zip\",\"PacketDetail\":\"频度13000" +
							"\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"523\",\"ParentID\":\"4\",\"CourseName\":\"频度14000\",\"CoursePrice\":\"0\",\"count\":999,\"PacketName\":\"pindu14.zip" +
							"\",\"PacketDetail\":\"频度14000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"524\",\"ParentID\":\"4\",\"CourseName\":\"频度15000\",\"CoursePrice\":\"0\",\"count" +
							"\":999,\"PacketName\":\"pindu15.zip\",\"PacketDetail\":\"频度15000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"525\",\"ParentID\":\"4\",\"CourseName\":\"频度16000" +
							"\",\"CoursePrice\":\"0\",\"count\":997,\"PacketName\":\"pindu16.zip\",\"PacketDetail\":\"频度16000\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"526\",\"ParentID" +
							"\":\"4\",\"CourseName\":\"频度17000\",\"CoursePrice\":\"0\",\"count\":995,\"PacketName\":\"pindu17.zip\",\"PacketDetail\":\"频度17000\",\"PacketMobileSize\":\"10\"},{" +
							"\"CourseId\":\"10\",\"ParentID\":\"1\",\"CourseName\":\"小学\",\"CoursePrice\":\"25\",\"count\":929,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobi" +
							"leSize\":\"0\"},{\"CourseId\":\"11\",\"ParentID\":\"10\",\"CourseName\":\"人教版\",\"CoursePrice\":\"20\",\"count\":517,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语" +
							"\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"52\",\"ParentID\":\"11\",\"CourseName\":\"一年级上册\",\"CoursePrice\":\"5\",\"count\":54,\"PacketName\":\"xiaoxue_renjiao_1_1" +
							".zip\",\"PacketDetail\":\"人教小学一年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"53\",\"ParentID\":\"11\",\"CourseName\":\"一年级下册\",\"CoursePrice\":\"5\",\"count" +
							"\":73,\"PacketName\":\"xiaoxue_renjiao_1_2.zip\",\"PacketDetail\":\"人教小学一年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"54\",\"ParentID\":\"11\",\"CourseName\":\"" +
							"二年级上册\",\"CoursePrice\":\"5\",\"count\":68,\"PacketName\":\"xiaoxue_renjiao_2_1.zip\",\"PacketDetail\":\"人教小学二年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"91\",\"" +
							"ParentID\":\"11\",\"CourseName\":\"二年级下册\",\"CoursePrice\":\"5\",\"count\":83,\"PacketName\":\"xiaoxue_renjiao_2_2.zip\",\"PacketDetail\":\"人教小学二年级下册\",\"PacketMobil" +
							"eSize\":\"1\"},{\"CourseId\":\"92\",\"ParentID\":\"11\",\"CourseName\":\"三年级上册\",\"CoursePrice\":\"5\",\"count\":69,\"PacketName\":\"xiaoxue_renjiao_3_1.zip\",\"" +
							"PacketDetail\":\"人教小学三年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"93\",\"ParentID\":\"11\",\"CourseName\":\"三年级下册\",\"CoursePrice\":\"5\",\"count\":64," +
							"\"PacketName\":\"xiaoxue_renjiao_3_2.zip\",\"PacketDetail\":\"人教小学三年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"94\",\"ParentID\":\"11\",\"CourseName\":\"四" +
							"年级上册\",\"CoursePrice\":\"5\",\"count\":124,\"PacketName\":\"xiaoxue_renjiao_4_1.zip\",\"PacketDetail\":\"人教小学四年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId" +
							"\":\"95\",\"ParentID\":\"11\",\"CourseName\":\"四年级下册\",\"CoursePrice\":\"5\",\"count\":79,\"PacketName\":\"xiaoxue_renjiao_4_2.zip\",\"PacketDetail\":\"人教小学四" +
							"年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"96\",\"ParentID\":\"11\",\"CourseName\":\"五年级上册\",\"CoursePrice\":\"5\",\"count\":67,\"PacketName\":\"xiaox" +
							"ue_renjiao_5_1.zip\",\"PacketDetail\":\"人教小学五年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"97\",\"ParentID\":\"11\",\"CourseName\":\"五年级下册\",\"CoursePric" +
							"e\":\"5\",\"count\":48,\"PacketName\":\"xiaoxue_renjiao_5_2.zip\",\"PacketDetail\":\"人教小学五年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"98\",\"ParentID\":\"1" +
							"1\",\"CourseName\":\"六年级上册\",\"CoursePrice\":\"5\",\"count\":43,\"PacketName\":\"xiaoxue_renjiao_6_1.zip\",\"PacketDetail\":\"人教小学六年级上册\",\"PacketMobileSize\":" +
							"\"1\"},{\"CourseId\":\"99\",\"ParentID\":\"11\",\"CourseName\":\"六年级下册\",\"CoursePrice\":\"5\",\"count\":15,\"PacketName\":\"xiaoxue_renjiao_6_2.zip\",\"PacketDetail\":" +
							"\"人教小学六年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"12\",\"ParentID\":\"10\",\"CourseName\":\"外研版\",\"CoursePrice\":\"20\",\"count\":637,\"PacketName\":" +
							"\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"148\",\"ParentID\":\"12\",\"CourseName\":\"一年级上册\",\"CoursePrice\":\"5\",\"count" +
							"\":76,\"PacketName\":\"xiaoxue_waiyan_1_1.zip\",\"PacketDetail\":\"外研小学一年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"149\",\"ParentID\":\"12\",\"CourseName\":\"" +
							"一年级下册\",\"CoursePrice\":\"5\",\"count\":76,\"PacketName\":\"xiaoxue_waiyan_1_2.zip\",\"PacketDetail\":\"外研小学一年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":" +
							"\"151\",\"ParentID\":\"12\",\"CourseName\":\"二年级上册\",\"CoursePrice\":\"5\",\"count\":72,\"PacketName\":\"xiaoxue_waiyan_2_1.zip\",\"PacketDetail\":\"外研小学二年级上册\"" +
							",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"152\",\"ParentID\":\"12\",\"CourseName\":\"二年级下册\",\"CoursePrice\":\"5\",\"count\":71,\"PacketName\":\"xiaoxue_waiyan_2_2" +
							".zip\",\"PacketDetail\":\"外研小学二年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"171\",\"ParentID\":\"12\",\"CourseName\":\"三年级上册\",\"CoursePrice\":\"5\",\"count" +
							"\":71,\"PacketName\":\"xiaoxue_waiyan_3_1.zip\",\"PacketDetail\":\"外研小学三年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"173\",\"ParentID\":\"12\",\"CourseName\":\"" +
							"三年级下册\",\"CoursePrice\":\"5\",\"count\":78,\"PacketName\":\"xiaoxue_waiyan_3_2.zip\",\"PacketDetail\":\"外研小学三年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":" +
							"\"174\",\"ParentID\":\"12\",\"CourseName\":\"四年级上册\",\"CoursePrice\":\"5\",\"count\":62,\"PacketName\":\"xiaoxue_waiyan_4_1.zip\",\"PacketDetail\":\"外研小学四年级上册\"" +
							",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"175\",\"ParentID\":\"12\",\"CourseName\":\"四年级下册\",\"CoursePrice\":\"5\",\"count\":69,\"PacketName\":\"xiaoxue_waiyan_4_2" +
							".zip\",\"PacketDetail\":\"外研小学四年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"176\",\"ParentID\":\"12\",\"CourseName\":\"五年级上册\",\"CoursePrice\":\"5\",\"count" +
							"\":41,\"PacketName\":\"xiaoxue_waiyan_5_1.zip\",\"PacketDetail\":\"外研小学五年级上册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"177\",\"ParentID\":\"12\",\"CourseName\":\"" +
							"五年级下册\",\"CoursePrice\":\"5\",\"count\":46,\"PacketName\":\"xiaoxue_waiyan_5_2.zip\",\"PacketDetail\":\"外研小学五年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":" +
							"\"178\",\"ParentID\":\"12\",\"CourseName\":\"六年级上册\",\"CoursePrice\":\"5\",\"count\":48,\"PacketName\":\"xiaoxue_waiyan_6_1.zip\",\"PacketDetail\":\"外研小学六年级上册\"" +
							",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"179\",\"ParentID\":\"12\",\"CourseName\":\"六年级下册\",\"CoursePrice\":\"5\",\"count\":48,\"PacketName\":\"xiaoxue_waiyan_6_2" +
							".zip\",\"PacketDetail\":\"外研小学六年级下册\",\"PacketMobileSize\":\"1\"},{\"CourseId\":\"13\",\"ParentID\":\"1\",\"CourseName\":\"初中\",\"CoursePrice\":\"40\",\"count\":31" +
							"65,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"14\",\"ParentID\":\"13\",\"CourseName\":\"人教版\",\"CoursePrice\":\"30\",\"" +
							"count\":2077,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"86\",\"ParentID\":\"14\",\"CourseName\":\"七年级上册\",\"Course" +
							"Price\":\"10\",\"count\":431,\"PacketName\":\"chuzhong_renjiao_1_1.zip\",\"PacketDetail\":\"人教初一上册\",\"PacketMobileSize\":\"4\"},{\"CourseId\":\"87\",\"ParentID\":\"14" +
							"\",\"CourseName\":\"七年级下册\",\"CoursePrice\":\"10\",\"count\":347,\"PacketName\":\"chuzhong_renjiao_1_2.zip\",\"PacketDetail\":\"人教初一下册\",\"PacketMobileSize\":\"3" +
							"\"},{\"CourseId\":\"100\",\"ParentID\":\"14\",\"CourseName\":\"八年级上册\",\"CoursePrice\":\"10\",\"count\":446,\"PacketName\":\"chuzhong_renjiao_2_1.zip\",\"PacketDetail" +
							"\":\"人教初二上册\",\"PacketMobileSize\":\"4\"},{\"CourseId\":\"101\",\"ParentID\":\"14\",\"CourseName\":\"八年级下册\",\"CoursePrice\":\"10\",\"count\":364,\"PacketName" +
							"\":\"chuzhong_renjiao_2_2.zip\",\"PacketDetail\":\"人教初二下册\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"102\",\"ParentID\":\"14\",\"CourseName\":\"九年级上册\",\"Cours" +
							"ePrice\":\"10\",\"count\":388,\"PacketName\":\"chuzhong_renjiao_3_1.zip\",\"PacketDetail\":\"人教初三上册\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"103\",\"ParentID\":\"" +
							"14\",\"CourseName\":\"九年级下册\",\"CoursePrice\":\"10\",\"count\":209,\"PacketName\":\"chuzhong_renjiao_3_2.zip\",\"PacketDetail\":\"人教初三下册\",\"PacketMobileSize\":\"" +
							"2\"},{\"CourseId\":\"15\",\"ParentID\":\"13\",\"CourseName\":\"外研版\",\"CoursePrice\":\"30\",\"count\":1794,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMob" +
							"ileSize\":\"0\"},{\"CourseId\":\"194\",\"ParentID\":\"15\",\"CourseName\":\"七年级上册\",\"CoursePrice\":\"10\",\"count\":271,\"PacketName\":\"chuzhong_waiyan_1_1" +
							".zip\",\"PacketDetail\":\"外研初一上册\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"195\",\"ParentID\":\"15\",\"CourseName\":\"七年级下册\",\"CoursePrice\":\"10\",\"count\":365" +
							",\"PacketName\":\"chuzhong_waiyan_1_2.zip\",\"PacketDetail\":\"外研初一下册\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"197\",\"ParentID\":\"15\",\"CourseName\":\"八年级上册\",\"Cours" +
							"ePrice\":\"10\",\"count\":441,\"PacketName\":\"chuzhong_waiyan_2_1.zip\",\"PacketDetail\":\"外研初二上册\",\"PacketMobileSize\":\"4\"},{\"CourseId\":\"198\",\"ParentID\":\"1" +
							"5\",\"CourseName\":\"八年级下册\",\"CoursePrice\":\"10\",\"count\":225,\"PacketName\":\"chuzhong_waiyan_2_2.zip\",\"PacketDetail\":\"外研初二下册\",\"PacketMobileSize\":\"2\"},{" +
							"\"CourseId\":\"200\",\"ParentID\":\"15\",\"CourseName\":\"九年级上册\",\"CoursePrice\":\"10\",\"count\":314,\"PacketName\":\"chuzhong_waiyan_3_1.zip\",\"PacketDetail\":\"外" +
							"研初三上册\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"201\",\"ParentID\":\"15\",\"CourseName\":\"九年级下册\",\"CoursePrice\":\"10\",\"count\":204,\"PacketName\":" +
							"\"chuzhong_waiyan_3_2.zip\",\"PacketDetail\":\"外研初三下册\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"16\",\"ParentID\":\"1\",\"CourseName\":\"" +
							"高中\",\"CoursePrice\":\"40\",\"count\":4120,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"17\",\"ParentID\":\"16\",\"Course" +
							"Name\":\"人教版\",\"CoursePrice\":\"30\",\"count\":2260,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"19\",\"ParentID\":\"1" +
							"7\",\"CourseName\":\"高一上册\",\"CoursePrice\":\"15\",\"count\":479,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"109\",\"Parent" +
							"ID\":\"19\",\"CourseName\":\"必修一\",\"CoursePrice\":\"10\",\"count\":233,\"PacketName\":\"gaozhong_renjiao_1.zip\",\"PacketDetail\":\"人教高一上册必修一\",\"PacketMobileSize\":\"2\"},{\"C" +
							"ourseId\":\"110\",\"ParentID\":\"19\",\"CourseName\":\"必修二\",\"CoursePrice\":\"10\",\"count\":246,\"PacketName\":\"gaozhong_renjiao_2.zip\",\"PacketDetail\":\"人教高一上册必修二\",\"PacketM" +
							"obileSize\":\"2\"},{\"CourseId\":\"20\",\"ParentID\":\"17\",\"CourseName\":\"高一下册\",\"CoursePrice\":\"15\",\"count\":530,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"" +
							"PacketMobileSize\":\"0\"},{\"CourseId\":\"111\",\"ParentID\":\"20\",\"CourseName\":\"必修三\",\"CoursePrice\":\"10\",\"count\":285,\"PacketName\":\"gaozhong_renjiao_3.zip\",\"PacketDetail" +
							"\":\"人教高一下册必修三\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"112\",\"ParentID\":\"20\",\"CourseName\":\"必修四\",\"CoursePrice\":\"10\",\"count\":245,\"PacketName\":\"gaozhong_renjia" +
							"o_4.zip\",\"PacketDetail\":\"人教高一下册必修四\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"21\",\"ParentID\":\"17\",\"CourseName\":\"高二上册\",\"CoursePrice\":\"15\",\"count" +
							"\":619,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"115\",\"ParentID\":\"21\",\"CourseName\":\"必修五\",\"CoursePrice\":\"10\",\"c" +
							"ount\":301,\"PacketName\":\"gaozhong_renjiao_5.zip\",\"PacketDetail\":\"人教高二上册必修五\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"116\",\"ParentID\":\"21\",\"Cours" +
							"eName\":\"选修六\",\"CoursePrice\":\"10\",\"count\":320,\"PacketName\":\"gaozhong_renjiao_6.zip\",\"PacketDetail\":\"人教高二上册选修六\",\"PacketMobileSize\":\"3\"},{\"Course" +
							"Id\":\"22\",\"ParentID\":\"17\",\"CourseName\":\"高二下册\",\"CoursePrice\":\"15\",\"count\":640,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"C" +
							"ourseId\":\"118\",\"ParentID\":\"22\",\"CourseName\":\"选修七\",\"CoursePrice\":\"10\",\"count\":297,\"PacketName\":\"gaozhong_renjiao_7.zip\",\"PacketDetail\":\"人教高二下册选修七\",\"" +
							"PacketMobileSize\":\"3\"},{\"CourseId\":\"119\",\"ParentID\":\"22\",\"CourseName\":\"选修八\",\"CoursePrice\":\"10\",\"count\":344,\"PacketName\":\"gaozhong_renjiao_8.zip\",\"Pack" +
							"etDetail\":\"人教高二下册选修八\",\"PacketMobileSize\":\"3\"},{\"CourseId\":\"18\",\"ParentID\":\"16\",\"CourseName\":\"外研版\",\"CoursePrice\":\"30\",\"count\":249" +
							"0,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"23\",\"ParentID\":\"18\",\"CourseName\":\"高一上册\",\"CoursePrice\":\"15" +
							"\",\"count\":420,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"207\",\"ParentID\":\"23\",\"CourseName\":\"必修一\",\"CoursePrice\":" +
							"\"10\",\"count\":225,\"PacketName\":\"gaozhong_waiyan_1.zip\",\"PacketDetail\":\"外研高一上册必修一\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"208\",\"ParentID\":\"23\",\"CourseNam" +
							"e\":\"必修二\",\"CoursePrice\":\"10\",\"count\":195,\"PacketName\":\"gaozhong_waiyan_2.zip\",\"PacketDetail\":\"外研高一上册必修二\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"24\",\"" +
							"ParentID\":\"18\",\"CourseName\":\"高一下册\",\"CoursePrice\":\"15\",\"count\":451,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"210" +
							"\",\"ParentID\":\"24\",\"CourseName\":\"必修三\",\"CoursePrice\":\"10\",\"count\":197,\"PacketName\":\"gaozhong_waiyan_3.zip\",\"PacketDetail\":\"外研高一下册必修三\",\"PacketMobileSize" +
							"\":\"2\"},{\"CourseId\":\"211\",\"ParentID\":\"24\",\"CourseName\":\"必修四\",\"CoursePrice\":\"10\",\"count\":255,\"PacketName\":\"gaozhong_waiyan_4.zip\",\"PacketDetail\":\"外研高一下册" +
							"必修四\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"25\",\"ParentID\":\"18\",\"CourseName\":\"高二上册\",\"CoursePrice\":\"15\",\"count\":723,\"PacketName\":\"mp3.zip\",\"PacketDetail" +
							"\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"214\",\"ParentID\":\"25\",\"CourseName\":\"必修五\",\"CoursePrice\":\"10\",\"count\":261,\"PacketName\":\"gaozhong_waiyan_5.zip" +
							"\",\"PacketDetail\":\"外研高二上册必修五\",\"PacketMobileSize\":\"2\"},{\"CourseId\":\"215\",\"ParentID\":\"25\",\"CourseName\":\"选修六\",\"CoursePrice\":\"10\",\"count\":463,\"Packet" +
							"Name\":\"gaozhong_waiyan_6.zip\",\"PacketDetail\":\"外研高二上册选修六\",\"PacketMobileSize\":\"4\"},{\"CourseId\":\"26\",\"ParentID\":\"18\",\"CourseName\":\"高二下册\",\"Course" +
							"Price\":\"15\",\"count\":964,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"235\",\"ParentID\":\"26\",\"CourseName\":\"选修七\",\"CourseP" +
							"rice\":\"10\",\"count\":485,\"PacketName\":\"gaozhong_waiyan_7.zip\",\"PacketDetail\":\"外研高二下册选修七\",\"PacketMobileSize\":\"4\"},{\"CourseId\":\"236\",\"ParentID\":\"26\",\"Cour" +
							"seName\":\"选修八\",\"CoursePrice\":\"10\",\"count\":486,\"PacketName\":\"gaozhong_waiyan_8.zip\",\"PacketDetail\":\"外研高二下册选修八\",\"PacketMobileSize\":\"4\"},{\"CourseId\":" +
							"\"27\",\"ParentID\":\"1\",\"CourseName\":\"新概念英语\",\"CoursePrice\":\"70\",\"count\":3375,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"" +
							"CourseId\":\"141\",\"ParentID\":\"27\",\"CourseName\":\"第一册\",\"CoursePrice\":\"30\",\"count\":840,\"PacketName\":\"xingainian_1.zip\",\"PacketDetail\":\"新概念第一册\",\"" +
							"PacketMobileSize\":\"7\"},{\"CourseId\":\"142\",\"ParentID\":\"27\",\"CourseName\":\"第二册\",\"CoursePrice\":\"30\",\"count\":840,\"PacketName\":\"xingainian_2.zip\",\"PacketDeta" +
							"il\":\"新概念第二册\",\"PacketMobileSize\":\"7\"},{\"CourseId\":\"143\",\"ParentID\":\"27\",\"CourseName\":\"第三册\",\"CoursePrice\":\"30\",\"count\":1023,\"PacketName\":\"xingainia" +
							"n_3.zip\",\"PacketDetail\":\"新概念第三册\",\"PacketMobileSize\":\"10\"},{\"CourseId\":\"144\",\"ParentID\":\"27\",\"CourseName\":\"第四册\",\"CoursePrice\":\"30\",\"count\":757,\"P" +
							"acketName\":\"xingainian_4.zip\",\"PacketDetail\":\"新概念第四册\",\"PacketMobileSize\":\"7\"},{\"CourseId\":\"28\",\"ParentID\":\"1\",\"CourseName\":\"大学四级\",\"CoursePrice\":" +
							"\"95\",\"count\":4540,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"127\",\"ParentID\":\"28\",\"CourseName\":\"字母序\",\"CoursePrice" +
							"\":\"90\",\"count\":4540,\"PacketName\":\"cet4.zip\",\"PacketDetail\":\"大学四级\",\"PacketMobileSize\":\"43\"},{\"CourseId\":\"251\",\"ParentID\":\"28\",\"CourseName\":\"使用频度序\",\"" +
							"CoursePrice\":\"90\",\"count\":4540,\"PacketName\":\"cet4.zip\",\"PacketDetail\":\"大学四级\",\"PacketMobileSize\":\"43\"},{\"CourseId\":\"29\",\"ParentID\":\"1\",\"CourseName\":\"" +
							"大学六级\",\"CoursePrice\":\"85\",\"count\":3381,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"128\",\"ParentID\":\"29\",\"CourseNa" +
							"me\":\"字母序\",\"CoursePrice\":\"80\",\"count\":3381,\"PacketName\":\"cet6.zip\",\"PacketDetail\":\"大学六级\",\"PacketMobileSize\":\"32\"},{\"CourseId\":\"255\",\"ParentID\":\"29\"," +
							"\"CourseName\":\"使用频度序\",\"CoursePrice\":\"80\",\"count\":3381,\"PacketName\":\"cet6.zip\",\"PacketDetail\":\"大学六级\",\"PacketMobileSize\":\"32\"},{\"CourseId\":\"30\",\"" +
							"ParentID\":\"1\",\"CourseName\":\"托福\",\"CoursePrice\":\"125\",\"count\":6203,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"131" +
							"\",\"ParentID\":\"30\",\"CourseName\":\"字母序\",\"CoursePrice\":\"120\",\"count\":6203,\"PacketName\":\"toefl.zip\",\"PacketDetail\":\"托福\",\"PacketMobileSize\":\"62\"},{\"C" +
							"ourseId\":\"132\",\"ParentID\":\"30\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"120\",\"count\":6203,\"PacketName\":\"toefl.zip\",\"PacketDetail\":\"托福\",\"PacketMobileSize\":" +
							"\"62\"},{\"CourseId\":\"31\",\"ParentID\":\"1\",\"CourseName\":\"雅思\",\"CoursePrice\":\"85\",\"count\":3499,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileS" +
							"ize\":\"0\"},{\"CourseId\":\"135\",\"ParentID\":\"31\",\"CourseName\":\"字母序\",\"CoursePrice\":\"80\",\"count\":3499,\"PacketName\":\"ielts.zip\",\"PacketDetail\":\"雅思" +
							"\",\"PacketMobileSize\":\"35\"},{\"CourseId\":\"136\",\"ParentID\":\"31\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"80\",\"count\":3499,\"PacketName\":\"ielts.zip\",\"" +
							"PacketDetail\":\"雅思\",\"PacketMobileSize\":\"35\"},{\"CourseId\":\"32\",\"ParentID\":\"1\",\"CourseName\":\"专四核心词\",\"CoursePrice\":\"55\",\"count\":2134,\"P" +
							"acketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"260\",\"ParentID\":\"32\",\"CourseName\":\"字母序\",\"CoursePrice\":\"5" +
							"0\",\"count\":2134,\"PacketName\":\"zhuanye_core_4.zip\",\"PacketDetail\":\"专业四级核心\",\"PacketMobileSize\":\"20\"},{\"CourseId\":\"261\",\"ParentID\":\"32\",\"Cours" +
							"eName\":\"使用频度序\",\"CoursePrice\":\"50\",\"count\":2134,\"PacketName\":\"zhuanye_core_4.zip\",\"PacketDetail\":\"专业四级核心\",\"PacketMobileSize\":\"20\"},{\"CourseId\":\"33\"," +
							"\"ParentID\":\"1\",\"CourseName\":\"专八核心词\",\"CoursePrice\":\"35\",\"count\":883,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"Co" +
							"urseId\":\"262\",\"ParentID\":\"33\",\"CourseName\":\"字母序\",\"CoursePrice\":\"30\",\"count\":883,\"PacketName\":\"zhuanye_core_8.zip\",\"PacketDetail\":\"专业八级核" +
							"心\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"263\",\"ParentID\":\"33\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"30\",\"count\":883,\"PacketName\":\"zhuanye_core_8.zip" +
							"\",\"PacketDetail\":\"专业八级核心\",\"PacketMobileSize\":\"9\"},{\"CourseId\":\"34\",\"ParentID\":\"1\",\"CourseName\":\"考研词汇\",\"CoursePrice\":\"85\",\"count\":3305,\"" +
							"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"264\",\"ParentID\":\"34\",\"CourseName\":\"字母序\",\"CoursePrice\":\"80\",\"count\":" +
							"3305,\"PacketName\":\"kaoyan.zip\",\"PacketDetail\":\"考研\",\"PacketMobileSize\":\"33\"},{\"CourseId\":\"265\",\"ParentID\":\"34\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"80\"," +
							"\"count\":3305,\"PacketName\":\"kaoyan.zip\",\"PacketDetail\":\"考研\",\"PacketMobileSize\":\"33\"},{\"CourseId\":\"35\",\"ParentID\":\"1\",\"CourseName\":\"全国英语等级考试PETS\",\"CoursePrice\":" +
							"\"160\",\"count\":8931,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"36\",\"ParentID\":\"35\",\"CourseName\":\"PETS1\",\"CoursePrice\"" +
							":\"25\",\"count\":829,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"266\",\"ParentID\":\"36\",\"CourseName\":\"字母序\",\"Course" +
							"Price\":\"20\",\"count\":829,\"PacketName\":\"pets_1.zip\",\"PacketDetail\":\"PETS1\",\"PacketMobileSize\":\"7\"},{\"CourseId\":\"267\",\"ParentID\":\"36\",\"CourseName\":\"" +
							"使用频度序\",\"CoursePrice\":\"20\",\"count\":829,\"PacketName\":\"pets_1.zip\",\"PacketDetail\":\"PETS1\",\"PacketMobileSize\":\"7\"},{\"CourseId\":\"37\",\"ParentID\":\"3" +
							"5\",\"CourseName\":\"PETS2\",\"CoursePrice\":\"45\",\"count\":1820,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"268\",\"Parent" +
							"ID\":\"37\",\"CourseName\":\"字母序\",\"CoursePrice\":\"40\",\"count\":1820,\"PacketName\":\"pets_2.zip\",\"PacketDetail\":\"PETS2\",\"PacketMobileSize\":\"16\"},{\"CourseId\":" +
							"\"269\",\"ParentID\":\"37\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"40\",\"count\":1820,\"PacketName\":\"pets_2.zip\",\"PacketDetail\":\"PETS2\",\"PacketMobileSize\":\"16" +
							"\"},{\"CourseId\":\"38\",\"ParentID\":\"35\",\"CourseName\":\"PETS3\",\"CoursePrice\":\"85\",\"count\":3973,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\"," +
							"\"PacketMobileSize\":\"0\"},{\"CourseId\":\"270\",\"ParentID\":\"38\",\"CourseName\":\"字母序\",\"CoursePrice\":\"80\",\"count\":3973,\"PacketName\":\"pets_3.zip\",\"PacketDetail" +
							"\":\"PETS3\",\"PacketMobileSize\":\"37\"},{\"CourseId\":\"271\",\"ParentID\":\"38\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"80\",\"count\":3973,\"PacketN" +
							"ame\":\"pets_3.zip\",\"PacketDetail\":\"PETS3\",\"PacketMobileSize\":\"37\"},{\"CourseId\":\"39\",\"ParentID\":\"35\",\"CourseName\":\"PETS4\",\"CoursePrice\":\"105\"," +
							"\"count\":5463,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"272\",\"ParentID\":\"39\",\"CourseName\":\"字母序\",\"CoursePrice\"" +
							":\"100\",\"count\":5463,\"PacketName\":\"pets_4.zip\",\"PacketDetail\":\"PETS4\",\"PacketMobileSize\":\"52\"},{\"CourseId\":\"273\",\"ParentID\":\"39\",\"CourseName\":\"" +
							"使用频度序\",\"CoursePrice\":\"100\",\"count\":5463,\"PacketName\":\"pets_4.zip\",\"PacketDetail\":\"PETS4\",\"PacketMobileSize\":\"52\"},{\"CourseId\":\"40\",\"ParentID\":\"35\",\"Cours" +
							"eName\":\"PETS5\",\"CoursePrice\":\"155\",\"count\":7507,\"PacketName\":\"mp3.zip\",\"PacketDetail\":\"英语\",\"PacketMobileSize\":\"0\"},{\"CourseId\":\"274\",\"ParentID\":\"40\"" +
							",\"CourseName\":\"字母序\",\"CoursePrice\":\"150\",\"count\":7507,\"PacketName\":\"pets_5.zip\",\"PacketDetail\":\"PETS5\",\"PacketMobileSize\":\"73\"},{\"CourseId\":\"275\",\"Par" +
							"entID\":\"40\",\"CourseName\":\"使用频度序\",\"CoursePrice\":\"150\",\"count\":7507,\"PacketName\":\"pets_5.zip\",\"PacketDetail\":\"PETS5\",\"PacketMobileSize\":\"73\"},{\"CourseId\":" +
							"\"294\",\"ParentID\":\"1\",\"CourseName\":\"专业八级\",\"CoursePrice\":\"245\",\"count\":12551,\"PacketName\":\"zhuanye_8.zip\",\"PacketDetail\":\"专业八级\",\"PacketMobileSize" +
							"\":\"125\"},{\"CourseId\":\"295\",\"ParentID\":\"1\",\"CourseName\":\"专业四级\",\"CoursePrice\":\"0\",\"count\":5810,\"PacketName\":\"zhuanye_4.zip\",\"PacketDetail\":\"专" +
							"业四级\",\"PacketMobileSize\":\"56\"}]}";
			// A malformed entry throws out of the loop. Entries parsed before it are kept, and the
			// exception is reported through TCAgent.onError.
			JSONObject jsonObject = new JSONObject(retSrc);
			JSONArray jsonArr = jsonObject.getJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) 
			{
				JSONObject object = jsonArr.getJSONObject(i);
				// Entries without CourseId are skipped. ParentID, CourseName and count are then
				// required, because getString and getInt throw when a key is missing.
				if(!object.isNull("CourseId"))
				{
					String ParentID = object.getString("ParentID");
					String CourseId = object.getString("CourseId");
					String CourseName = object.getString("CourseName");
					int count = object.getInt("count");
					
					// For example, the record with CourseId "510", ParentID "4" and count 1000
					// stores parent 4 and count 1000 under key 510.
					int course_id = Integer.parseInt(CourseId);
					mapParentID.put(course_id, Integer.parseInt(ParentID));
					mapCourseName.put(course_id, CourseName);
					mapCount.put(course_id, count);
					
					if(!object.isNull("PacketName"))
					{
						String packname = object.getString("PacketName");
						mapPackName.put(course_id, packname);
					}
					if(!object.isNull("PacketDetail"))
					{
						String PacketDetail = object.getString("PacketDetail");
						mapPacketDetail.put(course_id, PacketDetail);
					}
					if(!object.isNull("PacketMobileSize"))
					{
						// getInt accepts quoted sizes such as "9" because org.json coerces numeric
						// strings.
						int PacketMobileSize = object.getInt("PacketMobileSize");
						mapPacketMobileSize.put(course_id, PacketMobileSize);
					}
				}
			}
		}
		catch(Exception ex)
		{
			TCAgent.onError(getActivity(), ex);
		}
	}
	/**
	 * Returns the key of the map's first entry; the callers pass one-entry maps. An empty map
	 * would throw from next(), which DeepCreateTree avoids by returning early on empty data.
	 */
	private String getMapFirstKey(Map<String, String> map)
	{
		String key = "";
		Map.Entry<String, String> entry = map.entrySet().iterator().next();
		if(null != entry)
		{
			key = entry.getKey();
		}
		
		return key;
	}
	/**
	 * Builds the subtree under root by scanning all of mapParentID for entries whose parent equals
	 * root's id. Each match is attached as a child labelled name(count), and the method then
	 * recurses into the new children. Every level rescans the whole map, so building n nodes costs
	 * about n squared lookups. Children follow ascending id order because mapParentID is a
	 * TreeMap.
	 */
	private void DeepCreateTree(UtilTreeBase.Node<Map<String, String>> root, 
					Map<Integer, Integer> mapParentID, 
					Map<Integer, String> mapCourseName, 
					Map<Integer, Integer> mapCount)
	{
		if(root.data.size() == 0)
		{
			return;
		}

		
		Map<String, String> rootData = root.data;
		String rootCourseID = getMapFirstKey(rootData);
		
		Set<Map.Entry<Integer, Integer>> set = mapParentID.entrySet();
		Iterator<Map.Entry<Integer, Integer>> ite = set.iterator();
		while(ite.hasNext())
		{
			Map.Entry<Integer, Integer> entry = ite.next();
			int key = entry.getKey();
			int value = entry.getValue();
			
			int courseID = key;
			String childParentID = Integer.toString(value);
			// Ids are compared as strings. Both sides come from Integer.toString, so -2000 matches
			// -2000.
			if(rootCourseID.equals(childParentID))
			{
				String courseName = mapCourseName.get(courseID);
				// mapCount must hold every id that is in mapParentID; InitData fills both in the
				// same step.
				String courseWordCount = Integer.toString(mapCount.get(courseID));
				
				courseName = courseName + "(" + courseWordCount + ")";
				Map<String, String> map = new HashMap<String, String>();
				map.put(Integer.toString(courseID), courseName);
				UtilTreeBase.Node<Map<String, String>> child = new UtilTreeBase.Node<Map<String, String>>();
				child.data = map;
				child.parent = root;
				// Each child gets an empty list, so the size checks in DeepBuildUITreeData can
				// read it.
				child.children = new ArrayList<UtilTreeBase.Node<Map<String, String>>>();
				root.children.add(child);
			}
		}
		
		List<UtilTreeBase.Node<Map<String, String>>> children = root.children;
		for(int i = 0; i < children.size(); i++)
		{
			DeepCreateTree(children.get(i), mapParentID, mapCourseName, mapCount);
		}
	}
	/**
	 * Flattens the tree below root into elementsData in depth-first pre-order. Each Element
	 * carries its level, its course id and its parent's id. Level-1 nodes also go into elements. A
	 * node with children is flagged as such and is followed at once by its descendants at level+1;
	 * a leaf is flagged as having none.
	 */
	private void DeepBuildUITreeData(UtilTreeBase.Node<Map<String, String>> root, Element eParent, int level)
	{

		//处理树的下一级
		if(null != root 
			&& null != root.children 
			&& root.children.size() > 0)
		{
			List<UtilTreeBase.Node<Map<String, String>>> children = root.children;
			
			for(int i = 0; i < children.size(); i++)
			{
				// The defaults, -1 and an empty name, are kept if a node's data map is empty.
				int courseID = -1;
				String courseName = "";
				Map<String, String> data = root.children.get(i).data;
				Set<Map.Entry<String, String>> set = data.entrySet();
				Iterator<Map.Entry<String, String>> ite = set.iterator();
				if(ite.hasNext())
				{
					Map.Entry<String, String> entry = ite.next();
					String key = entry.getKey();
					String value = entry.getValue();
					
					if(null != key)
						courseID = Integer.parseInt(key);
					if(null != value)
						courseName = value;
				}

				if(children.get(i).children.size() > 0)
				{
					Element e = new Element(courseName, level, courseID, eParent.getId(), true, false);
					elementsData.add(e);
					
					if(1 == level)
					{
						elements.add(e);
					}
					DeepBuildUITreeData(children.get(i), e, level + 1);
				}
				else
				{
					Element e = new Element(courseName, level, courseID, eParent.getId(), false, false);
					elementsData.add(e);
					if(1 == level)
					{
						elements.add(e);
					}
				}
			}
		}
	}
	
	
	private void InsertIntoTree(Map<Integer, Integer> mapParentID, 
			Map<Integer, String> mapCourseName, 
			Map<Integer, Integer> mapCount)
	{
		// -2 means that no root was found. The root is the first entry in ascending id order whose
		// parent is 0; with the catalog this is course 1, labelled with its name and count 42029.
		int courseID = -2;
		String courseName = "";
		Iterator<Map.Entry<Integer, Integer>> ite = mapParentID.entrySet().iterator();
		while(ite.hasNext())
		{
			Map.Entry<Integer, Integer> entry = ite.next();
			int parentID = entry.getValue();
			if(parentID != 0)
				continue;
			
			//第一个选项：课程
			courseID = entry.getKey();
			courseName = mapCourseName.get(courseID);
			String courseWordCount = Integer.toString(mapCount.get(courseID));
			
			courseName = courseName + "(" + courseWordCount + ")";
			break;
		}
		
		// If no root was found, the lists and the adapter are left unchanged.
		if(courseID != -2)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put(Integer.toString(courseID), courseName);
			mTreeCourse = new UtilTreeBase<Map<String, String>>(map);
			DeepCreateTree(mTreeCourse.root, mapParentID, mapCourseName, mapCount);
			
			//==> 数据生成好了，接下来实现UI展现
			
			Element e = new Element(courseName, 0, courseID, -1, true, true);
			// The lists are cleared only after the new tree has been built. The root becomes a
			// level-0 Element with parent -1, and both boolean flags are true.
			elements.clear();
			elementsData.clear();
			elements.add(e);
			elementsData.add(e);
			DeepBuildUITreeData(mTreeCourse.root, e, 1);
			
			// Tells the adapter that the lists it was given have been refilled.
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	
	// ############ begin ############ 下载 语言包 ############
	
	// 返回语言包的HTTP地址
	private String getPakageUrl()
	{
		// Built from mPakageName, so DownloadLangPakageHint must set the name before the download
		// starts.
		return "http://www.wordpack.example/mobile/" + mPakageName;
	}
	
	// 返回本地语言包的名字
	private String getPakageLocalName()
	{
		// The same path serves as the download target, the unzip source and, once truncated, the
		// installed marker.
		return UtilDowordsBase.getDowordsSoundPackDir() + "/" + mPakageName;
	}
	
	/**
	 * Decides how to open a non-negative course. A course with no pack (size 0 or less), or one
	 * whose pack file exists with zero length, opens at once. Otherwise the user is asked whether
	 * to download, with the pack size and free space shown. Free space is only checked for being
	 * positive; it is not compared with the pack size.
	 */
	private void DownloadLangPakageHint(String pakageName, int packSize)
	{
		mPakageName = pakageName;
		if(packSize <= 0)//离线语言包 M为单位
		{
			showCourseFirstPageWords(mCourseID);
		}
		else
		{
			File file = new File(getPakageLocalName());
			// A pack file that still holds data leads to the dialog again.
			if(file.exists() && file.length() == 0)//空文件表示语音包已下载并解压
			{
				showCourseFirstPageWords(mCourseID);
				return;
			}
			// The value is treated as bytes by the conversion below. Internal memory is used only
			// when the SD card reports no space.
			long freeSize = UtilEnvBase.getSDCardAvailableSize();//返回SD卡剩余空间
			if(freeSize <= 0)
			{
				freeSize = UtilEnvBase.getAvailableInternalMemorySize();//返回手机内存剩余空间 
			}
			
			if(freeSize <= 0)//无剩余空间
			{
				UtilDowordsBase.HintMsg("存储空间不可用或剩余空间不够， 请您检查。");
				TCAgent.onEvent(getActivity(), "词库", "存储空间不可用或剩余空间不够 ");	
			}
			else
			{
				String strPackSize = "";
				// packSize is in whole megabytes: 9 gives 9.0M, and 2048 gives 2.0G.
				float packM = packSize;
				if(packM < 1024)
				{
					strPackSize = String.format("%.1fM", packM);
				}
				else
				{
					float nG = packM / 1024;  
					strPackSize = String.format("%.1fG", nG);
				}
				
				String strFreeSize = "";
				// Converts bytes to megabytes: 5368709120 bytes is 5120M, which is shown as 5.0G.
				float lM = freeSize / 1024f / 1024f;
				if(lM < 1024)
				{
					strFreeSize = String.format("%.1fM", lM);
				}
				else
				{
					float lG = lM / 1024;
					strFreeSize = String.format("%.1fG", lG);
				}
				
				String msg = String.format("下载离线语言包，让您随时随地背单词，语言包大小： %s，  可用空间%s, 推荐使用wifi下载！", strPackSize, strFreeSize);
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle("温馨提示");
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setMessage(msg);
				// The positive button starts the download; the negative button opens the course
				// online without a pack.
				dialog.setPositiveButton("离线使用", 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TCAgent.onEvent(getActivity(), "词库", "点击 下载 语言包 ");
							DownloadLangPakage();
						}  
					});
				dialog.setNegativeButton("在线使用", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						TCAgent.onEvent(getActivity(), "词库", "点击 暂不下载 语言包 ");
						showCourseFirstPageWords(mCourseID);
					}
				});  
				dialog.create().show();
			}
		}
	}
	
	private void DownloadLangPakage()
	{
		// Resets the download panel to the downloading state at 0 percent, makes its option button
		// cancel the download, and shows it. The URL and local path are captured for the transfer
		// here, but the unzip and marker steps read mPakageName again later.
		WordsDownloadSoundFragment fragment = ContainerFragment.GetWordsDownloadSoundFragment();
		fragment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOADING);
		fragment.setTitle("正在下载您所选词库的语音包，推荐使用wifi下载！");
		fragment.SetProgress(0);
		fragment.setOnOptionListener(new WordsDownloadSoundFragment.OnOptionListener(){
			@Override
			public void onOption() {
				ContainerFragment.ShowDownloadFragment(false);
				CancelDownloadWords();
			}
		});
		ContainerFragment.ShowFragment(fragment, true);
		
		String pakageUrl = getPakageUrl();
		String localFullName = getPakageLocalName();
		mDownloadRunnable = new  DownloadRunnable(pakageUrl, localFullName);
		mDownloadThread = new Thread(mDownloadRunnable, "下载语言包监控线程");
		mDownloadThread.start();
	}
	
	/**
	 * Only asks the runnable to stop. Its loop exits on the next poll and cancels
	 * UtilHttpDownload, and no success or failure message is sent. The reference is set to null,
	 * so a second call only records the event.
	 */
	public void CancelDownloadWords()
	{
		TCAgent.onEvent(getActivity(), "词库", "点击 取消下载 语言包 ");
		
		if(null != mDownloadRunnable)
		{
			mDownloadRunnable.Cancel();
			mDownloadRunnable = null;
		}
	}
	
	/**
	 * Runs on the monitor thread. It starts UtilHttpDownload on a thread of its own and polls its
	 * status until an end state is reached or the download is cancelled.
	 */
	private class DownloadRunnable implements Runnable
	{
		/**
		 * Written by Cancel from another thread and read in the poll loop; volatile makes that
		 * write visible to the loop.
		 */
		private volatile boolean running = true;
		private String mPakageUrl;
		private String mLocalFullName;

		public DownloadRunnable(String pakageUrl, String localFullName)
		{
			mPakageUrl = pakageUrl;
			mLocalFullName = localFullName;
		}
		
		public void Cancel()
		{
			running = false;
		}

		// 线程内调用
		@Override
		public void run() 
		{
			try
			{
				URL url = new URL(mPakageUrl);
				UtilHttpDownload download = new UtilHttpDownload(url, mLocalFullName);
		        download.setBufferSize(512);
				new Thread(download, "下载语言包线程").start();

				// Polls continuously without sleeping. Each pass in the DOWNLOADING state sends
				// one progress message.
				while(running)
				{
					int status = download.getStatus();
					if(status == UtilHttpDownload.ERROR)//下载出错
					{
						running = false;
						Log.e(LOG_TAG, "Download error");
						DownloadFailure();
						return;
					}
					else
					if(status == UtilHttpDownload.DOWNLOADING)//下载中
					{
						// Progress is a percentage. It is clamped to 100 and then truncated to an
						// int, so 57.8 is sent as 57.
						float progress = download.getProgress();
						if(progress > 100.0f)
							progress = 100.0f;
						Message message = new Message();
						message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
						message.arg1 = (int) progress;
						mUIMsgHandler.sendMessage(message);
					}
					else
					if(status == UtilHttpDownload.COMPLETE
						|| status == UtilHttpDownload.CANCELLED)//下载完成
					{
						DownloadSuccessful();
						return;
					}
				}
				// Reached only after Cancel has cleared running; stops the transfer thread.
				download.cancel();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.e(LOG_TAG, ex.toString());
				// A bad URL or any other exception here counts as a failed download.
				DownloadFailure();
			}
		}
		
		/**
		 * Runs on the monitor thread. It sends 100 percent and waits a second so that value can be
		 * seen. It then places the blocking unzip between the unzipping and unzip-complete
		 * messages. Messages sent from one thread to one handler are handled in order, so the
		 * loading view is hidden before the success or failure message is processed.
		 */
		private void DownloadSuccessful()
		{
			Log.v(LOG_TAG, "DownloadSuccessful");
			TCAgent.onEvent(getActivity(), "词库", "语言包 下载成功 ");
			
			// 立刻设置进度条100%，需要等待一秒
			Message message = new Message();
			message.what = UIMsgHandler.MSG_SET_DOWNLOAD_PROGRESS;
			message.arg1 = 100; 
			mUIMsgHandler.sendMessage(message);
			try
			{
				Thread.sleep(1000);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
			
        	Message msgUnzip = new Message();
        	msgUnzip.what = UIMsgHandler.MSG_SET_UN_ZIP_ING;
			mUIMsgHandler.sendMessage(msgUnzip);
			
			// 解压缩文件
			boolean unzipped = UtilFileBase.unZip(getPakageLocalName(), UtilDowordsBase.getDowordsSoundDir() + "/");
			
			
			// Sent whether or not the unzip worked, so the loading view is hidden on both paths.
			Message msgUnzipComplete = new Message();
			msgUnzipComplete.what = UIMsgHandler.MSG_SET_UN_ZIP_COMPLETE;
			mUIMsgHandler.sendMessage(msgUnzipComplete);
			
			// 解压失败的语言包不算已下载：按下载失败处理，删掉它
			if(!unzipped)
			{
				DownloadFailure();
				return;
			}
			
        	// The pack is truncated to the installed marker only after this message arrives, on
        	// the handler's side.
        	Message msgSuc = new Message();
        	msgSuc.what = UIMsgHandler.MSG_SET_DOWNLOAD_SUCCESSFUL;
			mUIMsgHandler.sendMessage(msgSuc);
		}
		/**
		 * Used for transfer errors and for a failed unzip. The handler deletes the pack file and
		 * switches the panel to the failure view.
		 */
		private void DownloadFailure()
		{
			Log.e(LOG_TAG, "DownloadFailure");
			TCAgent.onEvent(getActivity(), "词库", "语言包 下载失败 ");
        	Message msgFailure = new Message();
        	msgFailure.what = UIMsgHandler.MSG_SET_DOWNLOAD_FAILURE;
			mUIMsgHandler.sendMessage(msgFailure);	
		}
	}
	
	/**
	 * Does all view work for the download flow on the handler's thread; each what code maps to one
	 * private step. arg1 carries the percentage, and only progress messages use it.
	 */
	private class UIMsgHandler extends Handler
	{
		/**
		 * The codes only need to differ from one another within this handler.
		 */
		static final int MSG_SET_DOWNLOAD_PROGRESS = 4661;
		static final int MSG_SET_DOWNLOAD_FAILURE = 4662;
		static final int MSG_SET_DOWNLOAD_SUCCESSFUL = 4663;
		static final int MSG_SET_UN_ZIP_ING = 4664;
		static final int MSG_SET_UN_ZIP_COMPLETE = 4665;
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MSG_SET_DOWNLOAD_PROGRESS:
					SetDownloadProgress(msg.arg1);
					break;
				case MSG_SET_DOWNLOAD_FAILURE:
					onDownloadFailure();
					break;
				case MSG_SET_DOWNLOAD_SUCCESSFUL:
					onDownloadSuccessful();
					break;
					
				case MSG_SET_UN_ZIP_ING:
					onUnziping();
					break;
				case MSG_SET_UN_ZIP_COMPLETE:
					onUnzipComplete();
					break;
			}
		}
		
		/**
		 * Hides the download panel and shows the loading view with an unzip hint while the monitor
		 * thread extracts the pack.
		 */
		private void onUnziping()
		{
			ContainerFragment.ShowDownloadFragment(false);
			ContainerFragment.GetWidgetLoadingFragment().setHintText("正在努力为您解压缩语音包, 这可能需要几分钟的时间...");
			ContainerFragment.GetWidgetLoadingFragment().show(true);
		}
		
		private void onUnzipComplete()
		{
			ContainerFragment.GetWidgetLoadingFragment().show(false);
		}
		
		
		/**
		 * The pack is truncated only after a successful unzip. If truncation throws, the file
		 * keeps its size, and the next click on the course offers the download again.
		 */
		private void onDownloadSuccessful()
		{
			// 解压后把语言包文件截成空文件，作为已下载的标记
			try  
			{
				RandomAccessFile f = new RandomAccessFile(getPakageLocalName(), "rw");   
			    f.setLength(0); 
			    f.close();
			}catch(Exception e){
				e.printStackTrace();  
			}
			// Opens the course that was clicked last and refreshes the tree rows.
			showCourseFirstPageWords(mCourseID);
			
			mTreeViewAdapter.notifyDataSetChanged();
		}

		// 下载失败的处理
		private void onDownloadFailure()
		{
			// Deleting the file stops a failed or partial pack from matching the zero-length
			// marker.
			File file = new File(getPakageLocalName());
			if(file.exists())
			{
				file.delete();
			}
			
			WordsDownloadSoundFragment fregment = ContainerFragment.GetWordsDownloadSoundFragment();
			// Replaces the cancel listener set in DownloadLangPakage. From the failure view, the
			// option button opens the course online and hides the panel.
			fregment.setOnOptionListener(new WordsDownloadSoundFragment.OnOptionListener(){
				@Override
				public void onOption() {
					showCourseFirstPageWords(mCourseID);
					ContainerFragment.ShowFragment(ContainerFragment.GetWordsDownloadSoundFragment(), false);
				}
			});
			fregment.setType(WordsDownloadSoundFragment.TYPE.TYPE_DOWNLOAD_FAILURE);
			// 解压时下载面板已隐藏
			ContainerFragment.ShowDownloadFragment(true);
		}

		// 设置下载进度
		private void SetDownloadProgress(int downloadPercent)
		{
			// Receives the already clamped, truncated percentage from the monitor thread.
			WordsDownloadSoundFragment fragment = ContainerFragment.GetWordsDownloadSoundFragment();
			fragment.SetProgress(downloadPercent);
		}
	}
	// ############ end ############ 下载 语言包 ############
	
	// 如果还没解压过，从asset中拷贝try.zip到语音包目录并解压
	public void checkAndUnZipTryMP3()
	{
		String strTryZipName = "try.zip";
		String strTryZipPath = UtilDowordsBase.getDowordsSoundPackDir() + "/" + strTryZipName;
		// The preference flag is set only when unzip reports success, so a failed copy or unzip is
		// tried again on the next call. Exceptions are only printed and leave the flag unset.
		boolean isUnzip = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_WORD_DICT_UNPZIP, false);
		if(!isUnzip)//没解压，解压缩到指定目录
		{
			try
			{
				// 拷贝文件
				UtilFileBase.CopyAssetToSDCard(getActivity(), strTryZipName, strTryZipPath, true);
				// 解压缩文件
				boolean result = UtilFileBase.unZip(strTryZipPath, UtilDowordsBase.getDowordsSoundDir() + "/");
				if(result)
					UtilAppBase.DataSetBoolean(UtilAppBase.KEY_WORD_DICT_UNPZIP, true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * btnBack opens the word dictionary help page on top, and btnTopRight opens the user center.
	 * Any exception from either action is only logged.
	 */
	class MyOnClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			try {
				switch (v.getId()) 
				{
					case R.id.btnBack:
						TCAgent.onEvent(getActivity(), "帮助", "词库 帮助");
						Fragment fragment = ContainerFragment.GetHelpWordDictFragment();
						ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
						break;
					case R.id.btnTopRight:
						TCAgent.onEvent(getActivity(), "词库", "点击 学员区");
						onClickTopRight();
						break;
				}
			} catch (Exception e) {
					Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
		}
		
		private void onClickTopRight()
		{
			Fragment fragment = ContainerFragment.GetUserCenterFragment();
			ContainerFragment.GetStatusMgr().ShowOnTop(fragment);
		}
	}
}
