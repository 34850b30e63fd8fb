/*
 * Shows a screen where the user picks which identity categories to subscribe to. onCreate starts a
 * task that loads every top-level group with its categories. When it succeeds, the title drop-down
 * is filled with an "all" row plus one row per group, and initButtons lays out the categories of
 * the chosen row as coloured tiles, four to a row. Tapping a tile toggles its id in mMap. The done
 * button turns mMap back into a list and either sends it through the network for a logged-in user
 * or keeps it in Utils for a guest. mTask.datas is the shared source for the drop-down, the tiles
 * and the saved list, so initButtons and the done handler depend on that load having succeeded.
 */
package pocket.xdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.utility.NetWork.NetWorkGetAllIdentityCategory;
import pocket.xdf.utility.NetWork.NetWorkSetIdentity;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.IdentityCategory;
import pocket.xdf.utility.Utils.TopIdentityCategory;

public class SubscriptionActivity extends Activity {
	/**
	 * Tiles now on screen, so the next initButtons call can detach them before it rebuilds the
	 * grid.
	 */
	ArrayList<RelativeLayout> mButtons = new ArrayList<RelativeLayout>();
	/**
	 * The twenty row containers in the layout; tile n goes into row n / 4.
	 */
	ArrayList<LinearLayout> mLayouts = new ArrayList<LinearLayout>();
	/**
	 * Categories currently ticked, keyed by id; the tick icons and the list saved by the done
	 * button are both read from this map.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, IdentityCategory> mMap = new HashMap<Integer, IdentityCategory>();
	/**
	 * Tile colour palette, indexed by category.bg modulo its size; for example a bg of 10 selects
	 * the third colour, because 10 % 8 = 2.
	 */
	public static ArrayList<Integer> mColors = new ArrayList<Integer>() {
		{
			add(Color.rgb(240,178,61));
			add(Color.rgb(247,156,109));
			add(Color.rgb(252,127,116));
			add(Color.rgb(250,122,148));
			add(Color.rgb(222,128,238));
			add(Color.rgb(4,204,233));
			add(Color.rgb(0,216,155));
			add(Color.rgb(115,206,87));
		}
	};

	/**
	 * Background for categories that are not shown yet; such tiles cannot be toggled.
	 */
	public static Integer mGrayColor = Color.rgb(82,93,97);

	/**
	 * Tile icons, indexed by category.icon modulo the seven entries.
	 */
	public static ArrayList<Integer> mIcons = new ArrayList<Integer>() {
		{
			add(R.drawable.ico_myselect_moudle1);
			add(R.drawable.ico_myselect_moudle2);
			add(R.drawable.ico_myselect_moudle3);
			add(R.drawable.ico_myselect_moudle4);
			add(R.drawable.ico_myselect_moudle5);
			add(R.drawable.ico_myselect_moudle6);
			add(R.drawable.ico_myselect_moudle7);
		}
	};

	/**
	 * Load task whose mCode and datas are read later by initButtons and by the done handler.
	 */
	NetWorkGetAllIdentityCategory mTask;
	/**
	 * Progress dialog for whichever request is running; the load and the save each create their
	 * own.
	 */
	ProgressDialog mWaitingDialog;
	// 标题
	TextView textView;
	// 弹出列表
	ListView listView;
	// 适配器
	SimpleAdapter simpleAdapter;
	// 当前选中的标题
	int select = 0;
	// 列表内容
	ArrayList<HashMap<String,Object>> datas = new ArrayList<HashMap<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);

		textView = (TextView)findViewById(R.id.title);
		// Tapping the title opens or closes the drop-down list of groups.
		textView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(listView.getVisibility()==ListView.VISIBLE) {
					listView.setVisibility(ListView.GONE);
				} else {
					listView.setVisibility(ListView.VISIBLE);
				}
			}});
		// 弹出列表
		listView = (ListView)findViewById(R.id.listView);
		// Each row of datas shows its "title" value in the item's R.id.title view.
		simpleAdapter = new SimpleAdapter(this, datas, R.layout.subscription_list_item, new String[]{"title"}, new int[]{R.id.title});
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position matches the datas row: 0 is the "all" row, and n is group n - 1.
				select = arg2;
				listView.setVisibility(ListView.GONE);
				initButtons();
			}});

		mLayouts.add((LinearLayout)findViewById(R.id.layout1));
		mLayouts.add((LinearLayout)findViewById(R.id.layout2));
		mLayouts.add((LinearLayout)findViewById(R.id.layout3));
		mLayouts.add((LinearLayout)findViewById(R.id.layout4));
		mLayouts.add((LinearLayout)findViewById(R.id.layout5));
		mLayouts.add((LinearLayout)findViewById(R.id.layout6));
		mLayouts.add((LinearLayout)findViewById(R.id.layout7));
		mLayouts.add((LinearLayout)findViewById(R.id.layout8));
		mLayouts.add((LinearLayout)findViewById(R.id.layout9));
		mLayouts.add((LinearLayout)findViewById(R.id.layout10));
		mLayouts.add((LinearLayout)findViewById(R.id.layout11));
		mLayouts.add((LinearLayout)findViewById(R.id.layout12));
		mLayouts.add((LinearLayout)findViewById(R.id.layout13));
		mLayouts.add((LinearLayout)findViewById(R.id.layout14));
		mLayouts.add((LinearLayout)findViewById(R.id.layout15));
		mLayouts.add((LinearLayout)findViewById(R.id.layout16));
		mLayouts.add((LinearLayout)findViewById(R.id.layout17));
		mLayouts.add((LinearLayout)findViewById(R.id.layout18));
		mLayouts.add((LinearLayout)findViewById(R.id.layout19));
		mLayouts.add((LinearLayout)findViewById(R.id.layout20));

		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SubscriptionActivity.this.finish();
			}
		});

		findViewById(R.id.done).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without the categories' answer there is nothing to save.
				if (mTask.mCode != 1) {
					Toast.makeText(SubscriptionActivity.this, mTask.error, Toast.LENGTH_SHORT).show();
					return;
				}
				mWaitingDialog = ProgressDialog.show(SubscriptionActivity.this,
						"", " 保存数据，请稍后...", true, false);

				// Walks the loaded groups in order and keeps the categories whose id is in mMap,
				// so the saved list follows the server's order and holds only ids found in the
				// loaded data.
				final ArrayList<IdentityCategory> categories = new ArrayList<IdentityCategory>();
				ArrayList<TopIdentityCategory> datas = mTask.datas;
				for (TopIdentityCategory topIdentityCategory : datas) {
					for (IdentityCategory identityCategory : topIdentityCategory.categories) {
						if (mMap.containsKey(identityCategory.id)) {
							categories.add(identityCategory);
						}
					}
				}

				// A logged-in user is saved through the network. The choice is kept and the
				// screen closes when the request succeeds; a failure is shown and the screen
				// stays. Otherwise the choice is only kept locally.
				if(Utils.GetUserInfo()!=null) {
					NetWorkSetIdentity task = new NetWorkSetIdentity();
					task.identity = Utils.GetUserInfo().identity;
					task.categories = categories;
					task.setOnFinishedListener(new OnFinishedListener() {

						@Override
						public void onFinished(NewWorkTask task) {
							mWaitingDialog.dismiss();
							if (task.mCode != 1) {
								Toast.makeText(SubscriptionActivity.this, task.error, Toast.LENGTH_SHORT).show();
								return;
							}
							// The user's categories are replaced only after the server reports
							// success.
							Utils.GetUserInfo().categories = categories;
							SubscriptionActivity.this.finish();
						}
					});
					task.execute();
				} else {
					// A guest's choice goes into Utils.categories, which initButtons reads back
					// when no user is logged in.
					Utils.categories = categories;
					Utils.setIdentity(SubscriptionActivity.this);
					mWaitingDialog.dismiss();
					SubscriptionActivity.this.finish();
				}
			}
		});

		mWaitingDialog = ProgressDialog.show(this, "", "数据请求，请稍后...", true,
				false);
		mTask = new NetWorkGetAllIdentityCategory();
		mTask.setOnFinishedListener(new OnFinishedListener() {

			@Override
			public void onFinished(NewWorkTask task) {
				if (task.mCode == 1) {
					// Row 0 stands for all groups, followed by one row per group in mTask.datas
					// order, which is the indexing that initButtons expects.
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("title", "全部");
					datas.add(map);
					// This local variable hides the datas field, so the rows are added through
					// SubscriptionActivity.this.datas.
					ArrayList<TopIdentityCategory> datas = mTask.datas;
					for (TopIdentityCategory topIdentityCategory : datas) {
						HashMap<String,Object> map2 = new HashMap<String, Object>();
						map2.put("title", topIdentityCategory.name);
						SubscriptionActivity.this.datas.add(map2);
					}
					simpleAdapter.notifyDataSetChanged();
					initButtons();
					listView.setVisibility(ListView.VISIBLE);
				}

				// The dialog is closed whether or not the load succeeded; on failure the drop-down
				// and the tiles stay empty.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		mTask.execute();
	}

	/**
	 * Tile size in pixels, set by initButtons before any tile is built; createButton also uses it
	 * to place the subtitle.
	 */
	int itemWidth;
	int itemHeight;

	/**
	 * Rebuilds the tile grid for the group at index select. It requires that the load has filled
	 * mTask.datas and datas, and it resets mMap from the stored choice, so toggles not yet saved
	 * are replaced.
	 */
	private void initButtons() {
		textView.setText(datas.get(select).get("title").toString());
		Drawable drawable = getResources().getDrawable(
				R.drawable.img_campus_inquiry);
		// Every tile takes the minimum size of this drawable.
		itemWidth = drawable.getMinimumWidth();
		itemHeight = drawable.getMinimumHeight();

		for (RelativeLayout button : mButtons) {
			// Each tile carries its parent row as a tag, so it can be detached from that row.
			ViewGroup parent = (ViewGroup) button
					.getTag(R.id.tag_activity_main_button_parent);
			parent.removeView(button);
		}
		mButtons.clear();

		ArrayList<IdentityCategory> categories;
		if(Utils.GetUserInfo()!=null) {
			categories = Utils.GetUserInfo().categories;
		} else {
			categories = Utils.categories;
		}
		mMap.clear();
		for (IdentityCategory category : categories) {
			mMap.put(category.id, category);
		}

		// 当前项目内容
		ArrayList<IdentityCategory> list = new ArrayList<IdentityCategory>();
		// 所有项目
		ArrayList<TopIdentityCategory> datas = mTask.datas;
		
		// Row 0 shows every group; row n shows only group n - 1. For example, select = 3 gives
		// start = 2 and end = 3, which is just datas.get(2).
		int start = select==0?0:select - 1;
		int end = select==0?datas.size():select;
		int selected = 0;
		// shown categories are placed before the ones still in development
		for (int i = start; i < end; i++) {
			ArrayList<IdentityCategory> items = datas.get(i).categories;
			for (IdentityCategory item : items) {
				if(item.show) {
					// Shown items are inserted at the running index and hidden ones are appended,
					// which keeps both kinds in their own order; show, hide, show becomes s1, s2,
					// h1.
					list.add(selected++, item);
				} else {
					list.add(item);
				}
			}
		}

		// Nine tiles land in rows 0,0,0,0,1,1,1,1,2; only the first tile of each row has no left
		// margin.
		int line = 0;
		int row = 0;
		for (IdentityCategory childTitle : list) {
			LinearLayout parent = mLayouts.get(line);
			RelativeLayout button = createButton(childTitle);
			button.setTag(R.id.tag_activity_main_button_parent, parent);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					itemWidth, itemHeight);
			if (row != 0) {
				layoutParams.leftMargin = Utils.dip2px(this, 4);
			}
			button.setLayoutParams(layoutParams);

			mButtons.add(button);
			parent.addView(button);

			row++;
			if (row == 4) {
				line++;
				row = 0;
			}
		}
	}

	/**
	 * Builds one tile with a title, a subtitle, an icon and a tick or add marker, and wires it to
	 * toggle the category in mMap. A null category returns an empty layout.
	 */
	private RelativeLayout createButton(IdentityCategory category) {
		RelativeLayout button = new RelativeLayout(this);

		if (category != null) {
			if (category.show) {
				button.setBackgroundColor(mColors.get(category.bg % mColors.size()));
			} else {
				button.setBackgroundColor(mGrayColor);
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The screen width in dp, which decides whether the text is scaled down.
			int screenWidth = (int) (dm.widthPixels / dm.density);

			TextView bt = new TextView(this);
			bt.setPadding(Utils.dip2px(this, 5), Utils.dip2px(this, 4), 0, 0);
			// The dimension in pixels is divided by Utils.dip(this), and by a further 1.1 when the
			// screen is narrower than 340 dp, and the result is applied in dip units.
			if (screenWidth < 340) {
				bt.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						getResources().getDimension(
								R.dimen.activity_main_button_text_size)
								/ (Utils.dip(this) * 1.1f));
			} else {
				bt.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						getResources().getDimension(
								R.dimen.activity_main_button_text_size)
								/ Utils.dip(this));
			}
			bt.setTextColor(Color.WHITE);
			String buttonTitle = category.title;
			// A line break is inserted after the fifth character, so "ABCDEFG" becomes "ABCDE"
			// over "FG".
			if (buttonTitle.length() > 5) {
				StringBuffer sb = new StringBuffer(buttonTitle);
				sb.insert(5, "\n");
				buttonTitle = sb.toString();
			}
			bt.setText(buttonTitle);
			button.addView(bt);

			bt = new TextView(this);
			if (screenWidth < 340) {
				bt.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						getResources().getDimension(
								R.dimen.activity_main_button_big_text_size)
								/ (Utils.dip(this) * 1.1f));
			} else {
				bt.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						getResources().getDimension(
								R.dimen.activity_main_button_big_text_size)
								/ Utils.dip(this));
			}
			bt.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The subtitle sits 70/150 of the width from the left and 20% of the height from the
			// bottom; a 300 by 200 tile gives 140 and 40.
			layoutParams.leftMargin = itemWidth * 70 / 150;
			layoutParams.bottomMargin = itemHeight * 20 / 100;
			String text = category.subtitle;
			bt.setText(text);
			button.addView(bt, layoutParams);

			ImageView view = new ImageView(this);
			view.setImageResource(mIcons.get(category.icon % mIcons.size()));
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			button.addView(view, layoutParams);

			view = new ImageView(this);
			// The corner marker starts from the stored choice that initButtons loaded into mMap.
			if (mMap.containsKey(category.id)) {
				view.setImageResource(R.drawable.ico_myred_selected_1);
			} else {
				view.setImageResource(R.drawable.ico_myred_add_2);
			}
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			button.addView(view, layoutParams);

			// The marker and the category are stored as tags so the shared click handler can find
			// them from the view.
			button.setTag(R.id.tag_activity_main_button_image, view);
			button.setTag(R.id.tag_activity_main_button_object, category);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IdentityCategory category = (IdentityCategory) v
							.getTag(R.id.tag_activity_main_button_object);
				    // Categories that are not shown only display a notice and are never added to
				    // mMap.
				    if(!category.show) {
				    	Toast.makeText(SubscriptionActivity.this, "正在开发，敬请期待", Toast.LENGTH_SHORT).show();
				    	return;
				    }
					if (mMap.containsKey(category.id)) {
						mMap.remove(category.id);
					} else {
						mMap.put(category.id, category);
					}
					ImageView image = (ImageView) v
							.getTag(R.id.tag_activity_main_button_image);
					if (mMap.containsKey(category.id)) {
						image.setImageResource(R.drawable.ico_myred_selected_1);
					} else {
						image.setImageResource(R.drawable.ico_myred_add_2);
					}
				}
			});
		}

		return button;
	}
}
