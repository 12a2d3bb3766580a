/*
 * Runs a debug screen that times repeated server requests for four kinds of data, with JSON
 * compression switched on or off, and shows the average, maximum and minimum for each stage. Each
 * panel is tagged with a mode name. A tap on a panel's start button maps the tag to a mode, resets
 * the counters here and in GlobalData, and posts delayFunc on a Handler. delayFunc sends that
 * mode's request, and each successful callback records the elapsed time and either posts the next
 * request or, after m_TotalTimes requests, writes the averages into m_JsonResultList and the
 * panel. m_Lock blocks overlapping runs and setting changes, and m_StopMeasurement makes callbacks
 * that arrive late return without doing anything.
 */
package com.valvirio.dqxtools_core.debug;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;
import java.util.Locale;

import main.ApiRequest;
import main.GlobalData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugJsonCompressActivity extends ActivityBase {
    static {
        // Runs once when the class is loaded, before any instance is created.
        ActivityBasea.a();
    }
    //計測モード
    private enum MeasurementModeType {
        /**
         * IDLE is the state between runs, and finishMeasurement always returns to it;
         * getIntFromMode maps it to 0, and getTagFromIndex maps it to an empty tag.
         */
        MEASUREMENT_MODE_IDLE,//計測していない

        MEASUREMENT_MODE_MASTER,//マスター
        MEASUREMENT_MODE_PROFILE,//プロフィール
        MEASUREMENT_MODE_SUPPORT,//サポートなかま一覧
        MEASUREMENT_MODE_OSYARELIST,//おしゃれリスト（お好み設定あり）

        //以下追加禁止
        NUMBEROF_MEASUREMENT_MODE//計測モードの数
    }

    /**
     * Each value is set as the tag of one inflated panel and is matched back by getModeFromView
     * and getTargetLinearLayout, so the four values must stay distinct.
     */
    private final String MEASUREMENT_MODE_NAME_MASTER = "Master";
    private final String MEASUREMENT_MODE_NAME_PROFILE = "Profile";
    private final String MEASUREMENT_MODE_NAME_SUPPORT = "Support";
    private final String MEASUREMENT_MODE_NAME_OSYARELIST = "OsyareList";

    /**
     * Keys of the JSON array whose length becomes the option value; only the support and osyare
     * modes have one.
     */
    private final String JSON_LIST_NAME_SUPPORT = "list";
    private final String JSON_LIST_NAME_OSYARELIST = "osyareList";

    /**
     * Stores one mode's final figures: an average, a maximum and a minimum for the total round
     * trip and for the three stages copied from GlobalData, plus the same three figures for the
     * list length.
     */
    class JsonCompressData {
        long m_Com;
        long m_Com_Max;
        long m_Com_Min;

        long m_Decode;
        long m_Decode_Max;
        long m_Decode_Min;

        long m_Base64;
        long m_Base64_Max;
        long m_Base64_Min;

        long m_Total;
        long m_Total_Max;
        long m_Total_Min;

        float m_Option;     //各種オプション（レコードの数とか）
        float m_Option_Max;
        float m_Option_Min;
    }

    /**
     * Holds the entries made by initializeJsonCompressData and is indexed by getIntFromMode, so
     * the four panels use entries 1 to 4.
     */
    private ArrayList<JsonCompressData> m_JsonResultList = new ArrayList<JsonCompressData>();
    private MeasurementModeType m_Mode = MeasurementModeType.MEASUREMENT_MODE_IDLE;
    /**
     * onCreate replaces this starting value with an entry from m_TotalTimesList, and it is also
     * the divisor used for every average in finishMeasurement.
     */
    private int m_TotalTimes = 10;   //通信の合計回数
    private long m_TotalTime = 0;   //開通信の通信時間合計
    private long m_TotalTime_Max = 0;   //開通信の通信時間最大
    private long m_TotalTime_Min = 0;   //開通信の通信時間最小
    /**
     * Goes up by one on each successful data callback; when it reaches m_TotalTimes the run
     * finishes.
     */
    private int m_CurrentTimes = 0; //今の回数
    /**
     * Set on finish and in onPause, so a callback still in flight returns at once and does not
     * count, time, or post again.
     */
    private boolean m_StopMeasurement = false;
    /**
     * True from the start tap until finishMeasurement or onPause; while true, the start,
     * compression and count buttons are ignored.
     */
    private boolean m_Lock = false;
    /**
     * Set by delayFunc just before a request goes out, so the pause between requests is not part
     * of the measured time.
     */
    private long m_StartTime = 0;
    /**
     * Running sum of list lengths, divided by m_TotalTimes at the end of a run.
     */
    private float m_Option = 0;    //各種オプション（レコードの数とか）
    private float m_Option_Max = 0;
    private float m_Option_Min = 0;

    /**
     * The count button cycles through these run lengths, and index 1 makes the first run 3
     * requests.
     */
    private int[] m_TotalTimesList = new int[] { 1 , 3, 10, 30, 50, 100, 1000 };
    private int m_CurrentTotalTimesIndex = 1;
    /**
     * Delay before the first request and between one callback and the next request.
     */
    private int m_DelayedTime = 100;  //100msec

    /**
     * When true, delayFunc flips requestDummyCommunication on each tick, so real requests and the
     * dummy request take turns.
     */
    private boolean m_IsDummyLoad = false;
    private boolean requestDummyCommunication = false;

    /**
     * Set from the mode at start; an empty name, as for master and profile, skips the list-length
     * step in the callbacks.
     */
    private String m_OptionListName = "list";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If RebootCheck reports true, setup stops here. makeLayout must run before
        // updateCompressMode and setTextToAll, because both find panels by their tags.
        super.onCreate(savedInstanceState);
        if(RebootCheck()) return;

        setBackEnabled(true);
        getIntent().getExtras();

        setContentView(R.layout.activity_debug_json_compress);

        makeLayout();
        updateCompressMode(false);

        // Index 1 gives 3. updateMeasurementTimes(false) then sets the same value again and only
        // refreshes the button label.
        m_TotalTimes = m_TotalTimesList[m_CurrentTotalTimesIndex];
        updateMeasurementTimes(false);

        // Must run before any finishMeasurement, which reads entries from the list by index.
        initializeJsonCompressData();
        setTextToAll("---");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isRebootCheck()) return;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(isRebootCheck()) return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isRebootCheck()) return;

        // Frees the lock and stops the run, so callbacks still pending are ignored and a new run
        // can start after the activity comes back; the panel keeps whatever text it last showed.
        m_Lock = false;
        m_StopMeasurement = true;
    }

    /**
     * With force set, the panel shows the abort text in font_red, which replaces the colour the
     * caller just set. Otherwise it turns the sums into averages; for example, 3 requests taking
     * 120, 150 and 130 ms give a total of 400 and an average of 133 (integer division), with a
     * maximum of 150 and a minimum of 120. Both paths then clear the lock and return to idle.
     */
    private void finishMeasurement(DebugJsonCompressActivity.MeasurementModeType mode, boolean force) {
        if (force) {
            //強制終了
            setTextToGroup(mode, "中断");
            setColorToTextViewAtMode(mode, R.color.font_red);
        }
        else {
            //データの収集
            m_JsonResultList.get(getIntFromMode(mode)).m_Total = m_TotalTime / m_TotalTimes;
            m_JsonResultList.get(getIntFromMode(mode)).m_Total_Max = m_TotalTime_Max;
            m_JsonResultList.get(getIntFromMode(mode)).m_Total_Min = m_TotalTime_Min;
            m_JsonResultList.get(getIntFromMode(mode)).m_Com = GlobalData.inst().m_JsonCompress_Com / m_TotalTimes;
            m_JsonResultList.get(getIntFromMode(mode)).m_Com_Max = GlobalData.inst().m_JsonCompress_Com_MaxTime;
            m_JsonResultList.get(getIntFromMode(mode)).m_Com_Min = GlobalData.inst().m_JsonCompress_Com_MinTime;
            m_JsonResultList.get(getIntFromMode(mode)).m_Decode = GlobalData.inst().m_JsonCompress_Decode / m_TotalTimes;
            m_JsonResultList.get(getIntFromMode(mode)).m_Decode_Max = GlobalData.inst().m_JsonCompress_Decode_MaxTime;
            m_JsonResultList.get(getIntFromMode(mode)).m_Decode_Min = GlobalData.inst().m_JsonCompress_Decode_MinTime;
            m_JsonResultList.get(getIntFromMode(mode)).m_Base64 = GlobalData.inst().m_JsonCompress_Base64 / m_TotalTimes;
            m_JsonResultList.get(getIntFromMode(mode)).m_Base64_Max = GlobalData.inst().m_JsonCompress_Base64_MaxTime;
            m_JsonResultList.get(getIntFromMode(mode)).m_Base64_Min = GlobalData.inst().m_JsonCompress_Base64_MinTime;

            // Float division, so a list-length average keeps its fraction: 50 + 49 over 2 gives
            // 49.5.
            m_JsonResultList.get(getIntFromMode(mode)).m_Option = m_Option / m_TotalTimes;
            m_JsonResultList.get(getIntFromMode(mode)).m_Option_Max = m_Option_Max;
            m_JsonResultList.get(getIntFromMode(mode)).m_Option_Min = m_Option_Min;

            //Viewの更新
            updateTimeIndicator(mode);
        }

        // Setting the stop flag makes any callback still queued for this run return at once.
        m_StopMeasurement = true;
        m_Lock = false;
        m_Mode = MeasurementModeType.MEASUREMENT_MODE_IDLE;
    }

    private void initializeJsonCompressData() {
        // getIntFromMode(NUMBEROF_MEASUREMENT_MODE) is 5, so this adds 5 entries with indices 0 to
        // 4, which covers the mode indices 1 to 4.
        for (int i = 0; i < getIntFromMode(MeasurementModeType.NUMBEROF_MEASUREMENT_MODE); i++) {
            JsonCompressData data = new JsonCompressData();
            m_JsonResultList.add(data);
        }
    }

    /**
     * Each maximum starts at 0 and each minimum at Long.MAX_VALUE, so the first sample replaces
     * both. The GlobalData stage and byte counters are cleared here because finishMeasurement and
     * updateTimeIndicator read them at the end of the run.
     */
    public void readyMeasurement(DebugJsonCompressActivity.MeasurementModeType mode) {
        //各種変数のリセット
        m_StopMeasurement = false;
        m_CurrentTimes = 0;

        m_TotalTime = 0;
        m_TotalTime_Max = 0;
        m_TotalTime_Min = Long.MAX_VALUE;

        m_Option = 0;
        m_Option_Max = 0;
        // For modes whose responses have no list, setOptionValue is never called, so the minimum
        // keeps this sentinel and the maximum stays 0.
        m_Option_Min = Long.MAX_VALUE;

        setColorToTextViewAtMode(mode, R.color.font_main_enable);

        GlobalData.inst().m_JsonCompress_Com = 0;
        GlobalData.inst().m_JsonCompress_Com_MaxTime = 0;
        GlobalData.inst().m_JsonCompress_Com_MinTime = Long.MAX_VALUE;
        GlobalData.inst().m_JsonCompress_Decode = 0;
        GlobalData.inst().m_JsonCompress_Decode_MaxTime = 0;
        GlobalData.inst().m_JsonCompress_Decode_MinTime = Long.MAX_VALUE;
        GlobalData.inst().m_JsonCompress_Base64 = 0;
        GlobalData.inst().m_JsonCompress_Base64_MaxTime = 0;
        GlobalData.inst().m_JsonCompress_Base64_MinTime = Long.MAX_VALUE;

        GlobalData.inst().m_JsonCompress_InputBytes = 0;
        GlobalData.inst().m_JsonCompress_OriginalBytes = 0;

        //ここにスタートの処理を記述
        requestDummyCommunication = false;
        new Handler().postDelayed(delayFunc, m_DelayedTime);
    }

    private void setFloatToTextView(MeasurementModeType mode, int id, float value) {
        LinearLayout layout = getTargetLinearLayout(getTagFromIndex(mode));

        TextView textView = (TextView)layout.findViewById(id);
        // Writes one decimal after a leading space; for example, 66.666 appears as " 66.7".
        textView.setText(String.format(Locale.JAPAN, " %3.1f", value));
    }

    /**
     * Keeps the running maximum, minimum and sum. For lengths 50 and then 48: max 50, min 48, sum
     * 98.
     */
    private void setOptionValue(float value) {
        if (value > m_Option_Max)
        {
            m_Option_Max = value;
        }

        if (value < m_Option_Min)
        {
            m_Option_Min = value;
        }

        m_Option += value;
    }

    /**
     * Writes the same text into all 18 value cells of one panel, including the compression-rate
     * cell; it is used for the "---" placeholder and for the abort marker.
     */
    private void setTextToGroup(MeasurementModeType mode, String text) {
        setTextToTextViewAtMode(mode, R.id.textViewCompressRateValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewMasterInputValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewMasterOriginalValue1, text);

        setTextToTextViewAtMode(mode, R.id.textViewTotalTime1, text);
        setTextToTextViewAtMode(mode, R.id.textViewTotalMaxTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewTotalMinTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewComTime1, text);
        setTextToTextViewAtMode(mode, R.id.textViewComMaxTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewComMinTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewDecodeTime1, text);
        setTextToTextViewAtMode(mode, R.id.textViewDecodeMaxTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewDecodeMinTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewBase64Time1, text);
        setTextToTextViewAtMode(mode, R.id.textViewBase64MaxTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewBase64MinTimeValue1, text);

        setTextToTextViewAtMode(mode, R.id.textViewOptionValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewOptionMaxTimeValue1, text);
        setTextToTextViewAtMode(mode, R.id.textViewOptionMinTimeValue1, text);
    }

    private void setTextToAll(String text) {
        setTextToGroup(MeasurementModeType.MEASUREMENT_MODE_MASTER, text);
        setTextToGroup(MeasurementModeType.MEASUREMENT_MODE_PROFILE, text);
        setTextToGroup(MeasurementModeType.MEASUREMENT_MODE_SUPPORT, text);
        setTextToGroup(MeasurementModeType.MEASUREMENT_MODE_OSYARELIST, text);
    }

    private void setTextToTextViewAtMode(MeasurementModeType mode, int id, String value) {
        LinearLayout layout = getTargetLinearLayout(getTagFromIndex(mode));

        // All four panels are inflated from the same layout and share view IDs, so the lookup has
        // to be limited to the panel found by its tag.
        TextView textView = (TextView)layout.findViewById(id);
        textView.setText(value);
    }

    private void setTimeToTextView(MeasurementModeType mode, int id, long value) {
        // Also used for byte counts, which appear as plain integers.
        setTextToTextViewAtMode(mode, id, "" + value);
    }

    /**
     * Colours 17 cells; the compression-rate cell is not among them, so it keeps its current
     * colour.
     */
    private void setColorToTextViewAtMode(MeasurementModeType mode, int color) {
        setColorToTextViewOnLayout(mode, R.id.textViewMasterInputValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewMasterOriginalValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewTotalTime1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewTotalMaxTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewTotalMinTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewComTime1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewComMaxTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewComMinTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewDecodeTime1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewDecodeMaxTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewDecodeMinTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewBase64Time1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewBase64MaxTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewBase64MinTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewOptionValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewOptionMaxTimeValue1, color);
        setColorToTextViewOnLayout(mode, R.id.textViewOptionMinTimeValue1, color);
    }

    private void setColorToTextViewOnLayout(MeasurementModeType mode, int id, int color) {
        LinearLayout layout = getTargetLinearLayout(getTagFromIndex(mode));

        TextView textView = (TextView)layout.findViewById(id);
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * Elapsed milliseconds since delayFunc sent the request. Callers run this before the
     * completion check, so the last request is included in the figures.
     */
    private void setTotalTime() {
        long now = System.currentTimeMillis();
        long dTime = now - m_StartTime;

        if (dTime > m_TotalTime_Max) {
            m_TotalTime_Max = dTime;
        }

        if (dTime < m_TotalTime_Min) {
            m_TotalTime_Min = dTime;
        }

        m_TotalTime += dTime;
    }

    private void makeLayout() {
        // Applied only to the option rows of the master and profile panels; the support and osyare
        // panels keep the layout's own visibility for those rows.
        int optionVisibility = ActivityBasea.C;

        LinearLayout baseLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
        // Clearing the container first means it holds only the four tagged panels, which
        // getTargetLinearLayout relies on when it scans by index.
        baseLayout.removeAllViews();

        //マスター
        View masterLayout = getLayoutInflater().inflate(
                R.layout.table_debug_json_compress, null);
        masterLayout.setTag(MEASUREMENT_MODE_NAME_MASTER);
        Button masterButton = (Button)masterLayout.findViewById(R.id.button1);
        masterButton.setText("マスターデータ読込");

        LinearLayout masterOptionLayout = (LinearLayout)masterLayout.findViewById(R.id.LayoutOption1);
        masterOptionLayout.setVisibility(optionVisibility);
        LinearLayout masterOptionMaxMinLayout = (LinearLayout)masterLayout.findViewById(R.id.LayoutOptionMaxMin1);
        masterOptionMaxMinLayout.setVisibility(optionVisibility);

        baseLayout.addView(masterLayout);

        //プロフィール
        View profileLayout = getLayoutInflater().inflate(
                R.layout.table_debug_json_compress, null);
        profileLayout.setTag(MEASUREMENT_MODE_NAME_PROFILE);
        Button profileButton = (Button)profileLayout.findViewById(R.id.button1);
        profileButton.setText("プロフィール読込");

        LinearLayout profileOptionLayout = (LinearLayout)profileLayout.findViewById(R.id.LayoutOption1);
        profileOptionLayout.setVisibility(optionVisibility);
        LinearLayout profileOptionMaxMinLayout = (LinearLayout)profileLayout.findViewById(R.id.LayoutOptionMaxMin1);
        profileOptionMaxMinLayout.setVisibility(optionVisibility);

        baseLayout.addView(profileLayout);

        //サポートなかま
        View supportLayout = getLayoutInflater().inflate(
                R.layout.table_debug_json_compress, null);
        supportLayout.setTag(MEASUREMENT_MODE_NAME_SUPPORT);
        Button supportButton = (Button)supportLayout.findViewById(R.id.button1);
        supportButton.setText("サポートなかま読込");

        baseLayout.addView(supportLayout);

        //おしゃれリスト
        View osyareLayout = getLayoutInflater().inflate(
                R.layout.table_debug_json_compress, null);
        osyareLayout.setTag(MEASUREMENT_MODE_NAME_OSYARELIST);
        Button osyareButton = (Button)osyareLayout.findViewById(R.id.button1);
        osyareButton.setText("おしゃれリスト読込");

        baseLayout.addView(osyareLayout);
    }

    /**
     * Maps master to 1, profile to 2, support to 3, osyare to 4 and the count member to 5; IDLE
     * falls through to 0.
     */
    protected int getIntFromMode(DebugJsonCompressActivity.MeasurementModeType mode) {
        int tag = 0;

        switch (mode) {
            case MEASUREMENT_MODE_MASTER:
                tag = 1;
                break;

            case MEASUREMENT_MODE_PROFILE:
                tag = 2;
                break;

            case MEASUREMENT_MODE_SUPPORT:
                tag = 3;
                break;

            case MEASUREMENT_MODE_OSYARELIST:
                tag = 4;
                break;

            case NUMBEROF_MEASUREMENT_MODE:
                tag = 5;
                break;

            default:
                break;
        }

        return tag;
    }

    protected DebugJsonCompressActivity.MeasurementModeType getModeFromView(View view) {
        // The clicked button must be a direct child of the tagged panel root; a tag that matches
        // no name leaves the mode as IDLE.
        LinearLayout parent = (LinearLayout)view.getParent();
        String tag = (String)parent.getTag();

        DebugJsonCompressActivity.MeasurementModeType mode = MeasurementModeType.MEASUREMENT_MODE_IDLE;
        if (tag.equals(MEASUREMENT_MODE_NAME_MASTER)) {
            mode = DebugJsonCompressActivity.MeasurementModeType.MEASUREMENT_MODE_MASTER;
        }
        else if (tag.equals(MEASUREMENT_MODE_NAME_PROFILE)) {
            mode = DebugJsonCompressActivity.MeasurementModeType.MEASUREMENT_MODE_PROFILE;
        }
        else if (tag.equals(MEASUREMENT_MODE_NAME_SUPPORT)) {
            mode = DebugJsonCompressActivity.MeasurementModeType.MEASUREMENT_MODE_SUPPORT;
        }
        else if (tag.equals(MEASUREMENT_MODE_NAME_OSYARELIST)) {
            mode = DebugJsonCompressActivity.MeasurementModeType.MEASUREMENT_MODE_OSYARELIST;
        }

        return mode;
    }

    /**
     * IDLE and the count member give an empty tag, which matches no panel, so
     * getTargetLinearLayout then returns null.
     */
    public String getTagFromIndex(MeasurementModeType mode) {
        String tag = "";

        switch (mode) {
            case MEASUREMENT_MODE_MASTER:
                tag = MEASUREMENT_MODE_NAME_MASTER;
                break;

            case MEASUREMENT_MODE_PROFILE:
                tag = MEASUREMENT_MODE_NAME_PROFILE;
                break;

            case MEASUREMENT_MODE_SUPPORT:
                tag = MEASUREMENT_MODE_NAME_SUPPORT;
                break;

            case MEASUREMENT_MODE_OSYARELIST:
                tag = MEASUREMENT_MODE_NAME_OSYARELIST;
                break;

            default:
                break;
        }

        return tag;
    }

    protected LinearLayout getTargetLinearLayout(String tag) {
        LinearLayout baseLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
        int layoutCount = baseLayout.getChildCount();

        // Linear search over the container's children; returns the first child whose tag equals
        // the given string, or null if none does.
        for (int i = 0; i < layoutCount; i++) {
            View temp = baseLayout.getChildAt(i);
            String thisTag = (String)temp.getTag();
            if (tag.equals(thisTag)) {
                return (LinearLayout)temp;
            }
        }

        return null;
    }

    /**
     * Puts every panel back to the normal colour and blanks them all, because earlier results were
     * measured in the other compression mode.
     */
    public void onClickCompressMode(View view) {
        if (m_Lock) return;

        setColorToTextViewAtMode(MeasurementModeType.MEASUREMENT_MODE_MASTER, R.color.font_main_enable);
        setColorToTextViewAtMode(MeasurementModeType.MEASUREMENT_MODE_PROFILE, R.color.font_main_enable);
        setColorToTextViewAtMode(MeasurementModeType.MEASUREMENT_MODE_SUPPORT, R.color.font_main_enable);
        setColorToTextViewAtMode(MeasurementModeType.MEASUREMENT_MODE_OSYARELIST, R.color.font_main_enable);

        updateCompressMode(true);
    }

    private void updateCompressMode(boolean forceNormal) {
        // True flips the global compression flag; false, as used by onCreate, only updates the
        // button label to match the current flag.
        if (forceNormal) {
            GlobalData.inst().m_IsJsonCompressed = ! GlobalData.inst().m_IsJsonCompressed;
            setTextToAll("---");
        }

        if (GlobalData.inst().m_IsJsonCompressed) {
            Button button = (Button)findViewById(R.id.buttonCompress);
            button.setText("現在のモード：\n圧縮あり");
        }
        else {
            Button button = (Button)findViewById(R.id.buttonCompress);
            button.setText("現在のモード：\n圧縮なし");
        }
    }

    public void onClickMeasurementTimes(View view) {
        if (m_Lock) return;

        updateMeasurementTimes(true);
    }

    private void updateMeasurementTimes(boolean forceNormal) {
        if (forceNormal) {
            // Each tap moves to the next entry and wraps at the end: 3, 10, 30, 50, 100, 1000,
            // then 1, then 3 again. From index 6, adding one gives 7, which is the array length,
            // so the index resets to 0.
            m_CurrentTotalTimesIndex++;
        }

        if (m_CurrentTotalTimesIndex >= m_TotalTimesList.length) {
            m_CurrentTotalTimesIndex = 0;
        }

        m_TotalTimes = m_TotalTimesList[m_CurrentTotalTimesIndex];

        Button button = (Button)findViewById(R.id.buttonTotalTimes);
        button.setText("測定回数 :\n" + m_TotalTimes + " 回");
    }

    public void onClickStart(View view) {
        if (m_Lock) return;

        // The lock is taken before anything else, so a second tap while the run is starting is
        // ignored.
        m_Lock = true;
        m_Mode = getModeFromView(view);
        m_OptionListName = getOptionListName(m_Mode);

        readyMeasurement(m_Mode);
    }

    private String getOptionListName(MeasurementModeType mode) {
        // Master and profile responses have no measured list, so they get an empty name.
        String name = "";

        switch (mode) {
            case MEASUREMENT_MODE_SUPPORT:
                name = JSON_LIST_NAME_SUPPORT;
                break;

            case MEASUREMENT_MODE_OSYARELIST:
                name = JSON_LIST_NAME_OSYARELIST;
                break;

            default:
                break;
        }

        return name;
    }

    private void updateTimeIndicator(MeasurementModeType mode) {
        // The rate is input bytes as a percentage of original bytes; 3000 of 12000 shows as 25.0.
        // When the original count is 0, it shows 0.0 and skips the division.
        if (GlobalData.inst().m_JsonCompress_OriginalBytes != 0) {
            setFloatToTextView(mode,
                    R.id.textViewCompressRateValue1,
                    100.0f * ((float)GlobalData.inst().m_JsonCompress_InputBytes  / (float)GlobalData.inst().m_JsonCompress_OriginalBytes));
        }
        else {
            setFloatToTextView(mode, R.id.textViewCompressRateValue1, 0.0f);
        }

        setTimeToTextView(mode, R.id.textViewMasterInputValue1, GlobalData.inst().m_JsonCompress_InputBytes);
        setTimeToTextView(mode, R.id.textViewMasterOriginalValue1, GlobalData.inst().m_JsonCompress_OriginalBytes);

        setTimeToTextView(mode, R.id.textViewTotalTime1, m_JsonResultList.get(getIntFromMode(mode)).m_Total);
        setTimeToTextView(mode, R.id.textViewTotalMaxTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Total_Max);
        setTimeToTextView(mode, R.id.textViewTotalMinTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Total_Min);

        setTimeToTextView(mode, R.id.textViewComTime1, m_JsonResultList.get(getIntFromMode(mode)).m_Com);
        setTimeToTextView(mode, R.id.textViewComMaxTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Com_Max);
        setTimeToTextView(mode, R.id.textViewComMinTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Com_Min);

        setTimeToTextView(mode, R.id.textViewDecodeTime1, m_JsonResultList.get(getIntFromMode(mode)).m_Decode);
        setTimeToTextView(mode, R.id.textViewDecodeMaxTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Decode_Max);
        setTimeToTextView(mode, R.id.textViewDecodeMinTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Decode_Min);

        setTimeToTextView(mode, R.id.textViewBase64Time1, m_JsonResultList.get(getIntFromMode(mode)).m_Base64);
        setTimeToTextView(mode, R.id.textViewBase64MaxTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Base64_Max);
        setTimeToTextView(mode, R.id.textViewBase64MinTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Base64_Min);

        setFloatToTextView(mode, R.id.textViewOptionValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Option);
        setFloatToTextView(mode, R.id.textViewOptionMaxTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Option_Max);
        setFloatToTextView(mode, R.id.textViewOptionMinTimeValue1, m_JsonResultList.get(getIntFromMode(mode)).m_Option_Min);
    }

    protected void getServerDataMaster() {
        m_Api.getMaster(new ApiRequest.OnApiResult() {
            public void onResult(int resultParam) {
                // Checked first, so a callback that arrives after a finish or a pause leaves the
                // counters and the UI unchanged.
                if (m_StopMeasurement) return;

                // Any non-zero result aborts the whole run: the panel is marked and
                // finishMeasurement is called with force.
                if(resultParam != 0){
                    setColorToTextViewAtMode(m_Mode, R.color.font_caution_red);
                    finishMeasurement(m_Mode, true);
                    return;
                }

                m_CurrentTimes++;
                setTotalTime();
                // Only after the last successful response does the run finish; otherwise the same
                // delayFunc is posted again and sends the next request for the current mode.
                if (m_CurrentTimes >= m_TotalTimes) {
                    finishMeasurement(m_Mode, false);
                }
                else {
                    // 次の通信へ(遅延あり
                    new Handler().postDelayed(delayFunc, m_DelayedTime);
                }
            }
        });
    }

    protected void getServerDataProfile() {
        String pcNo = GlobalData.inst().getMyWebPcNo();
        // With a number, the path is "/profile/<number>/"; when getMyWebPcNo returns null, it
        // falls back to "/profile/".
        String url = pcNo == null ? String.format("/profile/") : String.format("/profile/%s/", pcNo);
        m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
            public boolean onResult(int resultParam, JSONObject jsonParam)
                    throws JSONException
            {
                if (m_StopMeasurement) return false;

                if(resultParam != 0){
                    setColorToTextViewAtMode(m_Mode, R.color.font_caution_red);
                    finishMeasurement(m_Mode, true);
                    return false;
                }

                m_CurrentTimes++;
                setTotalTime();
                if (m_CurrentTimes >= m_TotalTimes) {
                    finishMeasurement(m_Mode, false);
                }
                else {
                    // 次の通信(遅延あり
                    new Handler().postDelayed(delayFunc, m_DelayedTime);
                }

                return false;
            }
        });
    }

    protected void getServerDataSupport() {
        // The callback times the response and then records the length of the "list" array before
        // deciding whether to finish or post the next request.
        m_Api.getHttps("/mercenary/list/1/1/50/0/99", false, new ApiRequest.OnApiJsonResult() {
            public boolean onResult(int resultParam, JSONObject jsonParam)
                    throws JSONException
            {
                if (m_StopMeasurement) return false;

                if(resultParam != 0){
                    setColorToTextViewAtMode(m_Mode, R.color.font_caution_red);
                    finishMeasurement(m_Mode, true);
                    return false;
                }

                m_CurrentTimes++;
                setTotalTime();

                // 計測項目(リストのサイズを取得
                if(m_OptionListName.equals("") == false && jsonParam.has(m_OptionListName)){
                    JSONArray jsonArray = jsonParam.getJSONArray(m_OptionListName);
                    setOptionValue(jsonArray.length());
                }

                if (m_CurrentTimes >= m_TotalTimes) {
                    finishMeasurement(m_Mode, false);
                }
                else {
                    // 次の通信へ(遅延あり)
                    new Handler().postDelayed(delayFunc, m_DelayedTime);
                }

                return false;
            }
        });
    }

    protected void getServerDataOsyareList() {
        // Works like the support request, except that the measured array is the one under
        // "osyareList".
        m_Api.getHttps("/osyare/list/0/0/0/0/1/30/0/", false, new ApiRequest.OnApiJsonResult() {
            public boolean onResult(int resultParam, JSONObject jsonParam)
                    throws JSONException
            {
                if (m_StopMeasurement) return false;

                if(resultParam != 0){
                    setColorToTextViewAtMode(m_Mode, R.color.font_caution_red);
                    finishMeasurement(m_Mode, true);
                    return false;
                }

                m_CurrentTimes++;
                setTotalTime();

                // 計測項目(リストのサイズを取得
                if(m_OptionListName.equals("") == false && jsonParam.has(m_OptionListName)){
                    JSONArray jsonArray = jsonParam.getJSONArray(m_OptionListName);
                    setOptionValue(jsonArray.length());
                }

                if (m_CurrentTimes >= m_TotalTimes) {
                    finishMeasurement(m_Mode, false);
                }
                else {
                    // 次の通信(遅延あり
                    new Handler().postDelayed(delayFunc, m_DelayedTime);
                }

                return false;
            }
        });
    }

    /**
     * A single Runnable shared by every request in a run. It reads m_Mode each time it fires, so
     * IDLE sends nothing and the chain ends.
     */
    private final Runnable delayFunc = new Runnable() {
        @Override
        public void run() {
            if (!requestDummyCommunication) {
                // Taken immediately before the request is sent, so the timing excludes
                // m_DelayedTime.
                m_StartTime = System.currentTimeMillis();

                switch (m_Mode) {
                    case MEASUREMENT_MODE_MASTER:
                        getServerDataMaster();
                        break;

                    case MEASUREMENT_MODE_PROFILE:
                        getServerDataProfile();
                        break;

                    case MEASUREMENT_MODE_SUPPORT:
                        getServerDataSupport();
                        break;

                    case MEASUREMENT_MODE_OSYARELIST:
                        getServerDataOsyareList();
                        break;

                    default:
                        break;
                }
            }
            else {
                dummyServerCommunication();
            }


            // The flag changes only after this tick's request has been sent, so the next tick
            // takes the other branch.
            if (m_IsDummyLoad) {
                requestDummyCommunication = ! requestDummyCommunication;
            }
        }
    };

    /**
     * Sends a request that is neither counted nor timed. On success it posts delayFunc again, and
     * on failure it aborts the run just as the measured requests do.
     */
    protected void dummyServerCommunication() {
        m_Api.getHttps("/profile/top/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int param, JSONObject data) throws JSONException {
                if (m_StopMeasurement) return false;

                if (param == 0){
                    // This is the only path by which the chain continues after a dummy request.
                    new Handler().postDelayed(delayFunc, m_DelayedTime);
                }
                else{
                    setColorToTextViewAtMode(m_Mode, R.color.font_caution_red);
                    finishMeasurement(m_Mode, true);
                    return false;
                }

                return false;
            }
        });
    }


}
