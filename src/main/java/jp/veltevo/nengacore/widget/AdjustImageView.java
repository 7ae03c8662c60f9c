/*
 * Stacks a CropImageView under a TemplateOverlayView, each filling this FrameLayout, so the
 * overlay is drawn over the image. On every measure pass, the overlay's mask rect is copied into
 * the crop view. A placeholder set here goes to both children, while a template goes only to the
 * overlay. Callers reach the crop view through getScaleableImageView for anything else.
 */
package jp.veltevo.nengacore.widget;

import app.document.view.CropImageView;
import app.document.view.TemplateOverlayView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;

public class AdjustImageView extends FrameLayout {

	private CropImageView scaleableImageView;
	private TemplateOverlayView templateOverlay;

	public AdjustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		
		//拡縮可能な画像表示用ビュー:最初に追加することでその上にオーバーレイが配置される
		scaleableImageView = new CropImageView(getContext());
		addView(scaleableImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		templateOverlay = new TemplateOverlayView(getContext());
		addView(templateOverlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
	}
	
	public CropImageView getScaleableImageView() {
		return scaleableImageView;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs after super.onMeasure has measured both children, and again on every later measure,
		// so the crop view keeps the overlay's current mask rect.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//スケーラブル画像ビューにマスクの矩形を設定
		scaleableImageView.setMaskRect(templateOverlay.getMaskRect());
	}

	public void setImagePlaceholder(ImagePlaceholder image) {
		// オーバーレイと画像ビューの両方にプレースホルダを設定します
		templateOverlay.setImagePlaceholder(image);
		scaleableImageView.setImagePlaceholder(image);
	}

	public void setTemplate(Template template) {
		// The crop view is not given the template; it learns only the mask rect, copied during
		// measurement.
		templateOverlay.setTemplate(template);
	}

}
