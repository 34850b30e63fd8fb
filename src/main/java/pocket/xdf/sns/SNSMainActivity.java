/*
 * Drives a scrolling feed of short posts that can show recent posts, a ranked list or the
 * logged-in user's favorites, all fed through one shared list of row maps. ReqData() picks the
 * request class that matches m_type, starts it, and its finish callback turns each Utils.WeiboInfo
 * into a HashMap appended to m_arrayData before the SNSAdapter is told to redraw. The fields
 * reloading, mEnd and mwaitingDialog together decide whether a reply replaces or extends the list,
 * whether more pages are fetched, and whether a new request may start. The side menu switches
 * m_type and clears the list before asking again. Each row's buttons vote, comment, favorite or
 * share the post, and most first ask the user to log in.
 */
package pocket.xdf.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.ImageDownloadTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.SelectButton;
import pocket.xdf.utility.SideMenuView;
import pocket.xdf.utility.Utils;

/**
 * Activity that owns the side menu, the feed list and every network request started from them; the
 * callbacks below run later and read and write the same fields.
 */
public class SNSMainActivity extends Activity {
	/**
	 * Feed modes; m_type holds the current one and every branch in ReqData and PullToRefresh tests
	 * it against these constants.
	 */
	public enum MainViewType {
		Home_Type(0), Rank_Type(1), FavoriteType(2), Unknow(3);
		private int _value;
		MainViewType(int value) {
			_value = value;
		}
		public int value() {
			return _value;
		}

	}

	/**
	 * Current feed mode; set to Home_Type in onCreate and changed only by the side menu handlers
	 * or after a successful login.
	 */
	MainViewType m_type;
	/**
	 * Backing list for the adapter: the same instance is passed to SNSAdapter, so clearing or
	 * appending here and then calling notifyDataSetChanged is how the screen updates.
	 */
	ArrayList<HashMap<String, Object>> m_arrayData;
	/**
	 * When true, the next request asks for the first page (no maxID or page is set) and its
	 * callback clears the list before adding the reply, so the list is replaced instead of
	 * extended.
	 */
	boolean reloading = false;
	/**
	 * The refresh button view; it spins while a ReqData request is in flight and each ReqData
	 * callback stops it.
	 */
	View rotateView;
	NetWork.NetWorkGetRecentWeibo m_NetWorkGetRecentWeibo;
	NetWork.NetWorkGetHotWeibo m_NetWorkGetHotWeibo;
	NetWork.NetWorkUpDownWeibo m_NetworkUpDownWeibo;
	NetWork.NetWorkFavoriteWeibo m_NetWorkFavoriteWeibo;
	NetWork.NetWorkGetUserFavoriteWeibo m_NetWorkGetUserFavoriteWeibo;
	/**
	 * Index of the last visible row, including the footer, written on every scroll and read when
	 * scrolling stops.
	 */
	private int lastItem;
	private ListView snslist;
	/**
	 * Set once a reply holds fewer than REQUESTCOUNT items or has no data; while true, scrolling
	 * to the footer starts no request and the footer stays hidden.
	 */
	boolean mEnd = false;
	LinearLayout loadingLayout;
	/**
	 * Doubles as the in-flight guard: ReqData starts nothing while it is non-null, and each finish
	 * callback dismisses it and sets it back to null.
	 */
	private ProgressDialog mwaitingDialog;
	private SNSAdapter adapter;
	/**
	 * Page size for most requests and the threshold for mEnd; the ranked feed in ReqData asks for
	 * ten times this many.
	 */
	static int REQUESTCOUNT = 4;
	private Intent intent;
	Context context;
	TextView title;
	/**
	 * Formats post times as month-day hour:minute; onCreate pins its time zone to GMT+8, so the
	 * text does not follow the device's zone.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout holds a SideMenuView; the feed and the menu are inflated separately and
		// handed to it below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sidemenuview);
		MobclickAgent.onEvent(this, "DuanziPage");
		m_type = MainViewType.Home_Type;
		intent = new Intent();
		context = this;
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		final SideMenuView sideMenuView = (SideMenuView) findViewById(R.id.snsmainsideview);

		View menu = RelativeLayout.inflate(this, R.layout.snsmenu, null);
		menu.setBackgroundColor(Color.rgb(52, 59, 59));
		View main = RelativeLayout.inflate(this, R.layout.snsmain, null);

		// Order matters to initViews: the feed view goes first and the menu second.
		View[] children = new View[] { main, menu };
		// Fraction handed to SideMenuView before initViews reads it, so it has to be set first.
		sideMenuView.percent = 0.609f;
		sideMenuView.initViews(children, SideMenuView.SideMenuViewType.MT_RIGHT);
		title = (TextView) main.findViewById(R.id.nav_title);
		main.findViewById(R.id.btnside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sideMenuView.showMenu(SideMenuView.SideMenuViewType.MT_LEFT);
			}
		});
		main.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rotateView = main.findViewById(R.id.fresh);
		// Refresh: jump to the top if there are rows, then request the first page with reloading
		// set so the reply replaces the list.
		main.findViewById(R.id.fresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_arrayData != null && m_arrayData.size() > 0) {
					snslist.setSelection(0);
				}
				reloading = true;
				mEnd = false;
				ReqData();
			}
		});

		// Favorites need a logged-in user; without one a prompt offers the login dialog, and its
		// dismiss listener below switches modes only if the login succeeded.
		menu.findViewById(R.id.btncolect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.GetUserInfo() == null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage("要先登录哦");
					dialog.setNegativeButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginDialog login = new LoginDialog(context);
							login.setOnDismissListener(new DialogInterface.OnDismissListener() {

								// Runs on every dismissal of the login dialog and switches the
								// view to favorites from here, once a user is logged in.
								public void onDismiss(DialogInterface dialogInterface) {
									if (Utils.GetUserInfo() == null)
										return;
									reloading = false;
									mEnd = false;
									m_type = MainViewType.FavoriteType;
									sideMenuView.hideMenu();
									title.setText("我的收藏");
									// Clearing before ReqData makes the request take the first
									// page, because the cursor and page math below only run on a
									// non-empty list.
									m_arrayData.clear();
									ReqData();
								}
							});
							login.show();
						}
					});
					dialog.setNeutralButton("取消", null);
					dialog.show();

				}
				else {
					reloading = false;
					mEnd = false;
					m_type = MainViewType.FavoriteType;
					sideMenuView.hideMenu();
					title.setText("我的收藏");
					m_arrayData.clear();
					ReqData();	
				}
			}
		});
		// Switches to the recent feed: the list is cleared and reloading is false, so the callback
		// appends to an empty list.
		menu.findViewById(R.id.btnrecent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sideMenuView.hideMenu();
				reloading = false;
				mEnd = false;
				m_type = MainViewType.Home_Type;
				title.setText("段子工厂");
				m_arrayData.clear();
				ReqData();
			}
		});
		menu.findViewById(R.id.btnhot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sideMenuView.hideMenu();
				reloading = false;
				mEnd = false;
				m_type = MainViewType.Rank_Type;
				title.setText("热门排行");
				m_arrayData.clear();
				ReqData();
			}
		});
		// Opens the publish screen, directly when a user is logged in, or after the login dialog
		// closes with a user present.
		menu.findViewById(R.id.btnpublish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.GetUserInfo() == null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage("要先登录哦");
					dialog.setNegativeButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginDialog login = new LoginDialog(context);
							login.setOnDismissListener(new DialogInterface.OnDismissListener() {

								public void onDismiss(DialogInterface dialogInterface) {
									if (Utils.GetUserInfo() != null) {
										intent = new Intent();
										intent.setClass(context, SNSPublishActivity.class);
										startActivity(intent);
									}

								}
							});
							login.show();
						}
					});
					dialog.setNeutralButton("取消", null);
					dialog.show();

				}
				else {
					intent = new Intent();
					intent.setClass(context, SNSPublishActivity.class);					
					startActivity(intent);
				}

			}
		});
		// The footer added here is a list row at index m_arrayData.size(), which is what the
		// scroll and item-click checks test for.
		snslist = (ListView) main.findViewById(R.id.snslist);
		loadingLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.loadingappitem, null);
		snslist.addFooterView(loadingLayout);
		// Hidden until a reply fills a whole page, since only then may more pages exist.
		loadingLayout.setVisibility(View.INVISIBLE);
		m_arrayData = new ArrayList<HashMap<String, Object>>();
		// Maps each key of a row to one text view in the cell layout, in the same order; image and
		// button views are filled in SNSAdapter.getView.
		adapter = new SNSAdapter(this, m_arrayData, R.layout.snsmainlistcell,
				new String[] { "time", "title", "name", "upc", "cmtc", "favc", "fxc" }, new int[] {
						R.id.time, R.id.title, R.id.name, R.id.textup, R.id.textcomment, R.id.textcolect,
						R.id.textshare });
		snslist.setAdapter(adapter);
		snslist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 4 rows plus the footer, firstVisibleItem 1 and visibleItemCount 4 give
				// lastItem 4, which equals the row count, so the footer is on screen.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the footer is reached and scrolling stops
				if (lastItem >= m_arrayData.size() && !mEnd) {
					if (scrollState == SCROLL_STATE_IDLE) {
						// reloading is cleared so the reply is appended after the existing rows.
						reloading = false;
						ReqData();
					}
				}
			}
		});
		snslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// the loading footer has no data item
				if (position >= m_arrayData.size()) {
					return;
				}
				intent.setClass(SNSMainActivity.this, SNSDetailActivity.class);
				// The detail screen reads the selected row map from a static field rather than
				// from the Intent, so it must be set before startActivity.
				SNSDetailActivity.weiboinfo = m_arrayData.get(position);
				startActivity(intent);

			}
		});
		ReqData();

	}

	/**
	 * Same paging as ReqData but without the progress guard, the spinning refresh icon or the
	 * in-flight check, so every call starts a new request; its ranked branch also asks for only
	 * REQUESTCOUNT items.
	 */
	void PullToRefresh() {
		if (m_type == MainViewType.Home_Type) {
			long lastTimeWeiboId = -1;
			// The cursor is the id of the last row shown: if the last row has weiboid 120, the
			// request sets maxID to 120; it stays -1 on reload or an empty list, so maxID is not
			// set.
			if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
				lastTimeWeiboId = Long.parseLong(m_arrayData.get(m_arrayData.size() - 1).get("weiboid")
						.toString());
			}
			m_NetWorkGetRecentWeibo = new NetWork.NetWorkGetRecentWeibo();
			m_NetWorkGetRecentWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					if (reloading) {
						m_arrayData.clear();
					}
					// Codes -1 and -2 are treated as no connection; a toast is shown, but the data
					// step below still runs.
					if (task.mCode == -2 || task.mCode == -1) {
						Toast.makeText(SNSMainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
					}
					if (m_NetWorkGetRecentWeibo.datas != null) {
						// A short page marks the end: 3 items against REQUESTCOUNT 4 sets mEnd and
						// hides the footer.
						if (m_NetWorkGetRecentWeibo.datas.size() < REQUESTCOUNT) {
							mEnd = true;
						}
						loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
						for (int i = 0; i < m_NetWorkGetRecentWeibo.datas.size(); i++) {
							HashMap<String, Object> tmp = new HashMap<String, Object>();
							Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetRecentWeibo.datas.get(i);
							tmp.put("avater", info.face);
							tmp.put("weiboid", info.weiboID);
							tmp.put("title", info.title);
							tmp.put("name", info.userName);
							// The log line prints the current time; only after setTime is the
							// post's ctime, read as epoch milliseconds, formatted into the row.
							Date date = new Date();
							Log.i("Time", sdf.format(date));
							date.setTime(info.ctime);
							tmp.put("time", sdf.format(date));
							tmp.put("url", info.picArray);
							tmp.put("upc", info.upCount);
							tmp.put("dnc", info.downCount);
							tmp.put("cmtc", info.commentCount);
							tmp.put("favc", info.favoriteCount);
							tmp.put("fxc", info.fxCount);
							m_arrayData.add(tmp);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			if (lastTimeWeiboId != -1) {
				m_NetWorkGetRecentWeibo.maxID = lastTimeWeiboId;
			}
			m_NetWorkGetRecentWeibo.count = REQUESTCOUNT;
			m_NetWorkGetRecentWeibo.execute();
		}
		else if (m_type == MainViewType.Rank_Type) {
			long lastTimeWeiboId = -1;
			if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
				lastTimeWeiboId = Long.parseLong(m_arrayData.get(m_arrayData.size() - 1).get("weiboid")
						.toString());
			}
			m_NetWorkGetHotWeibo = new NetWork.NetWorkGetHotWeibo();
			m_NetWorkGetHotWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Unlike the recent branch above, this callback also dismisses any open
					// progress dialog.
					if (mwaitingDialog != null) {
						mwaitingDialog.dismiss();
						mwaitingDialog = null;
					}
					if (reloading) {
						m_arrayData.clear();
					}
					if (m_NetWorkGetHotWeibo.datas != null) {
						mEnd = true;
						if (m_NetWorkGetHotWeibo.datas.size() < REQUESTCOUNT) {
							mEnd = true;
						}
						loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
						for (int i = 0; i < m_NetWorkGetHotWeibo.datas.size(); i++) {
							HashMap<String, Object> tmp = new HashMap<String, Object>();
							Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetHotWeibo.datas.get(i);
							tmp.put("avater", info.face);
							tmp.put("weiboid", info.weiboID);
							tmp.put("title", info.title);
							tmp.put("name", info.userName);
							Date date = new Date();
							Log.i("Time", sdf.format(date));
							date.setTime(info.ctime);
							tmp.put("time", sdf.format(date));
							tmp.put("url", info.picArray);
							tmp.put("upc", info.upCount);
							tmp.put("dnc", info.downCount);
							tmp.put("cmtc", info.commentCount);
							tmp.put("favc", info.favoriteCount);
							tmp.put("fxc", info.fxCount);
							m_arrayData.add(tmp);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			if (lastTimeWeiboId != -1) {
				m_NetWorkGetHotWeibo.maxID = lastTimeWeiboId;
			}
			m_NetWorkGetHotWeibo.count = REQUESTCOUNT;
			m_NetWorkGetHotWeibo.execute();

		}
		else if (m_type == MainViewType.FavoriteType) {
			// Favorites page by number, not by id: 8 rows with REQUESTCOUNT 4 give page 8 / 4 + 1
			// = 3; on reload or an empty list the page field is left unset.
			int page = -1;
			if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
				page = (m_arrayData.size() / REQUESTCOUNT) + 1;
			}
			m_NetWorkGetUserFavoriteWeibo = new NetWork.NetWorkGetUserFavoriteWeibo();
			m_NetWorkGetUserFavoriteWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					if (mwaitingDialog != null) {
						mwaitingDialog.dismiss();
						mwaitingDialog = null;
					}
					if (reloading) {
						m_arrayData.clear();
					}
					if (m_NetWorkGetUserFavoriteWeibo.datas != null) {
						if (m_NetWorkGetUserFavoriteWeibo.datas.size() < REQUESTCOUNT) {
							mEnd = true;
						}
						loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
						for (int i = 0; i < m_NetWorkGetUserFavoriteWeibo.datas.size(); i++) {
							HashMap<String, Object> tmp = new HashMap<String, Object>();
							Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetUserFavoriteWeibo.datas.get(i);
							tmp.put("avater", info.face);
							tmp.put("weiboid", info.weiboID);
							tmp.put("title", info.title);
							tmp.put("name", info.userName);
							Date date = new Date();
							Log.i("Time", sdf.format(date));
							date.setTime(info.ctime);
							tmp.put("time", sdf.format(date));
							tmp.put("url", info.picArray);
							tmp.put("upc", info.upCount);
							tmp.put("dnc", info.downCount);
							tmp.put("cmtc", info.commentCount);
							tmp.put("favc", info.favoriteCount);
							tmp.put("fxc", info.fxCount);
							m_arrayData.add(tmp);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			if (page != -1) {
				m_NetWorkGetUserFavoriteWeibo.page = page;
			}
			m_NetWorkGetUserFavoriteWeibo.count = REQUESTCOUNT;
			m_NetWorkGetUserFavoriteWeibo.execute();
		}

	}

	/**
	 * Starts one request for the current mode unless one is already running, which is known from
	 * mwaitingDialog being non-null; a call made while a request is in flight does nothing at all.
	 */
	void ReqData() {
		if (mwaitingDialog == null) {
			Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			rotateView.startAnimation(operatingAnim);
			// Showing the dialog here sets mwaitingDialog at once, so a second ReqData before the
			// callback returns finds it non-null and exits.
			mwaitingDialog = ProgressDialog.show(this, "", "请稍候..");
			if (m_type == MainViewType.Home_Type) {
				long lastTimeWeiboId = -1;
				// Next-page cursor: the weiboid of the last row, parsed from its string form;
				// skipped on reload so the first page comes back.
				if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
					lastTimeWeiboId = Long.parseLong(m_arrayData.get(m_arrayData.size() - 1).get("weiboid")
							.toString());
				}
				m_NetWorkGetRecentWeibo = new NetWork.NetWorkGetRecentWeibo();
				m_NetWorkGetRecentWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						// Reports no connection for codes -1 and -2; the rest of the callback
						// still runs so the dialog and spinner are cleared.
						if (task.mCode == -2 || task.mCode == -1) {
							Toast.makeText(SNSMainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
						}
						// Cleanup runs before the data checks, so the spinner stops and the dialog
						// closes even when the reply has no data.
						rotateView.clearAnimation();
						if (mwaitingDialog != null) {
							mwaitingDialog.dismiss();
							mwaitingDialog = null;
						}
						// Clearing here, after the reply arrives, keeps the old rows on screen
						// until new ones are ready.
						if (reloading) {
							m_arrayData.clear();
						}
						// A null data list counts as the end of the feed, so a failed load stops
						// further paging until a mode switch or refresh resets mEnd.
						if (m_NetWorkGetRecentWeibo.datas != null) {
							if (m_NetWorkGetRecentWeibo.datas.size() < REQUESTCOUNT) {
								mEnd = true;
							}
							loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
							for (int i = 0; i < m_NetWorkGetRecentWeibo.datas.size(); i++) {
								HashMap<String, Object> tmp = new HashMap<String, Object>();
								Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetRecentWeibo.datas.get(i);
								tmp.put("avater", info.face);
								tmp.put("weiboid", info.weiboID);
								tmp.put("title", info.title);
								tmp.put("name", info.userName);
								Date date = new Date();
								Log.i("Time", sdf.format(date));
								date.setTime(info.ctime);
								tmp.put("time", sdf.format(date));
								tmp.put("url", info.picArray);
								tmp.put("upc", info.upCount);
								tmp.put("dnc", info.downCount);
								tmp.put("cmtc", info.commentCount);
								tmp.put("favc", info.favoriteCount);
								tmp.put("fxc", info.fxCount);
								m_arrayData.add(tmp);
							}
							adapter.notifyDataSetChanged();
						}
						else {
							mEnd = true;
						}
					}
				});
				// Without maxID the request uses the request class's own default, which is how a
				// reload gets the newest posts.
				if (lastTimeWeiboId != -1) {
					m_NetWorkGetRecentWeibo.maxID = lastTimeWeiboId;
				}
				m_NetWorkGetRecentWeibo.count = REQUESTCOUNT;
				m_NetWorkGetRecentWeibo.execute();
			}
			else if (m_type == MainViewType.Rank_Type) {
				long lastTimeWeiboId = -1;
				if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
					lastTimeWeiboId = Long.parseLong(m_arrayData.get(m_arrayData.size() - 1).get("weiboid")
							.toString());
				}
				// Ranked feed: same cursor and callback shape as the recent feed, but without the
				// connection toast.
				m_NetWorkGetHotWeibo = new NetWork.NetWorkGetHotWeibo();
				m_NetWorkGetHotWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						rotateView.clearAnimation();
						if (mwaitingDialog != null) {
							mwaitingDialog.dismiss();
							mwaitingDialog = null;
						}
						if (reloading) {
							m_arrayData.clear();
						}
						if (m_NetWorkGetHotWeibo.datas != null) {
							mEnd = true;
							if (m_NetWorkGetHotWeibo.datas.size() < REQUESTCOUNT) {
								mEnd = true;
							}
							loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
							for (int i = 0; i < m_NetWorkGetHotWeibo.datas.size(); i++) {
								HashMap<String, Object> tmp = new HashMap<String, Object>();
								Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetHotWeibo.datas.get(i);
								tmp.put("avater", info.face);
								tmp.put("weiboid", info.weiboID);
								tmp.put("title", info.title);
								tmp.put("name", info.userName);
								Date date = new Date();
								Log.i("Time", sdf.format(date));
								date.setTime(info.ctime);
								tmp.put("time", sdf.format(date));
								tmp.put("url", info.picArray);
								tmp.put("upc", info.upCount);
								tmp.put("dnc", info.downCount);
								tmp.put("cmtc", info.commentCount);
								tmp.put("favc", info.favoriteCount);
								tmp.put("fxc", info.fxCount);
								m_arrayData.add(tmp);
							}
							adapter.notifyDataSetChanged();
						}
						else {
							mEnd = true;
						}
					}
				});
				// The ranked request pages by id like the recent feed, with a count of
				// REQUESTCOUNT * 10, which is 40.
				if (lastTimeWeiboId != -1) {
					m_NetWorkGetHotWeibo.maxID = lastTimeWeiboId;
				}
				// 热门排行一次请求十倍的条数
				m_NetWorkGetHotWeibo.count = REQUESTCOUNT * 10;
				m_NetWorkGetHotWeibo.execute();

			}
			else if (m_type == MainViewType.FavoriteType) {
				// Same page-number math as PullToRefresh: 12 rows gives page 12 / 4 + 1 = 4.
				int page = -1;
				if (m_arrayData != null && !reloading && m_arrayData.size() > 0) {
					page = (m_arrayData.size() / REQUESTCOUNT) + 1;
				}
				m_NetWorkGetUserFavoriteWeibo = new NetWork.NetWorkGetUserFavoriteWeibo();
				m_NetWorkGetUserFavoriteWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						rotateView.clearAnimation();
						if (mwaitingDialog != null) {
							mwaitingDialog.dismiss();
							mwaitingDialog = null;
						}
						if (reloading) {
							m_arrayData.clear();
						}
						// Rows are built with the same keys as the other modes, so the adapter and
						// the detail screen read them the same way.
						if (m_NetWorkGetUserFavoriteWeibo.datas != null) {
							if (m_NetWorkGetUserFavoriteWeibo.datas.size() < REQUESTCOUNT) {
								mEnd = true;
							}
							loadingLayout.setVisibility(mEnd ? View.INVISIBLE : View.VISIBLE);
							for (int i = 0; i < m_NetWorkGetUserFavoriteWeibo.datas.size(); i++) {
								HashMap<String, Object> tmp = new HashMap<String, Object>();
								Utils.WeiboInfo info = (Utils.WeiboInfo) m_NetWorkGetUserFavoriteWeibo.datas.get(i);
								tmp.put("avater", info.face);
								tmp.put("weiboid", info.weiboID);
								tmp.put("title", info.title);
								tmp.put("name", info.userName);
								Date date = new Date();
								Log.i("Time", sdf.format(date));
								date.setTime(info.ctime);
								tmp.put("time", sdf.format(date));
								tmp.put("url", info.picArray);
								tmp.put("upc", info.upCount);
								tmp.put("dnc", info.downCount);
								tmp.put("cmtc", info.commentCount);
								tmp.put("favc", info.favoriteCount);
								tmp.put("fxc", info.fxCount);
								m_arrayData.add(tmp);
							}
							adapter.notifyDataSetChanged();
						}
						else {
							mEnd = true;
						}
					}
				});
				if (page != -1) {
					m_NetWorkGetUserFavoriteWeibo.page = page;
				}
				m_NetWorkGetUserFavoriteWeibo.count = REQUESTCOUNT;
				m_NetWorkGetUserFavoriteWeibo.execute();
			}
		}

	}

	/**
	 * SimpleAdapter binds the text columns; this subclass also loads the images and wires the four
	 * action buttons for each row it draws.
	 */
	public class SNSAdapter extends SimpleAdapter {
		/**
		 * Same list object as m_arrayData, so the click handlers below read and change the rows
		 * the activity owns.
		 */
		List<? extends Map<String, Object>> datas;

		@SuppressWarnings("unchecked")
		public SNSAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.datas = (List<? extends Map<String, Object>>) data;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// The base class fills the text views from the row map first; the extra views are set
			// afterwards on the same cell.
			View view = super.getView(position, convertView, parent);
			ImageView avater = (ImageView) view.findViewById(R.id.snsmainavator);
			// A recycled cell may still show another row's image, so a row without an avatar has
			// its image cleared.
			if (datas.get(position).get("avater") != null) {
				String filepath = datas.get(position).get("avater").toString();
				Log.i("Avater Path:", filepath);
				GetRoundedImageTask.LoadImage(filepath, avater, 0);
			}
			else {
				avater.setImageBitmap(null);
			}
			ImageView showView = (ImageView) view.findViewById(R.id.show);
			// The "url" value is taken as a list of Utils.PicInfo, and only the first entry's big
			// image is shown; a row without it hides the picture view.
			if (datas.get(position).get("url") != null) {
				Log.i("big", ((Utils.PicInfo) ((ArrayList) datas.get(position).get("url")).get(0)).big);
				ImageDownloadTask.LoadImage(((Utils.PicInfo) ((ArrayList) datas.get(position).get("url")).get(0)).big,
						showView);
				showView.setVisibility(View.VISIBLE);
			}
			else {
				showView.setImageBitmap(null);
				showView.setVisibility(View.GONE);
			}
			SelectButton buttonUpButton = (SelectButton) view.findViewById(R.id.btnup);
			buttonUpButton.normal = R.drawable.a_duanzigongchang_xiangqing_icon1;
			buttonUpButton.clicked = R.drawable.a_duanzigongchang_xiangqing_icon1;
			// The position is stored on the button because the listener reads it when clicked, not
			// when the cell is built.
			view.findViewById(R.id.btnup).setTag(Integer.valueOf(position));
			view.findViewById(R.id.btnup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.GetUserInfo() == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage("要先登录哦");
						dialog.setNegativeButton("登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginDialog login = new LoginDialog(context);
								login.show();
							}
						});
						dialog.setNeutralButton("取消", null);
						dialog.show();
					}
					else {
						m_NetworkUpDownWeibo = new NetWork.NetWorkUpDownWeibo();
						// The position goes into the task's userInfo so the callback can find
						// which row to update once the reply arrives.
						int pos = (Integer) v.getTag();
						m_NetworkUpDownWeibo.userInfo = pos;
						Log.i("position", String.valueOf(pos));
						Log.i("weiboid", datas.get(pos).get("weiboid").toString());
						m_NetworkUpDownWeibo.weiboID = Long.valueOf(datas.get(pos).get("weiboid").toString())
								.longValue();
						// Type 0 is sent for the up vote, the only vote this button sends.
						m_NetworkUpDownWeibo.type = 0;
						m_NetworkUpDownWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								// Code 1 means the vote counted and the row's count goes up by
								// one; code 2 means the user already voted; other codes show
								// nothing.
								if (task.mCode == 1) {
									Toast.makeText(SNSMainActivity.this, "顶成功~", Toast.LENGTH_SHORT).show();
									// The cast needs "upc" to hold a Long, as set from upCount
									// when the row was built; the notify call redraws the new
									// count.
									datas.get((Integer) task.userInfo).put("upc",
											(Long) datas.get((Integer) task.userInfo).get("upc") + 1L);
									notifyDataSetChanged();
								}
								else if (task.mCode == 2) {
									Toast.makeText(SNSMainActivity.this, "已投过票，就不能在投了！", Toast.LENGTH_SHORT).show();
								}
							}
						});
						m_NetworkUpDownWeibo.execute();

					}
				}
			});

			SelectButton buttonCommentButton = (SelectButton) view.findViewById(R.id.btncomment);
			buttonCommentButton.normal = R.drawable.a_duanzigongchang_xiangqing_icon2;
			buttonCommentButton.clicked = R.drawable.a_duanzigongchang_xiangqing_icon2;
			// Comment opens the publish screen with a title, a DISCUS type and the post id as
			// extras on the activity's shared intent.
			view.findViewById(R.id.btncomment).setTag(Integer.valueOf(position));

			view.findViewById(R.id.btncomment).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (Utils.GetUserInfo() == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage("要先登录哦");
						dialog.setNegativeButton("登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginDialog login = new LoginDialog(context);
								login.show();
							}
						});
						dialog.setNeutralButton("取消", null);
						dialog.show();
					}
					else {
						intent.setClass(SNSMainActivity.this, SNSPublishActivity.class);
						intent.putExtra("title", "发表评论");
						intent.putExtra("type", "DISCUS");
						int pos = (Integer) v.getTag();
						// The id is stored as a string in the row and parsed back to a Long for
						// the extra.
						intent.putExtra("weiboid", Long.valueOf(datas.get(pos).get("weiboid").toString()));
						startActivity(intent);
					}

				}
			});

			SelectButton buttonCollectButton = (SelectButton) view.findViewById(R.id.btncolect);
			buttonCollectButton.normal = R.drawable.a_duanzigongchang_xiangqing_icon3;
			buttonCollectButton.clicked = R.drawable.a_duanzigongchang_xiangqing_icon3;
			view.findViewById(R.id.btncolect).setTag(Integer.valueOf(position));
			view.findViewById(R.id.btncolect).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Utils.GetUserInfo() == null) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage("要先登录哦");
						dialog.setNegativeButton("登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginDialog login = new LoginDialog(context);
								login.show();
							}
						});
						dialog.setNeutralButton("取消", null);
						dialog.show();
					}
					else {
						// Favorite follows the vote pattern: the position travels in userInfo, and
						// only a reply with code 1 changes the row.
						int pos = (Integer) v.getTag();
						m_NetWorkFavoriteWeibo = new NetWork.NetWorkFavoriteWeibo();
						m_NetWorkFavoriteWeibo.userInfo = pos;
						m_NetWorkFavoriteWeibo.weiboID = Long.valueOf(datas.get(pos).get("weiboid").toString())
								.longValue();
						m_NetWorkFavoriteWeibo.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								// Code 1 adds one to "favc", code 3 means it was already saved,
								// and any other code shows no message.
								if (task.mCode == 1) {
									Toast.makeText(SNSMainActivity.this, "收藏成功~", Toast.LENGTH_SHORT).show();
									datas.get((Integer) task.userInfo).put("favc",
											(Long) datas.get((Integer) task.userInfo).get("favc") + 1L);
									notifyDataSetChanged();
								}
								else if (task.mCode == 3) {
									Toast.makeText(SNSMainActivity.this, "已收藏过!~", Toast.LENGTH_SHORT).show();
								}

							}
						});
						m_NetWorkFavoriteWeibo.execute();

					}

				}
			});
			SelectButton buttonShareButton = (SelectButton) view.findViewById(R.id.btnshare);
			// The title tag set here is replaced by the position tag a few lines below, and that
			// position is what the click handler reads.
			buttonShareButton.setTag(datas.get(position).get("title"));
			buttonShareButton.normal = R.drawable.a_duanzigongchang_xiangqing_icon4;
			buttonShareButton.clicked = R.drawable.a_duanzigongchang_xiangqing_icon4;
			view.findViewById(R.id.btnshare).setTag(Integer.valueOf(position));

			view.findViewById(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// The share link is this URL with the post's weiboid added on the end.
					String url = "http://app.example/word/index.php?m=api&c=index&a=duanzi&cmdid=1&idcount=1&idfrom="
							+ datas.get(pos).get("weiboid").toString();
					// Each tap fetches the Umeng share service for this key and registers a new
					// post listener on it before opening the share panel.
					final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share",
							RequestType.SOCIAL);
					controller.registerListener(new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
							Toast.makeText(SNSMainActivity.this, "分享中...", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
							// A share that returns status 200 shows a toast, except on the two
							// WEIXIN platforms, which get no toast from this listener.
							if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
								if (stCode == 200) {
									if (Utils.GetUserInfo() != null && Utils.GetUserInfo().Member != 0) {
										Toast.makeText(SNSMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									}
									else {
										Toast.makeText(SNSMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}

					});
					// 去掉toast提示
					controller.getConfig().closeToast();
					// The share text joins a fixed lead-in, the post title and the link.
					controller.setShareContent("@示例应用 上的段子真好玩，" + datas.get(pos).get("title") + "。" + url);
					// 去掉邮件/短信
					controller.getConfig().setShareMail(false);
					controller.getConfig().setShareSms(false);
					// Limits the panel to these four platforms and shows them in the same order.
					controller.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE);

					controller.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE);

					controller.getConfig().supportWXPlatform(SNSMainActivity.this, "YOUR_WX_APP_ID", url)
							.setWXTitle("");

					controller.getConfig().supportWXCirclePlatform(SNSMainActivity.this, "YOUR_WX_APP_ID", url)
							.setCircleTitle("");
					// No media is attached, so only the text and the link are shared.
					controller.setShareMedia(null);

					controller.openShare(SNSMainActivity.this, false);
				}
			});
			// The returned cell has its text, images and button listeners all set for this row's
			// position.
			return view;
		}
	}
}
