/*
 * Fetches a mercenary search result from the server URL it is given and builds one table row per
 * entry. Each row's tag is its index in m_MercenaryList, and a tap passes that list and index to
 * the detail screen in hire mode. MainView is kept hidden until a successful response has been
 * turned into rows. When the detail screen returns RESULT_OK, this screen forwards RESULT_OK to
 * its caller and closes.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the mercenaries found by the search URL ("url" = /mercenary/list/...) of MercenaryActivity.
 * A row opens MercenaryDetailActivity in "hire" mode; a hire there (RESULT_OK) closes this screen
 * with RESULT_OK so the caller reloads its hired list.
 */
public class MercenaryResultActivity extends ActivityBase {
    /**
     * Tells onActivityResult which answer comes from the detail screen. All other request codes
     * are passed to the base class only.
     */
    static final private int REQUEST_CODE_DETAIL = 1;

    /**
     * Search path read from the "url" extra in onCreate; getServerData fetches it on every call.
     */
    private String m_Url = null;
    /**
     * Read from the "periodList" extra and passed on to the detail screen unchanged; this screen
     * never reads it itself.
     */
    private ArrayList<Mercenary.PeriodData> m_PeriodList = null;
    /**
     * Holds the entries in server order, so a position in this list equals a row index and a row
     * tag. It goes to the detail screen in full as an extra, so its elements must be Serializable
     * at runtime.
     */
    private ArrayList<Mercenary.ProfileData> m_MercenaryList = new ArrayList<Mercenary.ProfileData>();

    static {
        ActivityBasea.a();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RebootCheck()) { return; }

        setSlideMenuEnabled(true);
        setBackEnabled(true);

        // The intent must carry extras, since getExtras() is dereferenced directly.
        Bundle extras = getIntent().getExtras();
        m_Url = extras.getString("url");
        m_PeriodList = (ArrayList<Mercenary.PeriodData>) extras.getSerializable("periodList");

        setContentView(R.layout.activity_mercenary_result);

        // Hidden until the search result arrives.
        findViewById(R.id.MainView).setVisibility(View.GONE);

        // Asks the server for the result; createView runs only from the response callback.
        getServerData();
    }

    protected void getServerData() {
        // Emptying the list first means a second call replaces the rows instead of adding the same
        // mercenaries again.
        m_MercenaryList.clear();

        m_Api.getHttps(m_Url, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int resultCode, JSONObject json) throws JSONException {
                // On a non-zero result code createView is not called, so MainView stays hidden.
                if (resultCode != 0) { return true; }

                // A missing list counts as no result.
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Mercenary.ProfileData data = new Mercenary.ProfileData();
                        // Each JSON object is parsed into its own ProfileData and appended,
                        // keeping the server's order.
                        data.setSearchData(array.getJSONObject(i));
                        m_MercenaryList.add(data);
                    }
                }
                createView();
                return true;
            }
        });
    }

    protected void createView() {
        TableLayout table = (TableLayout)findViewById(R.id.TableLayoutResult);
        // Clearing the table first stops a rebuild from stacking a second set of rows.
        table.removeAllViews();

        if (m_MercenaryList.size() > 0) {
            int i = 0;
            for (Mercenary.ProfileData data : m_MercenaryList) {
                // i starts at 0 and rises by one per entry, so row n gets tag n and matches
                // m_MercenaryList.get(n).
                addMercenaryTable(table, data, i++);
            }
            // Called once, after every row has been added to the table.
            Util.setStripeBackground(table);		//縞模様

            table.setVisibility(View.VISIBLE);
            findViewById(R.id.TextViewResultNone).setVisibility(View.GONE);
        } else {
            table.setVisibility(View.GONE);
            findViewById(R.id.TextViewResultNone).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.MainView).setVisibility(View.VISIBLE);
    }

    protected void addMercenaryTable(ViewGroup parent, Mercenary.ProfileData data, int index) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The row is inflated with no parent and only attached by the addView call further down.
        View grandchild = mInflater.inflate(R.layout.table_mercenary_chara, null);
        // The row index lets onClickSelectChara open the detail screen at the same position.
        grandchild.setTag(index);

        // Stays " " when SysData knows no job for m_JobId, so the line still gets its Lv part.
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

        // The row shows the hire price instead of the remaining time; nothing to fire here.
        textView = (TextView)grandchild.findViewById(R.id.TextViewRemain);
        textView.setText(getString(R.string.mercenary_result_gold, Util.convertToNumberFormat(data.m_Gold)));
        grandchild.findViewById(R.id.ImageViewClose).setVisibility(View.GONE);

        parent.addView(grandchild);

        // The weapon fields are filled from the equipmenthandr and equipmenthandl entries of
        // m_EquipmentMap, after the row has been added to parent.
        Mercenary.setWeaponField(grandchild, R.id.UrlImageViewWeaponR, data.m_WeaponIconR, R.id.TextViewWeaponR,
                data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandr"));
        Mercenary.setWeaponField(grandchild, R.id.UrlImageViewWeaponL, data.m_WeaponIconL, R.id.TextViewWeaponL,
                data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandl"));
    }

    public void onClickSelectChara(View view) {
        if (setClicked(true)) { return; }

        // The tag is the Integer index set in addMercenaryTable.
        int index = (Integer)view.getTag();

        Intent intent = new Intent(this, MercenaryDetailActivity.class);
        intent.putExtra("mode", "hire");
        // The whole list is sent together with the index, not just the chosen entry.
        intent.putExtra("mercenaryList", m_MercenaryList);
        intent.putExtra("mercenaryIndex", index);
        intent.putExtra("periodList", m_PeriodList);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A hire (or a hire error that returns to the list) goes back to the hired list.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
            // An empty Intent with RESULT_OK is set before finish so the caller gets it. A cancel
            // or any other result leaves this screen open.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
