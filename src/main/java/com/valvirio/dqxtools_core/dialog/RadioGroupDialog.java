/*
 * Builds a radio-button picker dialog from a list of strings and reports the chosen position to an
 * OnDecideListener. Picking a different button reports the choice and closes at once. Picking the
 * checked button again closes without reporting. The decide button reports whatever is checked.
 * Each button's tag holds its list position, and that tag is what all three paths send back.
 */
package com.valvirio.dqxtools_core.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

/**
 * ダイアログ：ラジオグループ
 */

public class RadioGroupDialog extends DialogBase
{
    /**
     * Position checked when the dialog opens. A value with no matching item leaves nothing
     * checked.
     */
    int m_DefaultIndex = 0;
    /**
     * Strings in display order; each one's position becomes the tag of its button.
     */
    ArrayList<String> m_Items = null;

    // 決定ボタンのリスナ
    OnDecideListener m_OnDecideListener = null;

    static {
        ActivityBasea.a();
    }

    // コンストラクタ
    public RadioGroupDialog(ActivityBase activity, int default_index, ArrayList<String> items, OnDecideListener listener)
    {
        super(activity);
        // Touches outside the window never close this dialog, so it ends only through a selection,
        // a reselect or the decide button.
        setCanceledOnTouchOutside(false);

        m_DefaultIndex = default_index;
        m_Items = items;
        m_OnDecideListener = listener;
    }

    /**
     * ダイアログ事前処理
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_radio_group);

        // ラジオグループ生成
        FlowerRadioGroup flower_radio_group = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupSortType);
        // Any children in the layout's group are removed, so only buttons built from m_Items
        // remain.
        flower_radio_group.removeAllViews();
        int options_index = 0;
        for (String oprion_str : m_Items)
        {
            // Each button is inflated without a parent and tagged with its list position. The
            // listeners read that Integer tag back as the result.
            final FlowerRadioButtonBasic radio_button = (FlowerRadioButtonBasic) getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
            radio_button.setText(oprion_str);
            radio_button.setTag(options_index);
            radio_button.setTextColor(getContext().getResources().getColor(R.color.font_white));

            flower_radio_group.addView(radio_button);

            // The default button is checked before the change listener is attached below, so this
            // first check never reports a result or closes the dialog.
            if (m_DefaultIndex == options_index)
            {
                flower_radio_group.check(radio_button.getId());
            }

            options_index++;
        }

        // A new selection is handled on a later pass of the current thread's message loop, after
        // the group has finished updating its checked state.
        flower_radio_group.setOnCheckedChangeListener(
                new FlowerRadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(FlowerRadioGroup group, final int checkedId)
                    {
                        Handler handler = new Handler();
                        handler.post( new Runnable()
                        {
                            public void run()
                            {
                                // The button is found by the checked id within this dialog. If no
                                // view matches, nothing is reported and the dialog stays open.
                                FlowerRadioButtonBasic checked_radio = (FlowerRadioButtonBasic)findViewById(checkedId);
                                if (checked_radio != null)
                                {
                                    int index = (Integer)checked_radio.getTag();
                                    if( null != m_OnDecideListener )
                                    {
                                        m_OnDecideListener.onResult(index);
                                    }

                                    dismiss();
                                }
                            }
                        });
                    }
                }
        );

        // Tapping the button that is already checked closes the dialog without calling
        // m_OnDecideListener.
        flower_radio_group.setOnReselectedListener(
                new FlowerRadioGroup.OnReselectedListener()
                {
                    @Override
                    public void onReselected(FlowerRadioButton arg0)
                    {
                        dismiss();
                    }
                }
        );


        // 決定ボタンの処理
        final Button decide_button = (Button)findViewById( R.id.button1 );
        // The decide button reports the currently checked position, which may still be the default
        // if the user changed nothing.
        decide_button.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FlowerRadioGroup flower_radio_group = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupSortType);
                int checked_id = flower_radio_group.getCheckedRadioButtonId();
                // If the default index matched no item and nothing was chosen, no button is found
                // and the dialog closes without calling the listener.
                FlowerRadioButtonBasic checked_radio = (FlowerRadioButtonBasic)findViewById(checked_id);
                if (checked_radio == null)
                {
                    dismiss();
                    return;
                }
                int index = (Integer)checked_radio.getTag();

                if( null != m_OnDecideListener )
                {
                    m_OnDecideListener.onResult(index);
                }

                dismiss();
            }
        });

    }

    // 値を取得するために必要なリスナークラス
    public interface OnDecideListener {

        void onResult(int select_index);
    }
}
