/*
 * Edits one text element of a document: an existing or new text area (target 2), or a new area
 * built from a template placeholder (target 1). onCreate binds the views, adds one color button
 * per template color, loads fontFace, colorId, alignment and direction from the target, and draws
 * the editor and mode panels from those fields. Every click in onClick changes one of mode,
 * fontFace, alignment or colorId, then redraws through updateEditTextStyle and updateModeUi.
 * onResume fetches the phrase map in the background, rebuilds PhraseAdapter and the recipient
 * buttons, and the lower area switches between the soft keyboard and a phrase list, tracked by
 * phraseListShown. The OK button writes the text and style into the document and returns the area
 * id and whether it is new.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import app.content.TextHistory;
import app.content.TextHistoryDao;
import app.database.MainDatabaseHelper;
import font.FontLoader;
import app.task.ViewLoaderTask;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.ColorPalette;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.RecipientType;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.model.TextPlaceholder;
import jp.veltevo.nengacore.model.gson.Phrase;
import jp.veltevo.nengacore.webapi.GsonDataManager;
import jp.veltevo.nengacore.widget.SoftKeyboardDetectableLinearLayout;

/**
 * テキスト入力画面。
 *
 */
public class InputTextActivity extends DocumentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 編集モード。
     */
    private enum Mode {
        /** 書体。  */
        FONTFACE,
        /** 色。  */
        COLOR,
        /** 揃え位置。  */
        ALIGNMENT,
        /** 文言テンプレ。  */
        PHRASE
    }

    /** 編集モード。 */
    private Mode mode;

    /** 書体。 */
    private int fontFace;

    /**
     * 文字色。
     * 
     * @see ColorPalette のIDを表す
     */
    private int colorId;

    /** 揃え位置。 */
    private int alignment;

    /** テキストエリアの文字方向。 */
    private int direction;

    /** テキストエディタ。 */
    private EditText textEditor;

    /** 書体モードボタン。 */
    private View fontFaceTab;

    /** 色モードボタン。 */
    private View colorTab;

    /** 揃え位置モードボタン。 */
    private View alignmentTab;

    /** 文言テンプレモードボタン。 */
    private View phraseTab;

    /** 書体モード用ペイン。 */
    private ViewGroup fontFacePanel;

    /** 色モード用ペイン。 */
    private ViewGroup colorPanel;

    /** 揃え位置モード用ペイン。 */
    private ViewGroup alignmentPanel;

    /** 文言テンプレモード用ペイン。 */
    private ViewGroup phrasePanel;

    /** 書体ボタン。 */
    private View fontFaceOption2, fontFaceOption1, fontFaceOption0;

    /** 書体ボタン。 */
    private View fontFaceOption3, fontFaceOption4;

    /** 左揃えボタン。 */
    private View alignLeftButton;

    /** 中央揃えボタン。 */
    private View alignCenterButton;

    /** 右揃えボタン。 */
    private View alignRightButton;

    /**
     * 色ボタン。
     * 
     * Key:色ID、Value:ボタン
     */
    private Map colorButtons = new HashMap();

    /** リストビュー。 */
    private ListView choiceList;

    /** 最近使った文言のリストアダプタ。 */
    private RecentTextAdapter recentAdapter;

    /** 文言テンプレのリストアダプタ。 */
    private PhraseAdapter phraseAdapter;

    /**
     * 文言リストを表示中かどうかを表すフラグ。
     * キーボード表示では false、それ以外では true。
     */
    private boolean phraseListShown = false;

    /**
     * ハンドラ。
     */
    private Handler handler;

    /** ソフトキーボード表示中フラグ。 */
    private boolean keyboardShown = false;


    /**
     * 色のボタンを追加する。
     * 
     * @param template テンプレート
     */
    private void addColorButtons(Template template) {

        // Without a template or color options, no color buttons are added and colorButtons stays
        // empty.
        if (template == null) {
            return;
        }

        // 色選択用のViewを追加
        final LayoutInflater inflater = getLayoutInflater();
        final List<Integer> colors = template.getColorIdOptions();
        if (colors == null) {
            return;
        }
        // The map is replaced before any buttons are added, so only the current template's colors
        // are keyed here, by color id. The local colorPanel below shadows the field of the same
        // name: buttons go into the view found by colorPanelLayout, while the field holds the one
        // found by colorPanelScrollView.
        colorButtons = new HashMap();

        final ViewGroup colorPanel = findViewById(R.id.colorPanelLayout);
        for (int colorId : colors) {
            final int layout;
            // Default color ids get their own button layout; both layouts must have a
            // GradientDrawable background, or the cast below throws ClassCastException.
            if (ColorPalette.isDefaultColorId(colorId)) {
                layout = R.layout.layout_buttons_text_mode_color_default;
            } else {
                layout = R.layout.layout_buttons_text_mode_color;
            }
            final ImageButton colorButton = (ImageButton) inflater.inflate(layout, colorPanel, false);

            // 背景色を変更
            final GradientDrawable background = (GradientDrawable) colorButton.getBackground();
            // The swatch uses getTextColor, while the editor uses getDisplayColor. The Integer tag
            // set next is what onClick's fallback branch reads back to set colorId, because these
            // buttons have no fixed view id.
            background.setColor(ColorPalette.getTextColor(colorId));

            // ボタンに情報を持たせる
            colorButton.setTag(colorId);
            // クリックリスナーも
            colorButton.setOnClickListener(this);
            // パネルに追加
            colorPanel.addView(colorButton);

            // 色IDとボタンを対応付ける
            colorButtons.put(colorId, colorButton);
        }
    }

    /**
     * 受取先を表すボタンを追加する。
     * 
     * @param recipients 受取先のリスト
     */
    private void populateChoices(List<RecipientType> recipients) {

        // With no choiceLayout in the layout, no recipient buttons are built.
        final ViewGroup linearLayout = findViewById(R.id.choiceLayout);
        if (linearLayout == null) {
            return;
        }

        // データをいったんリセット
        for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
            // The loop runs from the last index down, so removing a child never shifts the
            // children still to visit. Every child except the recent-text button is removed, so
            // rebuilding on each onResume does not duplicate buttons.
            final View child = linearLayout.getChildAt(i);
            if (child.getId() != R.id.buttonRecentText) {
                linearLayout.removeView(child);
            }
        }

        // 最近使った文言がない場合はボタンを非表示にする
        final View buttonRecentView = findViewById(R.id.buttonRecentText);
        // recentAdapter is built once in onCreate, so this count reflects the history as it was
        // when the screen opened.
        if (recentAdapter.getCount() == 0) {
            buttonRecentView.setVisibility(View.GONE);
        } else {
            buttonRecentView.setVisibility(View.VISIBLE);
        }

        // データから追加
        final LayoutInflater inflater = getLayoutInflater();
        // 選択状態を復元するための情報を取得
        final int selectedGroup;
        // The only caller, applyPhraseMap, assigns and selects phraseAdapter first, so the group
        // read here is the one carried over from the previous adapter.
        if (phraseAdapter != null) {
            selectedGroup = phraseAdapter.getSelectedGroup();
        } else {
            selectedGroup = -1;
        }
        for (RecipientType recipient : recipients) {
            final Button button = (Button) inflater.inflate(R.layout.layout_button_choice, linearLayout, false);
            button.setText(recipient.getLabel());
            button.setTag(recipient);
            button.setOnClickListener(this);
            linearLayout.addView(button);
            // 選択状態を復元
            if (selectedGroup == recipient.getId()) {
                button.setSelected(true);
            }
        }
    }

    /**
     * テキストエリアからテキストを読み込む。
     * 
     * @param ta テキストエリア
     */
    private void loadTextArea(TextArea ta) {

        // A null area means the id did not resolve, for example -1 for a new area. Style then
        // comes from the template defaults, and direction comes from the "textAreaDirection"
        // extra, which defaults to 1 when the extra is absent.
        if (ta != null) {
            fontFace = ta.getFontFace();
            colorId = ta.getTextColorId();
            // Stored text may contain \r\n or \r; it is normalised before the user sees it, so the
            // value saved back uses \n.
            textEditor.setText(normalizeNewlines(ta.getTextValue()));
            direction = ta.getDirection();

            if (direction == 0) {
                // 方向が0の場合は左揃えに固定する
                alignment = 0;
            } else {
                // The direction-0 override is repeated in every loader; updateModeUi also disables
                // the alignment tab for direction 0, so the forced left alignment cannot be
                // changed afterwards.
                alignment = ta.getTextAlignment();
            }
        } else {
            // 新規の場合
            final Document document = loadDocument();
            final Template template = document.getTemplate();
            fontFace = template.getDefaultFontFace();
            colorId = template.getDefaultTextColorId();
            direction = getIntent().getIntExtra("textAreaDirection", 1);
            if (direction == 0) {
                // 方向が0の場合は左揃えに固定する
                alignment = 0;
            } else {
                alignment = template.getDefaultTextAlignment();
            }
        }
    }

    /**
     * 文言を読み込む。
     * 
     * @param placeHolder テキストプレースホルダ
     */
    private void loadPlaceholder(TextPlaceholder placeHolder) {
        // A null placeholder leaves every style field at its Java default of 0. Direction 0 then
        // disables the alignment tab, and the editor stays empty.
        if (placeHolder == null) {
            return;
        }

        fontFace = placeHolder.getDefaultFontFace();
        colorId = placeHolder.getDefaultColorId();
        direction = placeHolder.getDirection();
        if (direction == 0) {
            // 方向が0の場合は左揃えに固定する
            alignment = 0;
        } else {
            alignment = placeHolder.getDefaultAlignment();
        }

        // The text is set last, after the style fields, although the style reaches the editor only
        // when onCreate calls updateEditTextStyle.
        textEditor.setText(normalizeNewlines(placeHolder.getDefaultValue()));
    }

    /**
     * \r\n または \r を\nに置き換えて返す。
     * 
     * @param text テキスト
     * @return \r\n または \r を\nに置き換えたテキスト
     */
    private String normalizeNewlines(String text) {
        // Replaces "\r\n" before a lone "\r" so each CRLF pair becomes one newline. For example,
        // "a\r\nb" gives "a\nb", while the reverse order would give "a\n\nb". A placeholder without a
        // default text gives null, which opens as an empty text.
        if (text == null) return "";
        return text.replaceAll("\r\n", "\n")
                   .replaceAll("\r", "\n");
    }

    /**
     * 入力されたテキストを保存し、前画面に戻る。
     */
    private void finishWithResult() {
        final Intent intent = getIntent();
        // Here an absent target defaults to -1, while onCreate uses 0. Both fall to the default
        // branch, which returns RESULT_CANCELED.
        final int targetType = intent.getIntExtra("target", -1);
        final long taId;
    
        final Intent data = new Intent();
        boolean isNewTextArea = true;
    
        final TextArea ta;
        switch (targetType) {
        case 2:
            // テキストエリアを編集（IDが-1の場合は新規）
            taId = intent.getLongExtra("textAreaId", -1);
            // Only an edit of an existing id reports "new" as false. The placeholder path always
            // reports true.
            if (taId != -1) {
                isNewTextArea = false;
            }
            ta = saveTextArea(taId);
            break;
        case 1:
            // プレースホルダに対して新規のテキストエリアを作成
            final long placeholderId = intent.getLongExtra("placeholderId", -1);
            ta = createTextAreaFromPlaceholder(placeholderId);
            break;
        default:
            ta = null;
        }
    
        // A null area, from empty text on a new area or an unknown target, cancels. An existing
        // area edited down to empty text is still saved, because saveTextArea checks for emptiness
        // only on the new-area branch.
        if (ta != null) {
            data.putExtra("textAreaId", ta.getId());
            data.putExtra("new", isNewTextArea);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    
        finish();
        // 0 gives no enter animation for the screen being revealed; push_down_out animates this
        // screen out.
        overridePendingTransition(0, R.anim.push_down_out);
    }

    /**
     * テキストプレースホルダからテキストエリアを作成し、テキストの値を設定する。
     *
     * @param placeholderId テキストプレースホルダーのID
     * @return テキストエリア
     */
    private TextArea createTextAreaFromPlaceholder(long placeholderId) {
        // Empty text returns null before the document is loaded, so nothing is added and the
        // caller receives RESULT_CANCELED.
        final String value = textEditor.getText().toString();
        // 空の場合はとりあえず無処理
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // ドキュメントを読み込む
        final Document document = loadDocument();
        final Template template = document.getTemplate();

        // テンプレートからテキストプレースホルダを取得
        final TextPlaceholder placeholder = template.getTextPlaceholder(placeholderId);

        // テキストプレースホルダを元にテキストエリアを生成
        final TextArea ta = placeholder.createTextArea(this, document);
        // The area is added to the document first and then filled: the text and the style chosen
        // on this screen override whatever createTextArea set.
        document.addDesignElement(ta);
        ta.setTextValue(value);
        ta.setFontFace(fontFace);
        ta.setTextColorId(colorId);
        ta.setTextAlignment(alignment);
        // プレースホルダのデフォルトサイズを設定
        ta.setTextSize(placeholder.getDefaultSize());

        // 変更されたデータを一時保存
        updateDocument(document);

        return ta;
    }

    /**
     * テキストエリアをテキストの値を更新する。
     *
     * @param taId テキストエリアのID。新規の場合は-1。
     * @return テキストエリア
     */
    private TextArea saveTextArea(long taId) {
        // The document is reloaded from storage on each save and written back with updateDocument,
        // so changes made elsewhere since onCreate are kept.
        final String value = textEditor.getText().toString();
        TextArea ta;

        // ドキュメントを読み込む
        final Document document = loadDocument();
        final Template template = document.getTemplate();

        // IDが-1の場合は新規
        if (taId == -1) {
            // 空の場合は無処理
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            // 新規にテキストエリアを作成
            ta = document.createTextArea();
            ta.setDirection(direction);
            ta.setTextSize(template.getDefaultTextSize());
            // Only a new area gets direction, size and visibility set here; an existing area keeps
            // its own values and has only its text and style overwritten below.
            ta.setVisible(false);
            // デザイン要素として追加
            document.addDesignElement(ta);
        } else {
            ta = (TextArea) document.getDesignElementById(taId);
            // The change notice is sent before the new value and style are applied below.
            ta.notifyTextImageChanged();
        }

        // Both branches reach here, so text, font, color and alignment are written for a new or an
        // existing area alike.
        ta.setTextValue(value);
        ta.setFontFace(fontFace);
        ta.setTextColorId(colorId);
        ta.setTextAlignment(alignment);

        // 変更されたデータを一時保存
        updateDocument(document);

        return ta;
    }

    /**
     * 横スクロールビューを指定のViewまでスクロールさせる。
     * 
     * @param scrollView スクロールビュー
     * @param viewToScroll スクロール先のView
     */
    private void scrollToView(final HorizontalScrollView scrollView, View viewToScroll) {
        // The target is centred and then clamped to the scroll range. Example: a view at 300..400
        // has center 350; with a viewport width of 200 the raw scroll is 350-100=250. If the
        // content width is 1000 the range is 800, so the scroll stays 250. A view at 0..100 gives
        // 50-100=-50, which is clamped to 0.
        if (scrollView == null || viewToScroll == null) {
            // とりあえず無視
            return;
        }
        final int viewCenterX = (viewToScroll.getLeft() + viewToScroll.getRight()) / 2;

        // HorizontalScrollView holds a single direct child, so child 0 is the whole content, and
        // its width minus the viewport width gives the largest scroll.
        final View horizontalScrollChild = scrollView.getChildAt(0);
        final int horizontalScrollWidth = scrollView.getWidth();
        final int horizontalScrollRange = horizontalScrollChild.getWidth() - horizontalScrollWidth;

        final int scrollX = viewCenterX - horizontalScrollWidth / 2;
        final int correctedScrollX;
        if (scrollX < 0) {
            correctedScrollX = 0;
        } else if (scrollX > horizontalScrollRange) {
            correctedScrollX = horizontalScrollRange;
        } else {
            correctedScrollX = scrollX;
        }

        // The scroll position is computed now, from the current layout, but applied 100 ms later
        // through the shared handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(correctedScrollX, 0);
            }
        }, 100);
    }

    /**
     * ウィンドウインセットを適用する。
     */
    private void applyWindowInsets() {
        WindowUtils.applyWindowInsets(this, findViewById(R.id.layoutRoot));
    }

    /**
     * 文言リストを表示する。
     */
    private void showPhraseList() {

        // フラグを立てる
        phraseListShown = true;

        // 画面を更新
        final InputMethodManager inputMgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        final View keyboardView = findViewById(R.id.layoutInputKeys);
        keyboardView.setVisibility(View.GONE);
        // keyboardShown is kept by that listener. When the keyboard is up, the list is shown only
        // after the input method reports back through the ResultReceiver, plus 100 ms. Otherwise
        // it is just delayed 100 ms.
        if (keyboardShown && inputMgr != null) {
            ResultReceiver resultReceiver = new ResultReceiver(handler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.choiceListLayout).setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            };
            inputMgr.hideSoftInputFromWindow(textEditor.getWindowToken(), 0,
                    resultReceiver);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.choiceListLayout).setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * 揃え位置ボタンの表示を更新する。
     */
    private void updateAlignmentButtons() {

        // Every button is cleared first, so at most one stays selected. A value outside 0..2
        // leaves none selected.
        alignLeftButton.setSelected(false);
        alignCenterButton.setSelected(false);
        alignRightButton.setSelected(false);

        switch (alignment) {
        case 0:
            alignLeftButton.setSelected(true);
            break;
        case 1:
            alignCenterButton.setSelected(true);
            break;
        case 2:
            alignRightButton.setSelected(true);
            break;
        }
    }

    /**
     * 選択されている文字色を更新する。
     */
    private void updateColorSelection() {
        // すべて未選択状態にする
        for (Object colorButton : colorButtons.values()) {
            View btn = (View) colorButton;
            btn.setSelected(false);
        }

        // IDが一致するボタンを選択状態にする
        final View selectedButton = (View) colorButtons.get(colorId);
        if (selectedButton != null) {
            selectedButton.setSelected(true);

            // 選択した位置まで移動する
            final HorizontalScrollView scrollView =
                    findViewById(R.id.colorPanelScrollView);
            scrollToView(scrollView, selectedButton);
        }
    }

    /**
     * テキスト入力エディタの表示を更新する。
     */
    private void updateEditTextStyle() {
        // 文字色
        textEditor.setTextColor(ColorPalette.getDisplayColor(colorId));

        // 揃え位置。
        switch (alignment) {
        // 0, 1 and 2 map to left, center and right, always anchored to the top. Any other value
        // leaves the previous gravity.
        case 0:
            textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
            break;
        case 1:
            textEditor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            break;
        case 2:
            textEditor.setGravity(Gravity.TOP | Gravity.RIGHT);
            break;
        }

        // 書体
        final FontLoader loader = new FontLoader(this);
        // A new FontLoader is made on every refresh, and fontFace takes only the values 0 to 4 set
        // by the buttons or loaders.
        Typeface tf = loader.load(fontFace);
        textEditor.setTypeface(tf);

        // 行間
        textEditor.setLineSpacing(0, 1.5f);
    }

    /**
     * 書体ボタンの表示を更新する。
     */
    private void updateFontFaceButtons() {
        // 全部未選択にする
        fontFaceOption2.setSelected(false);
        fontFaceOption1.setSelected(false);
        fontFaceOption0.setSelected(false);
        fontFaceOption3.setSelected(false);
        fontFaceOption4.setSelected(false);

        // 該当するものを選択状態にする
        switch (fontFace) {
        case 2:
            fontFaceOption2.setSelected(true);
            break;
        case 1:
            fontFaceOption1.setSelected(true);
            break;
        case 0:
            fontFaceOption0.setSelected(true);
            break;
        case 3:
            fontFaceOption3.setSelected(true);
            break;
        case 4:
            fontFaceOption4.setSelected(true);
            break;
        }
    }

    /**
     * 編集モードの表示を更新する。
     */
    private void updateModeUi() {

        // 編集モードのタブを全部未選択にする
        fontFaceTab.setSelected(false);
        colorTab.setSelected(false);
        alignmentTab.setSelected(false);
        phraseTab.setSelected(false);

        // The tab is never re-enabled here, and direction changes only in the loaders. If
        // ALIGNMENT was the active mode, it falls back to FONTFACE before the switch below.
        if (direction == 0) {
            // 方向が0の場合は揃え位置が固定なので選択不可にする
            alignmentTab.setEnabled(false);
            if (mode == Mode.ALIGNMENT) {
                mode = Mode.FONTFACE;
            }
        }

        // Each case shows exactly one of the four panels and hides the other three. PHRASE only
        // reveals the recipient buttons; the phrase list itself opens through onChoiceSelected.
        switch (mode) {

        case FONTFACE:
            fontFaceTab.setSelected(true);  // タブの選択状態にする
            updateFontFaceButtons();        // ボタンの選択状態を更新する
            fontFacePanel.setVisibility(View.VISIBLE);  // ペインの表示
            colorPanel.setVisibility(View.GONE);
            alignmentPanel.setVisibility(View.GONE);
            phrasePanel.setVisibility(View.GONE);
            break;

        case COLOR:
            colorTab.setSelected(true);
            updateColorSelection();
            fontFacePanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);
            alignmentPanel.setVisibility(View.GONE);
            phrasePanel.setVisibility(View.GONE);
            break;

        case ALIGNMENT:
            alignmentTab.setSelected(true);
            updateAlignmentButtons();
            fontFacePanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignmentPanel.setVisibility(View.VISIBLE);
            phrasePanel.setVisibility(View.GONE);
            break;

        case PHRASE:
            phraseTab.setSelected(true);

            fontFacePanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignmentPanel.setVisibility(View.GONE);
            phrasePanel.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * 受取先の選択時の処理
     * 
     * @param view 押下されたビュー
     */
    private void onChoiceSelected(View view) {
        // Tapping the already-selected choice closes the list and returns to typing, so one button
        // toggles both ways.
        if (view.isSelected()) {
            // 押された先がすでに選択済みだったらキーボード表示に切り替える
            showKeyboard();
        } else {
            final ViewGroup choiceContainer = findViewById(R.id.choiceLayout);
            for (int i = 0; i < choiceContainer.getChildCount(); i++) {
                View child = choiceContainer.getChildAt(i);
                child.setSelected(false);
            }
            view.setSelected(true);
    
            // リストビューのアダプタを切り替え
            if (view.getId() == R.id.buttonRecentText) {
                choiceList.setAdapter(recentAdapter);
            } else {
                final RecipientType recipientType = (RecipientType) view.getTag();
                // Buttons tagged with RecipientType exist only after populateChoices has run,
                // which is after phraseAdapter is assigned, so the adapter is set here.
                phraseAdapter.selectGroup(recipientType.getId());
                choiceList.setAdapter(phraseAdapter);
            }
    
            // The list is opened only when switching from the keyboard. Moving between choices
            // while the list is open just swaps the adapter.
            if (phraseListShown == false) {
                // キーボードから切り替わった場合、リストを表示する
                showPhraseList();
            }
    
            // 選択した位置まで移動する
            final HorizontalScrollView scrollView = findViewById(R.id.choiceScrollView);
            scrollToView(scrollView, view);
        }
    }

    /**
     * キーボードを表示する。
     */
    private void showKeyboard() {

        // フラグを下ろす
        phraseListShown = false;

        // 画面を更新
        final InputMethodManager inputMgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every choice is deselected, so the next tap on any choice opens the list again instead
        // of toggling back.
        final ViewGroup choiceLayout = findViewById(R.id.choiceLayout);
        for (int i = 0; i < choiceLayout.getChildCount(); i++) {
            View child = choiceLayout.getChildAt(i);
            child.setSelected(false);
        }

        if (inputMgr != null) {
            inputMgr.showSoftInput(textEditor, 0);
        }
        // キーボード表示。リストビュー非表示
        findViewById(R.id.choiceListLayout).setVisibility(View.GONE);
        findViewById(R.id.layoutInputKeys).setVisibility(View.VISIBLE);

        // リストアダプタの選択状態を変更 (the phrases may not have loaded yet)
        if (phraseAdapter != null) {
            // Group -1 normally matches no key, so selectGroup leaves the adapter empty and
            // populateChoices later restores -1.
            phraseAdapter.selectGroup(-1);
            choiceList.setAdapter(phraseAdapter);
        }

        // レイアウトの高さを調整しなおす
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The re-layout runs 100 ms after the views swap, on the same layout that reports
                // keyboard changes.
                final View root = findViewById(R.id.layoutMaxSized);
                root.requestLayout();
            }
        }, 100);
    }

    // ------Event Listener------

    @Override
    public void onClick(View view) {

        // The fixed ids are checked first. Color and recipient buttons have no fixed id and are
        // recognised by the type of their tag. Whichever branch runs, the tail always redraws the
        // editor and the mode panels from the fields.
        final int viewId = view.getId();
        if (viewId == R.id.buttonFontFaceTab) {

            mode = Mode.FONTFACE;

        } else if (viewId == R.id.buttonColorTab) {

            mode = Mode.COLOR;

        } else if (viewId == R.id.buttonAlignTab) {

            mode = Mode.ALIGNMENT;

        } else if (viewId == R.id.buttonPhraseTab) {

            mode = Mode.PHRASE;

        } else if (viewId == R.id.buttonFontFaceOption2) {

            fontFace = 2;

        } else if (viewId == R.id.buttonFontFaceOption1) {

            fontFace = 1;

        } else if (viewId == R.id.buttonFontFaceOption0) {

            fontFace = 0;

        } else if (viewId == R.id.buttonFontFaceOption3) {

            fontFace = 3;

        } else if (viewId == R.id.buttonFontFaceOption4) {

            fontFace = 4;

        } else if (viewId == R.id.buttonAlignLeft) {

            alignment = 0;

        } else if (viewId == R.id.buttonAlignCenter) {

            alignment = 1;

        } else if (viewId == R.id.buttonAlignRight) {

            alignment = 2;

        } else if (viewId == R.id.buttonRecentText) {

            // 受取先の選択と同じ処理
            onChoiceSelected(view);

        } else if (viewId == R.id.buttonOk) {

            finishWithResult();

        } else {

            Object tag = view.getTag();
            if (tag != null) {
                if (tag instanceof RecipientType) {
                    onChoiceSelected(view);
                }
                if (tag instanceof Integer) {
                    // The tag holds a boxed Integer set in addColorButtons; casting it to int
                    // unboxes it to the color id.
                    colorId = (int) tag;
    
                    // 色の選択状態を更新する
                    updateColorSelection();
                }
            }
        }

        // スタイルの変更を文章入力エディタに反映する
        updateEditTextStyle();

        // 編集モードの表示を更新する
        updateModeUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view must exist before findViewById, the handler before
        // anything posts to it, and mode must be set before updateModeUi reads it in the switch.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_text);
        applyWindowInsets();

        // ハンドラ
        handler = new Handler();

        // 初期の編集モード
        mode = Mode.FONTFACE;

        // 文言入力エディタ
        textEditor = findViewById(R.id.textInputEditor);

        // 編集モード
        fontFaceTab = findViewById(R.id.buttonFontFaceTab);
        colorTab = findViewById(R.id.buttonColorTab);
        alignmentTab = findViewById(R.id.buttonAlignTab);
        phraseTab = findViewById(R.id.buttonPhraseTab);

        // 編集モード毎のペイン
        fontFacePanel = findViewById(R.id.fontFacePanelLayout);
        colorPanel = findViewById(R.id.colorPanelScrollView);
        alignmentPanel = findViewById(R.id.alignmentPanelLayout);
        phrasePanel = findViewById(R.id.choiceScrollView);

        // Viewを取得して後でセレクト状態の制御をする
        fontFaceOption2 = findViewById(R.id.buttonFontFaceOption2);
        fontFaceOption1 = findViewById(R.id.buttonFontFaceOption1);
        fontFaceOption0 = findViewById(R.id.buttonFontFaceOption0);
        fontFaceOption3 = findViewById(R.id.buttonFontFaceOption3);
        fontFaceOption4 = findViewById(R.id.buttonFontFaceOption4);

        // 揃え位置ボタン
        alignLeftButton = findViewById(R.id.buttonAlignLeft);
        alignCenterButton = findViewById(R.id.buttonAlignCenter);
        alignRightButton = findViewById(R.id.buttonAlignRight);

        // リストビュー
        choiceList = findViewById(R.id.choiceList);
        choiceList.setOnItemClickListener(this);

        // 最近使った文言のリストビューアダプタ
        recentAdapter = new RecentTextAdapter(this);

        // リスナを設定
        findViewById(R.id.buttonRecentText).setOnClickListener(this);
        fontFaceTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        alignmentTab.setOnClickListener(this);
        phraseTab.setOnClickListener(this);
        fontFaceOption2.setOnClickListener(this);
        fontFaceOption1.setOnClickListener(this);
        fontFaceOption0.setOnClickListener(this);
        fontFaceOption3.setOnClickListener(this);
        fontFaceOption4.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        findViewById(R.id.buttonOk).setOnClickListener(this);

        final Intent intent = getIntent();
        // addColorButtons runs before the loader sets colorId, so updateModeUi can later mark the
        // loaded color among the buttons.
        final Document document = loadDocument();
        final Template template = document.getTemplate();

        addColorButtons(template);

        // 編集対象がテキストプレースホルダかテキストエリアかでバインド元を振り分ける
        final int targetType = intent.getIntExtra("target", 0);
        if (targetType == 1) {
            final long placeholderId = intent.getLongExtra("placeholderId", -1);
            loadPlaceholder(template.getTextPlaceholder(placeholderId));
        } else if (targetType == 2) {
            final long taId = intent.getLongExtra("textAreaId", -1);
            loadTextArea((TextArea) document.getDesignElementById(taId));
        } else {
            // 不正な呼び出し
            finish();
        }

        updateEditTextStyle();
        updateModeUi();

        // ソフトキーボードの開閉状態を制御する。
        final SoftKeyboardDetectableLinearLayout softKeyboardLayout
                = findViewById(R.id.layoutMaxSized);
        softKeyboardLayout.setOnSoftKeyboardStateChangeListener(new SoftKeyboardDetectableLinearLayout.SoftKeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isShown) {
                // If the keyboard appears while the list is shown, for example when the user taps
                // the editor, the screen returns to typing. keyboardShown is updated after that,
                // so showPhraseList sees the latest state.
                if (isShown && phraseListShown) {
                    // キーボードが表示されたとき、フラグが立っていれば文言リストを消す
                    showKeyboard();
                }
                keyboardShown = isShown;
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes the phrase list. Otherwise the screen closes without calling
                // setResult, so the caller receives the default RESULT_CANCELED.
                if (phraseListShown) {
                    showKeyboard();
                } else {
                    finish();
                    overridePendingTransition(R.anim.dummy, R.anim.push_down_out);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This only empties the map; the buttons stay in the view hierarchy until the activity is
        // gone.
        if (colorButtons != null) {
            colorButtons.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tags are set by the adapters' getView: TextHistory comes from the recent list and
        // Phrase from the phrase list. Either one replaces the whole editor text and returns to
        // the keyboard.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        if (tag instanceof TextHistory) {
            final TextHistory th = (TextHistory) tag;
            textEditor.setText(normalizeNewlines(th.getMessage()));
        } else if (tag instanceof Phrase) {
            final Phrase phrase = (Phrase) tag;
            textEditor.setText(normalizeNewlines(phrase.getMessage()));
        }

        showKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The phrases are fetched again on every resume, not only on creation; the template id
        // travels to the task through execute.
        long templateId = loadDocument().getTemplate().getId();
        AsyncTask task = new ViewLoaderTask(this, getSupportFragmentManager(), null) {
            @Override
            protected Object runInBackground(Object... args) {
                return loadPhraseMap((Long[]) args);
            }

            @Override
            protected void onSuccess(Object o) {
                applyPhraseMap((Map) o);
            }

            /**
             * 語尾リストを読み込む。
             * 
             * @param args テンプレートID
             * @return 語尾リスト
             */
            protected Map loadPhraseMap(Long... args) {
                // execute is given a Long[] of one element, so args[0] is the template id.
                final Long templateId = args[0];

                final GsonDataManager dataManager = new GsonDataManager(createApiClient());
                return dataManager.getPhraseMap(templateId);
            }

            /**
             * 語尾リストをリストビューに適用する。
             * @param result 語尾リスト
             */
            protected void applyPhraseMap(Map result) {
                // 選択状態を復元するための情報を取得
                final int selectedGroup;
                // The old adapter's group is carried into the new one, so a reload keeps the list
                // on the same recipient. The buttons are then rebuilt only for groups that have
                // phrases.
                if (phraseAdapter != null) {
                    selectedGroup = phraseAdapter.getSelectedGroup();
                } else {
                    selectedGroup = -1;
                }
                // リストのアダプタを変更
                phraseAdapter = new PhraseAdapter(getContext(), result);
                phraseAdapter.selectGroup(selectedGroup);

                // 文言リストがあるグループだけ残してボタンを再構築
                populateChoices(phraseAdapter.getGroupsWithPhrases());
            }
        };
        task.execute(new Long[] { templateId });

        // Focus goes to the editor on every resume, so typing can start at once.
        textEditor.requestFocus();
    }

    /**
     * 最近使った文言のリストアダプタ。
     *
     */
    private static class RecentTextAdapter extends BaseAdapter {

        /**
         * レイアウトインフレータ。
         */
        private final LayoutInflater inflater;

        /**
         * 文言情報のリスト
         */
        private final List items;

        /**
         * コンストラクタ。<br/>
         * 最近使った文言を新しい順に取得する。
         *
         * @param context コンテキスト
         */
        RecentTextAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // The history is read once, newest first by last_used, so it is not refreshed while
            // this screen is open.
            SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getReadableDatabase();
            TextHistoryDao dao = new TextHistoryDao();
            items = dao.query(db, null, null, null, null, "last_used desc", null);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            final TextHistory info = (TextHistory) items.get(position);
            return info.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextHistory info = (TextHistory) getItem(position);
            View view = convertView;
            // Recycled rows are reused as they are; only the text and the tag are rewritten.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_list_item, parent, false);
            }

            final ViewGroup viewGroup = (ViewGroup) view;
            // The row layout must have its TextView as child 0. The tag stores the item for
            // onItemClick.
            final TextView message = (TextView) viewGroup.getChildAt(0);
            message.setText(info.getMessage());
            // 項目をタグに格納
            view.setTag(info);

            return view;
        }
    }

    /**
     * 文言リストのアダプタ。
     *
     */
    private static class PhraseAdapter extends BaseAdapter {

        /** レイアウトインフレータ。 */
        private final LayoutInflater inflater;

        /** 文言テンプレのマップ。<br/>キーはグループID、値は文言のリスト。 */
        private final Map phrasesByGroup;

        /** 表示対象の文言リスト。 */
        private List phrases;

        /** 選択中のグループID。 */
        private int selectedGroup = -1;

        /**
         * コンストラクタ。
         *
         * @param context コンテキスト
         * @param phraseMap 文言テンプレのマップ。
         */
        PhraseAdapter(Context context, Map phraseMap) {

            inflater = LayoutInflater.from(context);
            // The map is kept as given, and the visible list starts empty until selectGroup is
            // called.
            phrasesByGroup = phraseMap;

            // 表示対象の初期化
            phrases = new ArrayList();
        }

        /**
         * 文言テンプレがある受取先IDのリストを返す。
         * 
         * @return 受取先のリスト
         */
        List getGroupsWithPhrases() {
            if (phrasesByGroup == null) {
                return new ArrayList();
            }
            final List<RecipientType> result = new ArrayList<RecipientType>();
            // Groups appear in the order of RecipientType.getAll, and a group is kept only if its
            // list is non-empty. The int id is boxed to Integer for the lookup, so the map's keys
            // must be Integer for any group to match.
            for (RecipientType pt : RecipientType.getAll()) {
                List phrases = (List) phrasesByGroup.get(pt.getId());
                if (phrases != null && phrases.size() > 0) {
                    result.add(pt);
                }
            }
            return result;
        }

        /**
         * 選択されているグループIDを取得する。
         * @return グループID
         */
        int getSelectedGroup() {
            return selectedGroup;
        }

        /**
         * 表示対象のグループを切り替える。
         * @param groupId グループID
         */
        void selectGroup(int groupId) {
            selectedGroup = groupId;
            // A group missing from the map gives an empty list rather than null, so getCount stays
            // valid. notifyDataSetChanged then redraws any attached ListView.
            phrases = (List) phrasesByGroup.get(groupId);
            if (phrases == null) {
                phrases = new ArrayList();
            }
            // リストビューの表示を更新
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return phrases.size();
        }

        @Override
        public Object getItem(int position) {
            return phrases.get(position);
        }

        @Override
        public long getItemId(int position) {
            final Phrase info = (Phrase) phrases.get(position);
            // The phrase's own id, not the position, is returned as the row id.
            return info.getPhraseId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Phrase info = (Phrase) getItem(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_list_item, parent, false);
            }

            final ViewGroup viewGroup = (ViewGroup) view;
            final TextView message = (TextView) viewGroup.getChildAt(0);
            message.setText(info.getMessage());
            // 項目をタグに格納
            view.setTag(info);

            return view;
        }
    }

}
