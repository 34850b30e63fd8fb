/*
 * Shows one post's detail screen: a header built from the static weiboinfo map, with up-vote,
 * comment, favourite and share actions, and below it a paged list of comments. onCreate fills the
 * header, wires the actions, attaches the list with its header and footer, and asks ReqData for
 * the first page. The scroll listener asks for further pages once the list settles at the bottom
 * and mEnd is not set. ReqData pages by sending the last loaded comment's id as maxID, and the
 * reloading flag decides whether a reply replaces the list or extends it. Actions that need a user
 * show a login prompt and only act if the user is logged in once LoginDialog closes.
 */
package pocket.xdf.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.ImageDownloadTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/**
 * Header counters are kept in weiboinfo as strings and mirrored into the header labels, so a
 * change made here stays in the shared map after this screen closes.
 */
public class SNSDetailActivity extends Activity{
	
	/**
	 * Must be set before this activity starts. onCreate calls toString() on "avater", "time",
	 * "title" and "name", so a missing key throws there. Counters ("upc", "cmtc", "favc", "fxc")
	 * are read through toString() and written back as numeric strings.
	 */
	public static HashMap<String, Object> weiboinfo;
	
	/**
	 * btnup, btncoment, btncolect and btnshare are the header's action buttons; the matching text
	 * fields show the current counts from weiboinfo.
	 */
	Button btnup,btndown,btncoment,btncolect,btnshare;
	TextView textup,textdown,textcoment,textcolect,textshare;
	/**
	 * Page size sent as count on every comment request. A reply shorter than this ends paging: for
	 * example, 3 comments back against 5 requested sets mEnd.
	 */
	static int REQDATAONCE=5;
	/**
	 * The launching intent is reused to open SNSPublishActivity by changing its target class and
	 * adding extras, so any extras it arrived with are passed along too.
	 */
	Intent intent;
	View headerView;
	
	/**
	 * One map per loaded comment, in the order the replies arrive. The adapter is built on this
	 * same list, so adding rows and calling notifyDataSetChanged is enough to show them. The last
	 * row's comentid is the paging cursor.
	 */
	ArrayList<Map<String, Object>> datas;
	ComentAdaper adapter;
	ListView detailist;

	/**
	 * Holds the latest comment request; its finish listener reads the rows from this field rather
	 * than from the task it is handed.
	 */
	NetWork.NetWorkGetWeiboComments m_netWorkGetComment;
	/**
	 * Created by each ReqData call and dismissed and nulled when that request finishes.
	 */
	ProgressDialog mwaitingDialog;
	/**
	 * Position of the last visible row, set in onScroll. The header sits at position 0, so comment
	 * i is at position i+1. With 5 comments, seeing rows 0 to 4 gives 4, which is below 5; once
	 * row 5 (the last comment) shows, it gives 5 and the bottom check passes.
	 */
	private int lastItem;
	/**
	 * Footer row below the comments; made visible while a further page is requested and reused to
	 * show the no-comments tip.
	 */
	LinearLayout loadingLayout;
	
	/**
	 * True after a comment is posted. ReqData then sends no maxID, so it gets the newest page, and
	 * the listener clears the old rows first. The scroll listener sets it back to false before
	 * paging.
	 */
	boolean reloading=false;
	/**
	 * Set when a reply is short or empty, which stops scroll paging; a reload clears it again.
	 */
	boolean mEnd=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snsdetail);
		// After the process was killed the static post is gone; the list hands it over again.
		if (weiboinfo == null) {
			finish();
			return;
		}

		// 设置返回
		findViewById(R.id.btnreturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SNSDetailActivity.this.finish();
			}
		});
		

		intent = getIntent();
		// Inflated without a parent and added to the list as its header, so every header widget is
		// looked up through headerView, not through the activity.
		headerView = this.getLayoutInflater().inflate(R.layout.snsdetailheader, null);
		Log.i("face", weiboinfo.get("avater").toString());
		
		((TextView)headerView.findViewById(R.id.time)).setText(weiboinfo.get("time").toString());
		
		((TextView)headerView.findViewById(R.id.title)).setText(weiboinfo.get("title").toString());
		
		((TextView)headerView.findViewById(R.id.name)).setText(weiboinfo.get("name").toString());
		
		
		//图片
		if(weiboinfo.get("url") != null)
		{
			headerView.findViewById(R.id.show).setVisibility(View.VISIBLE);
			
		}else{
			headerView.findViewById(R.id.show).setVisibility(View.GONE);
		}

		//zan
		btnup=(Button)headerView.findViewById(R.id.btnup);
		textup=(TextView)headerView.findViewById(R.id.textup);
		textup.setText(weiboinfo.get("upc")+"");
		headerView.findViewById(R.id.btnup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a user, a prompt offers login. The dismiss listener checks the user
				// again, so closing the login dialog without logging in does nothing.
				if(Utils.GetUserInfo() == null)
				{
					//未登录
					AlertDialog.Builder dialog = new AlertDialog.Builder(SNSDetailActivity.this);
					dialog.setMessage("要先登录哦");

					dialog.setNegativeButton("登录",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginDialog login = new LoginDialog(SNSDetailActivity.this);
							login.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									if( Utils.GetUserInfo() == null)
										return;
									
									// Same vote request as in the logged-in path below; both
									// copies must be changed together.
									NetWork.NetWorkUpDownWeibo m_NetworkUpDownWeibo = new NetWork.NetWorkUpDownWeibo();
									m_NetworkUpDownWeibo.weiboID = Long.valueOf(weiboinfo.get("weiboid").toString());
									m_NetworkUpDownWeibo.type = 0;
									m_NetworkUpDownWeibo
											.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
												@Override
												public void onFinished(NetWork.NewWorkTask task) {
													// Code 1 counts the vote: the stored string is
													// parsed, incremented and written back, for example
													// "7" becomes "8". Code 2 means this user already
													// voted. Any other code shows nothing.
													if (task.mCode == 1) {
														Toast.makeText(SNSDetailActivity.this, "顶成功~", Toast.LENGTH_SHORT).show();
														weiboinfo.put("upc",	String.valueOf(Integer.valueOf(weiboinfo.get("upc").toString()) + 1));
														textup.setText(weiboinfo.get("upc")+"");
													} else if (task.mCode == 2) {
														Toast.makeText(SNSDetailActivity.this, "已投过票，就不能在投了！",	Toast.LENGTH_SHORT).show();
													}
												}
											});
									m_NetworkUpDownWeibo.execute();
								}
							});
							login.show();
						}
					});
					dialog.setNeutralButton("取消",null);
					dialog.show();
					return;
				}
				
				
				// Logged-in path: the vote is sent at once, with the same result handling as after
				// login.
				NetWork.NetWorkUpDownWeibo m_NetworkUpDownWeibo = new NetWork.NetWorkUpDownWeibo();
				m_NetworkUpDownWeibo.weiboID = Long.valueOf(weiboinfo.get("weiboid").toString());
				m_NetworkUpDownWeibo.type = 0;
				m_NetworkUpDownWeibo
						.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								if (task.mCode == 1) {
									Toast.makeText(SNSDetailActivity.this, "顶成功~", Toast.LENGTH_SHORT).show();
									weiboinfo.put("upc",	String.valueOf(Integer.valueOf(weiboinfo.get("upc").toString()) + 1));
									textup.setText(weiboinfo.get("upc")+"");
								} else if (task.mCode == 2) {
									Toast.makeText(SNSDetailActivity.this, "已投过票，就不能在投了！",	Toast.LENGTH_SHORT).show();
								}
							}
						});
				m_NetworkUpDownWeibo.execute();
				
			}
		});
		
		//评论
		btncoment=(Button)headerView.findViewById(R.id.btncomment);
		textcoment=(TextView)headerView.findViewById(R.id.textcomment);
		textcoment.setText(weiboinfo.get("cmtc")+"");
		headerView.findViewById(R.id.btncomment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Utils.GetUserInfo() == null)
				{
					//未登录
					AlertDialog.Builder dialog = new AlertDialog.Builder(SNSDetailActivity.this);
					dialog.setMessage("要先登录哦");

					dialog.setNegativeButton("登录",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginDialog login = new LoginDialog(SNSDetailActivity.this);
							login.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									if( Utils.GetUserInfo() == null)
										return;
									
									// Request code 2 is what onActivityResult matches to refresh
									// the comments after posting.
									intent.setClass(SNSDetailActivity.this, SNSPublishActivity.class);
									intent.putExtra("title", "发表评论");
									intent.putExtra("type","DISCUS");
									intent.putExtra("weiboid",Long.valueOf(weiboinfo.get("weiboid").toString()));
									startActivityForResult(intent,2);
								}
							});
							login.show();
						}
					});
					dialog.setNeutralButton("取消",null);
					dialog.show();
					return;
				}
				
		
		
				// Opens the publish screen for a comment on this post; only request code 2 with
				// result code 1 triggers a refresh.
				intent.setClass(SNSDetailActivity.this, SNSPublishActivity.class);
				intent.putExtra("title", "发表评论");
				intent.putExtra("type","DISCUS");
				intent.putExtra("weiboid",Long.valueOf(weiboinfo.get("weiboid").toString()));
				startActivityForResult(intent,2);		
			}
		});
		
		//收藏
		btncolect=(Button)headerView.findViewById(R.id.btncolect);
		textcolect=(TextView)headerView.findViewById(R.id.textcolect);
		textcolect.setText(weiboinfo.get("favc")+"");
		headerView.findViewById(R.id.btncolect).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Utils.GetUserInfo() == null)
				{
					//未登录
					AlertDialog.Builder dialog = new AlertDialog.Builder(SNSDetailActivity.this);
					dialog.setMessage("要先登录哦");

					dialog.setNegativeButton("登录",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginDialog login = new LoginDialog(SNSDetailActivity.this);
							login.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									if( Utils.GetUserInfo() == null)
										return;
									
									// Favourite request, copied in the logged-in path below. Code
									// 1 adds one to favc, code 3 means the post is already
									// favourited.
									NetWork.NetWorkFavoriteWeibo m_NetWorkFavoriteWeibo = new NetWork.NetWorkFavoriteWeibo();
									m_NetWorkFavoriteWeibo.weiboID = Long.valueOf(weiboinfo.get("weiboid").toString());
									m_NetWorkFavoriteWeibo
											.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
												@Override
												public void onFinished(NetWork.NewWorkTask task) {
													if (task.mCode == 1) {
														Toast.makeText(SNSDetailActivity.this, "收藏成功~",Toast.LENGTH_SHORT).show();
														
														weiboinfo.put("favc", String.valueOf(Integer.valueOf(weiboinfo.get("favc").toString()) + 1));
														textcolect.setText(	weiboinfo.get("favc")+ "");

													} else if (task.mCode == 3) {
														Toast.makeText(SNSDetailActivity.this, "已收藏过!~",Toast.LENGTH_SHORT).show();
													}
												}
											});
									m_NetWorkFavoriteWeibo.execute();
								}
							});
							login.show();
						}
					});
					dialog.setNeutralButton("取消",null);
					dialog.show();
					return;
				}
				
				// Logged-in path: the post is favourited at once, with the same result handling as
				// after login.
				NetWork.NetWorkFavoriteWeibo m_NetWorkFavoriteWeibo = new NetWork.NetWorkFavoriteWeibo();
				m_NetWorkFavoriteWeibo.weiboID = Long.valueOf(weiboinfo.get("weiboid").toString());
				m_NetWorkFavoriteWeibo
						.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								if (task.mCode == 1) {
									Toast.makeText(SNSDetailActivity.this, "收藏成功~",Toast.LENGTH_SHORT).show();
									
									weiboinfo.put("favc", String.valueOf(Integer.valueOf(weiboinfo.get("favc").toString()) + 1));
									textcolect.setText(	weiboinfo.get("favc")+ "");

								} else if (task.mCode == 3) {
									Toast.makeText(SNSDetailActivity.this, "已收藏过!~",Toast.LENGTH_SHORT).show();
								}
							}
						});
				
				m_NetWorkFavoriteWeibo.execute();
			}
		});
		
		//分享
		btnshare=(Button)headerView.findViewById(R.id.btnshare);
		textshare=(TextView)headerView.findViewById(R.id.textshare);
		textshare.setText(weiboinfo.get("fxc")+"");
		headerView.findViewById(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A share controller is obtained and configured anew on every click; its listener
				// shows toasts only for results outside the two WeChat platforms.
				final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				controller.registerListener(new SocializeListeners.SnsPostListener() {
	                @Override
	                public void onStart() {
	                    Toast.makeText(SNSDetailActivity.this, "分享中...", Toast.LENGTH_SHORT).show();
	                }
	                @Override
	                public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
	                    // For the other platforms, result code 200 shows the success toast; any
	                    // other code shows nothing.
	                    if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
	                        if (eCode == 200) {
	                        	if( Utils.GetUserInfo() != null && Utils.GetUserInfo().Member != 0)
	                        	{
	                        		Toast.makeText(SNSDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
	                        	}else
	                        	{
	                        		Toast.makeText(SNSDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
	                        	}

	                        }
	                    }
	                }
	            });
				
				controller.getConfig().closeToast();
				
				
				// The post's id selects which post the shared link opens. The same link is added
				// to the text and passed to both WeChat platform setups.
				String url = "http://app.example/word/index.php?m=api&c=index&a=duanzi&cmdid=1&idcount=1&idfrom="+weiboinfo.get("weiboid");
		        
				String content = "@示例学堂 上的段子真好玩，" + weiboinfo.get("title")+ "。"+url;
				controller.setShareContent(content);
                controller.getConfig().setShareMail(false);
                controller.getConfig().setShareSms(false);

				// The same four platforms are listed for the choices and for their order, so the
				// share panel shows exactly these.
				controller.getConfig().setPlatforms(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
				controller.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);

				controller.getConfig().supportWXPlatform(SNSDetailActivity.this, "YOUR_WEIXIN_APP_ID", url).setWXTitle("");
				controller.getConfig().supportWXCirclePlatform(SNSDetailActivity.this, "YOUR_WEIXIN_APP_ID", url).setCircleTitle("");
				
				controller.setShareMedia(null);
				controller.openShare(SNSDetailActivity.this, false);
				
				// The share count goes up as soon as the panel opens, before any result arrives,
				// so it counts opened panels whatever the outcome.
				weiboinfo.put("fxc", String.valueOf(Integer.valueOf(weiboinfo.get("fxc").toString()) + 1));
				textshare.setText(	weiboinfo.get("fxc")+ "");
			}
		});
		
		detailist = (ListView) this.findViewById(R.id.detailist);
		detailist.addHeaderView(headerView);
		datas = new ArrayList<Map<String, Object>>();
		
		// SimpleAdapter binds username, ctime and content to the three text views; the avatar is
		// handled in ComentAdaper.getView.
		adapter = new ComentAdaper(this, datas, R.layout.snscomentcell,new String[] { "username", "ctime","content" }, 
				new int[] {R.id.comentor,R.id.comentime,R.id.coment });
		
		detailist.setAdapter(adapter);
		
		loadingLayout = (LinearLayout) LinearLayout.inflate(this,R.layout.nullcontent, null);
		detailist.addFooterView(loadingLayout);
		// INVISIBLE rather than GONE, so the footer keeps its space at the end of the list while
		// hidden.
		loadingLayout.setVisibility(View.INVISIBLE);

		// First page: reloading is false and datas is empty, so no maxID is sent and the newest
		// comments come back.
		ReqData();
		
		detailist.setOnScrollListener(new AbsListView.OnScrollListener() {
		      
		      @Override 
		      public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		      	  // Pages only when scrolling has stopped with the last comment on screen and more
		      	  // may exist. Each idle stop at the bottom calls ReqData again until a short or
		      	  // empty reply sets mEnd.
		      	  if(lastItem >= datas.size() && !mEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
		      		  loadingLayout.setVisibility(View.VISIBLE); 
		              
		              reloading=false;
		              ReqData();
		          } 
		      } 
		      
		      @Override 
		      public void onScroll(AbsListView arg0, int firstVisibleItem, 
		          int visibleItemCount, int totalItemCount) { 
		          lastItem = firstVisibleItem + visibleItemCount -1;//减1为了去掉底部loadingLayout 
		      }  
		  }); 
	}
	
	void ReqData()
	{
		if (reloading && detailist.getFooterViewsCount() > 0 && datas.size() > 0)
		{
			
		}
		
		// A blocking progress dialog is shown for every request, including scroll paging.
		mwaitingDialog = ProgressDialog.show(SNSDetailActivity.this, "","请稍候..");
		
		// -1 means no cursor. Otherwise the last loaded comment's id is sent as maxID, so the
		// server continues from there.
		long lastTimeComentId = -1;

		if( !reloading && datas.size() > 0)
		{
			// comentid holds whatever type commentID has; it is turned into text and parsed, so it
			// must be numeric.
			lastTimeComentId = Long.valueOf(datas.get(datas.size() - 1).get(
					"comentid").toString());
		}
			
		m_netWorkGetComment = new NetWork.NetWorkGetWeiboComments();
		m_netWorkGetComment.weiboID = Long.valueOf(weiboinfo.get("weiboid").toString());

		if( lastTimeComentId != -1)
			m_netWorkGetComment.maxID = lastTimeComentId;

		m_netWorkGetComment.count = REQDATAONCE;		

		m_netWorkGetComment.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					if (mwaitingDialog != null) {
						mwaitingDialog.dismiss();
						mwaitingDialog = null;
					}

					// The list is cleared only after the reply arrives, so old comments stay on
					// screen while it loads. The newest page may again have older ones behind it.
					if (reloading) {
						datas.clear();
						mEnd = false;
					}

					// A null reply shows the no-comments tip in the footer and returns early. That
					// leaves the footer visible, and if reloading, the list empty.
					if (m_netWorkGetComment.datas != null) {
						if( m_netWorkGetComment.datas.size() < REQDATAONCE )
						{
							mEnd = true;
						}
						for (int i = 0; i < m_netWorkGetComment.datas.size(); i++)
						{
							
							HashMap<String, Object> tmp = new HashMap<String, Object>();
							
							Utils.CommentInfo info = (Utils.CommentInfo) m_netWorkGetComment.datas.get(i);
							
							tmp.put("comentid", info.commentID);
							tmp.put("userid", info.userID);
							tmp.put("username", info.userName);
							tmp.put("content", info.content);
							tmp.put("face", info.face);
							// Time is turned into text relative to now when the page loads, so it
							// does not update while the screen stays open.
							tmp.put("ctime", Utils.intervalSinceNow(info.ctime));
							datas.add(tmp);
						}

						adapter.notifyDataSetChanged();
					} else {
						mEnd = true;
						((TextView) loadingLayout.findViewById(R.id.tiptv)).setText("暂无评论");
						loadingLayout.setVisibility(View.VISIBLE);
						return;
					}
					
					// Once paging has ended, the footer is hidden again. Otherwise it keeps the
					// state the scroll listener gave it.
					if( mEnd ) {
						loadingLayout.setVisibility(View.INVISIBLE);
					}
					
				}
			});
			
			m_netWorkGetComment.execute();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the publish screen means a comment was posted: the first page is
		// reloaded and cmtc is raised by one locally, for example "3" to "4".
		if( requestCode==2 && resultCode == 1)
		{
			reloading=true;
			ReqData();
			
			weiboinfo.put("cmtc", String.valueOf(Integer.valueOf(weiboinfo.get("cmtc").toString())+1));
			textcoment.setText( weiboinfo.get("cmtc")+"");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs 500 ms after every resume on a Handler on the main thread, so the avatar and
		// picture are requested again each time the screen returns to the front.
		new Handler().postDelayed(new Runnable(){
		     public void run() {
		    	 Log.v("avater width", ((ImageView)headerView.findViewById(R.id.snsmainavator)).getWidth()+"");
		    	 GetRoundedImageTask.LoadImage(weiboinfo.get("avater").toString(),(ImageView)headerView.findViewById(R.id.snsmainavator),0);
		    	 if(((ImageView)headerView.findViewById(R.id.show)).getVisibility()==View.VISIBLE){
		    		 Log.v("url width", ((ImageView)headerView.findViewById(R.id.show)).getWidth()+"");
		    		ImageView imageView = (ImageView) headerView.findViewById(R.id.show);
		    		imageView.setTag(R.id.tag_imageview_height,true);
		    		// url holds a list of PicInfo; only the first picture's big image is loaded,
		    		// and the unchecked cast fails if the value has another type.
		    		ImageDownloadTask.LoadImage(((ArrayList<Utils.PicInfo>) weiboinfo.get("url")).get(0).big, imageView);
		    	 }
		     }  
       }, 500);
	}

	 /**
	  * Keeps its own reference to the comment list so getView can read each row's face address for
	  * the avatar.
	  */
	 class ComentAdaper extends SimpleAdapter
	 {
		 List<? extends Map<String, ?>> datas;
	     public ComentAdaper(Context context, List<? extends Map<String, ?>> data,
	             int resource, String[] from, int[] to) {
	         super(context, data, resource, from, to);
	         datas = data;
	         this.context = context;
	     }

	     Context context;
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
	         View v = super.getView(position, convertView, parent);
	         ImageView view = (ImageView)v.findViewById(R.id.snscomentoravator);
	         // Rows are recycled, so a row without a face has its bitmap cleared; otherwise it
	         // would still show the avatar from its earlier row.
	         if (datas.get(position).get("face") != null) {
	        	 GetRoundedImageTask.LoadImage(datas.get(position).get("face").toString(), view,0);
	         }
	         else
	         {
	        	 view.setImageBitmap(null);
	         }
	         return v;
	     }
	     
	 }
}
