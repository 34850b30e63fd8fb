/*
 * Shows the paged list of classes for one course, with a filter menu that slides in from the side
 * of the same screen. The course comes from the static sameClassInfo field, or is fetched first
 * when the launching intent carries a "code" extra. RequestData then loads pages into the parallel
 * lists infos and datas. Scrolling to the footer loads the next page, and the menu's OK button
 * starts again from the top. Each filter button keeps its current choice in its view tag, and
 * RequestData reads these tags. mWaitingDialog is shared by every request: while it is non-null,
 * any new request is ignored.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.NetWork.NetWorkGetClassByCourse;
import pocket.xdf.utility.NetWork.NetWorkGetCourseFilterByType;
import pocket.xdf.utility.NetWork.NetWorkGetMainPageClassByCode;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.SideMenuView;
import pocket.xdf.utility.Utils.EnrollClassInfo;
import pocket.xdf.utility.Utils.PirceFilters;
import pocket.xdf.utility.Utils.SameClassInfo;
import pocket.xdf.utility.Utils.SchollFilters;

public class ClassListActivity extends Activity {
    View main;
    View menu;
    SideMenuView sideMenuView;
    ListView listView;
    ClassSimpleAdapter adapter;
    Button buttonArea;
    Button buttonSeason;
    Button buttonDateBegin;
    Button buttonDateEnd;
    Button buttonPerson;
    Button buttonClassTime;
    Button buttonPrice;
    Date dateBegin;
    Date dateEnd;
    /**
     * Replaced in onCreate by the "code" extra. It stays null when the intent has no such extra,
     * and that null picks which start-up path runs.
     */
    String courseCode = "";
    /**
     * Kept in step with datas: entry i of infos is the class behind row i. Item clicks use infos
     * to find the class, and datas supplies the row text.
     */
    ArrayList<EnrollClassInfo> infos = new ArrayList<EnrollClassInfo>();
    /**
     * One map of display strings per row, keyed by the names the adapter binds to views.
     */
    ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
    /**
     * The course whose classes are listed. RequestData passes it to the page task, and each filter
     * request sends its classId. It is static, so callers and the "code" path can set it before
     * the list is loaded.
     */
    static SameClassInfo sameClassInfo;
    /**
     * Each filter task stays null until its options have been fetched successfully. A button's
     * tag, when set, is an index into that task's datas.
     */
    NetWorkGetCourseFilterByType mAreaFilter;
    NetWorkGetCourseFilterByType mSeasonFilter;
    NetWorkGetCourseFilterByType mPersonFilter;
    NetWorkGetCourseFilterByType mPriceFilter;
    NetWorkGetCourseFilterByType mClassTimeFilter;
    /**
     * Non-null while any request is running, so it doubles as a busy flag. Handlers check it
     * before starting work, and each finish callback dismisses it and sets it back to null.
     */
    private ProgressDialog mWaitingDialog;
    /**
     * Set once a page comes back with fewer than pageSize classes. While it is set, scrolling to
     * the bottom asks for no more pages.
     */
    private boolean mEnd = false;
    /**
     * Set by the OK button so that the next request starts from the top. The lists are cleared
     * only when that reply succeeds, and only then is the flag reset.
     */
    private boolean mReload = false;
    private View mLoadingView;
    /**
     * The page request in flight. Its pageSize is read again in the finish callback to decide
     * whether the list has ended.
     */
    NetWorkGetClassByCourse mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2csidemenuview);
        MobclickAgent.onEvent(this, "ClassList");
        sideMenuView = (SideMenuView) findViewById(R.id.snsmainsideview);
        menu = RelativeLayout.inflate(this, R.layout.b2ccourselistmenu, null);
        main = RelativeLayout.inflate(this, R.layout.b2cclasslistmain, null);
        View[] children = { main, menu };
        sideMenuView.initViews(children, SideMenuView.SideMenuViewType.MT_RIGHT);
        main.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // getStringExtra returns null when the extra is absent. That means the caller has already
        // put the course in the static field.
        courseCode = getIntent().getStringExtra("code");
        // Without a code, the header is filled straight from sameClassInfo, so that field must
        // already be set here.
        if (courseCode == null) {
            ((TextView) main.findViewById(R.id.nav_title)).setText("班级列表");
            ((TextView) main.findViewById(R.id.name)).setText(sameClassInfo.name);
            ((TextView) main.findViewById(R.id.level)).setText(sameClassInfo.studentLevel);
            ((TextView) main.findViewById(R.id.price)).setText(sameClassInfo.minPrice + "");
            ((TextView) main.findViewById(R.id.intro)).setText(sameClassInfo.courseIntro);
            ((TextView) main.findViewById(R.id.count)).setText(sameClassInfo.count + "");
        }
        // Tapping the course header opens its detail screen. The course is handed over through
        // that activity's static field, not the intent.
        main.findViewById(R.id.layoutCourse).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(ClassListActivity.this, SameClassDetailActivity.class);
                SameClassDetailActivity.sameClassInfo = sameClassInfo;
                startActivity(intent);
            }
        });
        main.findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                MobclickAgent.onEvent(ClassListActivity.this, "ClassList_Filter");
                sideMenuView.showMenu(SideMenuView.SideMenuViewType.MT_RIGHT);

            }
        });
        listView = (ListView) main.findViewById(R.id.listView);
        // The keys map to views in order. "time" goes to R.id.level, "address" to R.id.intro and
        // "count" to R.id.person, so the view ids do not match the key names.
        adapter = new ClassSimpleAdapter(this, datas, R.layout.classlistitem, new String[] { "name", "time", "price",
                "address", "count" }, new int[] { R.id.name, R.id.level, R.id.price, R.id.intro, R.id.person });
        // The adapter gets the same list object, so rows added to infos later are seen by the
        // adapter as well.
        adapter.infos = infos;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The loading footer has no class.
                if(arg2>=infos.size())
                    return;
                // No header view is added, so arg2 is the index into infos as well as the row
                // position.
                Intent intent = new Intent(ClassListActivity.this, CourseDetailActivity.class);
                CourseDetailActivity.enrollClassInfo = infos.get(arg2);
                startActivity(intent);

            }
        });
        // The footer shows while more pages may follow. It starts hidden and is shown only after a
        // full page arrives.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
        listView.addFooterView(mLoadingView);
        mLoadingView.setVisibility(View.INVISIBLE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getAdapter() here returns the list's wrapping adapter, so the count includes the
                // footer. With 20 rows plus the footer the count is 21, and loading starts when
                // position 20 is the last one visible. With no rows yet the count is 1, so
                // position 0 also counts.
                if (mEnd == false && (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1)
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    RequestData();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        buttonArea = (Button) menu.findViewById(R.id.btn1);
        buttonArea.setVisibility(View.VISIBLE);
        buttonArea.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each filter's options are fetched on the first click, and the task object is
                // kept when they arrive. Later clicks open the choice dialog straight from its datas
                // without another request.
                if (mAreaFilter == null) {
                    // A click is ignored while any request holds the waiting dialog, so only one
                    // request runs at a time.
                    if (mWaitingDialog == null) {
                        mWaitingDialog = ProgressDialog.show(ClassListActivity.this, "数据请求", "请稍后...", true, false);
                        mAreaFilter = new NetWorkGetCourseFilterByType();
                        mAreaFilter.type = NetWork.CourseFilterType.CFT_COURSE_AREA;
                        // Filter options are asked for per class id, so sameClassInfo must be set
                        // before the menu is used.
                        mAreaFilter.content = sameClassInfo.classId;
                        mAreaFilter.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                            public void onFinished(NewWorkTask task) {
                                // A code of 1 means success. On failure the task is dropped, so
                                // the next click fetches the options again.
                                if (task.mCode == 1) {
                                    showArea();
                                } else {
                                    mAreaFilter = null;
                                }
                                // The dialog is dismissed and cleared on both outcomes, which
                                // frees the busy flag for other requests.
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;

                            }
                        });
                        mAreaFilter.execute();
                    }
                } else {
                    showArea();
                }

            }
        });

        buttonSeason = (Button) menu.findViewById(R.id.btn2);
        buttonSeason.setVisibility(View.VISIBLE);
        buttonSeason.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Works the same way as the area button, but fetches season options and shows them
                // with showSeason.
                if (mSeasonFilter == null) {
                    if (mWaitingDialog == null) {
                        mWaitingDialog = ProgressDialog.show(ClassListActivity.this, "数据请求", "请稍后...", true, false);
                        mSeasonFilter = new NetWorkGetCourseFilterByType();
                        mSeasonFilter.type = NetWork.CourseFilterType.CFT_COURSE_SEASON;
                        mSeasonFilter.content = sameClassInfo.classId;
                        mSeasonFilter.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                            public void onFinished(NewWorkTask task) {
                                if (task.mCode == 1) {
                                    showSeason();
                                } else {
                                    // Clearing the task on failure makes the next click request
                                    // the options again.
                                    mSeasonFilter = null;
                                }
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;

                            }
                        });
                        mSeasonFilter.execute();
                    }
                } else {
                    showSeason();
                }

            }
        });

        menu.findViewById(R.id.btn3).setVisibility(View.VISIBLE);
        buttonDateBegin = (Button) menu.findViewById(R.id.btnBegin);
        buttonDateBegin.setVisibility(View.VISIBLE);
        // The start date defaults to today, and its tag is set at once. So the begin-date filter
        // is active from the first request until the clear button removes it.
        Calendar calendar = Calendar.getInstance();
        buttonDateBegin.setTag(calendar);
        // Calendar.MONTH counts from zero, so a stored month of 2 is shown as 3. The text has no
        // zero padding, and RequestData sends this same text as bdate.
        buttonDateBegin.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH));
        buttonDateBegin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OnDateSetListener dateListener = new OnDateSetListener() {

                    // The picked date goes into the tag, which marks the filter as set, and into
                    // the button text, which is the value that is actually sent.
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        buttonDateBegin.setTag(calendar);
                        buttonDateBegin.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                };
                // After a clear, the tag is null, so the picker opens on today.
                Calendar calendar = (Calendar) buttonDateBegin.getTag();
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                // Calendar.DATE and DAY_OF_MONTH are the same field, so the picker opens on the
                // stored day.
                DatePickerDialog dialog = new DatePickerDialog(ClassListActivity.this, dateListener, calendar
                        .get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();

            }
        });
        buttonDateEnd = (Button) menu.findViewById(R.id.btnEnd);
        buttonDateEnd.setVisibility(View.VISIBLE);
        // Unlike the start date, the end date has no default tag. It is not sent until the user
        // picks one.
        buttonDateEnd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                OnDateSetListener dateListener = new OnDateSetListener() {

                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        buttonDateEnd.setTag(calendar);
                        buttonDateEnd.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                };
                Calendar calendar = (Calendar) buttonDateEnd.getTag();
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                DatePickerDialog dialog = new DatePickerDialog(ClassListActivity.this, dateListener, calendar
                        .get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();

            }
        });

        buttonPerson = (Button) menu.findViewById(R.id.btn4);
        buttonPerson.setVisibility(View.VISIBLE);
        buttonPerson.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same lazy pattern as the area button, for class-size options shown by
                // showPerson.
                if (mPersonFilter == null) {
                    if (mWaitingDialog == null) {
                        mWaitingDialog = ProgressDialog.show(ClassListActivity.this, "数据请求", "请稍后...", true, false);
                        mPersonFilter = new NetWorkGetCourseFilterByType();
                        mPersonFilter.type = NetWork.CourseFilterType.CFT_COURSE_CAPACITY;
                        mPersonFilter.content = sameClassInfo.classId;
                        mPersonFilter.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                            public void onFinished(NewWorkTask task) {
                                if (task.mCode == 1) {
                                    showPerson();
                                } else {
                                    mPersonFilter = null;
                                }
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;

                            }
                        });
                        mPersonFilter.execute();
                    }
                } else {
                    showPerson();
                }

            }
        });

        buttonClassTime = (Button) menu.findViewById(R.id.btn5);
        buttonClassTime.setVisibility(View.VISIBLE);
        buttonClassTime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same lazy pattern, for class-time options shown by showTime.
                if (mClassTimeFilter == null) {
                    if (mWaitingDialog == null) {
                        mWaitingDialog = ProgressDialog.show(ClassListActivity.this, "数据请求", "请稍后...", true, false);
                        mClassTimeFilter = new NetWorkGetCourseFilterByType();
                        mClassTimeFilter.type = NetWork.CourseFilterType.CFT_COURSE_TIME;
                        mClassTimeFilter.content = sameClassInfo.classId;
                        mClassTimeFilter.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                            public void onFinished(NewWorkTask task) {
                                if (task.mCode == 1) {
                                    showTime();
                                } else {
                                    mClassTimeFilter = null;
                                }
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;

                            }
                        });
                        mClassTimeFilter.execute();
                    }
                } else {
                    showTime();
                }

            }
        });

        buttonPrice = (Button) menu.findViewById(R.id.btn6);
        buttonPrice.setVisibility(View.VISIBLE);
        buttonPrice.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same lazy pattern, for price ranges. Their entries are PirceFilters, not
                // SchollFilters.
                if (mPriceFilter == null) {
                    if (mWaitingDialog == null) {
                        mWaitingDialog = ProgressDialog.show(ClassListActivity.this, "数据请求", "请稍后...", true, false);
                        mPriceFilter = new NetWorkGetCourseFilterByType();
                        mPriceFilter.type = NetWork.CourseFilterType.CFT_COURSE_PRICE;
                        mPriceFilter.content = sameClassInfo.classId;
                        mPriceFilter.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                            public void onFinished(NewWorkTask task) {
                                if (task.mCode == 1) {
                                    showPrice();
                                } else {
                                    mPriceFilter = null;
                                }
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;

                            }
                        });
                        mPriceFilter.execute();
                    }
                } else {
                    showPrice();
                }

            }
        });

        // Clearing only resets the tags and labels. Nothing is reloaded until OK is pressed, and
        // the begin date is cleared too, so it no longer defaults to today.
        menu.findViewById(R.id.btnclear).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                buttonArea.setTag(null);
                buttonArea.setText("按上课地区");
                buttonSeason.setTag(null);
                buttonSeason.setText("按季度");
                buttonDateBegin.setTag(null);
                buttonDateBegin.setText("不限");
                buttonDateEnd.setTag(null);
                buttonDateEnd.setText("不限");
                buttonPerson.setTag(null);
                buttonPerson.setText("按上课班级人数");
                buttonClassTime.setTag(null);
                buttonClassTime.setText("按上课时段");
                buttonPrice.setTag(null);
                buttonPrice.setText("按价格");
            }
        });
        // If a request is already running, RequestData returns at once but mReload stays set, so
        // the next request that does run starts from the top.
        menu.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sideMenuView.hideMenu();
                mReload = true;
                RequestData();
            }
        });
        // Without a code, the course is already known, so the first page can be asked for straight
        // away.
        if (courseCode == null) {
            RequestData();
        } else {
            // With a "code" extra the course is fetched first, and the list is requested only
            // after sameClassInfo is known. If nothing is found the activity closes; the static
            // field is cleared first, so a course an earlier screen left in it is not shown.
            sameClassInfo = null;
            mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
            NetWorkGetMainPageClassByCode task = new NetWorkGetMainPageClassByCode();
            task.codes = new ArrayList<String>();
            task.codes.add(courseCode);
            task.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                public void onFinished(NewWorkTask task) {
                    // Only the first course returned is used. On failure or an empty reply,
                    // sameClassInfo stays null.
                    if (task.mCode == 1) {
                        ArrayList<SameClassInfo> datas = (ArrayList<SameClassInfo>) task.datas;
                        if (datas.size() > 0) {
                            sameClassInfo = datas.get(0);
                        }
                    }
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                    // The header is filled here rather than earlier in onCreate, because the
                    // course is only known once this reply arrives.
                    if (sameClassInfo != null) {
                        ((TextView) main.findViewById(R.id.nav_title)).setText("班级列表");
                        ((TextView) main.findViewById(R.id.name)).setText(sameClassInfo.name);
                        ((TextView) main.findViewById(R.id.level)).setText(sameClassInfo.studentLevel);
                        ((TextView) main.findViewById(R.id.price)).setText(sameClassInfo.minPrice + "");
                        ((TextView) main.findViewById(R.id.intro)).setText(sameClassInfo.courseIntro);
                        ((TextView) main.findViewById(R.id.count)).setText(sameClassInfo.count + "");
                        RequestData();
                    } else {
                        finish();
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Builds one page request from the course and every filter whose button tag is set, then
     * appends the reply to the list. If the waiting dialog is showing, it does nothing at all: no
     * request, and no flag is cleared.
     */
    private void RequestData() {
        if (mWaitingDialog == null) {
            if (mReload) {
                // On a reload, the list jumps back to its first row so the new first page is in
                // view.
                listView.setSelectionAfterHeaderView();
            }
            mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
            mTask = new NetWorkGetClassByCourse();
            mTask.sameClassInfo = sameClassInfo;
            // A tag is only set by a choice dialog, and those dialogs only open after the filter's
            // task has loaded. So when a tag is non-null, the task and its datas exist.
            if (buttonArea.getTag() != null) {
                mTask.aCode = ((SchollFilters) mAreaFilter.datas.get((Integer) buttonArea
                        .getTag())).code;
            }
            // Both ends of the range come from the same chosen PirceFilters entry.
            if (buttonPrice.getTag() != null) {
                mTask.pMax = ((PirceFilters) mPriceFilter.datas.get((Integer) buttonPrice
                        .getTag())).maxPrice;
                mTask.pMin = ((PirceFilters) mPriceFilter.datas.get((Integer) buttonPrice
                        .getTag())).minPrice;
            }
            if (buttonSeason.getTag() != null) {
                mTask.seasonCode = ((SchollFilters) mSeasonFilter.datas.get((Integer) buttonSeason
                        .getTag())).code;
            }
            // The dates are sent as the button text in year-month-day form, exactly as the picker
            // wrote it.
            if (buttonDateBegin.getTag() != null) {
                mTask.bdate = (String) buttonDateBegin.getText();
            }
            if (buttonDateEnd.getTag() != null) {
                mTask.edate = (String) buttonDateEnd.getText();
            }
            if (buttonPerson.getTag() != null) {
                mTask.capacityCode = ((SchollFilters) mPersonFilter.datas.get((Integer) buttonPerson
                        .getTag())).code;
            }
            if (buttonClassTime.getTag() != null) {
                mTask.classTimeCode = ((SchollFilters) mClassTimeFilter.datas.get((Integer) buttonClassTime
                        .getTag())).code;
            }
            // The next page number comes from the rows already held. With 40 rows and a pageSize
            // of 20, integer division gives 2, plus 1 makes page 3. On a reload it is not set, so
            // the task keeps its own starting page.
            if (!mReload) {
                mTask.pageIndex = datas.size() / mTask.pageSize + 1;
            }
            mTask.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
                public void onFinished(NewWorkTask task) {
                    if (task.mCode == 1) {
                        // This local list hides the datas field, which is why the row maps below
                        // are added through ClassListActivity.this.datas.
                        ArrayList<EnrollClassInfo> datas = (ArrayList<EnrollClassInfo>) task.datas;
                        // A short page ends the list. With a pageSize of 20 and 7 classes
                        // returned, mEnd is set and the footer is hidden. A full page leaves
                        // loading open, even if the next page turns out to be empty.
                        if (datas.size() < mTask.pageSize) {
                            mEnd = true;
                            mLoadingView.setVisibility(View.INVISIBLE);
                        } else {
                            mEnd = false;
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                        // Old rows are removed only after a successful reply, so a failed reload
                        // keeps the old list on screen and leaves mReload set.
                        if (mReload) {
                            infos.clear();
                            ClassListActivity.this.datas.clear();
                            mReload = false;
                        }
                        infos.addAll(datas);
                        // Each class becomes one row map. The name gets the class-number label,
                        // the dates are shown as start~end in yyyy/MM/dd, and price and maxNum
                        // become strings.
                        for (int i = 0; i < datas.size(); i++) {
                            EnrollClassInfo info = datas.get(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name", "班号：" + info.classCode);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                            map.put("time", simpleDateFormat.format(info.startDate) + "~" + simpleDateFormat.format(info.endDate));
                            map.put("address", info.address);
                            map.put("price", info.price + "");
                            map.put("count", info.maxNum + "");
                            ClassListActivity.this.datas.add(map);
                        }
                        // Both lists change before this call, so the adapter redraws with rows and
                        // infos still in step.
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog is dismissed whether or not the request succeeded, so later
                    // scrolls and button presses can start new requests.
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
            });
            mTask.execute();
        }
    }

    /**
     * Lists the area names in the same order as mAreaFilter.datas, so the position of the chosen
     * item is also the tag index RequestData uses. It is only called after that task has loaded.
     */
    void showArea() {
        String[] items = new String[mAreaFilter.datas.size()];
        for (int i = 0; i < mAreaFilter.datas.size(); i++) {
            SchollFilters schollFilters = (SchollFilters) mAreaFilter.datas.get(i);
            items[i] = schollFilters.name;
        }
        // -1 means no item is checked. Otherwise the current tag is pre-selected.
        int select = -1;
        if (buttonArea.getTag() != null) {
            select = (Integer) buttonArea.getTag();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {

                    // Choosing an item only records it in the tag and label. The list is filtered
                    // only after OK runs RequestData.
                    public void onClick(DialogInterface dialog, int which) {
                        buttonArea.setTag(which);
                        SchollFilters schollFilters = (SchollFilters) mAreaFilter.datas.get(which);
                        buttonArea.setText(schollFilters.name);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Same as showArea, for mSeasonFilter and the season button.
     */
    void showSeason() {
        String[] items = new String[mSeasonFilter.datas.size()];
        for (int i = 0; i < mSeasonFilter.datas.size(); i++) {
            SchollFilters schollFilters = (SchollFilters) mSeasonFilter.datas.get(i);
            items[i] = schollFilters.name;
        }
        int select = -1;
        if (buttonSeason.getTag() != null) {
            select = (Integer) buttonSeason.getTag();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        buttonSeason.setTag(which);
                        SchollFilters schollFilters = (SchollFilters) mSeasonFilter.datas.get(which);
                        buttonSeason.setText(schollFilters.name);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Same as showArea, for the class-size options and buttonPerson.
     */
    void showPerson() {
        String[] items = new String[mPersonFilter.datas.size()];
        for (int i = 0; i < mPersonFilter.datas.size(); i++) {
            SchollFilters schollFilters = (SchollFilters) mPersonFilter.datas.get(i);
            items[i] = schollFilters.name;
        }
        int select = -1;
        if (buttonPerson.getTag() != null) {
            select = (Integer) buttonPerson.getTag();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        buttonPerson.setTag(which);
                        SchollFilters schollFilters = (SchollFilters) mPersonFilter.datas.get(which);
                        buttonPerson.setText(schollFilters.name);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Same as showArea, for the class-time options and buttonClassTime.
     */
    void showTime() {
        String[] items = new String[mClassTimeFilter.datas.size()];
        for (int i = 0; i < mClassTimeFilter.datas.size(); i++) {
            SchollFilters schollFilters = (SchollFilters) mClassTimeFilter.datas.get(i);
            items[i] = schollFilters.name;
        }
        int select = -1;
        if (buttonClassTime.getTag() != null) {
            select = (Integer) buttonClassTime.getTag();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        buttonClassTime.setTag(which);
                        SchollFilters schollFilters = (SchollFilters) mClassTimeFilter.datas.get(which);
                        buttonClassTime.setText(schollFilters.name);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Price entries have no name, so each label is built as min-max. For example, minPrice 1000
     * and maxPrice 2000 give "1000-2000".
     */
    void showPrice() {
        String[] items = new String[mPriceFilter.datas.size()];
        for (int i = 0; i < mPriceFilter.datas.size(); i++) {
            PirceFilters prFilters = (PirceFilters) mPriceFilter.datas.get(i);
            items[i] = prFilters.minPrice + "-" + prFilters.maxPrice;
        }
        int select = -1;
        if (buttonPrice.getTag() != null) {
            select = (Integer) buttonPrice.getTag();
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {

                    // The button shows the same min-max label, and the index stored in its tag
                    // lets RequestData read back both bounds.
                    public void onClick(DialogInterface dialog, int which) {
                        buttonPrice.setTag(which);
                        PirceFilters prFilters = (PirceFilters) mPriceFilter.datas.get(which);
                        buttonPrice.setText(prFilters.minPrice + "-" + prFilters.maxPrice);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
