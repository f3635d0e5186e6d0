/*
 * Runs a repair-request screen with two layouts: a form for a new request and a paged list of
 * submitted requests. The "state" intent extra picks which one shows first, and the tab buttons or
 * a horizontal fling switch between them through rightMove and leftMove. Loads run on dataLoad
 * threads, chosen by the isOpt and isBuild flags, and return as MyHandler messages 0, 1 and 2,
 * which bind the area spinner, the list or the building spinner on the main thread. Area and
 * building names are cached in a local table and fetched from the server only when the cache has
 * none. Reaching the list's bottom fetches the next page on mThread, and myHandler then restores
 * the scroll position.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velrazo.common.DbOptService;
import velrazo.common.MaintainListAdapter;
import velrazo.common.MyApplication;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * Covers the anonymous myHandler, which is a non-static Handler; MyHandler itself reaches the
 * activity only through a weak reference.
 */
@SuppressLint("HandlerLeak")
public class MaintainActivity extends Activity {

    /**
     * Stays null until BandFeadBackList binds a non-empty first page; loadMoreData and myHandler
     * call it to append rows and refresh.
     */
    private MaintainListAdapter adapter;
    /**
     * Each layout switch reassigns these fields to the views of the new layout, so no reference
     * outlives a setContentView call.
     */
    public Button btn_maintain = null;
    public Button btn_maintain_list = null;
    public Button btn_title_left = null;
    public Button btn_maintain_opt = null;
    public Button btn_more = null;
    public Button btn_home = null;
    public Button btn_lost = null;
    public Button btn_repairs = null;
    public Button btn_back = null;
    public Button btn_suggest = null;
    /**
     * Bound by bandTime on the form layout; a tap on any of them opens a picker dialog instead of
     * the keyboard.
     */
    private EditText edt_maintain_order_time;
    private EditText edt_maintain_fromtime;
    private EditText edt_maintain_totime;

    /**
     * Looked up again on every submit, because each switch of layout replaces the views they point
     * to.
     */
    private EditText fdtitle = null;
    private EditText roomnum = null;
    private EditText username = null;
    private EditText tel = null;
    private EditText ordertime = null;
    private EditText fromtime = null;
    private EditText totime = null;
    private EditText description = null;

    /**
     * One-based page number for getFeedbackList; each view switch resets it to 1, loadMoreData
     * raises it, and it is lowered again when a page brings no rows.
     */
    private int page = 1;
    /**
     * Rows per request, used both for the first page and for every later page.
     */
    private int pageSize = 15;
    /**
     * Total row count reported by the server, set in getFeedbackList; onScroll treats the list as
     * complete once list.size() reaches it, and it stays 0 until the first successful fetch.
     */
    private int pageCount = 0;
    /**
     * Server ids picked in the two spinners, null until a pick; both are sent with a submission,
     * and areaId is also the parent of cached buildings.
     */
    private String areaId = null;
    private String buildingId = null;
    /**
     * Passed to common.onload on every view switch; leftMove replaces the default with
     * "noAddActivity".
     */
    private String onloadType = "wsbx";
    /**
     * Rows behind the request list; BandFeadBackList replaces it and the adapter's addItem grows
     * it, and click positions index into it.
     */
    private ArrayList<HashMap<String, String>> list = null;
    /**
     * Spinner positions index straight into these lists, so their order must match the name lists
     * bound by BandDataList and BandBuildDataList.
     */
    private ArrayList<HashMap<String, String>> areaList;
    private ArrayList<HashMap<String, String>> buildingList;
    private ListView lv_list = null;
    /**
     * Read only by dataLoad.run to choose the load, so they must be set before each start.
     */
    private boolean isOpt = true;
    private boolean isBuild = false;
    /**
     * Fed every touch by dispatchTouchEvent, so a fling works over the fields and the list too.
     */
    private GestureDetector gestureDetector;
    private Activity mActivity = MaintainActivity.this;

    /**
     * At most one page loader runs at a time, because onScroll starts a new one only when this is
     * null or finished.
     */
    private Thread mThread = null; // 加载更多的线程
    private Common common = new Common(this);
    /**
     * Created during field setup on the main thread, so its messages are handled there.
     */
    private MyHandler mHander = new MyHandler(this);

    /**
     * One table holds both areas and buildings, told apart by data_type; areas have parent_id '0'
     * and buildings the id of their area.
     */
    private final String tableName = "ytu_data_list";
    private final String buildDataType = "jzw";
    private final String areaDataType = "qy";
    // Made here, on the main thread: DbOptService is an Activity, which dataLoad's thread cannot
    // create.
    private DbOptService dbOptService = new DbOptService(this, tableName);

    /**
     * Left false after a page arrives, so the next onScroll call only sets it back to true; the
     * following one may start another load.
     */
    private boolean loadMore = true; // 标记当前状态是否可以加载更多
    /**
     * Moved forward by size each time myHandler finishes a page; in this class it is only logged.
     */
    private int startIndex = 1;
    private int size = 10;

    LinearLayout loadingLayout; // 状态切换时看的布局
    // progressbar的布局
    private LinearLayout progressBarView = null;

    // 第一次一进来，各个页面可能加载不全，这个标记一下
    private boolean firstLoad = true;
    // 加载完成
    private String loadFinshed = "没有更多数据！";

    /**
     * A one-shot flag: after myHandler restores the position, the next onScroll keeps firstitem
     * instead of overwriting it.
     */
    private boolean isFresh = false;
    /**
     * First visible row saved by onScroll and restored by myHandler after the list grows.
     */
    private int firstitem; // 第一item项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain);

        // The Common made during field setup reads the extra, and equals is called on its result,
        // so it must not be null; "1" opens the list first.
        if (common.getIntent("state").equals("1")) {
            this.onloadType = "noAddActivity";
            leftMove();
        } else {
            rightMove();
        }
        // Created after the first layout is set, and every later touch passes through it in
        // dispatchTouchEvent.
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    //自动显示地区
    private void BandDataList(List<String> list) {
        // The names must come in the same order as areaList, since AreaClickListerer maps the
        // chosen position back into areaList.
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item, list);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner area = (Spinner) mActivity.findViewById(R.id.edt_maintain_district2);
        area.setAdapter(areaAdapter);
        // Binding the adapter makes the spinner select position 0 and fire the listener, so the
        // buildings of the first area load without a tap.
        area.setOnItemSelectedListener(new AreaClickListerer());
    }


    //自动显示具体建筑物
    // 只是用于第二次查找
    private void BandBuildDataList(List<String> list) {
        // The listener is set before the adapter, so the automatic pick of position 0 already sets
        // buildingId to the first building.
        Spinner building = (Spinner) findViewById(R.id.edt_maintain_build);
        building.setOnItemSelectedListener(new BuildingClickListener());
        //设置宿舍建筑物spinner
        ArrayAdapter<String> buildingAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        building.setAdapter(buildingAdapter);
    }

    //显示所有维修数据
    private void BandFeadBackList(ArrayList<HashMap<String, String>> feedbackRows) {
        // Looked up on each bind, because leftMove may have installed a new list layout since the
        // last one.
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(new ItemClickListener());
        lv_list.setOnScrollListener(new ListScrollListener());
        // feedbackRows becomes the field list. The placeholder row is therefore added to list and
        // counts toward list.size().
        list = feedbackRows;
        // An empty page shows a single placeholder row in the null_page layout, and adapter keeps
        // whatever it held before.
        if (feedbackRows.isEmpty()) {
            HashMap<String, String> placeholder = new HashMap<>();
            placeholder.put("title", "亲，没有您想要的数据!!!");
            feedbackRows.add(placeholder);
            SimpleAdapter placeholderAdapter = new SimpleAdapter(this, feedbackRows,
                    R.layout.null_page, new String[]{"title"},
                    new int[]{R.id.txt_null});
            lv_list.setAdapter(placeholderAdapter);
        } else {
            // The adapter holds feedbackRows, which is now also list, so later addItem calls
            // change what list holds.
            adapter = new MaintainListAdapter(this, feedbackRows);
            lv_list.setAdapter(adapter);
        }
    }

    //选择时间的控件
    private void bandTime() {
        // Each listener returns true, so the field never handles the touch itself; every
        // ACTION_DOWN opens one dialog preset to the current date or time.
        edt_maintain_order_time = (EditText) this.findViewById(R.id.edt_maintain_order_time);
        edt_maintain_fromtime = (EditText) this.findViewById(R.id.edt_maintain_fromtime);
        edt_maintain_totime = (EditText) this.findViewById(R.id.edt_maintain_totime);
        edt_maintain_order_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MaintainActivity.this);
                    final View view = View.inflate(MaintainActivity.this,
                            R.layout.date_picker, null);
                    final DatePicker datePicker = (DatePicker) view
                            .findViewById(R.id.date_picker);
                    builder.setView(view);

                    // The picker starts at today, so a user who only confirms gets today's date.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    datePicker.init(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), null);

                    if (v.getId() == R.id.edt_maintain_order_time) {
                        int inType = edt_maintain_order_time.getInputType(); // backup
                        // input type
                        edt_maintain_order_time.setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        edt_maintain_order_time.onTouchEvent(event); // with input
                        // disabled,
                        // cursor
                        // can
                        // still
                        // be
                        // visible
                        edt_maintain_order_time.setInputType(inType); // revert
                        // back
                        edt_maintain_order_time
                                .setSelection(edt_maintain_order_time.getText()
                                        .length()); // move cursor to text end
                        builder.setTitle("选取起始时间");
                        builder.setPositiveButton(
                                "确  定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        StringBuffer sb = new StringBuffer();
                                        // The month from DatePicker is zero-based, hence the +1;
                                        // %02d pads month and day, so the fifth of January becomes
                                        // year-01-05.
                                        sb.append(String.format("%d-%02d-%02d",
                                                datePicker.getYear(),
                                                datePicker.getMonth() + 1,
                                                datePicker.getDayOfMonth()));
                                        edt_maintain_order_time.setText(sb);
                                        // The text is set before the dialog closes, so the field
                                        // already shows the pick when control returns.
                                        dialog.cancel();
                                    }
                                });

                    }

                    Dialog dialog = builder.create();
                    dialog.show();

                }
                return true;
            }

        });

        edt_maintain_fromtime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MaintainActivity.this);
                    final View view = View.inflate(MaintainActivity.this,
                            R.layout.time_picker, null);
                    final TimePicker timePicker = (TimePicker) view
                            .findViewById(R.id.time_picker);
                    builder.setView(view);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());

                    // A 24-hour view matches HOUR_OF_DAY, which sets the initial hour.
                    timePicker.setIs24HourView(true);
                    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

                    if (v.getId() == R.id.edt_maintain_fromtime) {
                        int inType = edt_maintain_fromtime.getInputType(); // backup
                        // input type
                        edt_maintain_fromtime.setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        edt_maintain_fromtime.onTouchEvent(event); // with input
                        // disabled,
                        // cursor
                        // can
                        // still
                        // be
                        // visible
                        edt_maintain_fromtime.setInputType(inType); // revert
                        // back
                        edt_maintain_fromtime.setSelection(edt_maintain_fromtime
                                .getText().length()); // move cursor to
                        // text end
                        builder.setTitle("选取起始时间");
                        builder.setPositiveButton(
                                "确  定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        StringBuffer sb = new StringBuffer();
                                        // Hour and minute are appended as plain integers without
                                        // padding, so hour 9 and minute 5 become "9:5".
                                        sb.append(timePicker.getCurrentHour())
                                                .append(":")
                                                .append(timePicker
                                                        .getCurrentMinute());
                                        edt_maintain_fromtime.setText(sb);
                                        dialog.cancel();
                                    }
                                });

                    }

                    Dialog dialog = builder.create();
                    dialog.show();

                }
                return true;
            }

        });

        edt_maintain_totime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MaintainActivity.this);
                    final View view = View.inflate(MaintainActivity.this,
                            R.layout.time_picker, null);
                    final TimePicker timePicker = (TimePicker) view
                            .findViewById(R.id.time_picker);
                    builder.setView(view);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());

                    timePicker.setIs24HourView(true);
                    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

                    if (v.getId() == R.id.edt_maintain_totime) {
                        int inType = edt_maintain_totime.getInputType(); // backup
                        // input type
                        edt_maintain_totime.setInputType(InputType.TYPE_NULL); // disable
                        // soft
                        // input
                        edt_maintain_totime.onTouchEvent(event); // with input
                        // disabled,
                        // cursor
                        // can
                        // still
                        // be
                        // visible
                        edt_maintain_totime.setInputType(inType); // revert back
                        // Placing the cursor at the end keeps the visible caret after the text
                        // that the picker will replace.
                        edt_maintain_totime.setSelection(edt_maintain_totime
                                .getText().length()); // move cursor to text end
                        builder.setTitle("选取起始时间");
                        builder.setPositiveButton(
                                "确  定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        StringBuffer sb = new StringBuffer();
                                        // The same unpadded hour:minute format as the start time,
                                        // so both times are written alike.
                                        sb.append(timePicker.getCurrentHour())
                                                .append(":")
                                                .append(timePicker
                                                        .getCurrentMinute());
                                        edt_maintain_totime.setText(sb);
                                        dialog.cancel();
                                    }
                                });

                    }

                    Dialog dialog = builder.create();
                    dialog.show();

                }
                return true;
            }

        });

    }


    /**
     * The detector sees every touch before normal dispatch, but its result is ignored, so views
     * still get the events.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reached only when no view consumed the touch; a press on empty space hides the soft keyboard
     * of the focused field.
     */
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Printed on every press that reaches this method.
            System.out.println("down");
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    //建造提交功能
    private class maintainButtonListener implements View.OnClickListener {
        /**
         * Shows the form again, which also reloads the area spinner.
         */
        public void onClick(View v) {
            rightMove();

        }

    }

    private void rightMove() {
        // Replacing the layout drops all old views and listeners, so every lookup and binding
        // below must run again.
        setContentView(R.layout.activity_maintain);
        // Resets paging, and isOpt true with isBuild false makes dataLoad fetch areas.
        page = 1;
        isOpt = true;
        isBuild = false;
        // dataLoad runs on its own thread; its message binds the result on the main thread, when
        // the new layout and buttons are in place for the Band* methods.
        new dataLoad().start();
        // These ids exist only in the form layout, so they are looked up after setContentView.
        btn_maintain = (Button) findViewById(R.id.btn_maintain);
        btn_maintain.setOnClickListener(new maintainButtonListener());

        btn_maintain_list = (Button) findViewById(R.id.btn_maintain_list);
        btn_maintain_list.setOnClickListener(new maintainListButtonListener());

        btn_maintain_opt = (Button) findViewById(R.id.btn_maintain_opt);
        btn_maintain_opt.setOnClickListener(new addFeedbackListener());

        // A new Common is built for each layout before onload runs with the current onloadType.
        common = new Common(this);
        common.onload(onloadType);
        // The time fields are new views after setContentView, so their pickers are bound again.
        bandTime();
    }

    //列表维修
    private class maintainListButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            leftMove();
        }
    }

    private void leftMove() {


        // The list layout replaces the form. isOpt is set to false before dataLoad starts so that
        // it takes the feedback branch.
        setContentView(R.layout.maintain_list);
        isBuild = false;
        page = 1;

        // The list layout's tab buttons have their own ids, ending in 2.
        btn_maintain = (Button) findViewById(R.id.btn_maintain2);
        btn_maintain.setOnClickListener(new maintainButtonListener());

        btn_maintain_list = (Button) findViewById(R.id.btn_maintain_list2);
        btn_maintain_list.setOnClickListener(new maintainListButtonListener());

        common = new Common(this);
        onloadType = "noAddActivity";
        common.onload(onloadType);
        isOpt = false;
        new dataLoad().start();
        // Adds the footer and rebinds list listeners only while progressBarView is null, that is
        // on the first call.
        addProgressBar();

    }

    /**
     * Runs on a dataLoad thread. On the first call after maintainState is 0 it clears the table,
     * sets the state to 1 and fetches areas from the server; later calls read cached areas in
     * order_no order and go to the server only when none are cached. It returns the display names
     * in areaList order.
     */
    private List<String> getAreaList() {
        List<String> list = new ArrayList<String>();
        try {
            long num = 0;
            // maintainState lives on the application object, so the clearing happens once per
            // process and not once per screen.
            if (MyApplication.getInstance().maintainState == 0) {
                boolean blTruncate = dbOptService.truncateByTableName(null);
                MyApplication.getInstance().maintainState = 1;
                String result = blTruncate ? "成功" : "失败";
                System.out.println("清除区域建筑物数据:" + result);

            } else {

                // Areas are the rows of type qy with parent_id '0'.
                String where = " data_type='" + areaDataType
                        + "' and parent_id='0' ";
                num = dbOptService.getCountByWhere(where);

                if (num > 0) {
                    areaList = dbOptService.selectListByWhere(where, " order_no ",
                            0, 0);
                    for (HashMap<String, String> hm : areaList) {
                        // Copies the server id into "id" so cached and fetched rows are read the
                        // same way by AreaClickListerer.
                        hm.put("id", hm.get("data_id"));
                    }
                }

            }
            System.out.println("MyApplication.getInstance().maintainState："
                    + MyApplication.getInstance().maintainState);
            // num is still 0 after clearing or when the cache is empty, so the server is asked.
            if (num == 0) {
                DealData dealData = new DealData();
                Traffic traffic = new Traffic(this);

                ArrayList<Map<String, String>> arrayListTo = new ArrayList<Map<String, String>>();
                // The request carries a single empty parameter object.
                Map<String, String> maptoAdd = new HashMap<String, String>();

                areaList = new ArrayList<HashMap<String, String>>();

                // 需要传送的参数
                arrayListTo.add(maptoAdd);
                String json = dealData.toJson(arrayListTo);
                String jsonStr = traffic.getJsonByPostTagData("getAreaList",
                        json);
                areaList = dealData.toList(jsonStr);
            }

            // order_no numbers rows in server order, so the order_no sort of a later cached read
            // gives the same spinner order.
            int order_no = 0;
            for (HashMap<String, String> hm : areaList) {
                list.add(hm.get("info"));
                // Only rows that came from the server are stored; rows read from the cache are not
                // added again.
                if (num == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("info", hm.get("info"));
                    contentValues.put("data_id", hm.get("id"));
                    contentValues.put("data_type", areaDataType);
                    contentValues.put("parent_id", "0");
                    contentValues.put("order_no", order_no++);
                    dbOptService.add(contentValues);
                }

            }

        } catch (Exception e) {
            System.out.println(getLocalClassName() + "getAreaList()抛出异常：");
            e.printStackTrace();
        }
        // On an exception the names collected so far are returned.
        return list;
    }

    /**
     * Runs on a dataLoad thread after AreaClickListerer sets areaId, and uses the cache first and
     * the server second, like getAreaList.
     */
    private List<String> getBuildList() {
        List<String> list = new ArrayList<String>();
        try {

            // sqlLiteral quotes areaId, so a null areaId becomes the string 'null' and matches no
            // cached row.
            String where = " data_type='" + buildDataType + "' and parent_id="
                    + sqlLiteral(areaId);
            long num = dbOptService.getCountByWhere(where);

            if (num > 0) {
                buildingList = dbOptService.selectListByWhere(where,
                        " order_no ", 0, 0);
                for (HashMap<String, String> hm : buildingList) {
                    // As with areas, "id" of a cached row is its local row id; the server's id is
                    // data_id, which BuildingClickListener reads as "id".
                    hm.put("id", hm.get("data_id"));
                }
            }
            if (num == 0) {
                Traffic traffic = new Traffic(this);
                DealData dealData = new DealData();

                // The request filters buildings by class1, which carries the chosen area id.
                String json = "{\"tag\":\"getBuildingList\",\"data\":"
                        + "{\"where\":" + "{\"class1\":\"" + areaId + "\"}}}";
                String jsonStr = traffic.getJsonByPost(json);
                buildingList = dealData.toList(jsonStr);
            }
            int order_no = 0;
            // The server result may give no list, and then no names are returned.
            if (null != buildingList) {
                for (HashMap<String, String> hm : buildingList) {
                    list.add(hm.get("info"));
                    if (num == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("info", hm.get("info"));
                        contentValues.put("data_id", hm.get("id"));
                        contentValues.put("data_type", buildDataType);
                        // The parent is stored as areaId, so the where clause above finds these
                        // rows on the next pick of this area.
                        contentValues.put("parent_id", areaId);
                        contentValues.put("order_no", order_no++);
                        // A row id above 0 counts as stored; the outcome is only logged.
                        long rowIndex = dbOptService.add(contentValues);
                        String result = rowIndex > 0 ? "成功" : "失败";
                        System.out.println("添加:" + hm.get("info") + ":" + result);
                    }
                }
            } else {
                System.out.println("buildingList为空");
            }

        } catch (Exception e) {
            System.out.println(getLocalClassName() + "getBuildList()抛出异常：");
            e.printStackTrace();
        }
        return list;

    }


    /**
     * Wraps value in single quotes and doubles every quote inside it; for example O'Neil becomes
     * 'O''Neil', and null becomes 'null' through String.valueOf.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Each start makes a new thread, and several can run at once; each sends one message: 0 for
     * area names, 1 for feedback rows, 2 for building names.
     */
    private class dataLoad extends Thread {
        public void run() {
            try {
                // isOpt and isBuild must be set before dataLoad starts, because they alone
                // select which load runs. isOpt false means the feedback list, isBuild true means
                // buildings, otherwise areas.
                if (isOpt) {
                    if (isBuild) {
                        List<String> list = getBuildList();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = list;
                        mHander.sendMessage(msg);
                    } else {
                        List<String> list = getAreaList();
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = list;
                        mHander.sendMessage(msg);
                    }

                } else {
                    // getFeedbackList reads the page and pageSize fields, and this call passes
                    // their current values.
                    ArrayList<HashMap<String, String>> list = getFeedbackList(page,
                            pageSize);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    mHander.sendMessage(msg);
                }
            } catch (Exception e) {
                System.out.println("dataLoad的run()报错:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds only a weak reference, so queued messages do not keep a closed activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<MaintainActivity> activityRef;

        MyHandler(MaintainActivity activity) {
            activityRef = new WeakReference<MaintainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A collected activity gives null here; the call that follows then throws and is
                // caught below.
                MaintainActivity theActivity = activityRef
                        .get();
                switch (msg.what) {
                    case 0:
                        List<String> areaNames = new ArrayList<String>();
                        // A missing or foreign obj leaves an empty list, so the spinner is still
                        // bound.
                        if (msg.obj instanceof List<?>) {
                            areaNames = (List<String>) msg.obj;
                        }
                        theActivity.BandDataList(areaNames);
                        break;
                    case 1:
                        ArrayList<HashMap<String, String>> feedbackRows = new ArrayList<HashMap<String, String>>();
                        // A null obj yields an empty list, which BandFeadBackList shows as the
                        // placeholder row.
                        if (msg.obj != null) {
                            feedbackRows = (ArrayList<HashMap<String, String>>) msg.obj;
                        }
                        theActivity.BandFeadBackList(feedbackRows);
                        break;
                    case 2:
                        List<String> buildingNames = new ArrayList<String>();
                        if (msg.obj instanceof List<?>) {
                            buildingNames = (List<String>) msg.obj;
                        }
                        theActivity.BandBuildDataList(buildingNames);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                Log.i("错误显示", e.getMessage());
            }
        }
    }

    private class AreaClickListerer implements
            AdapterView.OnItemSelectedListener {
        /**
         * Sets areaId and the flags before the new thread starts, because dataLoad reads them when
         * it runs.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            areaId = areaList.get(position).get("id");
            isOpt = true;
            // isBuild stays true until a view switch resets it. dataLoad is started again to fetch
            // the buildings of areaId.
            isBuild = true;
            new dataLoad().start();
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class BuildingClickListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // buildingList must match the bound names in order, since the position is used as its
            // index.
            buildingId = buildingList.get(position).get("id");
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // With the footer the list view has one position more than list, so a tap on the
            // footer lands here and is ignored.
            if (list == null || position >= list.size()) {
                return; // 底部进度条 (also before the first page has come)
            }
            HashMap<String, String> maintain = list.get(position);

            Intent intent = new Intent();
            intent.setClass(MaintainActivity.this, MaintainDetailActivity.class);
            // The row's server id goes to the detail screen as m_id.
            intent.putExtra("m_id",
                    maintain.get("id"));
            startActivity(intent);
        }

    }

    // listview滚动
    private class ListScrollListener implements AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Decides in order: skip the first call, finish when all rows are in, let one call pass
         * after a load, or else start a load when the bottom is visible.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            System.out.println("firstvisibleitem:" + firstVisibleItem);
            System.out.println("visibleItemCount:" + visibleItemCount);
            System.out.println("totalItemCount:" + totalItemCount);
            System.out.println(">>>>>>>loadMore:" + loadMore);
            // When the last visible position reaches totalItemCount, which includes the footer,
            // the bottom of the list is on screen.
            int lastInScreen = firstVisibleItem + visibleItemCount;

            if (!isFresh) {
                firstitem = firstVisibleItem; // 第一项
            } else {
                isFresh = false;
            }

            // firstLoad is never set back to true, so only the very first call is skipped.
            if (firstLoad || list == null) {
                firstLoad = false;
            } else if (list.size() >= pageCount) {

                try {
                    // 数据已全部加载，去掉progressbar布局
                    lv_list.removeFooterView(progressBarView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loadFinshed acts as a one-shot flag: once it is null the message never shows
                // again for this activity.
                if (loadFinshed != null && pageCount > 0) {
                    Toast.makeText(MaintainActivity.this, "没有更多数据!",
                            Toast.LENGTH_SHORT).show();
                    loadFinshed = null;
                }

            } else if (!loadMore) {
                loadMore = true;

                System.out.println(">>>>>>>loadMore == false is runing");

            } else if (lastInScreen >= totalItemCount
                    && (mThread == null || !mThread.isAlive())) {

                mThread = new Thread() {
                    public void run() {
                        super.run();
                        // loadMoreData posts its rows to the main thread first, and message 1 is
                        // sent after, so both go through the main queue in that order and the rows
                        // are in place before the refresh.
                        loadMoreData();
                        loadMore = false;
                        System.out.println("arrayListReturn.size():"
                                + list.size());
                        System.out.println("arrayListReturn:"
                                + String.valueOf(list));

                        Message msg = new Message();
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                    }
                };
                // loadMoreData runs on mThread; onScroll returns at once and message 1 refreshes
                // the list when the page is in.
                mThread.start();
            }
        }
    }

    // 划动
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Mostly vertical flings are ignored so list scrolling does not switch views; for example
        // dx -120 and dy 30 opens the list, and dx 120 opens the form.
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            if (Math.abs(y) > Math.abs(x)) {
                return true;
            }
            // Horizontal moves of 10 pixels or less switch nothing.
            if (x > 10) {
                rightMove();
            } else if (x < -10) {
                leftMove();
            }
            return true;
        }

    };

    // 加载更多完成后刷新列表并恢复滚动位置
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startIndex += size;
                Log.v("startindex", String.valueOf(startIndex));
                // The loader has already sent its message by the time this runs.
                mThread.interrupt();
                loadMore = false;
                // Keeps the next onScroll from overwriting firstitem, which is restored below.
                isFresh = true;
                adapter.notifyDataSetChanged();
                loadMore = false;
                // Restores the row that was first on screen before the refresh.
                lv_list.setSelection(firstitem);
                System.out.println(">>>>>selecttion(firstitem):" + firstitem);
            }
        }
    };

    private class addFeedbackListener implements View.OnClickListener {
        /**
         * Runs on the main thread and posts the request synchronously from it.
         */
        public void onClick(View v) {
            fdtitle = (EditText) findViewById(R.id.edt_maintain_goods);
            roomnum = (EditText) findViewById(R.id.edt_maintain_room_no);
            username = (EditText) findViewById(R.id.edt_maintain_cname);
            tel = (EditText) findViewById(R.id.edt_maintain_link);
            ordertime = (EditText) findViewById(R.id.edt_maintain_order_time);
            fromtime = (EditText) findViewById(R.id.edt_maintain_fromtime);
            totime = (EditText) findViewById(R.id.edt_maintain_totime);
            description = (EditText) findViewById(R.id.edt_maintain_fault);
            String result = null;

            // Fields are checked in form order, and only the first empty one is reported.
            if (fdtitle.getText().toString().trim().equals("")) {

                result = "物品名称不能为空";
            } else if (roomnum.getText().toString().trim().equals("")) {
                result = "房间号不能为空";
            } else if (username.getText().toString().trim().equals("")) {
                result = "姓名不能为空";
            } else if (tel.getText().toString().trim().equals("")) {
                result = "联系方式不能为空";
            } else if (ordertime.getText().toString().trim().equals("")) {
                result = "预约日期不能为空";
            } else if (fromtime.getText().toString().trim().equals("")) {
                result = "起始时间不能为空";
            } else if (totime.getText().toString().trim().equals("")) {
                result = "终止时间不能为空";
            } else if (description.getText().toString().trim().equals("")) {
                result = "故障描述不能为空";
            }
            if (result == null) {

                Map<String, String> map = new HashMap<String, String>();
                map.put("fdtitle", fdtitle.getText().toString().trim());
                map.put("roomnum", roomnum.getText().toString().trim());
                map.put("username", username.getText().toString().trim());
                map.put("tel", tel.getText().toString().trim());
                map.put("ordertime", ordertime.getText().toString().trim());
                map.put("fromtime", fromtime.getText().toString().trim());
                map.put("totime", totime.getText().toString().trim());
                map.put("description", description.getText().toString()
                        .trim());
                // Either id is null when the matching spinner has made no pick yet.
                map.put("areaid", areaId);
                map.put("buildid", buildingId);

                DealData dealData = new DealData();
                Traffic traffic = new Traffic(MaintainActivity.this);

                String jsonStr = traffic.getJsonByPostTagDataMap("addFeedback",
                        map);
                Log.e("jsonStr", jsonStr);
                // Success is recognised only when the server result, prefixed with the add word,
                // equals the exact success text.
                result = dealData.getResult(jsonStr);
                result = "添加" + result;
                if (!result.equals("添加成功")) {
                    // The form stays filled in, so the user can submit again.
                    Toast.makeText(MaintainActivity.this, result, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(MaintainActivity.this, "提交成功！", Toast.LENGTH_SHORT)
                        .show();
                // leftMove reloads the list from page 1, so the new request can appear there.
                leftMove();
            } else {
                Toast.makeText(MaintainActivity.this, result, Toast.LENGTH_SHORT)
                        .show();
            }

        }

    }


    //显示功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling, the options menu and its selection all go to the current Common, which
        // each view switch replaces.
        return common.onKeyDown(keyCode, event, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return common.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return common.onCreateOptionsMenu(menu);
    }

    //Progress实例化
    private void addProgressBar() {
        // The footer goes in before setAdapter, which older ListView versions require; adapter may
        // still be null at this point.
        if (progressBarView == null) {
            progressBarView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.progress_bar, null);
            lv_list = (ListView) findViewById(R.id.lv_list);
            lv_list.addFooterView(progressBarView);
            lv_list.setAdapter(adapter);
            lv_list.setOnItemClickListener(new ItemClickListener());
            lv_list.setOnScrollListener(new ListScrollListener());
            lv_list.setTextFilterEnabled(true);
        }
    }

    // 下载更多数据的方法
    private void loadMoreData() {
        ArrayList<HashMap<String, String>> arrayListReturn = null;
        DealData dealData = new DealData();
        Traffic traffic = new Traffic(this);
        ArrayList<Map<String, String>> arrayListTo = new ArrayList<Map<String, String>>();
        Map<String, String> maptoAdd = new HashMap<String, String>();

        page++;
        // Both values are sent as strings inside one parameter object.
        maptoAdd.put("pageSize", String.valueOf(pageSize));
        maptoAdd.put("page", String.valueOf(page));
        // 需要传送的参数
        arrayListTo.add(maptoAdd);
        String json = dealData.toJson(arrayListTo);
        try {
            String jsonStr = traffic.getJsonByPostTagData("getFeedbackList",
                    json);
            arrayListReturn = dealData.toList(jsonStr);
        } catch (Exception e) {
            System.out.println("MaintainActivity::loadMoreData()抛出异常：");
            e.printStackTrace();
        }
        // A failed request brings no rows: the page is asked for again at the next load.
        if (arrayListReturn == null || arrayListReturn.isEmpty()) {
            page--;
        }

        // 判断是否添加后返回: onCreate already showed the list; a further page is appended to it too
        if (common.getIntent("state").equals("1")) {
            this.onloadType = "noAddActivity";
        }
        final ArrayList<HashMap<String, String>> rows = arrayListReturn;
        runOnUiThread(new Runnable() {// 列表数据只在主线程修改
            public void run() {
                // A failed or empty fetch leaves the list as it was.
                if (rows != null) {
                    // The adapter holds list itself, so addItem also grows list. list.size() is
                    // compared with pageCount, and list is indexed by click position.
                    for (HashMap<String, String> row : rows) {
                        adapter.addItem(row);

                    }

                }
            }
        });
    }

    /**
     * Runs on a dataLoad thread. It posts the page and pageSize fields as strings, e.g. page 1
     * gives {"page":"1","pageSize":"15"} under the getFeedbackList tag, and returns the parsed
     * rows.
     */
    private ArrayList<HashMap<String, String>> getFeedbackList(int idx, int size) {
        Traffic traffic = new Traffic(MaintainActivity.this);
        // The rows are returned for message 1, which makes them the field list on the main
        // thread. If the request fails, an empty list is returned and pageCount keeps its
        // previous value.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String json = "{\"tag\":\"getFeedbackList\" , \"data\":{ \"page\":\""
                + page + "\" , \"pageSize\":\"" + pageSize + "\"}}";
        String jsonStr = null;
        try {
            jsonStr = traffic.getJsonByPost(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonStr != null) {
            DealData dealData = new DealData();
            list = dealData.toList(jsonStr);
            Log.e("test", list.toString());
            // Read after the rows are parsed; onScroll compares list.size() with this total.
            pageCount = dealData.getCountAll();
        }
        return list;
    }


}
