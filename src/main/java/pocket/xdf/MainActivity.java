/*
 * Runs the app's home screen: it wires fixed navigation buttons, builds a grid of category tiles
 * and a paging banner, and settles on a current city before loading the banner. On create it
 * restores a saved login from the stored user id and refresh token, or else loads identity
 * categories. Either path then calls initButtons and, depending on whether a city id is already
 * held in Utils, either dingwei for a location fix or requestMain for the banner data. One
 * progress dialog is shared through mWaitingDialog and the counter waitingCount, and
 * localIdentity, getRemoteInfo, requestMain and dingwei each start work only when no dialog exists
 * or the count is at or below zero. Separately it fetches the newest message and, when its id is
 * higher than the stored one, shows a coupon prompt and saves the coupon into a local database.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.xdf.zbar.CameraScanActivity;

import java.util.ArrayList;

import pocket.xdf.b2c.CourseActivity;
import pocket.xdf.b2c.CourseSearchActivity;
import pocket.xdf.b2c.CurrentAreaActivity;
import pocket.xdf.b2c.NewMainCourseListActivity;
import pocket.xdf.b2c.ShoppingKartActivity;
import pocket.xdf.more.AppWallActivity;
import pocket.xdf.more.MessageDetailActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.more.NewsListActivity;
import pocket.xdf.schoolArea.SchoolMainActivity;
import pocket.xdf.spoken.SpokenTabBarActivity;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.ImageDownloadTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.PointPageView;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.IdentityCategory;
import pocket.xdf.utility.Utils.MessageInfo;
import pocket.xdf.utility.Utils.NewMainCategory;
import pocket.xdf.words.WordCourseListActivity;

/**
 * Implements AMapLocationListener so that dingwei can register the activity itself for location
 * updates; of the five location callbacks only the AMapLocation overload does any work, and the
 * four platform Location callbacks are empty.
 */
public class MainActivity extends Activity implements AMapLocationListener{
    
    
    /**
     * Set to true by the first AMapLocation callback and never reset in this class, so later fixes
     * are ignored and dingwei starts no further location requests for the life of this activity.
     */
    private boolean bmap=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		// The guide overlay shows on the first run only.
		if(!Utils.getFirstTime(this)){
			findViewById(R.id.welcomView).setVisibility(View.INVISIBLE);
		}

        // The search entry also hides the guide overlay before opening the search screen, so the
        // overlay goes away as soon as the user acts on it.
        findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(MainActivity.this, "HomeSearch");
                findViewById(R.id.welcomView).setVisibility(View.INVISIBLE);
                startActivity(new Intent(MainActivity.this, CourseSearchActivity.class));
            }
        });
        findViewById(R.id.imageViewTwo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
             // 打开相机
       	       startActivity(new Intent(MainActivity.this, CameraScanActivity.class));
            }
        });
        // Runs before any view below is wired: it registers for push, sends the device id, creates
        // the app folders and starts analytics.
        initAction();
        
        // mViewPager holds a LinearLayout, not a ViewPager; the inflated page layout is added into
        // it, and the ten grid rows, the navigation buttons and the real ViewPager are all looked
        // up inside that inflated view.
        mViewPager=(LinearLayout) findViewById(R.id.viewPage);
        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.activity_main_viewpage11, null);
        mViewPager.addView(view);
        
        // Ten rows for the category grid, indexed by the group counter in initButtons. With the
        // first row starting at slot 2 and four slots per row, they give 2 + 9 × 4 = 38 slots, so
        // at most 37 categories plus the trailing add tile fit.
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout1));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout2));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout3));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout4));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout5));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout6));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout7));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout8));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout9));
        mLayouts.add((LinearLayout) view.findViewById(R.id.layout10));
        
        // Each fixed navigation button opens one screen; some first log an analytics event with
        // MobclickAgent.
        view.findViewById(R.id.btncourse).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this,CourseActivity.class));
			}
		});
        view.findViewById(R.id.btnschool).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "Campus");
				startActivity(new Intent(MainActivity.this, SchoolMainActivity.class));
			}
		});
        view.findViewById(R.id.btnspokencourse).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "OralEnglishClassroom");
				startActivity(new Intent(MainActivity.this, SpokenTabBarActivity.class));
			}
		});
        view.findViewById(R.id.btnword).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ShoppingKartActivity.class));
			}
		});
        view.findViewById(R.id.btnapp).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,AppWallActivity.class));
			}
		});
        view.findViewById(R.id.btnself).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "Myxdf");
				startActivity(new Intent(MainActivity.this, Main1Activity.class));
			}
		});
        view.findViewById(R.id.btnnews).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,NewsListActivity.class));
			}
		});

        mNewViewPager=(ViewPager) view.findViewById(R.id.viewPage);
        // Only page selection matters here: it moves the dot indicator to the selected page, and
        // the scroll callbacks are left empty.
        mNewViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				mNewPointPageView.setPageIndex(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

        mNewPointPageView=(PointPageView) view.findViewById(R.id.pointPageView);
        // The indicator's selected and unselected colors are public fields set directly, before
        // requestMain gives it a page size.
        mNewPointPageView.colorSelect=getResources().getColor(R.color.green_text_color);
        mNewPointPageView.colorUnSelect=Color.parseColor("#787878");

        // The banner adapter serves the views in mNewScrollViews, which requestMain clears and
        // refills each time it loads a new city.
        mNewPagerAdapter=new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the page view at index 0 of the container and, when tmain holds banner data
				// with an entry at this position, starts loading that entry's first image into it;
				// the guard skips loading while tmain is null or has fewer items than the pager.
				container.addView(mNewScrollViews.get(position),0);
				if(tmain!=null && tmain.datas!=null && tmain.datas.size()>position){
					ImageDownloadTask.LoadImage(((NewMainCategory)tmain.datas.get(position)).image1, mNewScrollViews.get(position));
				}
				return mNewScrollViews.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
			
			@Override
			public int getCount() {
				return mNewScrollViews.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page,
				// which requestMain relies on after it clears and refills mNewScrollViews.
				return POSITION_NONE ;
			}
		};
        mNewViewPager.setAdapter(mNewPagerAdapter);
        
        // The city chosen earlier is read from the map preferences into the static Utils fields;
        // an empty cityID later sends the startup flow to dingwei instead of requestMain.
        SharedPreferences app=getSharedPreferences("map", MODE_PRIVATE);
        Utils.cityName=app.getString("cityName", "");
        Utils.cityID=app.getString("cityID", "");
        Utils.weathID=app.getString("weathID", "");
        
        SharedPreferences preference = MainActivity.this.getSharedPreferences("login", Activity.MODE_PRIVATE);
        String userid = preference.getString("userid", "");
        String refreshToken = preference.getString("refreshToken", "");
        // A saved login needs both a user id and a refresh token; with either one empty the code
        // goes straight to localIdentity.
        if(userid.length()>0&&refreshToken.length()>0){
			// The dialog is shown and waitingCount raised before the login task runs, so
			// localIdentity, requestMain and dingwei, if called meanwhile, hold back until the
			// count drops.
			mWaitingDialog=ProgressDialog.show(MainActivity.this, "", "加载数据，请稍后...", true, false);
			waitingCount++;
            NetWork.NetWorkLogin tLogin=new NetWork.NetWorkLogin();
            tLogin.type=1;
            tLogin.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				public void onFinished(NetWork.NewWorkTask task) {
					// The count drops only while a dialog exists, and the dialog is left open
					// here; dingwei or requestMain, called next, reuse it rather than showing a
					// new one.
					if(mWaitingDialog!=null){
						--waitingCount;
					}
					// mCode 1 marks a successful login: the device id is sent again, the tiles are
					// rebuilt and the city flow starts. Any other code falls back to
					// localIdentity, which can proceed because the count is back to zero after the
					// decrement above.
					if(task.mCode==1){
                        NetWork.NetWorkCommitDeviceID t=new NetWork.NetWorkCommitDeviceID();
                        t.UUID=JPushInterface.getUdid(MainActivity.this);
                        t.execute();
				    	initButtons();
						if(Utils.cityID == null || Utils.cityID.length()==0){
							dingwei();
						}
						else{
							requestMain();
						}
					}
					else {
						localIdentity();
					}
				}
			});
            tLogin.param0=userid;
            tLogin.param1=refreshToken;
            tLogin.execute();
        } else {
            localIdentity();
        }
        
		// The message check runs on every create, whatever the login state. The server message id
		// is compared with the highest id stored in the message preferences, which defaults to -1,
		// so on a first run any message with id 0 or above counts as new.
		NetWork.NetWorkGetMessage task = new NetWork.NetWorkGetMessage();
		task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NewWorkTask _task) {
				if( _task.mCode == 1){
					SharedPreferences message_preference =getSharedPreferences("message", MODE_PRIVATE);
			        int mid=message_preference.getInt("messageid", -1);
			        NetWork.NetWorkGetMessage tmessage=(NetWork.NetWorkGetMessage) _task;
			        final MessageInfo mess=tmessage.messageInfo;
			        if(mess.id>mid){
			        	// The new id is committed before the prompt is shown, so the same message
			        	// is offered only once even if the user picks the later option.
			        	SharedPreferences.Editor editor = message_preference.edit();
						editor.putInt("messageid", mess.id);
						editor.commit();
						
			        	// The message reaches MessageDetailActivity through its static fields
			        	// rather than through intent extras.
			        	MessageDetailActivity.bShowButton = true;
			        	MessageDetailActivity.messageInfo = mess;
				        final AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(MainActivity.this);
				        alertbBuilder.setTitle("")
				              .setMessage(mess.title+"。有新的优惠券啦，快去‘活动&优惠’里领取吧！")
				              .setPositiveButton("去领取", new android.content.DialogInterface.OnClickListener() {
				                  public void onClick(DialogInterface dialog, int which) {
				                	  Intent intent=new Intent(MainActivity.this,MessageListActivity.class);
				                	  intent.putExtra("push", true);
				          			  startActivity(intent);
				                  }
				               });
				        alertbBuilder.setNegativeButton("稍后再说", null);
				        alertbBuilder.show();

				        // Alongside the prompt, coupon details are fetched by the message id and
				        // the login email, which is an empty string when no one has logged in.
				        final NetWork.NetWorkGetNewCouponInfo tCouponInfo=new NetWork.NetWorkGetNewCouponInfo();
						tCouponInfo.messageInfo = mess;
						tCouponInfo.id = mess.id+"";
						SharedPreferences preference = MainActivity.this.getSharedPreferences("login", Activity.MODE_PRIVATE);
						tCouponInfo.email = preference.getString("email", "");
						tCouponInfo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							
							@Override
							public void onFinished(final NetWork.NewWorkTask task) {
								Log.v("--------------", "--------------");
								if(task.mCode==1){
									NetWork.NetWorkGetNewCouponInfo mTask = (NetWork.NetWorkGetNewCouponInfo) task;
									// On success one row combining the coupon fields with the
									// message's content, title, id and action is inserted into the
									// coupon table, and the database is closed right after the
									// insert.
									DBHelper dbHelper=new DBHelper(MainActivity.this,DBHelper.COUPON+".db");
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									ContentValues values = new ContentValues();
									values.put("classBegin", mTask.coupons.classBegin);
									values.put("classEnd", mTask.coupons.classEnd);
									values.put("timeBegin", mTask.coupons.timeBegin);
									values.put("timeEnd", mTask.coupons.timeEnd);
									values.put("price", mTask.coupons.price);
									values.put("minPrice", mTask.coupons.minPrice);
									values.put("code", mTask.coupons.code);
									values.put("content", mTask.messageInfo.content);
									values.put("title", mTask.messageInfo.title);
									values.put("mid", mTask.messageInfo.id);
									values.put("action", mTask.messageInfo.action);
									db.insert(DBHelper.COUPON, null, values);
									db.close();
								}
							}
						});
						tCouponInfo.execute();
			        }
				}
			}
		});
		task.execute();
    }

    /**
     * Loads identity categories when there is no usable login: Utils.getIdentity runs first, the
     * resulting Utils.categories are handed to the task, and on success the returned list replaces
     * them. A network failure (mCode -1 or -2) only shows a toast. In every case the tiles are
     * rebuilt and the city flow continues, so the home screen still fills from whatever categories
     * are held.
     */
    private void localIdentity() {
        if(mWaitingDialog==null||waitingCount<=0){
        	Utils.getIdentity(this);
        	// An existing dialog is reused instead of stacking a second one on top of it.
        	if(mWaitingDialog==null){
				mWaitingDialog=ProgressDialog.show(MainActivity.this, "", "加载数据，请稍后...", true, false);
			}
			waitingCount++;
            NetWork.NetWorkGetAllIdentityCategory tCategory=new NetWork.NetWorkGetAllIdentityCategory();
            tCategory.categories=Utils.categories;
            tCategory.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				public void onFinished(NetWork.NewWorkTask task) {
					if(mWaitingDialog!=null){
						--waitingCount;
					}
					if(task.mCode==1){
						Utils.categories=(ArrayList<IdentityCategory>) task.datas;
					}
					else if(task.mCode==-2 || task.mCode==-1 ){
						Toast.makeText(MainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
					}
			    	initButtons();
					if(Utils.cityID == null || Utils.cityID.length()==0){
						dingwei();
					}
					else{
						requestMain();
					}
				}
			});
            tCategory.execute();
        }
    }

    /**
     * Same fetch as localIdentity, but reached from initButtons when the first stored category is
     * hidden. Unlike localIdentity it dismisses the dialog once the count reaches zero, skips the
     * tile rebuild on a network failure, and does not start the city flow.
     */
    private void getRemoteInfo() {
        if(mWaitingDialog==null||waitingCount<=0){
        	Utils.getIdentity(this);
        	if(mWaitingDialog==null){
				mWaitingDialog=ProgressDialog.show(MainActivity.this, "", "加载数据，请稍后...", true, false);
			}
			waitingCount++;
            NetWork.NetWorkGetAllIdentityCategory tCategory=new NetWork.NetWorkGetAllIdentityCategory();
            tCategory.categories=Utils.categories;
            tCategory.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				public void onFinished(NetWork.NewWorkTask task) {
					if(mWaitingDialog!=null){
						--waitingCount;
						if(waitingCount==0){
							mWaitingDialog.dismiss();
							mWaitingDialog=null;
						}
					}
					if(task.mCode==1){
						Utils.categories=(ArrayList<IdentityCategory>) task.datas;
					}
					else if(task.mCode==-2 || task.mCode==-1 ){
						Toast.makeText(MainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
						// Without this return, initButtons would find the same hidden first
						// category, call back into this method and repeat the request.
						return ;
					}
			    	initButtons();
				}
			});
            tCategory.execute();
        }    	
    }

	/**
	 * Rebuilds the tile grid from scratch: tile size comes from one drawable, old tiles are
	 * detached from the rows saved in their tags, then one tile per category is added and an add
	 * tile is appended. A logged-in user's categories are used when Utils.GetUserInfo returns
	 * non-null; otherwise Utils.categories, and if its first entry is not shown the method hands
	 * off to getRemoteInfo and returns, leaving the grid empty until that fetch rebuilds it.
	 */
	private void initButtons(){
    	int current_width = 0;
    	int current_height = 0;
		// Every tile takes this drawable's minimum width and height, so tile size follows that
		// image rather than the row width.
		Drawable d = getResources().getDrawable(R.drawable.img_campus_inquiry);
        current_width = d.getMinimumWidth();
        current_height = d.getMinimumHeight();
        itemWidth = current_width;
        itemHeight = current_height;

        for (RelativeLayout layout : mButtons) {
			// Each tile stores its row under a tag key, so it can be detached without searching
			// all ten rows; rows made visible on an earlier pass stay visible.
			ViewGroup parent=(ViewGroup) layout.getTag(R.id.tag_activity_main_button_parent);
			parent.removeView(layout);
		}
		mButtons.clear();
		
        ArrayList<IdentityCategory> categories = null;
        if(Utils.GetUserInfo()!=null){
        	categories = Utils.GetUserInfo().categories;
        }
        else{
        	categories = Utils.categories;
        	// Only the first category's show flag decides whether the stored list needs a fresh
        	// fetch.
        	if(categories.size()>0){
				if(!categories.get(0).show){
					getRemoteInfo();
					return ;
				}
			}
        }
        
        int group = 0;
        // the first row starts at its third slot; rows hold four buttons
        int i=2;
        
        if(categories!=null){
        	for (IdentityCategory category : categories) {
            	LinearLayout parentlayout=mLayouts.get(group);
            	parentlayout.setVisibility(View.VISIBLE);
            	RelativeLayout layout=createButton(category);

            	layout.setTag(R.id.tag_activity_main_button_parent, parentlayout);
    			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth,itemHeight);

				// Any tile outside slot 0 of its row gets a 4dp left gap; i wraps to 0 after slot
				// 3 and group moves to the next row. With three categories, the first two fill
				// slots 2 and 3 of row 0, the third takes slot 0 of row 1 with no gap, and the add
				// tile takes slot 1 of row 1.
				if(i>0){
					params.leftMargin = Utils.dip2px(this, 4);
				}
				layout.setLayoutParams(params);
    			mButtons.add(layout);
				parentlayout.addView(layout);
				
				++i;
				if(i==4){
					i = 0;
					group++;
				}
    		}
        }


    	// The add tile is appended after the categories in whatever row and slot come next, even
    	// when there are none; with no categories it lands in slot 2 of row 0 with a left gap.
    	LinearLayout parentlayout=mLayouts.get(group);
    	parentlayout.setVisibility(View.VISIBLE);
    	RelativeLayout layout=createButton(null);
    	
    	layout.setTag(R.id.tag_activity_main_button_parent, parentlayout);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth,itemHeight);
		if(i>0){
			params.leftMargin = Utils.dip2px(this, 4);
		}
		layout.setLayoutParams(params);
		mButtons.add(layout);
		parentlayout.addView(layout);
    }
    
    /**
     * Builds one tile: a null category gives the add tile that opens SubscriptionActivity,
     * otherwise a colored tile with a title, a subtitle and an icon. The category travels in the
     * view's tag, and the click handler reads it back from the clicked view.
     */
    private RelativeLayout createButton(IdentityCategory category) {
    	RelativeLayout button = new RelativeLayout(this);
    	button.setTag(R.id.tag_activity_main_button_object, category);
    	button.setOnClickListener(new OnClickListener() {			
    		@Override
    		public void onClick(View v) {
    			IdentityCategory category = (IdentityCategory) v.getTag(R.id.tag_activity_main_button_object);
    			if(category==null){
    				MobclickAgent.onEvent(MainActivity.this, "Subscribe");
    				Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
    				startActivity(intent);
    			}
    			else{
    				// Only shown categories of type "1" that carry a words category react; the
    				// words category reaches WordCourseListActivity through its static field, and
    				// every other category does nothing on click.
    				if(category.show
    					&& category.type.equalsIgnoreCase("1")){
    					if(category.wordsCategory!=null){
    						MobclickAgent.onEvent(MainActivity.this, "WordPage");
    				    	Intent intent = new Intent(MainActivity.this, WordCourseListActivity.class);
    				    	WordCourseListActivity.wordsCategory = category.wordsCategory;
    				    	startActivity(intent);
    					}
    				}
    			}
			}
		});
    	if(category==null){
    		button.setBackgroundResource(R.drawable.img_add);
    	}
    	else{
			if(category.show){
				// Colors and icons are picked by index modulo the list size, so large values wrap
				// around; for example bg 7 with five colors picks index 2. Hidden categories all
				// get the single gray color instead.
				button.setBackgroundColor(SubscriptionActivity.mColors.get(category.bg % SubscriptionActivity.mColors.size()));
			} else {
				button.setBackgroundColor(SubscriptionActivity.mGrayColor);
			}
			
			TextView titleView=new TextView(MainActivity.this);
			titleView.setPadding(Utils.dip2px(this, 5), Utils.dip2px(this, 4), 0, 0);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,getResources().getDimension(R.dimen.activity_main_button_text_size)/Utils.dip(this));
			titleView.setTextColor(Color.WHITE);
			
			String text=category.title;
			// Titles longer than five characters get one line break after the fifth character; a
			// seven-character title shows as five characters, then two on the next line.
			if(text.length()>5){
				StringBuffer sb=new StringBuffer(text);
				sb.insert(5, "\n");
				text=sb.toString();
			}
			titleView.setText(text);
			button.addView(titleView);
			
			titleView = new TextView(MainActivity.this);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getDimension(R.dimen.activity_main_button_big_text_size) / Utils.dip(this));
			titleView.setTextColor(Color.WHITE);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The subtitle sits at the bottom, offset by 70/150 of the tile width and 20/100 of
			// its height. In integer math a tile 150 wide and 100 tall gives a left margin of 70
			// and a bottom margin of 20. itemWidth and itemHeight must be set first, which
			// initButtons does before any tile is created.
			params.leftMargin = itemWidth * 70 / 150;
			params.bottomMargin = itemHeight * 20 / 100;

			text = category.subtitle;
			titleView.setText(text);
			button.addView(titleView, params);
			

			// The icon is added last, aligned to the tile's bottom left edge with no margins.
			ImageView iconView = new ImageView(MainActivity.this);
			iconView.setImageResource(SubscriptionActivity.mIcons.get(category.icon % SubscriptionActivity.mIcons.size()));
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			button.addView(iconView, params);
    	}
    	return button;
    }
    /**
     * Returns true without adding any items to the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /*for map */
    LocationManagerProxy locationManager;
    
    
    /**
     * The latest banner request; the pager adapter reads image addresses from its datas, and
     * requestMain replaces it on each new load.
     */
    NetWork.NetWorkGetNewMain tmain;
    

    PagerAdapter mNewPagerAdapter;
    PointPageView mNewPointPageView;
    ViewPager mNewViewPager;
    
    /**
     * One image view per banner page, in the order the server returned them.
     */
    ArrayList<ImageView> mNewScrollViews=new ArrayList<ImageView>();
    /**
     * Tiles currently placed in the grid, kept so initButtons can detach them before rebuilding.
     */
    ArrayList<RelativeLayout> mButtons = new ArrayList<RelativeLayout>();
    ArrayList<LinearLayout> mLayouts = new ArrayList<LinearLayout>();

    /**
     * The one shared progress dialog; null means none is showing.
     */
    ProgressDialog mWaitingDialog;
	/**
	 * Counts outstanding steps tied to the dialog; the request methods start only when it is at
	 * most zero or no dialog exists.
	 */
	int waitingCount = 0;
    int itemWidth;
    int itemHeight;
    /**
     * City id the banner was last requested for; requestMain skips a city that matches it ignoring
     * case, so returning to this screen does not reload an unchanged city.
     */
    String mainCityID = "";
	
	/**
	 * Public static flag; when set, the next onResume clears it and runs dingwei once.
	 */
	public static boolean bDingweiOnResume = false;
    
    /**
     * Rebuilds tiles only when no dialog is showing, runs dingwei if the flag is set, and always
     * tries requestMain, which itself skips when work is pending or the city is unchanged.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if(mWaitingDialog==null){
    		initButtons();
    	}
    	if(bDingweiOnResume){
    		bDingweiOnResume = false;
			dingwei();
    	}
    	requestMain();
    }

    /**
     * Stops location updates and releases the location manager, if one is still held, before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
    	if (locationManager != null) {
    		locationManager.removeUpdates(this);
    		locationManager.destory();
    	}
    	locationManager = null;
    	super.onDestroy();
    }

	LinearLayout mViewPager;
    /**
     * Loads banner data for Utils.cityID, only when no dialog work is pending, a city id is set
     * and it differs from mainCityID. mainCityID is updated before the request, so a later call
     * for the same city is skipped even if this one fails. The callback dismisses any dialog,
     * clears the old pages, then builds one clickable page per category or shows a fallback image.
     */
    private void requestMain() {
		if(mWaitingDialog==null||waitingCount<=0){
			if(Utils.cityID!=null && Utils.cityID.length()>0){
				if(!Utils.cityID.equalsIgnoreCase(mainCityID)){
					mainCityID  = Utils.cityID;
					if(mWaitingDialog==null){
						mWaitingDialog=ProgressDialog.show(MainActivity.this, "", "加载数据，请稍后...", true, false);
					}
					else{
						mWaitingDialog.setMessage("加载数据，请稍后...");
					}
					waitingCount++;
					tmain=new NetWork.NetWorkGetNewMain();
					tmain.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onFinished(NetWork.NewWorkTask task) {
							if(mWaitingDialog!=null){
								mWaitingDialog.dismiss();
								mWaitingDialog=null;
								--waitingCount;
							}
							// Old bitmaps are released and the adapter notified before refilling,
							// so the pager shows no stale pages while new ones are built.
							for (ImageView image : mNewScrollViews) {
								image.setImageBitmap(null);
							}
							mNewScrollViews.clear();
							mNewPagerAdapter.notifyDataSetChanged();
							final ImageView noService = (ImageView) findViewById(R.id.urlImage);
							noService.setVisibility(View.INVISIBLE);
							if(task.mCode==1){
								ArrayList<NewMainCategory> categories = (ArrayList<NewMainCategory>) task.datas;
								int i=0;
								for (NewMainCategory category : categories) {
									ImageView statusView=new ImageView(MainActivity.this);
									statusView.setScaleType(ImageView.ScaleType.FIT_XY);
									Log.v("", category.image1);
									ViewPager.LayoutParams params=new ViewPager.LayoutParams();
									params.width=ViewPager.LayoutParams.MATCH_PARENT;
									params.height=ViewPager.LayoutParams.MATCH_PARENT;
									statusView.setLayoutParams(params);
									
									mNewScrollViews.add(statusView);
									// Each page keeps its position under tag_button and its
									// category as the plain tag; a click logs one of four
									// analytics events for positions 0 to 3, none for later ones,
									// and opens the course list with the category as an extra.
									statusView.setTag(R.id.tag_button, i++);
									statusView.setTag(category);
									statusView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Integer index = (Integer) v.getTag(R.id.tag_button);
											if(index!=null){
												switch (index) {
												case 0:
													MobclickAgent.onEvent(MainActivity.this, "HomeSpecial1");
													break;
												case 1:
													MobclickAgent.onEvent(MainActivity.this, "HomeSpecial2");
													break;
												case 2:
													MobclickAgent.onEvent(MainActivity.this, "HomeSpecial3");
													break;
												case 3:
													MobclickAgent.onEvent(MainActivity.this, "HomeSpecial4");
													break;
												default:
													break;
												}
											}
											
											NewMainCategory info = (NewMainCategory) v.getTag();
											Intent intent  = new Intent(MainActivity.this, NewMainCourseListActivity.class);
											intent.putExtra("NewMainCategory", info);
											startActivity(intent);
										}
									});
								}

								// The dot indicator is resized to the new page count and reset to
								// the first page, matching setCurrentItem(0) below.
								mNewPointPageView.setPageSize(mNewScrollViews.size());
								mNewPointPageView.setPageIndex(0);
								
								mNewPagerAdapter.notifyDataSetChanged();
								mNewViewPager.setBackgroundColor(Color.TRANSPARENT);
								if(mNewScrollViews.size()>0){
									mNewViewPager.setCurrentItem(0);
								}
								
							}else{
								// On failure the indicator shows no dots, a fallback image is
								// loaded into the separate urlImage view, and the pager gets a
								// background drawable.
								mNewPointPageView.setPageSize(0);
								noService.setVisibility(View.VISIBLE);
								ImageDownloadTask.LoadImage("http://app.example/images/default40.png", noService);
								mNewViewPager.setBackgroundResource(R.drawable.img);
							}
						}
					});
					tmain.execute();
				}
			}
		}
	}
    
    /**
     * A first Back press (repeat count 0) asks for confirmation and reports the key as handled
     * instead of finishing. Held-down repeats and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
    	boolean flag=true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0 ) {
	        final AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
	        alertbBuilder.setTitle("提示").setMessage("您确定要退出吗？")
	              .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                	  if (locationManager != null) {
	                			locationManager.removeUpdates(MainActivity.this);
	                			locationManager.destory();
	                		}
	                		locationManager = null;
	                		// Killing the process ends every activity of the app at once, not only
	                		// this screen; location updates are stopped just before.
	                		int nPid = android.os.Process.myPid();
	                		android.os.Process.killProcess(nPid);
	                  }
	               }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                       dialog.cancel();
	                   }
	               }).create();
	        alertbBuilder.show();
        }
        else{
        	flag=super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Starts the push service, sets the device's push id as its alias with no tags, and sends that
     * id to the server; a successful login sends it again. Then it creates the app folders, checks
     * for updates unless the b3 setting is false (default true), and installs the default
     * analytics tracker before logging the home page event.
     */
    private void initAction() {
		JPushInterface.init(this);
		JPushInterface.setAliasAndTags(this, JPushInterface.getUdid(this), null);
		Log.v("uuid", JPushInterface.getUdid(this));
		NetWork.NetWorkCommitDeviceID t=new NetWork.NetWorkCommitDeviceID();
        t.UUID=JPushInterface.getUdid(this);
        t.execute();
    	Utils.CreatAllFolder();

		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		boolean b3 = setting.getBoolean("b3", true);
		if(b3){
			UmengUpdateAgent.update(this);
		}

		GoogleAnalytics ga = GoogleAnalytics.getInstance(MainActivity.this);
		Tracker tracker = ga.getTracker("UA-00000000-0");
		ga.setDefaultTracker(tracker);
		MobclickAgent.onEvent(this, "HomePage");
	}

    /**
     * Requests a location fix, only when no dialog work is pending and no fix has arrived yet. It
     * raises the shared count, asks for updates every 5000 ms or 10 m, from lbs when the network
     * provider is enabled and from gps otherwise, and after one second lowers the count and calls
     * requestMain.
     */
    private void dingwei(){
    	if(mWaitingDialog==null||waitingCount <= 0){
    		if(!bmap){

    			if(mWaitingDialog==null){
    				mWaitingDialog=ProgressDialog.show(MainActivity.this, "", "加载数据，请稍后...", true, false);
    			}
				waitingCount++;
    			mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
    			locationManager = LocationManagerProxy.getInstance(this);
    			if(locationManager.isProviderEnabled("network")){
    				locationManager.requestLocationUpdates("lbs", 5000, 10, this);
    			}
    			else{
    				locationManager.requestLocationUpdates("gps", 5000, 10, this);
    			}
    			Handler handler=new Handler();
    			final Runnable runnable=new Runnable() {
    				
    				@Override
    				public void run() {
    					// The one-second timer does not wait for the fix: if no city is known by
    					// then, a default city id, name and weather id are stored in Utils and in
    					// the map preferences so the banner can load; a fix arriving later can
    					// still offer a switch.
    					if(mWaitingDialog!=null){
							--waitingCount;
    					}
    					if(Utils.cityID == null || Utils.cityID.length()==0){
    						Utils.cityID = "1";
    						Utils.cityName = "北京";
    						Utils.weathID = "101010100";
        					SharedPreferences app=MainActivity.this.getSharedPreferences("map",Context.MODE_PRIVATE);
        					Editor edit = app.edit();
        					edit.putString("cityName", Utils.cityName);
        			    	edit.putString("cityID", Utils.cityID);
        			    	edit.putString("weathID", Utils.weathID);
        			    	edit.commit();
    					}
    					requestMain();
    				}
    			};
    			handler.postDelayed(runnable, 1000);
    		}
    	}
    }

    /**
     * Kept as a field so the switch dialog's confirm handler can read the looked-up city from it.
     */
    NetWork.NetWorkGetCityByName mapTask;

	/**
	 * Platform location callbacks required by the interface; updates are handled only in the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	
	/**
	 * Only the first callback does work, because bmap is set at once. A null location closes the
	 * dialog and opens CurrentAreaActivity; otherwise the city name is looked up on the server. On
	 * both paths the location manager is released one second later.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
        if(!bmap){
            bmap=true;
            if(amapLocation!=null){
            	mapTask=new NetWork.NetWorkGetCityByName();
            	mapTask.cityName=amapLocation.getCity();
            	mapTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						// On a failed lookup the dialog is closed; if no city was known, the
						// default city is saved and CurrentAreaActivity opens.
						if(task.mCode!=1){
							if(mWaitingDialog!=null){
								mWaitingDialog.dismiss();
								mWaitingDialog=null;
								--waitingCount;
							}
							if(Utils.cityID == null || Utils.cityID.length()==0){
                        		Utils.cityID = "1";
                        		Utils.cityName = "北京";
                        		Utils.weathID = "101010100";
                            	SharedPreferences app=getSharedPreferences("map",MODE_PRIVATE);
                            	Editor edit = app.edit();
                            	edit.putString("cityName", Utils.cityName);
                            	edit.putString("cityID", Utils.cityID);
                            	edit.putString("weathID", Utils.weathID);
                            	edit.commit();
        
                            	Intent intent=new Intent(MainActivity.this,CurrentAreaActivity.class);
            					startActivity(intent);
                            }
						}
						else{
							NetWork.NetWorkGetCityByName t=(NetWork.NetWorkGetCityByName) task;
							// With no saved city the looked-up one is stored and the banner loads
							// at once; the dialog stays up and requestMain reuses it.
							if(Utils.cityID == null || Utils.cityID.length()==0){
                        		Utils.cityID = t.cityID;
                        		Utils.weathID = t.weathID;
                        		Utils.cityName = t.cityName;
                            	SharedPreferences app=getSharedPreferences("map",MODE_PRIVATE);
                            	Editor edit = app.edit();
                            	edit.putString("cityName", Utils.cityName);
                            	edit.putString("cityID", Utils.cityID);
                            	edit.putString("weathID", Utils.weathID);
                            	edit.commit();
        
                            	if(mWaitingDialog!=null){
                            		--waitingCount;
                            	}
                            	requestMain();
							}
                            else{
                        		if(mWaitingDialog!=null){
                        			mWaitingDialog.dismiss();
                        			mWaitingDialog=null;
            						--waitingCount;
                        		}
                        		// When a city was already saved and the located one differs, the
                        		// user is asked whether to switch; both buttons then call
                        		// requestMain, which reloads only if the city id changed. A
                        		// matching city shows no prompt.
                        		if(!t.cityID.equals(Utils.cityID)){
                        			 final AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(MainActivity.this);
                                     String text="您当前城市在"+t.cityName+",是否切换？";
                                     alertbBuilder.setTitle("提示").setMessage(text)
                                           .setPositiveButton("切换", new android.content.DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int which) {
                                                   // Confirming copies the ids held by mapTask into
                                                   // Utils and the map preferences before reloading.
                                                   Utils.cityID = mapTask.cityID;
                                               	   Utils.weathID = mapTask.weathID;
                                               	   Utils.cityName = mapTask.cityName;
                                               	   SharedPreferences app = getSharedPreferences("map",MODE_PRIVATE);
                                               	   Editor edit = app.edit();
                                               	   edit.putString("cityName", Utils.cityName);
                                               	   edit.putString("cityID", Utils.cityID);
                                               	   edit.putString("weathID", Utils.weathID);
                                               	   edit.commit();
                                               	   requestMain();
                                               }
                                            }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    requestMain();
                                                }
                                            }).create();
                                     alertbBuilder.show();                        			
                        		}
                            }
						}
						
					}
				});
            	mapTask.execute(this);

            	// Updates are removed and the manager destroyed a second later rather than inside
            	// this callback; the null-location path below does the same.
            	Handler handler=new Handler();
                final Runnable runnable=new Runnable() {
                    
                    @Override
                    public void run() {
                		if(locationManager!=null){
                			locationManager.removeUpdates(MainActivity.this);
                	    	locationManager.destory();
                		}
                		locationManager=null;
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
            else{
            	if(mWaitingDialog!=null){
        			mWaitingDialog.dismiss();
        			mWaitingDialog=null;
					--waitingCount;
        		}
                Handler handler=new Handler();
                final Runnable runnable=new Runnable() {
                    
                    @Override
                    public void run() {
                		if(locationManager!=null){
                			locationManager.removeUpdates(MainActivity.this);
                	    	locationManager.destory();
                		}
                		locationManager=null;
                    }
                };
                handler.postDelayed(runnable, 1000);
            	Intent intent=new Intent(this,CurrentAreaActivity.class);
				startActivity(intent);
            }
        }
	}
	
}
