/*
 * Shows an alchemy-pot recipe's result item and its materials, with how many of each are held in
 * storage. onCreate reads the RecipeAlchemyPotData from the "recipe" extra, hides MainView and
 * calls getServerData. getServerData rebuilds m_MaterialList from the recipe, posts the material
 * hashes to /item/storage/ and merges the returned counts, and only then requests
 * /item/simple/<hash>/ for the result item. createView renders both sections from m_ItemDetail and
 * m_MaterialList and then shows MainView. Tapping a bazaar icon opens a buy screen after a
 * confirmation, and an onActivityResult with REQUEST_CODE_BAZAAR repeats the whole fetch.
 */
package com.valvirio.dqxtools_core.recipe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeAlchemyPotDetailActivity extends ActivityBase
{
    private static final int REQUEST_CODE_BAZAAR = 1;

    /**
     * Recipe taken from the launching intent; its material list and icon feed every later step.
     */
    private RecipeAlchemyPotData m_Recipe;
    /**
     * Holds one entry per recipe material. Each getServerData call rebuilds it, and its storage
     * callback fills in the counts.
     */
    private List<MaterialData> m_MaterialList;
    /**
     * Result-item details, filled from the /item/simple/ response before createView reads them.
     */
    private Data.ItemDetail m_ItemDetail;

    static
    {
        ActivityBasea.a();
    }

    /**
     * Row model for one material: m_TotalNum is the sum of the sizes in m_StorageList and stays 0
     * when no storage entry matches.
     */
    class MaterialData
    {
        String m_ItemName;
        int m_NeedNum;
        int m_TotalNum;
        List<StorageData> m_StorageList;
        String m_WebItemId;
        boolean m_IsBazaar;

        MaterialData()
        {
            m_StorageList = new ArrayList<StorageData>();
        }
    }

    /**
     * Name of one storage location and the count of the material held there.
     */
    class StorageData
    {
        String m_Name;
        int m_Num;

        StorageData()
        {
        }
    }

    /**
     * Adds one material row with the name, the needed and held counts, a bazaar icon and a nested
     * list of storage locations.
     */
    @SuppressLint("InflateParams")
    protected void addMaterialTable(TableLayout mLayout, MaterialData mData)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_detail_material, null);

        TextView textView = (TextView)view.findViewById(R.id.TextViewName);
        textView.setText(mData.m_ItemName);

        textView = (TextView)view.findViewById(R.id.TextViewNeed);
        textView.setText(new StringBuilder(String.valueOf(Util.convertToNumberFormat(mData.m_NeedNum))).append(getString(R.string.unit_item)).toString());

        textView = (TextView)view.findViewById(R.id.TextViewHave);
        textView.setText(new StringBuilder(String.valueOf(Util.convertToNumberFormat(mData.m_TotalNum))).append(getString(R.string.unit_item)).toString());

        // Only bazaar materials get the MaterialData tag that onClickSearch reads. For the others
        // the icon is made INVISIBLE, so it still keeps its space in the row.
        if (mData.m_IsBazaar)
        {
            ImageView imageView = (ImageView)view.findViewById(R.id.ImageViewBazaar);
            imageView.setTag(mData);
        }
        else
        {
            ImageView imageView = (ImageView)view.findViewById(R.id.ImageViewBazaar);
            imageView.setVisibility(View.INVISIBLE);
        }

        LinearLayout sLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutStorage);
        // A separator goes above each storage row and one more closes a non-empty list. Two
        // locations give line, row, line, row, line, and none gives nothing.
        for (StorageData sItem : mData.m_StorageList)
        {
            View sView = inflater.inflate(R.layout.table_recipe_detail_storage_line, null);
            sLayout.addView(sView);

            sView = inflater.inflate(R.layout.table_recipe_detail_storage, null);

            TextView sTextView = (TextView)sView.findViewById(R.id.TextViewName);
            sTextView.setText(sItem.m_Name);

            sTextView = (TextView)sView.findViewById(R.id.TextViewNum);
            sTextView.setText(new StringBuilder(String.valueOf(Util.convertToNumberFormat(sItem.m_Num))).append(getString(R.string.unit_item)).toString());

            sLayout.addView(sView);
        }

        if (mData.m_StorageList.size() > 0)
        {
            View sView = inflater.inflate(R.layout.table_recipe_detail_storage_line, null);
            sLayout.addView(sView);
        }

        mLayout.addView(view);
    }

    /**
     * The icon always comes from m_Recipe.m_IconUrl, whatever the text, and the title gets a colon
     * and a full-width space before the value.
     */
    @SuppressLint("InflateParams")
    void addTableImTxTx(LinearLayout rootLayout, String stitle, String s2)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_detail_imtxtx, null);
        UrlImageView uiview = (UrlImageView)view.findViewById(R.id.urlImageItem);
        uiview.setUrlImage(m_Recipe.m_IconUrl);

        TextView textView = (TextView)view.findViewById(R.id.textView1);
        textView.setText(new StringBuilder(String.valueOf(stitle)).append(":　").toString());

        textView = (TextView)view.findViewById(R.id.textView2);
        textView.setText(s2);

        rootLayout.addView(view);
    }

    @SuppressLint("InflateParams")
    void addTableItemName(LinearLayout rootLayout, String sName)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_detail_tximg, null);

        TextView textView = (TextView)view.findViewById(R.id.TextViewName);
        textView.setText(sName);

        textView = (TextView)view.findViewById(R.id.TextViewSyokuninLv);
        textView.setVisibility(ActivityBasea.C);

        rootLayout.addView(view);
    }

    @SuppressLint("InflateParams")
    void addTableTxTx(LinearLayout rootLayout, String strTitle, String strVal)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_detail_txtx, null);

        TextView textView = (TextView)view.findViewById(R.id.textView1);
        textView.setText(strTitle);

        textView = (TextView)view.findViewById(R.id.textView2);
        // Concatenating with "" shows a null value as the text "null".
        textView.setText("" + strVal);

        rootLayout.addView(view);
    }

    /**
     * Rebuilds both sections from scratch so that a refetch after the bazaar does not duplicate
     * rows, then makes MainView visible.
     */
    @SuppressLint("InflateParams")
    protected void createView(JSONObject object) throws JSONException
    {
        setBackEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout itemLinear = (LinearLayout)findViewById(R.id.LinearLayoutItem);
        itemLinear.removeAllViews();
        setItemBasic(itemLinear, m_ItemDetail);

        TableLayout materialTable = (TableLayout)findViewById(R.id.TableLayoutMaterial);
        materialTable.removeAllViews();

        View mView = inflater.inflate(R.layout.table_recipe_detail_material_header, null);
        materialTable.addView(mView);

        for (MaterialData mData : m_MaterialList)
        {
            addMaterialTable(materialTable, mData);
        }

        // Stripes are applied before the divider is inserted, so the divider is not among the
        // striped rows. It then sits at index 1, between the header and the first material.
        Util.setStripeBackground(materialTable);

        mView = inflater.inflate(R.layout.table_common_hr, null);
        materialTable.addView(mView, 1);

        findViewById(R.id.MainView).setVisibility(View.VISIBLE);
    }

    /**
     * This is the fetch chain behind the screen. It clears m_MaterialList first because
     * onActivityResult calls it again on the same instance.
     */
    @SuppressLint("DefaultLocale")
    protected void getServerData()
    {
        m_MaterialList.clear();

        String hashn = "";
        for (int i = 0; i < m_Recipe.m_sozai.size(); i++)
        {
            MaterialData mData = new MaterialData();
            mData.m_ItemName = m_Recipe.m_sozai.get(i).m_ItemName;
            mData.m_NeedNum = m_Recipe.m_sozai.get(i).m_Cnt;
            mData.m_WebItemId = m_Recipe.m_sozai.get(i).m_WebItemNoHash;
            mData.m_TotalNum = 0;
            mData.m_IsBazaar = m_Recipe.m_sozai.get(i).m_IsBazaar;
            // A material without a hash stays in the list with a count of 0 but is left out of the
            // request. The joined string keeps a trailing comma, for example "a1,b2,".
            if (mData.m_WebItemId != null)
            {
                hashn += mData.m_WebItemId + ",";
            }
            m_MaterialList.add(mData);
        }

        m_Api.postHttps("/item/storage/", false, new ApiRequest.OnApiJsonResult()
        {
            @Override
            public boolean onResult(int responseCode, JSONObject jsonObj) throws JSONException
            {
                try
                {
                    if (responseCode == 0)
                    {
                        if (jsonObj.has("itemList"))
                        {
                            JSONArray jsonArray = jsonObj.optJSONArray("itemList");

                            if (jsonArray != null)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject sObject = jsonArray.getJSONObject(i);

                                    // Each returned item updates only the first material with the
                                    // same hash and then breaks; a returned hash that no material
                                    // has is ignored.
                                    for (int mIdx = 0; mIdx < m_MaterialList.size(); mIdx++)
                                    {
                                        if (!sObject.optString("webItemNoHash").equals(m_MaterialList.get(mIdx).m_WebItemId))
                                        {
                                            continue;
                                        }

                                        JSONArray sArray = sObject.optJSONArray("storageList");

                                        if (sArray != null)
                                        {
                                            for (int k = 0; k < sArray.length(); k++)
                                            {
                                                JSONObject sDetail = sArray.optJSONObject(k);
                                                StorageData sData = new StorageData();

                                                sData.m_Name = sDetail.optString("name");
                                                sData.m_Num = sDetail.optInt("size");

                                                // Counts add up across locations, so sizes 3 and 5
                                                // give a held count of 8.
                                                m_MaterialList.get(mIdx).m_TotalNum += sData.m_Num;
                                                m_MaterialList.get(mIdx).m_StorageList.add(sData);
                                            }
                                        }

                                        break;
                                    }
                                }
                            }

                        }

                        // This request is made inside the storage callback, so the counts are
                        // merged before createView runs. If the storage call does not return 0,
                        // this request is never made and MainView stays hidden.
                        String path = String.format("/item/simple/%s/", m_Recipe.m_WebItemNoHash);
                        m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult()
                        {
                            @Override
                            public boolean onResult(int responseCode, JSONObject JsonObj) throws JSONException
                            {
                                if (responseCode == 0)
                                {
                                    m_ItemDetail.setData(JsonObj);
                                    createView(JsonObj);
                                }
                                return true;
                            }
                        });
                    }
                }
                catch (Exception e) {
                    // Any exception while merging the counts or sending the next request is only
                    // printed, and the callback returns true either way.
                    e.printStackTrace();
                }
               
                return true;
            }
        }, "webItemNoHash=" + hashn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For this request code, whatever the result code, the menu mode goes back to 0 and the
        // header gem is turned off. All data is then fetched again, so the held counts are read
        // anew.
        if (requestCode == REQUEST_CODE_BAZAAR)
        {
            GlobalData.inst().m_MenuMode = 0;
            setDispHeaderGem(false);

            getServerData();
        }
    }

    @SuppressLint("DefaultLocale")
    public void onClickSearch(View view)
    {
        if (setClicked(true))
        {
            return;
        }

        // The tag exists only on the icons of bazaar materials, where addMaterialTable sets it.
        final MaterialData mData = (MaterialData)view.getTag();

        RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
        builder.setMessage(getString(R.string.recipe100, new Object[] { mData.m_ItemName }));
        builder.setPositiveButton(R.string.recipe101, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Menu mode 1 and the header gem stay set until onActivityResult reverts them.
                GlobalData.inst().m_MenuMode = 1;
                setDispHeaderGem(true);

                Util.startBazaarBuyActivityAndReturnMode(RecipeAlchemyPotDetailActivity.this, mData.m_WebItemId, 1, 1);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!RebootCheck())
        {
            setSlideMenuEnabled(true);

            Bundle extra = getIntent().getExtras();
            m_Recipe = (RecipeAlchemyPotData)extra.getSerializable("recipe");
            m_MaterialList = new ArrayList<MaterialData>();
            m_ItemDetail = new Data.ItemDetail();

            setContentView(R.layout.activity_recipe_alchemy_pot_detail);
            // 8 is View.GONE, so the content stays hidden until createView finishes, and stays
            // hidden if either request does not return 0.
            findViewById(R.id.MainView).setVisibility(8);

            getServerData();
        }
    }

    /**
     * Fills the item section from m_ItemDetail and m_Recipe: name, description, category, rarity,
     * buy and sell prices, count and time. It then stripes the rows.
     */
    protected void setItemBasic(LinearLayout rootLL, Data.ItemDetail iDetail)
    {
        addTableItemName(rootLL, m_Recipe.m_name);
        addTableImTxTx(rootLL, "説明", m_ItemDetail.m_ItemDetail);

        addTableTxTx(rootLL, "カテゴリ", m_ItemDetail.m_ItemCategory);
        addTableTxTx(rootLL, "レア度", m_ItemDetail.m_Rare);

        // A buy price of -1 shows バザーのみ, 0 shows ---, and any other value is formatted with a G
        // suffix.
        if (m_ItemDetail.m_Price == -1)
        {
            addTableTxTx(rootLL, "買い値", "バザーのみ");
        }
        else if (m_ItemDetail.m_Price == 0)
        {
            addTableTxTx(rootLL, "買い値", "---");
        }
        else
        {
            addTableTxTx(rootLL, "買い値", new StringBuilder(String.valueOf(Util.convertToNumberFormat(m_ItemDetail.m_Price))).append("G").toString());
        }

        // A sell price of 0 or less shows 売れない.
        if (m_ItemDetail.m_Tradein > 0)
        {
            addTableTxTx(rootLL, "売り値", new StringBuilder(String.valueOf(Util.convertToNumberFormat(m_ItemDetail.m_Tradein))).append("G").toString());
        }
        else
        {
            addTableTxTx(rootLL, "売り値", "売れない");
        }

        addTableTxTx(rootLL, "個数", new StringBuilder(String.valueOf(m_Recipe.m_Cnt)).append("個").toString());
        addTableTxTx(rootLL, "かかる時間", new StringBuilder(String.valueOf(m_Recipe.m_CreateTime)).append("時間").toString());

        Util.setStripeBackground(rootLL);
    }
}
