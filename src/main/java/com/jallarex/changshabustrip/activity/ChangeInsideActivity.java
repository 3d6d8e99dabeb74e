/*
 * Shows the bus-transfer plans passed in through the Intent as swipeable pages, one scrollable
 * page per BusPath, and lets the user save or remove the visible plan as a favorite. loadValue
 * reads the extras, then init and InitViewPager build every page up front and fill strings_msg
 * with one summary line per path. A posted message then moves the pager to the requested plan. On
 * each page change, myOnPageChangeListener refreshes the title, summary, first and last line names
 * and favorite state. The index field links the current page to the save and delete logic in
 * onClick.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkStep;
import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.entity.TravelPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 换乘查询详情显示页
 */
public class ChangeInsideActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private Button back, btn_collect;
	private Handler handler;
	/**
	 * Zero-based number of the page on screen; onPageSelected updates it, and the favorite key and
	 * saved line name are built from it.
	 */
	private int index;
	private TextView text_msg, tvStart, tvEnd;
	private ViewPager mPager;
	private List<View> listViews;
	private DisplayMetrics dm;
	private myPagerAdapter mpAdapter = null;

	private Button button_left, button_right;
	private ImageView img;
	/* --------------------数据-------------------- */

	private LocalActivityManager manager = null;

	/**
	 * Plan number requested by the caller; the pager jumps to it once setup has finished.
	 */
	private int fa_position = 0;
	private List<BusPath> busPaths = new ArrayList<BusPath>();
	/**
	 * Gets one list per BusStep across all paths; a bus step's list holds its trimmed line name,
	 * and a walk-only step's list stays empty.
	 */
	private List<List<String>> busList = new ArrayList<List<String>>();
	/**
	 * Summary text for each path, in the same order as busPaths and the pager pages, so one
	 * position indexes both.
	 */
	private List<String> strings_msg = new ArrayList<String>();
	private String beg, ovr;
	private double begLat;// 经纬度
	private double begLng;// 经纬度
	private double ovrLat;// 经纬度
	private double ovrLng;// 经纬度

	/* ----------公交方案收藏判断跟操作------------ */
	private TravelPlan travelPlan;
	/**
	 * Favorite lookup key made of start name, end name and plan index, e.g. begin "A", end "B",
	 * page 2 gives "A,B,2".
	 */
	private String sWhere = "";
	/**
	 * Joined bus line names of the current plan, filled by getTravelPlanLineName just before a
	 * plan is saved.
	 */
	private String lineName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_online_details);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadValue();
		// init builds the pages, so it must run after loadValue has filled busPaths, beg and ovr.
		init(savedInstanceState);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 数据装载完成后跳入对应公交详情
				mPager.setCurrentItem(fa_position);
			}
		};

		// The worker thread only posts a message. The Handler was created on the main thread, so
		// handleMessage runs there after onCreate returns, when the adapter is already attached
		// and the jump to fa_position can take effect.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	/**
	 * Reads the route data from the Intent extras. Every key must be present, because a missing
	 * latitude, longitude or position fails when the Double or Integer is unboxed.
	 */
	private void loadValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		busPaths = (List<BusPath>) bundle.getSerializable("buspth");
		begLat = (Double) bundle.get("begLat");// 经纬度
		begLng = (Double) bundle.get("begLng");// 经纬度
		ovrLat = (Double) bundle.get("ovrLat");// 经纬度
		ovrLng = (Double) bundle.get("ovrLng");// 经纬度
		beg = (String) bundle.get("beg");
		ovr = (String) bundle.get("ovr");
		fa_position = (Integer) bundle.get("position");
	}

	private void init(Bundle savedInstanceState) {
		title = (TextView) findViewById(R.id.title);
		// Starts at plan 1. onPageSelected rewrites the title as "方案" plus the page number plus
		// one.
		title.setText("方案" + 1);
		back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// 公交方案收藏判断
		btn_collect = (Button) findViewById(R.id.btn_right);
		btn_collect.setVisibility(View.GONE);
		// The first favorite lookup uses the requested plan position, not page 0.
		sWhere = beg + "," + ovr + "," + fa_position;

		travelPlanIsCollect(sWhere);// 公交方案收藏查询
		btn_collect.setOnClickListener(this);

		text_msg = (TextView) findViewById(R.id.text_msg);
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		
		img = (ImageView) findViewById(R.id.img);
		tvStart.setVisibility(View.INVISIBLE);
		tvEnd.setVisibility(View.INVISIBLE);
		img.setVisibility(View.INVISIBLE);

		button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(this);

		button_right = (Button) findViewById(R.id.button_right);
		button_right.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.change_viewPager);

		// The manager is created in single-activity mode and is given the saved state, so any
		// child activities can be restored.
		manager = new LocalActivityManager(ChangeInsideActivity.this, true);
		manager.dispatchCreate(savedInstanceState);
		InitViewPager();
		// Needs at least one path, because InitViewPager adds exactly one message per path and
		// get(0) fails on an empty list.
		text_msg.setText(strings_msg.get(0));
		
		String start = null,end = null;
		// 初始换乘站点显示
		if (busPaths.size() > 0) {
			BusPath busPath = busPaths.get(0);
			List<BusStep> list = busPath.getSteps();
			for (int j = 0; j < list.size(); j++) {
				BusStep step = list.get(j);
				if(step.getBusLine()!=null){
					if (start == null) {
						// Splitting on the first "(" with limit 2 keeps the text before it, so
						// "X(Y)" becomes "X", and a name without "(" stays whole.
						start = step.getBusLine().getBusLineName().split("\\(", 2)[0];
					}else{
						end = step.getBusLine().getBusLineName().split("\\(", 2)[0];
					}					
				}
			}
		}
		
		if (end !=null) {	
			tvStart.setText(start);
			tvEnd.setText(end);	
			img.setVisibility(View.VISIBLE);
			tvStart.setVisibility(View.VISIBLE);
			tvEnd.setVisibility(View.VISIBLE);
		}else if(start!=null){
			tvStart.setText(start);
			tvStart.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			tvEnd.setVisibility(View.GONE);
		}else{
			tvStart.setVisibility(View.INVISIBLE);
			img.setVisibility(View.GONE);
			tvEnd.setVisibility(View.GONE);
		}
		button_left.setVisibility(View.GONE);
		button_right.setVisibility(View.GONE);
	}

	/**
	 * Converts density-independent pixels to pixels using the screen density and truncates toward
	 * zero. For example, 10dp at density 1.5 gives 15.
	 */
	public static int dip2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, context.getResources().getDisplayMetrics());
	}

	/**
	 * Builds every page eagerly and adds it to listViews in busPaths order. Each page has the
	 * start row, the step rows in layoutSub and the end row, wrapped in a ScrollView. The same
	 * pass appends the matching summary to strings_msg.
	 */
	private void InitViewPager() {

		listViews = new ArrayList<View>();
		mpAdapter = new myPagerAdapter(listViews);
		RouteBusLineItem lineItem;
		RouteBusWalkItem busWalkItem;
		for (BusPath busPath : busPaths) {
			ScrollView sView = new ScrollView(this);

			/*
			 * 总布局
			 */
			LinearLayout layout_all = new LinearLayout(this);
			layout_all.setOrientation(LinearLayout.VERTICAL);
			// param is shared by icons and texts across the page: 5dp left margin and 10dp top and
			// bottom, centered vertically. It is replaced near the end of the loop for the
			// ScrollView child.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(dip2px(this, 5), dip2px(this, 10), 0,
					dip2px(this, 10));
			param.gravity = Gravity.CENTER_VERTICAL;
			// Margin相关
			LinearLayout.LayoutParams paramSub = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramSub.gravity = Gravity.CENTER_VERTICAL;
			LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// paramLayout gives the start, steps and end blocks the full width with 15dp side
			// margins.
			paramLayout.setMargins(dip2px(this, 15), 0, dip2px(this, 15), 0);
			// 起点信息
			LinearLayout layout_start = new LinearLayout(this);
			layout_start.setOrientation(LinearLayout.HORIZONTAL);
			ImageView img_start = new ImageView(this);
			img_start.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_start));
			layout_start.addView(img_start, param);
			TextView tv_start = new TextView(this);
			tv_start.setTextAppearance(this, R.style.text_bold);
			tv_start.setText(beg);
			tv_start.setTextColor(getResources().getColor(R.color.db));
			tv_start.setTextSize(20);
			layout_start.addView(tv_start, param);
			// 终点信息
			LinearLayout layout_end = new LinearLayout(this);
			layout_end.setOrientation(LinearLayout.HORIZONTAL);
			ImageView img_end = new ImageView(this);
			img_end.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_end));
			layout_end.addView(img_end, param);
			TextView tv_end = new TextView(this);
			tv_end.setTextAppearance(this, R.style.text_bold);
			tv_end.setText(ovr);
			tv_end.setTextColor(getResources().getColor(R.color.db));
			tv_end.setTextSize(20);
			layout_end.addView(tv_end, param);

			LinearLayout layoutSub = new LinearLayout(this);
			layoutSub.setOrientation(LinearLayout.VERTICAL);

			BusStep busStep;
			List<BusStep> listsStep = busPath.getSteps();
			// A path with no steps shows only its start and end rows and an empty summary message.
			if (listsStep == null || listsStep.size() <= 0) {
				// 没有数据
				strings_msg.add("");
			} else {
				List<WalkStep> walkSteps;
				WalkStep walkStep;
				int dex;
				Iterator<BusStep> iter = listsStep.iterator();
				String tv_text;
				int i = 0;
				int num = 0;
				while (iter.hasNext()) {
					busStep = iter.next();
					lineItem = busStep.getBusLine();
					busWalkItem = busStep.getWalk();
					// Within one step, the walking rows are added before the bus row, so the page
					// reads in travel order.
					if (busWalkItem == null) {
					} else {
						walkSteps = busWalkItem.getSteps();
						if (walkSteps == null || walkSteps.size() <= 0) {
						} else {
							Iterator<WalkStep> iter_walk = walkSteps.iterator();
							while (iter_walk.hasNext()) {
								walkStep = iter_walk.next();
								tv_text = walkStep.getInstruction();
								dex = tv_text.indexOf("到");
								// Only instructions where "到" appears after the first character
								// get a row. Instructions without it, or that start with it, add
								// nothing to the page.
								if (dex > 0) {

									LinearLayout layout1 = new LinearLayout(
											this);
									ImageView text1 = new ImageView(this);
									text1.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.walk_prompt_icon));
									layout1.addView(text1, param);

									LinearLayout layoutS = new LinearLayout(
											this);
									layoutS.setOrientation(LinearLayout.VERTICAL);
									TextView text2 = new TextView(this);
									text2.setText("步行"
											+ (int) walkStep.getDistance()
											+ "米");
									text2.setTextColor(getResources().getColor(
											R.color.db));
									layoutS.addView(text2, param);

									layout1.addView(layoutS, param);
									layoutSub.addView(layout1);

									// Skips "到" and the character after it. For an instruction
									// ending in "到达目的地" the rest is "目的地", which is shown as the
									// full instruction text; any other rest is shown as "到达 <rest>
									// 站".
									String msg = tv_text.substring(dex + 2,
											tv_text.length());
									if (msg.equals("目的地")) {
										TextView endtext = new TextView(this);
										endtext.setText(tv_text);
										layoutS.addView(endtext, param);
									} else {
										LinearLayout endlayout = new LinearLayout(
												this);
										endlayout
												.setOrientation(LinearLayout.HORIZONTAL);

										TextView endtext1 = new TextView(this);
										endtext1.setText("到达");
										TextView endtext3 = new TextView(this);
										endtext3.setText("站");

										TextView endtext2 = new TextView(this);
										endtext2.setText(msg);
										endtext2.setTextAppearance(this,
												R.style.text_bold);
										endtext2.setTextSize(20);

										endlayout
												.addView(endtext1, paramSub);
										endlayout.addView(endtext2, param);
										endlayout
												.addView(endtext3, paramSub);
										layoutS.addView(endlayout, param);
									}
								}
							}
						}
					}
					// A list is added for every step, including walk-only steps, so busList stays
					// one-to-one with steps.
					List<String> bus = new ArrayList<String>();
					busList.add(bus);
					if (lineItem == null) {
					} else {
						LinearLayout layout2 = new LinearLayout(this);
						layoutSub.addView(layout2);

						ImageView text1 = new ImageView(this);
						text1.setImageDrawable(getResources().getDrawable(
								R.drawable.transfer_prompt_icon));
						layout2.addView(text1, param);
						LinearLayout layout2Sub = new LinearLayout(this);
						layout2Sub.setOrientation(LinearLayout.VERTICAL);
						layout2.addView(layout2Sub, param);

						String str = lineItem.getBusLineName();
						str = str.split("\\(", 2)[0];
						TextView text3 = new TextView(this);
						text3.setTextAppearance(this, R.style.text_bold);
						text3.setTextColor(getResources().getColor(R.color.db));
						bus.add(str);

						layout2Sub.addView(text3, param);
						// i counts only lines whose name is non-empty, while the row itself is
						// still drawn for an empty name.
						if (lineItem.getBusLineName() != null
								&& lineItem.getBusLineName().length() > 0) {
							i++;
						}
						// num is a running total over the whole path for the summary line; each
						// row shows only the stations its own line passes.
						num += lineItem.getPassStationNum();
						text3.setText("乘坐" + "  " + str + " 公交车 " + "(共"
								+ lineItem.getPassStationNum() + ")站");

						LinearLayout layout1 = new LinearLayout(this);

						TextView text1_tv = new TextView(this);
						text1_tv.setText("到达");
						TextView text2_tv = new TextView(this);
						text2_tv.setText("站");

						// The arrival row is added only when the station name is non-empty;
						// otherwise the bus row shows just the ride text.
						String endName = lineItem.getArrivalBusStation()
								.getBusStationName();
						TextView endtext2 = new TextView(this);
						endtext2.setText(endName);
						endtext2.setTextAppearance(this, R.style.text_bold);
						endtext2.setTextSize(20);

						if (endtext2.getText().toString().length() > 0) {
							layout1.addView(text1_tv, paramSub);
							layout1.addView(endtext2, param);
							layout1.addView(text2_tv, paramSub);

							layout2Sub.addView(layout1, param);
						}

					}
				}

				// Distance is in metres. Dividing by 1000f and cutting one character past the dot
				// keeps one decimal without rounding, e.g. 12345 becomes "12.345" and then "12.3".
				String dis = String.valueOf(busPath.getBusDistance() / 1000f);
				dis = dis.substring(0, dis.indexOf(".") + 2);
				// i counts bus-line steps with a non-empty name. One line is shown as direct; 3
				// lines give "换乘2次"; a path with no bus line is shown as walking. Every path adds
				// one message, so pages and strings_msg share an index.
				if (i == 1) {
					strings_msg.add("直达" + "/" + "距离约" + dis + "公里" + "/" + "共"
							+ String.valueOf(num) + "站");
				} else if (i > 1) {
					strings_msg.add("换乘" + (i - 1) + "次/" + "距离约" + dis
							+ "公里" + "/" + "共" + String.valueOf(num) + "站");
				} else {
					strings_msg.add("步行");
				}
			}

			layout_all.addView(layout_start, paramLayout);
			layout_all.addView(layoutSub, paramLayout);
			layout_all.addView(layout_end, paramLayout);

			// Fresh full-width params with 10dp margins on all sides for the content inside the
			// ScrollView.
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(dip2px(this, 10), dip2px(this, 10),
					dip2px(this, 10), dip2px(this, 10));
			sView.addView(layout_all, param);
			listViews.add(sView);
		}

		// Keeps one page on each side attached, so neighbouring plans are ready when swiped.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mpAdapter);// 绑定适配器
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new myOnPageChangeListener());
	}

	/**
	 * Serves the prebuilt views in listViews: each position returns its own view, and object
	 * identity ties a page to its view.
	 */
	public class myPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public myPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page's view when the pager drops it. instantiateItem adds the same view
		 * object back, so no page is rebuilt.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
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

		/**
		 * Returns null, so the pager saves no adapter state; the pages are rebuilt from the Intent
		 * in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Updates the on-screen state for a newly selected page: title, favorite button, summary
		 * and first and last line names. It relies on strings_msg and busPaths sharing the page
		 * index.
		 */
		@Override
		public void onPageSelected(int position) {
			// Resumes any child activities held by the LocalActivityManager each time a page is
			// selected.
			manager.dispatchResume();
			index = position;
			title.setText("方案" + (index + 1));

			// 公交方案收藏判断
			sWhere = beg + "," + ovr + "," + index;			
			// Reloads travelPlan for the new page, so a later tap on the favorite button saves or
			// deletes this plan, not the one shown before.
			travelPlanIsCollect(sWhere);// 公交方案收藏查询

			mPager.setCurrentItem(index);
			mpAdapter.notifyDataSetChanged();
			
			text_msg.setText(strings_msg.get(position));
			String start=null,end=null;
			// 初始换乘站点显示
			if (busPaths.size() > 0) {
				// Same first-line and last-line rule as in init, applied to the selected path.
				BusPath busPath = busPaths.get(position);
				List<BusStep> list = busPath.getSteps();
				for (int j = 0; j < list.size(); j++) {
					BusStep step = list.get(j);
					if(step.getBusLine()!=null){
						if (start == null) {
							start = step.getBusLine().getBusLineName().split("\\(", 2)[0];
						}else{
							end = step.getBusLine().getBusLineName().split("\\(", 2)[0];
						}					
					}
				}
			}
				
			if (end !=null) {	
				tvStart.setText(start);
				tvEnd.setText(end);	
				img.setVisibility(View.VISIBLE);
				tvStart.setVisibility(View.VISIBLE);
				tvEnd.setVisibility(View.VISIBLE);
			}else if(start!=null){
				tvStart.setText(start);
				tvStart.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				tvEnd.setVisibility(View.GONE);
			}else{
				tvStart.setVisibility(View.INVISIBLE);
				img.setVisibility(View.GONE);
				tvEnd.setVisibility(View.GONE);
			}
			if (position == 0) {
				button_left.setVisibility(View.GONE);
			} else {
				button_left.setVisibility(View.GONE);
			}
			if (position == busPaths.size() - 1) {
				button_right.setVisibility(View.GONE);
			} else {
				button_right.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles the arrow buttons, back and the favorite toggle. Moving the pager with
	 * setCurrentItem to a different page also fires onPageSelected, which refreshes the rest of
	 * the page state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			int left_item = index - 1;
			title.setText("方案" + left_item);
			mPager.setCurrentItem(left_item);
			mpAdapter.notifyDataSetChanged();
			text_msg.setText(strings_msg.get(left_item));
			if (left_item == 0) {
				button_left.setVisibility(View.GONE);
			} else {
				button_left.setVisibility(View.GONE);
			}
			if (left_item == busPaths.size() - 1) {
				button_right.setVisibility(View.GONE);
			} else {
				button_right.setVisibility(View.GONE);
			}
			break;
		case R.id.button_right:
			int right_item = index + 1;
			title.setText("方案" + right_item);
			mPager.setCurrentItem(right_item);
			mpAdapter.notifyDataSetChanged();
			text_msg.setText(strings_msg.get(right_item));
			if (right_item == 0) {
				button_left.setVisibility(View.GONE);
			} else {
				button_left.setVisibility(View.GONE);
			}
			if (right_item == busPaths.size() - 1) {
				button_right.setVisibility(View.GONE);
			} else {
				button_right.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		// Toggles the favorite. travelPlan's ID, set by travelPlanIsCollect, tells whether this
		// plan is already stored: a null ID saves it, any other ID deletes it.
		case R.id.btn_right:
			TravelPlan s_travelPlan = new TravelPlan();
			if (travelPlan.getID() == null) {
				// The new record's ID comes from the current time down to the millisecond.
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMddhhmmssSSSS");
				String timeID = sDateFormat.format(new Date());

				// Fills lineName from the current page's path before it is copied into the record.
				getTravelPlanLineName();

				s_travelPlan.setID(timeID);
				s_travelPlan.setSTARTSTATIONNAME(beg);
				s_travelPlan.setENDSTATIONNAME(ovr);
				s_travelPlan.setLINEPLAN(lineName);
				s_travelPlan.setPOSITION(index);
				s_travelPlan.setSTALONGITUDE(begLng);
				s_travelPlan.setSTALATITUDE(begLat);
				s_travelPlan.setENDLONGITUDE(ovrLng);
				s_travelPlan.setENDLATITUDE(ovrLat);

				if (DataBase.addTravelPlan(ChangeInsideActivity.this,
						s_travelPlan)) {
					// The ID is cached only when the insert succeeds, so the next tap deletes the
					// same row instead of adding another.
					travelPlan.setID(timeID);
					btn_collect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.infoitem_fav_check));
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Deletes by ID alone, then clears the cached ID and resets the icon whatever
				// deleteTravelPlan reports.
				s_travelPlan.setID(travelPlan.getID());

				DataBase.deleteTravelPlan(ChangeInsideActivity.this,
						s_travelPlan);

				btn_collect
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.infoitem_map_click));
				travelPlan.setID(null);
			}
			break;
		}
	}

	// 公交方案收藏判断
	private void travelPlanIsCollect(String sWhere) {
		ArrayList<TravelPlan> temp_travelPlan = new ArrayList<TravelPlan>();
		travelPlan = new TravelPlan();

		temp_travelPlan = DataBase.queryTravelPlan(
				ChangeInsideActivity.this, sWhere);

		if (temp_travelPlan != null && temp_travelPlan.size() > 0) {
			btn_collect.setBackgroundDrawable((getResources().getDrawable(
					R.drawable.infoitem_fav_check)));
			travelPlan = temp_travelPlan.get(0);
		} else {
			btn_collect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.infoitem_map_click));
			travelPlan.setID(null);
		}
	}

	/**
	 * Builds lineName from the trimmed bus line names of the path at index, in step order. One
	 * line gives its name; ["X","Y"] gives "X→Y". When the path has no steps or no bus lines,
	 * lineName keeps its previous value.
	 */
	private void getTravelPlanLineName() {
		BusPath busPath = busPaths.get(index);

		BusStep busStep;
		List<BusStep> listsStep = busPath.getSteps();
		RouteBusLineItem lineItem;

		if (listsStep == null || listsStep.size() <= 0) {
			// 没有数据
		} else {
			Iterator<BusStep> iter = listsStep.iterator();
			List<String> list_bus = new ArrayList<String>();
			while (iter.hasNext()) {
				busStep = iter.next();
				lineItem = busStep.getBusLine();

				if (lineItem == null) {
				} else {
					String str = lineItem.getBusLineName();
					str = str.split("\\(", 2)[0];
					list_bus.add(str);
				}
			}

			if (list_bus.size() == 1) {
				lineName = list_bus.get(0);
			} else if (list_bus.size() > 1) {
				Iterator<String> iter_list_bus = list_bus.iterator();

				String lin = "";
				while (iter_list_bus.hasNext()) {
					String item = iter_list_bus.next();
					if (lin.length() > 0) {
						lin += ("→" + item);
					} else {
						lin += item;
					}
				}
				lineName = lin;
			}
		}
	}
}
