/*
 * Shows an explanation text read from a raw resource, with each ＊＊＊ replaced by the current
 * character's name. onCreate sets the layout first, and then loadDescription reads the resource
 * line by line into the text view.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import main.Data;
import main.GlobalData;

public class BoardInfoDescriptionActivity extends ActivityBase  {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RebootCheck()) {
            setSlideMenuEnabled(true);
            setBackEnabled(true);
            setContentView(R.layout.activity_machikado_description);
            loadDescription();
        }
    }
    
    /** 説明文を読み込み、「＊＊＊」をキャラクター名に置き換える */
    public void loadDescription() {
        // The profile is read once, and its character name is used for every replacement.
        Data.CharaProfile chara = GlobalData.inst().getMyCharaProfile();
        String lineStr;
        InputStream is = getBaseContext().getResources().openRawResource(R.raw.machikado_description);
        DataInputStream in = new DataInputStream(new BufferedInputStream(is));
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer strbuf = new StringBuffer();
        try {
            // readLine drops line endings, so each line gets "\n" appended again, including the
            // last. On an IOException the text gathered so far is still shown.
            while((lineStr = br.readLine()) != null) {
                // replace swaps every occurrence on the line, not just the first.
                if (lineStr.indexOf("＊＊＊") >= 0) {
                    lineStr = lineStr.replace("＊＊＊", chara.m_Detail.m_CharacterName);
                }
                strbuf.append(lineStr + "\n");
            }
            br.close();
            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.TextViewDescription)).setText(strbuf);
    }
}
