/*
 * Builds and runs a three-page swipeable home screen: a grid of feature shortcuts, a login and
 * profile page, and a settings page, all inflated once in onCreate and handed to a ViewPager. On
 * start it sets up push, update checks and analytics, then tries a silent login with a stored user
 * id and refresh token. If that login fails or no token is stored, it falls back to
 * localIdentity(). Either path then rebuilds the shortcut buttons and starts a one-time location
 * lookup that resolves and stores the current city. mWaitingDialog doubles as a busy flag: login,
 * the location lookup and onResume all check it before starting work.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import pocket.xdf.b2c.CourseActivity;
import pocket.xdf.b2c.CurrentAreaActivity;
import pocket.xdf.b2c.MyOrderActivity;
import pocket.xdf.b2c.ShoppingKartActivity;
import pocket.xdf.more.AboutActivity;
import pocket.xdf.more.AppWallActivity;
import pocket.xdf.more.CouponListActivity;
import pocket.xdf.more.MessageDetailActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.more.ProfileInfoActivity;
import pocket.xdf.more.SettingActivity;
import pocket.xdf.profile.BindStudentActivity;
import pocket.xdf.profile.DailyCourseActivity;
import pocket.xdf.schoolArea.SchoolMainActivity;
import pocket.xdf.spoken.SpokenTabBarActivity;
import pocket.xdf.userInfo.RegistActivity;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.MessageInfo;
import pocket.xdf.utility.Utils.WordsCategory;
import pocket.xdf.words.WordCourseListActivity;

public class Main3Activity extends Activity implements AMapLocationListener {
    /**
     * Shared progress dialog, and also the busy flag. It is non-null while a login, logout,
     * auto-login or location lookup is in progress, and each finish path dismisses it and sets it
     * back to null.
     */
    ProgressDialog mWaitingDialog;
    /**
     * Created by dingwei() and torn down when a location arrives, when the activity is destroyed,
     * or when the user confirms exit.
     */
    LocationManagerProxy locationManager;
    /**
     * Set true on the first AMap location callback, so the city is resolved at most once per
     * activity instance; dingwei() will not start again after that.
     */
    private boolean bmap = false;
    /**
     * The three page views, in pager order: index 0 is the shortcut grid, 1 is login/profile, 2 is
     * settings.
     */
    ArrayList<View> mScrollViews = new ArrayList<View>();
    /**
     * Buttons added dynamically by initButtons(). Each one carries its parent layout as a tag, so
     * the next rebuild can detach it.
     */
    ArrayList<Button> mButtons = new ArrayList<Button>();
    /**
     * The ten horizontal rows on the first page that receive the dynamic buttons, filled in order
     * by initButtons().
     */
    ArrayList<LinearLayout> mLayouts = new ArrayList<LinearLayout>();

    private EditText txtname;
    private EditText txtpwd;
    View loginView;
    TextView userName;
    TextView userRole;
    ImageView userFace;
    Button btnLogout;
    CheckBox loginCheckBox;
    /**
     * A static flag that other code can set to request a new location lookup. onResume consumes it
     * once.
     */
    public static boolean bDingweiOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Tapping this view hides the welcome overlay and opens Main2Activity.
        findViewById(R.id.show).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.welcomView).setVisibility(View.INVISIBLE);
                startActivity(new Intent(Main3Activity.this, Main2Activity.class));
            }
        });

        // Runs before any page is built, so push registration and the device-ID upload start
        // immediately at creation.
        initAction();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // First page: the shortcut grid with ten row layouts for dynamic buttons and six fixed
        // shortcut buttons.
        View view = inflater.inflate(R.layout.activity_main_viewpage11, null);
        mScrollViews.add(view);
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

        view.findViewById(R.id.btncourse).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, CourseActivity.class));
            }
        });
        view.findViewById(R.id.btnschool).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, SchoolMainActivity.class));
            }
        });
        view.findViewById(R.id.btnspokencourse).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, SpokenTabBarActivity.class));
            }
        });
        view.findViewById(R.id.btnword).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, ShoppingKartActivity.class));
            }
        });
        view.findViewById(R.id.btnapp).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, AppWallActivity.class));
            }
        });
        view.findViewById(R.id.btnself).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, Main1Activity.class));
            }

        });

        /*初始化登陆页*/
        view = inflater.inflate(R.layout.activity_main_viewpage2, null);
        mScrollViews.add(view);
        txtname = (EditText) view.findViewById(R.id.txtname);
        txtpwd = (EditText) view.findViewById(R.id.txtpwd);
        loginView = view.findViewById(R.id.loginLayout);
        userName = (TextView) view.findViewById(R.id.textViewName);
        userRole = (TextView) view.findViewById(R.id.textViewRole);
        userFace = (ImageView) view.findViewById(R.id.face);
        // Pre-fills the user name saved by the last successful login. The checkbox starts checked,
        // so credentials are remembered unless the user unticks it.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        txtname.setText(sharedPreferences.getString("name", ""));
        loginCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        loginCheckBox.setChecked(true);

        view.findViewById(R.id.regnavi).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity finishes after opening registration, so this home screen is not
                // left on the back stack behind it.
                startActivity(new Intent(Main3Activity.this, RegistActivity.class));
                finish();
            }
        });
        view.findViewById(R.id.btnlogin).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the login request so the progress dialog and
                // toasts are not covered.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                RequestLogin();
            }
        });
        txtpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Lets the keyboard's Done action on the password field submit the login.
                // Returning false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RequestLogin();
                }
                return false;
            }
        });
        view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, ProfileInfoActivity.class));

            }
        });
        view.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, DailyCourseActivity.class));
            }
        });
        view.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, MyOrderActivity.class));

            }
        });
        view.findViewById(R.id.button4).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main3Activity.this, CouponListActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.button5).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens student binding only for user types other than 1 and 2, which setUserInfo
                // labels as the student and teacher roles.
                if (Utils.GetUserInfo().type != 1 && Utils.GetUserInfo().type != 2) {
                    Intent intent = new Intent(Main3Activity.this, BindStudentActivity.class);
                    startActivity(intent);
                }

            }
        });

        /*初始化设置页*/
        view = inflater.inflate(R.layout.activity_main_viewpage3, null);
        mScrollViews.add(view);
        view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, SettingActivity.class));
            }
        });
        view.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the feedback screen provided by the Umeng feedback SDK.
                FeedbackAgent agent = new FeedbackAgent(Main3Activity.this);
                agent.startFeedbackActivity();
            }
        });
        view.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main3Activity.this, AboutActivity.class));
            }
        });
        view.findViewById(R.id.button4).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main3Activity.this, MessageListActivity.class);
                // The extra marks this launch for MessageListActivity, which reads the "push"
                // flag.
                intent.putExtra("push", true);
                startActivity(intent);
            }
        });
        btnLogout = (Button) view.findViewById(R.id.btnlogout);
        btnLogout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Logout asks for confirmation first. The cancel button passes a null listener, so
                // it only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(Main3Activity.this);
                dialog.setMessage("是否注销");
                dialog.setNegativeButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWaitingDialog = ProgressDialog.show(Main3Activity.this, "", "登出中..");
                        NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
                        // Sends this device's push id with bLogout set, so the server can unlink
                        // the device from the account.
                        t.UUID = JPushInterface.getUdid(Main3Activity.this);
                        t.bLogout = true;
                        t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

                            @Override
                            public void onFinished(NewWorkTask task) {
                                // Runs whatever result the request returns: the local session is
                                // cleared and the UI reset even if the server call failed.
                                Utils.UserLogout();
                                Utils.getIdentity(Main3Activity.this);
                                setUserInfo();
                                initButtons();
                                if (null != mWaitingDialog) {
                                    mWaitingDialog.dismiss();
                                    mWaitingDialog = null;
                                }
                            }
                        });
                        t.execute();
                        // Stored credentials are wiped right away, without waiting for the
                        // request, so the next launch will not auto-login.
                        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();

                        editor.putString("userid", "");
                        editor.putString("refreshToken", "");
                        editor.commit();
                    }
                });
                dialog.setNeutralButton("取消", null);
                dialog.show();

            }
        });
        titleImageView = (ImageView) findViewById(R.id.imageView);
        mViewPager = (ViewPager) findViewById(R.id.viewPage);
        // The adapter reuses the prebuilt page views instead of creating them. instantiateItem
        // attaches the stored view and returns that same view as the key, which is why
        // isViewFromObject can compare by identity.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return (view == object);
            }

            @Override
            public int getCount() {
                return mScrollViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view from the pager. The view stays in mScrollViews and is
                // re-added when the page comes back into range.
                container.removeView(mScrollViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mScrollViews.get(position), 0);
                return mScrollViews.get(position);
            }
        });

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Switches the title image to match the selected page index. Any index beyond the
                // three pages falls to the default image.
                switch (arg0) {
                    case 0:
                        titleImageView.setImageResource(R.drawable.a_daxuesheng_nav_s);
                        break;
                    case 1:
                        titleImageView.setImageResource(R.drawable.a_my_nav_s);
                        break;
                    case 2:
                        titleImageView.setImageResource(R.drawable.a_more_nav_s);
                        break;
                    default:
                        titleImageView.setImageResource(R.drawable.a_green_nav_s);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Refreshes the profile page on every scroll callback, so login state changed
                // elsewhere shows up as soon as the user swipes.
                setUserInfo();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String userid = sharedPreferences.getString("userid", "");
        String token = sharedPreferences.getString("refreshToken", "");
        // Auto-login runs only when both values are non-empty. RequestLogin stores them only if
        // the remember checkbox was ticked, and logout clears them.
        if (userid.length() > 0 && token.length() > 0) {
            // A non-cancelable dialog here also makes onResume skip initButtons. The buttons are
            // built once, in the callback, after the login result is known.
            mWaitingDialog = ProgressDialog.show(this, "", "加载个人数据，请稍后...", true, false);
            NetWork.NetWorkLogin tLogin = new NetWork.NetWorkLogin();
            // type 1 together with the user id and refresh token passed to execute makes this a
            // token login rather than a name and password login.
            tLogin.type = 1;
            tLogin.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {

                @Override
                public void onFinished(NewWorkTask task) {
                    if (null != mWaitingDialog) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                    // On success the device is registered to the account, the buttons rebuilt and
                    // location started. On failure localIdentity does the same rebuild from local
                    // identity data.
                    if (task.mCode == 1) {
                        /*注册设备ID*/
                        NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
                        t.UUID = JPushInterface.getUdid(Main3Activity.this);
                        t.execute();

                        initButtons();
                        dingwei();
                    } else
                        localIdentity();
                }
            });
            tLogin.execute(userid, token);
        } else
            localIdentity();

        // Restores the city chosen or detected in an earlier session. An empty cityID later tells
        // the location callback that no city has been stored yet.
        sharedPreferences = getSharedPreferences("map", MODE_PRIVATE);
        Utils.cityName = sharedPreferences.getString("cityName", "");
        Utils.cityID = sharedPreferences.getString("cityID", "");
        Utils.weathID = sharedPreferences.getString("weathID", "");

		/*启动时，判断是否有新消息*/
        NetWork.NetWorkGetMessage task = new NetWork.NetWorkGetMessage();
        task.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {

            @Override
            public void onFinished(NewWorkTask task) {
                // Compares the server's latest message id with the last one shown, which defaults
                // to -1. For example, with 5 stored and 7 from the server, the alert shows and 7
                // is saved; on the next launch 7 is not greater than 7, so nothing shows.
                if (task.mCode == 1) {
                    SharedPreferences sharedPreferences = getSharedPreferences("message", MODE_PRIVATE);
                    int id = sharedPreferences.getInt("messageid", -1);
                    MessageInfo info = ((NetWork.NetWorkGetMessage) task).messageInfo;

                    if (info.id > id) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("messageid", info.id);
                        editor.commit();
                        // Hands the message to MessageDetailActivity through its static fields, so
                        // that screen can show it later without another request.
                        MessageDetailActivity.bShowButton = true;
                        MessageDetailActivity.messageInfo = info;
                        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(Main3Activity.this);
                        alertbBuilder.setTitle("")
                                .setMessage(info.title + "。活动详情请点击活动与优惠查看。")
                                .setPositiveButton("我知道了", null);
                        alertbBuilder.show();
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Fallback path when no token login happens or it fails: loads the identity through
     * Utils.getIdentity, rebuilds the buttons, then starts location.
     */
    private void localIdentity() {
        Utils.getIdentity(this);

        initButtons();

        dingwei();
    }

    ViewPager mViewPager;
    ImageView titleImageView;

    /**
     * Rebuilds the dynamic buttons on the first page. It is safe to call repeatedly because
     * earlier buttons are first removed from the parent stored in their tag.
     */
    private void initButtons() {
        // When Utils.getFirstTime reports true, the welcome overlay is hidden.
        if (Utils.getFirstTime(this))
            findViewById(R.id.welcomView).setVisibility(View.INVISIBLE);

        for (Button button : mButtons) {
            ViewGroup parent = (ViewGroup) button.getTag(R.id.tag_activity_main_button_parent);
            parent.removeView(button);
        }

        mButtons.clear();

        // nCurrentCount starts at 2, so the first row takes two category buttons and every later
        // row takes four. When the counter reaches 4 it resets to 0 and moves on to the next
        // layout.
        int nCurrentLayout = 0;
        int nCurrentCount = 2;
        ArrayList<WordsCategory> categories = new ArrayList<WordsCategory>();
        if (null != categories) {
            for (WordsCategory wordsCategory : categories) {
                LinearLayout layout = mLayouts.get(nCurrentLayout);
                Button button = createButton(wordsCategory);
                // Every button except the first in a row gets a 4dp left margin. A count of 0
                // means the button starts a new row.
                if (nCurrentCount != 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = Utils.dip2px(Main3Activity.this, 4.0f);
                    button.setLayoutParams(layoutParams);
                }
                button.setTag(R.id.tag_activity_main_button_parent, layout);
                mButtons.add(button);
                layout.addView(button);

                nCurrentCount++;
                if (nCurrentCount == 4) {
                    nCurrentCount = 0;
                    nCurrentLayout++;
                }
            }
        }
        // The add button always goes last, in whichever row is current. With no categories it
        // lands in the first layout with a margin, because nCurrentCount is still 2.
        LinearLayout layout = mLayouts.get(nCurrentLayout);
        Button button = createButton(null);
        button.setTag(R.id.tag_activity_main_button_parent, layout);
        button.setText("管理订阅");
        if (nCurrentCount != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Utils.dip2px(Main3Activity.this, 4.0f);
            button.setLayoutParams(layoutParams);
        }
        mButtons.add(button);
        layout.addView(button);
    }

    /**
     * Builds one shortcut button. A null category produces the add button, which opens the
     * subscription screen. Otherwise the button shows the category title, uses a background chosen
     * by picType, and opens the word course list.
     */
    private Button createButton(WordsCategory wordsCategory) {
        Button button = new Button(Main3Activity.this);
        button.setPadding(0, getResources().getDimensionPixelSize(R.dimen.activity_main_button_text_padding_top), 0, 0);
        // The pixel dimension is divided by Utils.dip(this) and then passed as a DIP size, so the
        // text size set here follows the dimension resource.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.activity_main_button_text_size) / Utils.dip(this));
        button.setTextColor(getResources().getColor(R.color.activity_main_button_text_color));
        if (null != wordsCategory) {
            String string = wordsCategory.title;
            // Titles longer than five characters are split after the fifth and get more top
            // padding to fit two lines. For example, "ABCDEFG" becomes "ABCDE\nFG".
            if (string.length() > 5) {
                button.setPadding(0, Utils.dip2px(Main3Activity.this, 36.0f), 0, 0);
                StringBuffer s = new StringBuffer(string);
                s.insert(5, "\n");
                string = s.toString();
            }
            button.setText(string);
            button.setTag(R.id.tag_activity_main_button_object, wordsCategory);
            // picType 1 through 6 select different backgrounds. 0 and any unknown value use the
            // same image as 1.
            switch (wordsCategory.picType) {
                case 1:
                    button.setBackgroundResource(R.drawable.a_xdf_home_12);
                    break;
                case 2:
                    button.setBackgroundResource(R.drawable.a_xdf_home_11);
                    break;
                case 3:
                    button.setBackgroundResource(R.drawable.a_xdf_home_9);
                    break;
                case 4:
                    button.setBackgroundResource(R.drawable.a_xdf_home_10);
                    break;
                case 5:
                    button.setBackgroundResource(R.drawable.a_xdf_home_7);
                    break;
                case 6:
                    button.setBackgroundResource(R.drawable.a_xdf_home_8);
                    break;
                case 0:
                default:
                    button.setBackgroundResource(R.drawable.a_xdf_home_12);
                    break;
            }
        } else
            button.setBackgroundResource(R.drawable.img_add);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The category is read from the clicked view's tag rather than captured, so one
                // listener works for both kinds of button. A missing tag means the add button.
                WordsCategory wordsCategory = (WordsCategory) v.getTag(R.id.tag_activity_main_button_object);
                if (null == wordsCategory) {
                    startActivity(new Intent(Main3Activity.this, SubscriptionActivity.class));
                } else {
                    Intent intent = new Intent(Main3Activity.this, WordCourseListActivity.class);
                    // The selected category is passed through a static field on
                    // WordCourseListActivity, not through the intent.
                    WordCourseListActivity.wordsCategory = wordsCategory;
                    startActivity(intent);
                }

            }
        });
        return button;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the rebuild while a dialog is up, so it does not race the auto-login or location
        // flow, which rebuild the buttons themselves when they finish.
        if (null == mWaitingDialog)
            initButtons();
        if (bDingweiOnResume) {
            // The flag is cleared before dingwei() runs, so each request triggers one lookup.
            bDingweiOnResume = false;
            dingwei();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops updates and releases the location proxy if a lookup is still running when the
        // activity is destroyed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
        super.onDestroy();
    }

    /*返回键确认退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) asks for confirmation. Returning true stops
        // the default back handling from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
            alertbBuilder.setTitle("提示").setMessage("你确定要离开？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Location updates are released before the process is killed.
                            if (locationManager != null) {
                                locationManager.removeUpdates(Main3Activity.this);
                                locationManager.destory();
                            }
                            locationManager = null;
                            int nPid = android.os.Process.myPid();
                            // Ends the whole app process rather than just finishing this activity.
                            android.os.Process.killProcess(nPid);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();

            alertbBuilder.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The next four callbacks are required by the listener interface and left empty. Only the
     * AMapLocation overload below does any work.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only the first location callback is handled; later updates that arrive before teardown
        // return here.
        if (bmap)
            return;
        bmap = true;
        if (null != location) {
            mapTask = new NetWork.NetWorkGetCityByName();
            // Sends the city name reported by AMap to the server, which returns the matching city
            // id, weather id and name.
            mapTask.cityName = location.getCity();
            mapTask.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {

                @Override
                public void onFinished(NewWorkTask task) {
                    // Closes the location progress dialog in case it is still showing before the 3
                    // second timeout.
                    if (null != mWaitingDialog) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                    if (task.mCode != 1) {
                        // If the lookup fails and no city is stored yet, fixed fallback values are
                        // saved and the user is sent to pick an area by hand. An already stored
                        // city is kept as it is.
                        if (null == Utils.cityID || Utils.cityID.length() == 0) {
                            Utils.cityID = "1";
                            Utils.cityName = "北京";
                            Utils.weathID = "101010100";
                            SharedPreferences.Editor editor = getSharedPreferences("map", MODE_PRIVATE).edit();

                            editor.putString("cityName", Utils.cityName);
                            editor.putString("cityID", Utils.cityID);
                            editor.putString("weathID", Utils.weathID);
                            editor.commit();

                            Intent intent = new Intent(Main3Activity.this, CurrentAreaActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        NetWork.NetWorkGetCityByName t = (NetWork.NetWorkGetCityByName) task;
                        // With no stored city, the detected one is adopted silently. If a
                        // different city is stored, the user is asked before switching. A matching
                        // city needs no action.
                        if (null == Utils.cityID || Utils.cityID.length() == 0) {
                            Utils.cityID = t.cityID;
                            Utils.weathID = t.weathID;
                            Utils.cityName = t.cityName;

                            SharedPreferences.Editor editor = getSharedPreferences("map", MODE_PRIVATE).edit();

                            editor.putString("cityName", Utils.cityName);
                            editor.putString("cityID", Utils.cityID);
                            editor.putString("weathID", Utils.weathID);

                            editor.commit();
                        } else if (!t.cityID.equals(Utils.cityID)) {
                            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(Main3Activity.this);
                            String text = "您当前城市在" + t.cityName + ",是否切换？";
                            alertbBuilder.setTitle("提示").setMessage(text)
                                    .setPositiveButton("切换", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // mapTask is the same object as t, so the switch saves
                                            // the values the lookup returned.
                                            Utils.cityID = mapTask.cityID;
                                            Utils.weathID = mapTask.weathID;
                                            Utils.cityName = mapTask.cityName;

                                            SharedPreferences.Editor editor = getSharedPreferences("map", MODE_PRIVATE).edit();

                                            editor.putString("cityName", Utils.cityName);
                                            editor.putString("cityID", Utils.cityID);
                                            editor.putString("weathID", Utils.weathID);
                                            editor.commit();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                            alertbBuilder.show();
                        }
                    }
                }
            });

            mapTask.execute(this);

            // Releases the location proxy one second after the first fix, because no further
            // updates are needed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (locationManager != null) {
                        locationManager.removeUpdates(Main3Activity.this);
                        locationManager.destory();
                    }
                    locationManager = null;
                }
            }, 1000);
        } else {//没有找到地理位置
            if (null != mWaitingDialog) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (locationManager != null) {
                        locationManager.removeUpdates(Main3Activity.this);
                        locationManager.destory();
                    }
                    locationManager = null;
                }
            }, 1000);
            // With no location at all, the user is sent straight to choose an area by hand.
            Intent intent = new Intent(this, CurrentAreaActivity.class);

            startActivity(intent);
        }
    }


    private void initAction() {
		/*初始化推送服务*/
        JPushInterface.init(this);

        // Uses the device's push id as both the push alias and the id committed to the server
        // below.
        JPushInterface.setAliasAndTags(this, JPushInterface.getUdid(this), null);
        Log.v("uuid", JPushInterface.getUdid(this));

        NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
        t.UUID = JPushInterface.getUdid(this);
        t.execute();

		/*初始化sd路径*/
        Utils.CreatAllFolder();

		/*检查版本号.默认检查更新*/
        SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        // The "b3" setting controls automatic update checks and defaults to on when it has never
        // been saved.
        boolean autoCheckUpdate = sharedPreferences.getBoolean("b3", true);
        if (autoCheckUpdate)
            UmengUpdateAgent.update(this);

        // 获取GoogleAnalytics实例
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        // Registers the default analytics tracker for this app.
        googleAnalytics.setDefaultTracker(googleAnalytics.getTracker("UA-00000000-0"));
    }

    NetWork.NetWorkGetCityByName mapTask;

    /**
     * Starts a location lookup only when no other dialog is busy and no location has been handled
     * yet. The cancelable dialog closes itself after 3 seconds even if no fix has arrived; its
     * dismiss listener clears the busy flag.
     */
    private void dingwei() {
        if (mWaitingDialog == null && !bmap) {
            mWaitingDialog = ProgressDialog.show(this, "", "定位中，请稍后...", true, false);
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mWaitingDialog = null;
                }
            });
            // 初始化定位，网络不可用时使用GPS
            locationManager = LocationManagerProxy.getInstance(this);
            // Uses AMap's "lbs" provider when the network provider is enabled, and GPS otherwise.
            // Updates are requested every 5000 ms or 10 m.
            if (locationManager.isProviderEnabled("network"))
                locationManager.requestLocationUpdates("lbs", 5000, 10, this);
            else
                locationManager.requestLocationUpdates("gps", 5000, 10, this);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (null != mWaitingDialog) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                }
            }, 1000 * 3);
        }
    }

    /*以下为个人中心代码*/
    void RequestLogin() {
        // Ignores the request while any dialog is busy, which also stops a second submit from the
        // button and the keyboard's Done action.
        if (null != mWaitingDialog)
            return;
        if (txtname.getText().toString().length() == 0) {
            Toast.makeText(Main3Activity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtpwd.getText().toString().length() == 0) {
            Toast.makeText(Main3Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        mWaitingDialog = ProgressDialog.show(Main3Activity.this, "", "登录中..");

        NetWork.NetWorkLogin m_NetWorkLogin = new NetWork.NetWorkLogin();
        // With the checkbox ticked, the request also asks for a refresh token; it is saved below
        // for the next auto-login.
        if (loginCheckBox.isChecked())
            m_NetWorkLogin.bGetFreshToken = true;
        m_NetWorkLogin.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {

            @Override
            public void onFinished(NewWorkTask task) {
                if (null != mWaitingDialog) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
                if (task.mCode == 1) {
                    /*注册设备ID*/
                    NetWork.NetWorkCommitDeviceID t = new NetWork.NetWorkCommitDeviceID();
                    t.UUID = JPushInterface.getUdid(Main3Activity.this);
                    t.execute();

                    // The name is always saved, trimmed. The user id and token are saved only when
                    // remember is ticked, and cleared otherwise.
                    SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                    editor.putString("name", txtname.getText().toString().trim());

                    if (loginCheckBox.isChecked()) {
                        editor.putString("userid", Utils.GetUserInfo().m_uID);
                        editor.putString("refreshToken", Utils.GetUserInfo().refreshToken);
                    } else {
                        editor.putString("userid", "");
                        editor.putString("refreshToken", "");
                    }

                    editor.commit();
                    Toast.makeText(Main3Activity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    setUserInfo();
                    initButtons();
                } else {
                    Toast.makeText(Main3Activity.this, "登陆失败，" + task.error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Name and password are set after the listener and just before execute, using the
        // untrimmed field text.
        m_NetWorkLogin.param0 = txtname.getText().toString();
        m_NetWorkLogin.param1 = txtpwd.getText().toString();
        m_NetWorkLogin.execute();
    }

    /**
     * Shows either the profile (name, role label, avatar, logout button) or the login form,
     * depending on whether Utils holds a logged-in user.
     */
    void setUserInfo() {
        if (Utils.GetUserInfo() != null) {
            btnLogout.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.INVISIBLE);
            userName.setText(Utils.GetUserInfo().m_strNickName);

            // Types 1, 2 and 9 get their own role labels and one background. Any other type is
            // shown as an ordinary user with a different background.
            switch (Utils.GetUserInfo().type) {
                case 1:
                    userRole.setText("学员");
                    userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
                    break;
                case 2:
                    userRole.setText("教师");
                    userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
                    break;
                case 9:
                    userRole.setText("家长");
                    userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom);
                    break;
                default:
                    userRole.setText("普通用户");
                    userRole.setBackgroundResource(R.drawable.a_my_shenfen_bottom1);
            }
            GetRoundedImageTask.LoadImage(Utils.GetUserInfo().face, userFace, 0);
        } else {
            // GONE removes the logout button from the layout, while the login form returns to
            // VISIBLE.
            btnLogout.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }
}
