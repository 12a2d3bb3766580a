/*
 * Shows a character message dialog set up through a Builder. The Builder collects settings in a
 * Params object, create() hands that same object to the dialog, and onCreate reads it to pick the
 * layout, message, buttons and the "do not show again" toggle. show() then swaps the portrait
 * image to match the emotion. Each button calls its listener, passing 1 or 0 depending on the omit
 * toggle, and then dismisses. showShortageGem is a ready-made use that links to the shop.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.shop.ShopActivity;

import java.util.regex.Pattern;

import lib.view.FlowerButtonWithGem;

/**
 * ロクサーヌダイアログ
 */
public class RoxanneDialog extends DialogBase
{
    /**
     * 感情
     */
    public enum Emotion
    {
        /**
         * updateEmotion maps each value to an image: HUMBLE to window_roxanne_0, GUIDE to
         * window_roxanne_1, SAD to window_roxanne_2.
         */
        GUIDE,      // 案内
        HUMBLE,     // 下手
        SAD         // 悲しい
    }

    /**
     * The constructor fills this with defaults, but Builder.create replaces it with the builder's
     * own Params object.
     */
    private Builder.Params	m_Params = null;

    static {
        ActivityBasea.a();
    }

    /**
     * コンストラクタ
     * @param context   コンテキスト
     */
    public RoxanneDialog(Context context)
    {
        super(context, R.style.Theme_FlowerDialog);
        m_Params = new Builder.Params(context);
    }

    /**ボタン配置を調整する
     */
    private void adjustButtonWeight()
    {
        // 表示ボタン数を調べる
        ViewGroup button_layout = (ViewGroup)findViewById(R.id.LinearLayoutButton);
        // Only visible children are counted, so a button hidden by setupButton does not count.
        int template_button_count = 0;
        {
            int button_size = button_layout.getChildCount();
            for (int i = 0; i < button_size; i++)
            {
                View cur_child = button_layout.getChildAt(i);
                if (cur_child.getVisibility() != View.VISIBLE) continue;

                template_button_count++;
            }
        }

        // テンプレートボタンが複数ある場合のみレイアウトを修正する
        int weight_param = 0;
        // With two or more visible buttons, every child gets weight 1 so they share the row
        // evenly. With one or none, the weight is 0 and each child keeps its own width. Example:
        // decide and cancel both visible makes a count of 2 and weight 1.
        if (template_button_count > 1) weight_param = 1;

        // 子をすべて設定
        {
            int button_size = button_layout.getChildCount();
            for (int i = 0; i < button_size; i++)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button_layout.getChildAt(i).getLayoutParams();
                if (params != null)
                    params.weight = weight_param;
            }
        }
    }

    /**
     * ボタン設定処理
     * @param button_id ボタンID
     * @param text      ボタンテキスト
     * @param decide_listener ボタン解析リスナ
     */
    private void setupButton(int button_id, CharSequence text, final DialogInterface.OnClickListener decide_listener)
    {
        Button button = (Button)findViewById(button_id);
        // A null text hides the button. If any sibling's visibility differs from ActivityBasea.C,
        // the button is set to ActivityBasea.C; otherwise it becomes INVISIBLE.
        if (text == null) {
            boolean is_invalid = false;
            {
                ViewGroup parent = (ViewGroup) button.getParent();
                int child_size = parent.getChildCount();
                for (int i = 0; i < child_size; i++) {
                    View child = parent.getChildAt(i);
                    if (button.equals(child) == false &&
                            child.getVisibility() != ActivityBasea.C) {
                        is_invalid = true;
                        break;
                    }
                }
            }

            int visibility = View.INVISIBLE;
            if (is_invalid) {
                visibility = ActivityBasea.C;
            }

            button.setVisibility(visibility);
        } else {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != decide_listener) {

                        // The value passed as "which" is 1 when the omit option is on and its
                        // toggle is checked, and 0 otherwise. The listener runs before dismiss.
                        if (m_Params.m_IsOmitSentence) {

                            boolean is_omit_sentence = ((ToggleButton) findViewById(R.id.ToggleButtonOmit)).isChecked();
                            decide_listener.onClick(RoxanneDialog.this,
                                    is_omit_sentence
                                            ? 1
                                            : 0
                            );
                        } else {
                            decide_listener.onClick(RoxanneDialog.this,
                                    0
                            );
                        }
                    }

                    dismiss();
                }
            });
        }

        // Weights are recomputed after every button setup because this call may have just changed
        // a button's visibility.
        adjustButtonWeight();
    }

    /**
     * ボタン設定処理(ジェム表示用)
     * @param button_id ボタンID
     * @param text      ボタンテキスト
     * @param decide_listener ボタン解析リスナ
     */
    private void setupButtonGem(int button_id, CharSequence text, final DialogInterface.OnClickListener decide_listener)
    {
        // Unlike setupButton there is no hide path here: text is dereferenced, so the positive
        // text must be set whenever m_GemText is nonzero.
        FlowerButtonWithGem button = (FlowerButtonWithGem)findViewById(button_id);
        {
            button.setText(text.toString());
            // The gem amount from the builder is shown on the button next to its label.
            button.setConsumeGemText(m_Params.m_GemText);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != decide_listener) {

                        if (m_Params.m_IsOmitSentence) {

                            boolean is_omit_sentence = ((ToggleButton) findViewById(R.id.ToggleButtonOmit)).isChecked();
                            decide_listener.onClick(RoxanneDialog.this,
                                    is_omit_sentence
                                            ? 1
                                            : 0
                            );
                        } else {
                            decide_listener.onClick(RoxanneDialog.this,
                                    0
                            );
                        }
                    }

                    dismiss();
                }
            });
        }

        adjustButtonWeight();
    }

    /**
     * ジェム不足へ遷移するダイアログを表示
     * @param activity アクティビティ
     * @param message  メッセージ
     */
    static public void showShortageGem(final ActivityBase activity, String message)
    {
        // 先頭の[...]部分と続く1文字を取り除く
        final String message_final = Pattern.compile("^\\[.*?\\]").matcher(message).find()
                ? message.replaceFirst("^\\[.*?\\]", "").substring(1) : message;

        // message_final drops a leading bracketed tag and the single character after it. Example:
        // "[A1] Not enough" becomes " Not enough" after replaceFirst, then "Not enough" after
        // substring(1). Messages without a leading tag pass through unchanged.
        RoxanneDialog.Builder builder = new RoxanneDialog.Builder(activity);
        {
            // The positive button opens ShopActivity; setupButton dismisses the dialog after this
            // listener returns.
            builder.setPositiveButton(R.string.header100, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, ShopActivity.class);
                                    activity.startActivity(intent);
                                }
                            });
            // A null listener still gets a button that only closes the dialog.
            builder.setNegativeButton(R.string.dialog_cancel, null);
            builder.setMessage(message_final);
            builder.setEmotion(Emotion.SAD);
            builder.show();
        }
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
        // The layout comes from the builder, with R.layout.dialog_roxanne as the default. Custom
        // layouts need the ids looked up below.
        setContentView(m_Params.m_LayoutID);

        // 画像設定
        ImageView image_view = (ImageView)findViewById(R.id.imageViewRoxanne);
        // The image view may be missing from a custom layout, so it is null-checked. The GUIDE
        // image set here is replaced by updateEmotion after show().
        if (null != image_view) {
            image_view.setImageResource(
                    R.drawable.window_roxanne_1
            );
        }

        // メッセージ設定
        {
            TextView msg = (TextView)findViewById(R.id.textViewMessage);
            msg.setText(m_Params.m_Message);
        }

        // ボタン設定
        if( m_Params.m_GemText == 0 ) {
            setupButton(R.id.buttonDecide, m_Params.m_PositiveButtonText, m_Params.m_PositiveButtonListener);
        }else{
            setupButtonGem(R.id.buttonDecide, m_Params.m_PositiveButtonText, m_Params.m_PositiveButtonListener);
        }
        // The cancel button always goes through setupButton, so leaving the negative text unset
        // hides it.
        setupButton(R.id.buttonCancel, m_Params.m_NegativeButtonText, m_Params.m_NegativeButtonListener);

        // "以降表示しない"チェックボックス表示
        if (m_Params.m_IsOmitSentence) {

            // The checkbox row is shown only with the omit option, matching the button listeners,
            // which read ToggleButtonOmit only in that case.
            LinearLayout checkbox_layout = (LinearLayout) findViewById(R.id.LinearLayoutCheckBox);
            checkbox_layout.setVisibility(View.VISIBLE);
        }

        // "以降表示しない"チェックボックス表示
        if (m_Params.m_IsOmitSentence) {

            LinearLayout checkbox_layout = (LinearLayout) findViewById(R.id.LinearLayoutCheckBox);
            checkbox_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ロクサーヌダイアログ生成ビルダー
     * ダイアログではなく、パラメータを保持するクラス
     */
    static public class Builder
    {
        /**
         * Holds every setting; create() gives the dialog this same object rather than a copy.
         */
        private Params	P;

        // コンストラクタ
        public Builder(Context context)
        {
            P = new Params(context);
        }

        /**
         * 表情に応じた画像を設定する
         * @param dialog	画像を設定するダイアログ
         */
        private void updateEmotion(RoxanneDialog dialog)
        {
            // show() calls this after dialog.show(), when onCreate has already set the content
            // view. Before that, the lookup finds no view and the method returns early.
            ImageView image_view = (ImageView)dialog.findViewById(R.id.imageViewRoxanne);
            if (null == image_view) return;

            int resource_id = 0;

            // 感情から画像を変える
            switch (P.m_Emotion)
            {
                case HUMBLE:
                    resource_id = R.drawable.window_roxanne_0;
                    break;

                case GUIDE:
                    resource_id = R.drawable.window_roxanne_1;
                    break;

                case SAD:
                    resource_id = R.drawable.window_roxanne_2;
                    break;
            }

            image_view.setImageResource(resource_id);
        }

        /**
         * ダイアログの生成
         * @return ロクサーヌダイアログ
         */
        public RoxanneDialog create()
        {
            RoxanneDialog dialog = new RoxanneDialog(P.m_Context);
            // Because the dialog shares P and reads it only in onCreate, builder setters called
            // after create() but before show still take effect.
            P.apply(dialog);

            dialog.setCancelable(P.m_Cancelable);
            // Outside touches close the dialog only when it is cancelable. With the default false,
            // back and outside touches do nothing.
            if (P.m_Cancelable) dialog.setCanceledOnTouchOutside(true);

            // These listeners fire through the standard Dialog cancel and dismiss paths, so the
            // dismiss listener also runs after each button click.
            dialog.setOnCancelListener(P.m_OnCancelListener);
            dialog.setOnDismissListener(P.m_OnDismissListener);

            return dialog;
        }

        /**
         * キャンセル可能設定(キャンセルボタン表示ではなく、外のクリックやボタンでキャンセル)
         * @param is_cancelable false=キャンセル不能, true=キャンセル可能
         * @return ビルダー
         */
        public Builder setCancelable(boolean is_cancelable)
        {
            P.m_Cancelable = is_cancelable;
            return this;
        }

        /**
         * 表情設定
         * @param emotion 表情
         * @return
         */
        public Builder setEmotion(Emotion emotion)
        {
            P.m_Emotion = emotion;
            return this;
        }

        /**
         * ジェム表示を行う場合のジェム表示を決める数値(0の場合・ジェム表示はなし)
         * @param gem_text ジェム消費数
         * @return ビルダー
         */
        public Builder setGemText(int gem_text)
        {
            P.m_GemText = gem_text;
            return this;
        }

        /**
         * レイアウトIDを設定
         * @param layout_id レイアウトID
         * @return ビルダー
         */
        public Builder setLayoutID(int layout_id)
        {
            P.m_LayoutID = layout_id;
            return this;
        }

        /**
         * メッセージ設定
         * @param message_id メッセージID
         * @return ビルダー
         */
        public Builder setMessage(int message_id)
        {
            // The resource text is resolved right away with the builder's context and stored as a
            // CharSequence.
            setMessage(P.m_Context.getText(message_id));
            return this;
        }

        /**
         * メッセージ設定
         * @param message メッセージ
         * @return ビルダー
         */
        public Builder setMessage(CharSequence message)
        {
            P.m_Message = message;
            return this;
        }

        /**
         * 否定ボタン設定
         * @param text_id	テキストID
         * @param listener	ダイアログクローズ後のリスナー
         * @return
         */
        public Builder setNegativeButton(int text_id, DialogInterface.OnClickListener listener)
        {
            // 断る場合は、キャンセルボタン
            setNegativeButton(P.m_Context.getText(text_id), listener);
            // Leaving this unset keeps the negative text null, which hides the cancel button in
            // onCreate.
            return this;
        }

        /**
         * 否定ボタン設定
         * @param text		テキスト
         * @param listener	ダイアログクローズ後のリスナー
         * @return ダイアログビルダー
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            P.m_NegativeButtonText = text;
            P.m_NegativeButtonListener = listener;
            return this;
        }

        /**
         * "以降表示しない"メッセージ出力可能に設定
         * @param is_omit_sentence trueの場合文章を省略する
         * @return ビルダー
         */
        public Builder setOmitSentence(boolean is_omit_sentence)
        {
            // When true, the checkbox row is shown and button listeners receive 1 or 0 from the
            // toggle.
            P.m_IsOmitSentence = is_omit_sentence;
            return this;
        }

        /**
         * ダイアログキャンセル時リスナ設定
         * @param listener ダイアログキャンセルリスナ
         * @return ビルダー
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener)
        {
            P.m_OnCancelListener = listener;
            return this;
        }

        /**
         * リスナ設定(ダイアログを閉じた時に呼び出される)
         * @param listener ダイアログを閉じた時のリスナ
         * @return ビルダー
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener)
        {
            // Runs every time the dialog closes, whether by a button, a cancel or an outside
            // touch.
            P.m_OnDismissListener = listener;
            return this;
        }

        /**
         * 確定ボタン設定
         * @param text_id	テキストID
         * @param listener	ダイアログクローズ後のリスナー
         * @return
         */
        public Builder setPositiveButton(int text_id, DialogInterface.OnClickListener listener)
        {
            // 設定する場合は、確定ボタン
            setPositiveButton(P.m_Context.getText(text_id), listener);
            // Without a positive text the decide button is hidden, unless a gem count is set.
            return this;
        }

        /**
         * 確定ボタン設定
         * @param text		テキスト
         * @param listener	ダイアログクローズ後のリスナー
         * @return ビルダー
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            P.m_PositiveButtonText = text;
            P.m_PositiveButtonListener = listener;
            return this;
        }

        /**
         * ダイアログ生成・表示
         * @return
         */
        public RoxanneDialog show()
        {
            // create() and dialog.show() must come first: the emotion image can only be set once
            // onCreate has inflated the layout.
            RoxanneDialog dialog = create();
            dialog.show();

            // 表情表示設定
            updateEmotion(dialog);

            return dialog;
        }

        /**
         * ビルダーのパラメータ
         */
        static class Params
        {
            // 一般パラメータ
            public Context	m_Context = null;
            /**
             * The default layout, used unless setLayoutID supplies another with the same view ids.
             */
            public int  m_LayoutID = R.layout.dialog_roxanne;	// ダイアログレイアウトID
            /**
             * Starts as an empty string, so an unset message shows blank text rather than null.
             */
            public CharSequence	m_Message = "";							// メッセージ

            // ボタン関連
            public CharSequence	m_PositiveButtonText	 = null;
            /**
             * The button text fields start null, and a null text hides its button in setupButton.
             */
            public OnClickListener	m_PositiveButtonListener = null;
            public CharSequence	m_NegativeButtonText	 = null;
            public OnClickListener	m_NegativeButtonListener = null;

            // 詳細設定
            public boolean	m_Cancelable					= false;
            public OnCancelListener m_OnCancelListener		= null;
            public OnDismissListener m_OnDismissListener	= null;

            // 表情
            public Emotion m_Emotion = Emotion.GUIDE;

            // 文章表示をしない
            public boolean m_IsOmitSentence = false;

            // ジェムテキスト
            public int m_GemText = 0;

            /**
             * コンストラクタ
             * @param context コンテキスト
             */
            public Params(Context context)
            {
                m_Context = context;
            }

            /**
             * ダイアログのパラメータを設定
             * @param dialog ロクサーヌダイアログ
             */
            public void apply(RoxanneDialog dialog)
            {
                // The dialog keeps a reference to this object, so later changes to the builder's
                // Params are visible to the dialog.
                dialog.m_Params = this;
            }
        }

    }
}
