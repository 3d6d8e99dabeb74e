/*
 * Shows a news screen with an auto-rotating image banner above a list of news items, both fetched
 * on background threads and handed back to the UI as messages to handler. loadNewsListFromServer
 * and loadImageFromService each post a result code; handler then fills the list adapter, or builds
 * the pager pages and dots and starts the rotation loop on switchHandler. list and list_image
 * cache the parsed results, so a repeat load skips the network. index, position and currentItem
 * track the selected page, the focused dot and the rotation counter. isAutoSwitchImage, set by
 * touch and lifecycle callbacks, decides whether a rotation tick moves the page.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.activity.imagedownload.ImageDownloader;
import com.jallarex.changshabustrip.activity.imagedownload.OnImageDownload;
import com.jallarex.changshabustrip.adapter.NewsAdapter;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.NewsOrder;
import com.jallarex.changshabustrip.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsActivity extends Activity implements View.OnClickListener{

	private ListView listView;
	/**
	 * Parsed news rows; null until a fetch succeeds and set back to null when the server reports
	 * no news, so only a null list makes the next load go to the network.
	 */
	public List<Map<String, Object>> list = null;
    /**
     * Result codes posted to handler by the news loader; the banner loader's codes 100 and 101
     * below go to the same handler.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int NEWS_LIST_IS_EMPTY = 2;

    private TextView newsIsEmptyTextView;
	private TextView title;
	private TextView imagetitle;
	private Button btn_order;

	/** 广告页面需要的 **/
	private List<View> listViews;
	private LinearLayout pointLinear;
	/**
	 * Banner entries read by key TITLE, FILE_NAME and NEWS_ID; cached like list, so a later load
	 * rebuilds the pager from it without refetching.
	 */
	public List<Map<String, Object>> list_image;
	private ViewPager mPager;// 页卡内容
	private myPagerAdapter mpAdapter = null;
	private LocalActivityManager manager = null;
	/**
	 * Page currently selected in the banner; banner image clicks read it, so a tap opens the news
	 * of the visible page.
	 */
	private int index;// 当前选中的页卡
	
	private ArrayList<NewsOrder> newsOrderList;
	/**
	 * IDs of news already opened, read from the database on each network fetch and passed to
	 * NewsAdapter.
	 */
	private ArrayList readedList;
	ImageDownloader mDownloader;//图片缓存
    public static final int LOAD_IMAGE_SUCCESS = 100;
    public static final int LOAD_IMAGE_FAIL = 101;
    /** 轮播时间间隔 */
    private static final int SCROLL_TIME_SPACE = 3000;
    /**
     * Counter of the rotation loop; only switchHandler advances it, while swipes update index
     * instead.
     */
    private int currentItem = 0;// 当前图片的索引号
    /**
     * Same value as LOAD_IMAGE_SUCCESS; the two never meet because this code is sent only to
     * switchHandler.
     */
    private static final int SCROLL_IMAGE = 100;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("新闻资讯");
		imagetitle =(TextView)findViewById(R.id.image_title);
		pointLinear=(LinearLayout)findViewById(R.id.gallery_point_linear);
		// The result always arrives later as a queued message, after onCreate returns, so mPager
		// is assigned below before it is used.
		loadImageFromService();
		//拖动时暂停自动轮播，松开后恢复
		mPager = (ViewPager) findViewById(R.id.viewPager_traffic);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP: 
					isAutoSwitchImage=true;
					break;
				case MotionEvent.ACTION_MOVE:
					isAutoSwitchImage=false;
					break;
				}
				// Returning false leaves the event to the pager, so swiping still works while
				// rotation is paused.
				return false;
			}
		});
		
		manager = new LocalActivityManager(this,true);
		manager.dispatchCreate(savedInstanceState);
		
		btn_order = (Button) findViewById(R.id.btn_right);
		btn_order.setVisibility(View.VISIBLE);
		btn_order.setBackgroundDrawable(getResources().getDrawable(R.drawable.menurss));
		btn_order.setOnClickListener(this);
		//获取组件；
		listView = (ListView) findViewById(R.id.news_list);
		newsIsEmptyTextView = (TextView) findViewById(R.id.news_list_is_empty);
		// Hidden until a load fails or returns no news; it then doubles as a retry button.
		newsIsEmptyTextView.setVisibility(View.GONE);
		newsIsEmptyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpUtil.showProgress(NewsActivity.this, "正在加载新闻资讯列表");
				loadNewsListFromServer();
				// Once set, the flag is never reset, so this and every later LOAD_SUCCESS also
				// clear the dots and reload the banner.
				if (!isOnClickTextView) {
					isOnClickTextView=true;
				}
			}
		});
		loadNewsListFromServer();
	}
	
	/**
	 * Pages are the prebuilt ImageViews in mListViews, and each view is its own page key, which is
	 * why isViewFromObject compares by identity.
	 */
	public class myPagerAdapter extends PagerAdapter {
		
		public List<View> mListViews;
		public myPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {// 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {// 在开始更新视图的时候调用
		}
	}
	 /**
	  * Every page updates index, the dots and the title.
	  */
	 public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 
		 @Override
		public void onPageSelected(int page) {
			manager.dispatchResume();
			index = page;
			changePointView(index);
			mPager.setCurrentItem(page);
			mpAdapter.notifyDataSetChanged();

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
	}
	 /**
	  * Index of the dot drawn focused; changePointView blurs this dot before focusing the new one.
	  */
	 private int position = 0;
		/**异步加载完成后更新UI界面*/
	    private Handler handler = new Handler(){
	    	public void handleMessage(Message msg){
				switch(msg.what) {
				
				case LOAD_SUCCESS :
					HttpUtil.dismissProgress();
					newsIsEmptyTextView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (isOnClickTextView) {
						pointLinear.removeAllViews();
						loadImageFromService();
					}
					// A new adapter is built on every success, even from the cached list, with the
					// readedList of the last network fetch.
					NewsAdapter newsAdapter = new NewsAdapter(NewsActivity.this, list, readedList);  
					// This local shadows the field but finds the same news_list view, which is why
					// the failure branches reach it through NewsActivity.this.
					ListView listView = (ListView) findViewById(R.id.news_list);  
					listView.setAdapter(newsAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position indexes list directly, the same list given to the adapter.
							Map<String, Object> item = list.get(position);
							Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
							intent.putExtra("newsId", item.get("ID").toString());
							startActivity(intent);
							//改变已读icon图片
							ImageView img = (ImageView) view.findViewById(R.id.news_point);	
							// The row in view changes at once; addNewsReader stores the ID, which
							// the next network fetch reads back into readedList.
							img.setImageResource(R.drawable.dot_focus);
							//记录已读
							addNewsReader(item.get("ID").toString());
						}
					});
					break;
				case LOAD_FAIL :
					HttpUtil.dismissProgress();
					// list stays null here, so tapping the message fetches again.
					newsIsEmptyTextView.setText("亲，服务器无法响应");
					newsIsEmptyTextView.setVisibility(View.VISIBLE);
					NewsActivity.this.listView.setVisibility(View.GONE);
					break;
				case NEWS_LIST_IS_EMPTY :
					HttpUtil.dismissProgress();
					newsIsEmptyTextView.setText("新闻资讯为空");
					newsIsEmptyTextView.setVisibility(View.VISIBLE);
					NewsActivity.this.listView.setVisibility(View.GONE);
					break;
				// Builds one dot per image with the first one focused, and sets currentItem, position
				// and index back to 0 to match.
				case LOAD_IMAGE_SUCCESS :
					currentItem = 0;
					position = 0;
					index = 0;
					InitViewPager();
					for (int i = 0; i < list_image.size(); i++) {
						ImageView pointView = new ImageView(NewsActivity.this);
						if (i == 0) {
							pointView.setBackgroundResource(R.drawable.dot_focus);
						} else {
							pointView.setBackgroundResource(R.drawable.dot_blur);
						}
						pointLinear.addView(pointView);
					}
					// Shows the first entry's title to match page 0, which InitViewPager selected.
					imagetitle.setText(list_image.get(0).get("TITLE").toString());
					 // Starts the rotation loop, dropping a tick already pending so a reloaded
					 // banner keeps one loop. Each tick reposts itself every 3000 ms until
					 // onDestroy.
					 switchHandler.removeMessages(SCROLL_IMAGE);
					 switchHandler.sendEmptyMessageDelayed(SCROLL_IMAGE,SCROLL_TIME_SPACE);
					break;
				case LOAD_IMAGE_FAIL:
					break;
				}
		    };
	    };
		
		/** 异步线程获取所有数据 */
		private void loadNewsListFromServer(){
			// A cached list reports success at once; only a null list starts a fetch.
			if (list != null) {
				handler.sendEmptyMessage(LOAD_SUCCESS);
			} else {
				new Thread(){
					public void run(){
						//获取订阅的路线Id
						String line_array = "";
						newsOrderList = new ArrayList<NewsOrder>();
						newsOrderList = DataBase.queryNewsOrder(NewsActivity.this, "");
						if ((newsOrderList != null) && (newsOrderList.size() > 0)) {
							for (int i = 0; i < newsOrderList.size(); i++) {
								// IDs 3 and 7 give "3,7," and, after the trailing comma is cut,
								// the query ?line_array=3,7; with no subscriptions no query is
								// added.
								line_array = line_array + newsOrderList.get(i).getID() + ",";
							}
							line_array = line_array.substring(0, line_array.length() - 1);
						}
						String url = MainActivity.QUERY_NEWS_LIST;
						if (!line_array.equals("")) {
							url += "?line_array=" + line_array;
						}
						String s = HttpUtil.post(url, null);
						// Null, empty or "Error Response" replies all become LOAD_FAIL.
						if(s != null && !s.equals("") && s.indexOf("Error Response") == -1){
							list = HttpUtil.getListForJson(s);
							// The exact reply [{"result":"0"}] is reported as an empty news list,
							// not as a failure.
							if (list != null && !s.equals("[{\"result\":\"0\"}]")) {
								//获取本地已读操作
								readedList = new ArrayList();
								// Read before the message is sent so the adapter built in handler
								// already has it.
								readedList = DataBase.queryNewsReaded(NewsActivity.this);
								handler.sendEmptyMessage(LOAD_SUCCESS);
							} else {
								handler.sendEmptyMessage(NEWS_LIST_IS_EMPTY);
								// Cleared after posting, so a retry fetches again.
								list = null;
							}
						} else{
							handler.sendEmptyMessage(LOAD_FAIL);
						}
					}
				}.start();
			}
			
		}
		private void addNewsReader(String newsID) {
			DataBase.addNewsReaded(this, newsID);
		}
		@Override
		public void onClick(View v) {
			// Only the header button uses this listener; it opens the subscription dialog, and the
			// cached list is not refetched when the dialog closes.
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.btn_right:
				intent.setClass(this, NewsOrderDialogActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		/**
		 * 轮播图片
		 */
		private Handler switchHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case SCROLL_IMAGE:
					if (isAutoSwitchImage)
					{
						// Wraps to the first image: with 4 images, currentItem 3 becomes (3 + 1) %
						// 4 = 0.
						currentItem = (currentItem + 1) % list_image.size();
						mPager.setCurrentItem(currentItem);
					}
					switchHandler.sendEmptyMessageDelayed(SCROLL_IMAGE,SCROLL_TIME_SPACE);
					break;
				}
			}
		};
		
		
		
		/** 异步线程获取所有图片 */
		private void loadImageFromService(){
			// A cached list_image rebuilds pager and dots without refetching; pointLinear must be
			// cleared first, as the retry path does, or dots are added a second time.
			if (list_image != null) {
				
				handler.sendEmptyMessage(LOAD_IMAGE_SUCCESS);
			} else {
				new Thread(){
					public void run(){
						String s = HttpUtil.post(MainActivity.QUERY_NEWS_IMAGES, null);
						if(s != null && !s.equals("") && s.indexOf("Error Response") == -1){
							list_image = HttpUtil.getListForJson(s);
							if (list_image != null && !s.equals("[{\"result\":\"0\"}]")) {
								handler.sendEmptyMessage(LOAD_IMAGE_SUCCESS);
							} else {
								// LOAD_IMAGE_FAIL does nothing, so the banner stays as it was.
								handler.sendEmptyMessage(LOAD_IMAGE_FAIL);
								list_image = null;
							}
						} else{
							handler.sendEmptyMessage(LOAD_IMAGE_FAIL);
						}
					}
				}.start();
			}
			
		}
		
		
		/**
		 * Rebuilds every page view and a new adapter from list_image; each image appears when its
		 * download calls back.
		 */
		private void InitViewPager() {
			listViews = new ArrayList<View>();
			mpAdapter = new myPagerAdapter(listViews);
			// 遍历入那些view到listView
			for (int j = 0; j < list_image.size(); j++) {
				ImageView imageView=new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener() {
				

					@Override
					public void onClick(View v) {
						 // Reads index, not j, so the tap opens the news of the page now selected.
						 Map<String, Object> item = list_image.get(index);
						Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
						intent.putExtra("newsId", item.get("NEWS_ID").toString());
						startActivity(intent);
					}
				});
				// One downloader is made on first use and kept for later rebuilds.
				if (mDownloader == null)
				{
					mDownloader = new ImageDownloader();
				}
				if (mDownloader != null)
				{
					String url = MainActivity.IP + "/upload/images/" + list_image.get(j).get("FILE_NAME");
					mDownloader.imageDownload(url, imageView, "/gpsdownload",this, new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView v) {
							// Sets the bitmap on the view captured for this page; the view passed
							// to the callback is not used.
							imageView.setImageBitmap(bitmap);
						}
					});
				}
				listViews.add(imageView);
			}
			// Keeps one page on each side of the current one attached.
			mPager.setOffscreenPageLimit(1);
			mPager.setAdapter(mpAdapter);
			mPager.setCurrentItem(0);
			mPager.setOnPageChangeListener(new myOnPageChangeListener());
		}

		/**
		 * With position 0 and cur 2, dot 0 is blurred, dot 2 focused and position becomes 2; if
		 * either dot is missing, nothing changes.
		 */
		public void changePointView(int cur) {
			LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
			View v = pointLinear.getChildAt(position);
			View curview = pointLinear.getChildAt(cur);

			if ((v != null) && (curview != null)) {
				ImageView iv = (ImageView) v;
				ImageView cuurentiv = (ImageView) curview;
				iv.setBackgroundResource(R.drawable.dot_blur);
				cuurentiv.setBackgroundResource(R.drawable.dot_focus);
				position = cur;
			}
			//切换图片时动态改变标题
			imagetitle.setText(list_image.get(cur).get("TITLE").toString());
			
		}
		
		
		 @Override
		protected void onResume()
		{
			// Rotation resumes when the activity returns; onStop pauses it, but ticks keep being
			// posted until onDestroy.
			isAutoSwitchImage = true;
			 super.onResume();
		}
		 private boolean isAutoSwitchImage=true;//用在pager切换冲突处理
		 private boolean isOnClickTextView=false;//记录是否点击了新闻加载为空界面
		@Override
		protected void onStop()
		{
			isAutoSwitchImage = false;
			super.onStop();
		}

		@Override
		protected void onDestroy()
		{
			// 停止轮播
			switchHandler.removeMessages(SCROLL_IMAGE);
			super.onDestroy();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every key is reported unhandled without calling the superclass, so the activity's
			// default key handling does not run here.
			return false;
		}
}
