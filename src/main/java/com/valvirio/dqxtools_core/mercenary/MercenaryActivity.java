/*
 * Drives a mercenary search and hiring screen. It fetches master data (weapon types, hire periods,
 * the level cap and a limited-mode flag) from the API, then, outside limited mode, fetches the
 * currently hired mercenaries. It redraws two tables from that state: the search conditions held
 * in SelectData, and the hired list. Condition rows open either a level dialog or
 * MercenarySelectActivity, whose results update SelectData and trigger a redraw. Searching,
 * viewing details and firing start other activities or API calls, and those paths end in a forced
 * refresh of the server data.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.LvSelectDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one SelectData (m_Select) plus the lists from the server as shared state, and createView
 * reads it all on each redraw.
 */
public class MercenaryActivity extends ActivityBase {
    /**
     * Request codes passed to startActivityForResult; onActivityResult treats HIRE and DETAIL the
     * same (forced refresh), while SELECT applies a chosen condition.
     */
    static final private int REQUEST_CODE_HIRE = 1;
    static final private int REQUEST_CODE_SELECT = 2;
    static final private int REQUEST_CODE_DETAIL = 3;

    /**
     * False until the first master response arrives; only that first response seeds the level
     * range, so later refreshes keep the user's chosen levels.
     */
    private boolean m_IsInitMaster;
    /**
     * Level cap for the "だれでもOK" target, taken from the server's "maxLv"; it starts as
     * SysData.m_MaxLv until the master data arrives.
     */
    private int m_LvLimit;
    private SelectData m_Select = null;
    /**
     * Every weapon type from the master data; the weapon picker filters it by the chosen job, and
     * a picked weapon type is looked up here again.
     */
    private ArrayList<WeaponData> m_WeapoinList = new ArrayList<>();
    private ArrayList<Mercenary.PeriodData> m_PeriodList = new ArrayList<Mercenary.PeriodData>();
    private ArrayList<Mercenary.ProfileData> m_MercenaryList = new ArrayList<Mercenary.ProfileData>();
    /**
     * Starts true and stays true until the server says otherwise, so the hired list is not fetched
     * and the search button stays disabled until then.
     */
    private boolean m_IsLimitedMode = true;

    static {
        ActivityBasea.a();
    }

    /**
     * Current search conditions; the values go straight into the search URL in onClickSearch, and
     * each field is shown as a row by createView.
     */
    class SelectData {
        int m_TargetNo, m_LvMin, m_LvMax, m_JobNo;
        String m_JobName, m_TargetName;
        WeaponData m_Weapon = new WeaponData();

        public SelectData() {
            m_LvMin = 1;
            m_LvMax = 1;
        }
        /**
         * Resets every condition to its "anything" choice; setJob runs before m_Weapon.init, so
         * the weapon ends in its reset state either way.
         */
        public void init() {
            setJob("なんでも", 0);
            m_Weapon.init();
            setLevel(1, 1);
            setTarget("だれでもOK", 1);
        }
        /**
         * Keeps job and weapon consistent: if the current weapon can't be used by the new job, the
         * weapon falls back to "なんでも". For example, picking job 3 with a weapon whose m_JobFlag
         * lacks bit 3 clears the weapon.
         */
        public void setJob(String name, int jobNo) {
            m_JobName = name;
            m_JobNo = jobNo;
            if (m_Weapon.isEquippableJob(jobNo) == false) {
                m_Weapon.init();
            }
        }
        /**
         * Clamps the range: the minimum is raised to SysData.m_MinLv, and both ends are capped by
         * the current target's maximum. With target 1 and m_LvLimit 90, setLevel(95, 100) ends as
         * 90～90. It reads the outer m_Select, so that field must already be assigned before this
         * runs.
         */
        public void setLevel(int lvMin, int lvMax) {
            m_LvMin = lvMin;
            m_LvMax = lvMax;
            if (m_LvMin < SysData.m_MinLv) { m_LvMin = SysData.m_MinLv; }
            if (m_LvMax > getMaxLevelByTarget(m_Select.m_TargetNo)) { m_LvMax = getMaxLevelByTarget(m_Select.m_TargetNo); }
            if (m_LvMin > getMaxLevelByTarget(m_Select.m_TargetNo)) { m_LvMin = getMaxLevelByTarget(m_Select.m_TargetNo); }
        }
        public void setTarget(String name, int targetNo) {
            m_TargetName = name;
            m_TargetNo = targetNo;
        }
        public void setWeapon(String weaponName, int weaponType, int jobFlag) {
            m_Weapon.m_Name = weaponName;
            m_Weapon.m_WeaponType = weaponType;
            m_Weapon.m_JobFlag = jobFlag;
        }
    }

    /**
     * A weapon type with its name, its type number, and a bit mask of the job numbers that can
     * equip it.
     */
    class WeaponData {
        public String m_Name;
        public int m_JobFlag;
        public int m_WeaponType;
        public void init() {
            m_Name = "なんでも";
            m_JobFlag = 0;
            m_WeaponType = ActivityBasea.y;
        }
        /**
         * Job numbers of 0 or below accept any weapon; otherwise bit jobNo of m_JobFlag must be
         * set. With m_JobFlag 8 (binary 1000), job 3 passes and job 2 does not.
         */
        public boolean isEquippableJob(int jobNo) {
            return (jobNo <= 0) || ((m_JobFlag & (1 << jobNo)) > 0);
        }
    }

    /**
     * Serializable so a list of these can travel in an Intent to MercenarySelectActivity, and one
     * chosen item can come back in the result bundle.
     */
    public static class SelectItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String m_Name;
        public int m_No;

        public SelectItem(String name, int no) {
            m_Name = name;
            m_No = no;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RebootCheck()) { return; }

        // Set up before the layout is inflated and before the master request, because setLevel and
        // the server callbacks both read m_Select and m_LvLimit.
        m_IsInitMaster = false;
        m_LvLimit = SysData.m_MaxLv;
        m_Select = new SelectData();
        m_Select.init();

        setContentView(R.layout.activity_mercenary);

        // Both the hired table and the "none" text stay hidden until createView decides which one
        // to show from the server data.
        findViewById(R.id.TableLayoutMercenary).setVisibility(View.GONE);
        findViewById(R.id.TextViewMercenaryNone).setVisibility(View.GONE);

        openTutorial();
        getServerData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isRebootCheck()) { return; }
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        getServerData(false);
    }

    /**
     * The master data is always fetched first; the hired list is requested only inside its
     * callback and only when not in limited mode. Both branches end in createView, so the screen
     * is drawn once all the data it needs has arrived.
     */
    protected void getServerData(boolean forceRefresh) {
        if (m_Api == null) { return; }
        m_Api.getHttps("/mercenary/master/", forceRefresh, new ApiRequest.OnApiJsonResult(){
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException {
                // On a non-zero result nothing is changed and no redraw happens; the previous
                // lists and views remain.
                if (resultCode != 0) { return true; }
                m_IsLimitedMode = true;

                // When the key is missing, limited mode stays true without the dialog; when
                // present, a missing or non-boolean value also counts as limited.
                if (json.has("isLimitedMode")) {
                    m_IsLimitedMode = json.optBoolean("isLimitedMode", true);
                    if (m_IsLimitedMode) {
                        String message = getString(R.string.mercenary115);
                        new RoxanneDialog.Builder(MercenaryActivity.this)
                            .setEmotion(RoxanneDialog.Emotion.SAD)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_ok, null)
                            .show();
                    }
                }
                m_LvLimit = json.optInt("maxLv");

                // 装備可能武器リスト
                m_WeapoinList.clear();
                if (json.has("weaponTypeList")) {
                    JSONArray array = json.getJSONArray("weaponTypeList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        WeaponData data = new WeaponData();
                        data.m_Name = obj.optString("name");
                        data.m_JobFlag = obj.optInt("jobFlag");
                        data.m_WeaponType = obj.optInt("weaponType");
                        m_WeapoinList.add(data);
                    }
                }

                // 雇用期間リスト
                m_PeriodList.clear();
                if (json.has("periodList")) {
                    JSONArray array = json.getJSONArray("periodList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Mercenary.PeriodData data = new Mercenary.PeriodData();
                        data.m_Hour = obj.optInt("hour");
                        data.m_Magnification = obj.optInt("magnification");
                        m_PeriodList.add(data);
                    }
                }

                // Seeds the range from the player's current level ("nowLv") up to the cap.
                // setLevel then clamps it against SysData.m_MinLv and the target's maximum.
                if (m_IsInitMaster == false) {
                    m_IsInitMaster = true;
                    m_Select.setLevel(json.optInt("nowLv"), m_LvLimit);
                }

                // Cleared before either branch, so in limited mode createView sees an empty list
                // and shows the "none" text.
                m_MercenaryList.clear();
                if (m_IsLimitedMode == false) {
                    m_Api.getHttps("/mercenary/", false, new ApiRequest.OnApiJsonResult(){
                        @Override
                        public boolean onResult(int resultCode, JSONObject json) throws JSONException {
                            if (resultCode != 0) { return true; }

                            if (json.has("list")) {
                                JSONArray array = json.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Mercenary.ProfileData data = new Mercenary.ProfileData();
                                    data.setHireData(obj);
                                    m_MercenaryList.add(data);
                                }
                                // Sorts ascending by m_EmployeeNo; the row index given to each row
                                // later refers to this sorted order.
                                Collections.sort(m_MercenaryList, new Comparator<Mercenary.ProfileData>() {
                                    public int compare(Mercenary.ProfileData lhs, Mercenary.ProfileData rhs) {
                                        return (lhs.m_EmployeeNo - rhs.m_EmployeeNo);
                                    }
                                });
                            }
                            createView();
                            return true;
                        }
                    });
                } else {
                    createView();
                }

                return true;
            }
        });
    }

    /**
     * Chooses the upper level bound from the current target in m_Select: target 1 and any unknown
     * target use the server cap m_LvLimit, while targets 2 and 3 use SysData.m_MaxLv.
     */
    protected int getMaxLevelByTarget(int targetNo) {
        if (m_Select.m_TargetNo == 1) {
            return m_LvLimit;
        } else if (m_Select.m_TargetNo == 2) {
            return SysData.m_MaxLv;
        } else if (m_Select.m_TargetNo == 3) {
            return SysData.m_MaxLv;
        }
        return m_LvLimit;
    }

    protected void createView() {
        setBackEnabled(true);
        updateHeader();

        TableLayout tableSearch = (TableLayout)findViewById(R.id.TableLayoutSearch);
        tableSearch.removeAllViews();
        // Re-clamps the stored range, since a target change can lower the maximum after the levels
        // were chosen.
        m_Select.setLevel(m_Select.m_LvMin, m_Select.m_LvMax);

        // Each label is also stored as the row's tag, and onClickSelect and onActivityResult
        // compare against these exact strings.
        addTable(tableSearch, "職業", m_Select.m_JobName, true);
        addTable(tableSearch, "武器種", m_Select.m_Weapon.m_Name, true);
        addTable(tableSearch, "レベル", "" + m_Select.m_LvMin + "～" + m_Select.m_LvMax, true);
        addTable(tableSearch, "さがす対象", m_Select.m_TargetName, true);
        Util.setStripeBackground(tableSearch);

        TableLayout tableMercenary = (TableLayout)findViewById(R.id.TableLayoutMercenary);
        tableMercenary.removeAllViews();

        // Each row gets its position as a tag, so onClickSelectChara can pass that index into
        // m_MercenaryList.
        if (m_MercenaryList.size() > 0) {
            int i = 0;
            for (Mercenary.ProfileData data : m_MercenaryList) {
                addMercenaryTable(tableMercenary, data, i++);
            }
            Util.setStripeBackground(tableMercenary);		//縞模様

            tableMercenary.setVisibility(View.VISIBLE);
            findViewById(R.id.TextViewMercenaryNone).setVisibility(View.GONE);
        } else {
            tableMercenary.setVisibility(View.GONE);
            findViewById(R.id.TextViewMercenaryNone).setVisibility(View.VISIBLE);
        }

        Button btn = (Button)findViewById(R.id.button1);
        // The button is enabled only when the server reported non-limited mode.
        btn.setEnabled(m_IsLimitedMode == false);
    }

    protected void addTable(ViewGroup parent, String name, String param, boolean clickable) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View grandchild = mInflater.inflate(R.layout.table_mercenary_search, null);

        // 項目名をタグに設定
        grandchild.setTag(name);

        TextView tv1 = (TextView)grandchild.findViewById(R.id.TextView1);
        TextView tv2 = (TextView)grandchild.findViewById(R.id.TextView2);
        tv1.setText(name);
        tv2.setText(param);

        // A disabled row is greyed and loses its arrow; createView passes true for every row.
        if (clickable == false) {
            Util.setDisableFontColor(tv1);
            Util.setDisableFontColor(tv2);
            grandchild.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
        }
        grandchild.setEnabled(clickable);

        parent.addView(grandchild);
    }

    protected void addMercenaryTable(ViewGroup parent, Mercenary.ProfileData data, int index) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View grandchild = mInflater.inflate(R.layout.table_mercenary_chara, null);
        // The position tag lets a tap on the row find its entry in m_MercenaryList through
        // onClickSelectChara.
        grandchild.setTag(index);

        // Falls back to a single space when the job id is not in SysData.
        String jobName = " ";
        SysData.JobData jobData = SysData.getJobData(data.m_JobId);
        if (jobData != null) {
            jobName = jobData.m_JobShortName;
        }

        UrlImageView urlImageView = (UrlImageView)grandchild.findViewById(R.id.UrlImageViewFace);
        urlImageView.setUrlImage(data.m_IconUrl);

        TextView textView = (TextView)grandchild.findViewById(R.id.TextViewName);
        textView.setText(data.m_CharacterName);

        textView = (TextView)grandchild.findViewById(R.id.TextViewJob);
        textView.setText(jobName + "　Lv:" + data.m_Lv);

        // m_HireRemain is divided by 60, then split into quotient and remainder by 60 again: 7500
        // gives 125, which is passed as 2 and 5 to the format string.
        int time = data.m_HireRemain / 60;
        String remain = getString(R.string.mercenary060, time/60, time%60);
        textView = (TextView)grandchild.findViewById(R.id.TextViewRemain);
        textView.setText(remain);

        // The close icon carries the whole ProfileData, which onClickFire reads back to get the
        // name and the ids.
        grandchild.findViewById(R.id.ImageViewClose).setTag(data);

        parent.addView(grandchild);

        // Called after the row is attached to its parent; the equipment map lookups use the
        // "equipmenthandr" and "equipmenthandl" keys.
        Mercenary.setWeaponField(grandchild, R.id.UrlImageViewWeaponR, data.m_WeaponIconR, R.id.TextViewWeaponR,
                data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandr"));
        Mercenary.setWeaponField(grandchild, R.id.UrlImageViewWeaponL, data.m_WeaponIconL, R.id.TextViewWeaponL,
                data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandl"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results leave the state and the screen as they were.
        if (resultCode != RESULT_OK) { return; }

        Bundle bundle = intent.getExtras();
        switch (requestCode) {
            case REQUEST_CODE_SELECT: // 職業・武器種・対象の選択
                String type = bundle.getString("type");
                // The "type" extra holds the row label passed to startMercenarySelectActivity, so
                // it matches one of the labels compared below.
                SelectItem item = (SelectItem)bundle.getSerializable("item");

                if (type.equals("職業")) {
                    m_Select.setJob(item.m_Name, item.m_No);
                } else if (type.equals("武器種")) {
                    // The picker carried the weapon type as m_No, so the full WeaponData,
                    // including its job mask, is found by type; if none matches, the weapon is
                    // unchanged.
                    for (WeaponData data : m_WeapoinList) {
                        if (data.m_WeaponType == item.m_No) {
                            m_Select.setWeapon(data.m_Name, data.m_WeaponType, data.m_JobFlag);
                            break;
                        }
                    }
                } else if (type.equals("さがす対象")) {
                    m_Select.setTarget(item.m_Name, item.m_No);
                }
                createView();
                break;
            // Hiring or actions on the detail screen may change the hired list, so the data is
            // re-fetched with forceRefresh set.
            case REQUEST_CODE_HIRE: // 雇用
            case REQUEST_CODE_DETAIL: // 詳細
                getServerData(true);
                break;
        }
    }

    public void onClickFire(View view) {
        // The tag was set to the row's ProfileData in addMercenaryTable; firing happens only after
        // the user confirms the dialog.
        final Mercenary.ProfileData data = (Mercenary.ProfileData)view.getTag();
        String message = getString(R.string.mercenary102, data.m_CharacterName);
        new RoxanneDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doFire(data.m_EmployeeNo, data.m_MercenaryNo, data.m_CharacterName);
                }
            })
            .setNegativeButton(R.string.dialog_cancel, null)
            .show();
    }

    public void onClickSelect(View view) {
        // Returns early when setClicked(true) reports true, so that the same tap does not open a
        // second picker.
        if (setClicked(true)) { return; }

        String tag = (String)view.getTag();
        if (tag.equals("レベル")) {
            // The dialog's upper bound comes from the current target; its result goes through
            // setLevel, which clamps it again.
            Dialog dialog = new LvSelectDialog(MercenaryActivity.this, m_Select.m_LvMin, m_Select.m_LvMax,
                    getMaxLevelByTarget(m_Select.m_TargetNo),
                    new LvSelectDialog.OnDecideListener() {
                        @Override
                        public void onResult(int lvMin, int lvMax) {
                            m_Select.setLevel(lvMin, lvMax);
                        }
                    });
            // The activity is the dismiss listener, so onDismiss redraws the table with the new
            // levels.
            dialog.setOnDismissListener(this);
            dialog.show();
        } else if (tag.equals("職業")) {
            ArrayList<SelectItem> list = new ArrayList<SelectItem>();
            // Job 0 means any job, which isEquippableJob accepts for every weapon.
            list.add(new SelectItem("なんでも", 0));
            for (SysData.JobData data : SysData.m_JobDataList) {
                list.add(new SelectItem(data.m_JobName, data.m_JobId));
            }
            startMercenarySelectActivity(tag, list);
        } else if (tag.equals("武器種")) {
            ArrayList<SelectItem> list = new ArrayList<SelectItem>();
            for (WeaponData data : m_WeapoinList) {
                // Lists only weapons the current job can use, so the chosen weapon always fits the
                // job that was set when the list was built.
                if (data.isEquippableJob(m_Select.m_JobNo)) {
                    list.add(new SelectItem(data.m_Name, data.m_WeaponType));
                }
            }
            startMercenarySelectActivity(tag, list);
        } else if (tag.equals("さがす対象")) {
            ArrayList<SelectItem> list = new ArrayList<SelectItem>();
            // The numbers are the target codes that getMaxLevelByTarget checks and onClickSearch
            // puts in the URL.
            list.add(new SelectItem("だれでもOK", 1));
            list.add(new SelectItem("フレンドから", 2));
            list.add(new SelectItem("チームから", 3));
            startMercenarySelectActivity(tag, list);
        }
    }

    @SuppressLint("DefaultLocale")
    public void onClickSearch(View view) {
        if (setClicked(true)) { return; }

        // Builds the search path from the conditions, for example target 2, levels 10～50, job 3,
        // weapon type 5 gives "/mercenary/list/2/10/50/3/5". The period list goes along with it,
        // and coming back triggers a forced refresh.
        String url = String.format("/mercenary/list/%d/%d/%d/%d/%d", m_Select.m_TargetNo,
                m_Select.m_LvMin, m_Select.m_LvMax, m_Select.m_JobNo, m_Select.m_Weapon.m_WeaponType);
        Intent intent = new Intent(this, MercenaryResultActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("periodList", m_PeriodList);
        startActivityForResult(intent, REQUEST_CODE_HIRE);
    }

    public void onClickSelectChara(View view) {
        if (setClicked(true)) { return; }

        // The tag is the row index set in addMercenaryTable; the whole list and the index are
        // passed so the detail screen can show that entry.
        int index = (int)view.getTag();
        Intent intent = new Intent(MercenaryActivity.this, MercenaryDetailActivity.class);
        intent.putExtra("mode", "fire");
        intent.putExtra("mercenaryList", m_MercenaryList);
        intent.putExtra("mercenaryIndex", index);
        intent.putExtra("periodList", m_PeriodList);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        createView();
    }

    protected void doFire(int employeeNo, String mercenaryNo, final String characterName) {
        @SuppressLint("DefaultLocale")
        String url = String.format("/mercenary/dofire/%1$d/%2$s/", employeeNo, mercenaryNo);
        m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException {
                String message;

                // On success, and on codes 10003 and 15002, the data is refreshed only after the
                // user closes the dialog.
                switch (resultCode) {
                    case 0:// 削除成功
                        message = getString(R.string.mercenary103, characterName);
                        new RoxanneDialog.Builder(MercenaryActivity.this)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getServerData(true);
                                }
                            })
                            .show();
                        break;
                    case 10003:
                    case 15002:
                        message = getString(R.string.mercenary108, characterName);
                        new RoxanneDialog.Builder(MercenaryActivity.this)
                            .setMessage(message)
                            .setEmotion(RoxanneDialog.Emotion.SAD)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getServerData(true);
                                }
                            })
                            .show();
                        // Returns false, unlike the other branches, after showing its own dialog.
                        return false;
                    case 15003:
                        // Inserts the character name into the error text for code 15003 through
                        // String.format.
                        message = ErrorDialog.getText(MercenaryActivity.this, resultCode);
                        ErrorDialog.setText(String.format(message, characterName));
                        return true;
                    default:
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Sends the row label as "type" together with the choices; the same label comes back in the
     * result so onActivityResult knows which condition to update.
     */
    void startMercenarySelectActivity(String type, ArrayList<SelectItem> list) {
        Intent intent = new Intent(MercenaryActivity.this, MercenarySelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("list", list);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }
}
