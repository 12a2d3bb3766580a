/*
 * Shows the recipe category menu. onCreate requests /syokunin/daityuukoumoku/, and createView
 * turns each entry of daikoumokuList into a card through addCategory. addCategory adds one
 * tappable row per middle category, or a single row for the large category itself, through
 * addSubCategory. Each row carries a RecipeData tag, and onClickSelect reads it to start
 * RecipeSelectActivity in "Category" or "recipe" mode. Row backgrounds and separators are arranged
 * only after all rows of a card exist, because they depend on the final row count.
 */
package com.valvirio.dqxtools_core.recipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeActivity extends ActivityBase
{
    private static final int REQUEST_CODE_SELECT = 1;

    static
    {
        ActivityBasea.a();
    }

    /**
     * Builds one large-category card from a daikoumokuList entry and appends it to root. The
     * large-category number picks the icon, and the two list flags decide which rows the card
     * gets.
     */
    protected void addCategory(LinearLayout root, JSONObject jsonObj) throws JSONException
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_kind, null);

        String mName = jsonObj.optString("daikoumokuName");
        int mNo = jsonObj.optInt("daikoumokuNo");
        boolean hasTyuuList = jsonObj.optBoolean("isTyuukoumoku");
        boolean hasSyouList = jsonObj.optBoolean("isSyoukoumoku");

        ImageView imageView = (ImageView)view.findViewById(R.id.ImageViewMark);
        imageView.setImageResource(getRecipeIcon(mNo));

        TableLayout layout = (TableLayout)view.findViewById(R.id.LinearLayoutCategory);
        // With a middle list, each tyuukoumokuList entry becomes its own row carrying both the
        // large and the middle category. Without one, a single row stands for the large category.
        if (hasTyuuList)
        {
            JSONArray mArray = jsonObj.getJSONArray("tyuukoumokuList");
            for (int i = 0; i < mArray.length(); i++)
            {
                JSONObject mObject = mArray.getJSONObject(i);
                String mName2 = mObject.optString("tyuukoumokuName");
                int mNo2 = mObject.optInt("tyuukoumokuNo");
                boolean hasSyouList2 = mObject.optBoolean("isSyoukoumoku");

                RecipeData recipeData = new RecipeData();
                recipeData.setLargeCategory(mNo, mName);
                recipeData.setMiddleCategory(mNo2, mName2);
                // A small category is recorded only when the flag says one exists; onClickSelect
                // later reads rData.m_Small.m_IsValid to choose between "Category" and "recipe".
                if (hasSyouList2)
                {
                    recipeData.setSmallCategory(0, "");
                }
                addSubCategory(layout, recipeData);
            }
        }
        else
        {
            RecipeData recipeData = new RecipeData();
            recipeData.setLargeCategory(mNo, mName);
            if (hasSyouList)
            {
                recipeData.setSmallCategory(0, "");
            }
            addSubCategory(layout, recipeData);
        }

        // Counts only the category rows, because the separators are inserted further down.
        int cnt = layout.getChildCount();

        if (cnt < ActivityBasea.k)
        {
            ViewGroup.LayoutParams lpv = layout.getLayoutParams();
            lpv.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(lpv);
        }

        if (cnt != ActivityBasea.S)
        {
            // Backgrounds are set by position: with cnt = 3 the rows get top, mid and bot; with
            // cnt = 2 they get top and then bot.
            for (int i = 0; i < cnt; i++)
            {
                View child = layout.getChildAt(i);
                if (i == 0)
                {
                    child.setBackgroundResource(R.drawable.button_table_recipe_top_w);
                }
                else
                {
                    if (i == (cnt - 1)) {
                        child.setBackgroundResource(R.drawable.button_table_recipe_bot_w);
                    } else {
                        child.setBackgroundResource(R.drawable.button_table_recipe_mid_w);
                    }
                }
            }

            // Inserts a separator before every row except the first, walking from the end so that
            // index i still points at the same row. With cnt = 3 it inserts at 2 and then at 1,
            // giving row, line, row, line, row.
            for (int i = cnt - 1; i > 0; i--)
            {
                View child = inflater.inflate(R.layout.table_recipe_item_line, null);
                layout.addView(child, i);
            }
        }
        else
        {
            // In this branch only the first row is styled, with the standalone background, and no
            // separators are added.
            View child = layout.getChildAt(0);
            child.setBackgroundResource(R.drawable.button_table_recipe_sin_w);
        }

        root.addView(view);
    }

    /**
     * Inflates one tappable row whose RecipeData tag is what onClickSelect reads. The label uses
     * the middle category name when that category is valid, and the large one otherwise.
     */
    protected void addSubCategory(TableLayout cLayout, RecipeData rData)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.table_recipe_item, null);
        view.setTag(rData);

        String name;
        if (rData.m_Middle.m_IsValid)
        {
            name = rData.m_Middle.m_Name;
        }
        else
        {
            name = rData.m_Large.m_Name;
        }

        TextView textView = (TextView)view.findViewById(R.id.TextViewName);
        textView.setText(getString(R.string.recipe003, new Object[] { name }));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cLayout.addView(view, lp);

        // The weight is set after adding the row, so rows with equal weights share the card's
        // height.
        LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) view.getLayoutParams();
        tlp.weight = 1.0F;
        view.setLayoutParams(tlp);
    }

    /**
     * Clears the container first so that a repeated response does not stack cards; a response
     * without daikoumokuList leaves the screen empty.
     */
    protected void createView(JSONObject jsonObj) throws JSONException
    {
        setBackEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutRecipe);
        layout.removeAllViews();

        if (jsonObj.has("daikoumokuList"))
        {
            JSONArray jsonArray = jsonObj.getJSONArray("daikoumokuList");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonMain = jsonArray.getJSONObject(i);
                addCategory(layout, jsonMain);
            }
        }
    }

    /**
     * Maps large-category numbers 4–9, 12 and 13 to icons; any other number returns 0, which
     * addCategory passes on to setImageResource.
     */
    protected int getRecipeIcon(int no)
    {
        int id = 0;
        switch (no)
        {
            case 4:
                id = R.drawable.recipe_icon_buki;
                break;

            case 5:
                id = R.drawable.recipe_icon_bogu;
                break;

            case 6:
                id = R.drawable.recipe_icon_dogu;
                break;

            case 7:
                id = R.drawable.recipe_icon_saiho;
                break;

            case 8:
                id = R.drawable.recipe_icon_mokko;
                break;

            case 9:
                id = R.drawable.recipe_icon_cook;
                break;

            case 12:
                id = R.drawable.recipe_icon_lamp;
                break;

            case 13:
                id = R.drawable.recipe_icon_tsubo;
                break;
        }

        return id;
    }

    public void onClickSelect(View view)
    {
        if (!setClicked(true))
        {
            RecipeData rData = (RecipeData)view.getTag();

            String mode;
            // Rows whose small category is valid send mode "Category" and all others send
            // "recipe". The whole RecipeData goes along as the "recipe" extra.
            if (rData.m_Small.m_IsValid)
            {
                mode = "Category";
            }
            else
            {
                mode = "recipe";
            }

            Intent intent = new Intent(this, RecipeSelectActivity.class);
            intent.putExtra("mode", mode);
            intent.putExtra("recipe", rData);

            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup runs only when RebootCheck() returns false. The menu is built only for response
        // code 0, and the callback returns true in every case.
        if (!RebootCheck())
        {
            setContentView(R.layout.activity_recipe);

            openTutorial();

            m_Api.getHttps("/syokunin/daityuukoumoku/", true, new ApiRequest.OnApiJsonResult()
            {
                @Override
                public boolean onResult(int responseCode, JSONObject jsonObj) throws JSONException
                {
                    if (responseCode == 0)
                    {
                        createView(jsonObj);
                    }
                    return true;
                }
            });
        }
    }
}
