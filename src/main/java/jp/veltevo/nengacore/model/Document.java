/*
 * Holds one design being edited: a template, images keyed by placeholder id, an ordered list of
 * design elements (text areas, stamps and hand prints), and one pending image that is staged
 * before it is moved into a placeholder. getBitmap composites the layers in a fixed order: a white
 * fill, then the placeholder images, then the template image over them, then each design element
 * in list order. The save methods write JPEG files into the document directory. The create*
 * factories read the template, so setTemplate must come first, and their results join the document
 * only through addDesignElement. Images that are replaced or removed here are released with
 * delete().
 */
package jp.veltevo.nengacore.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作成中のドキュメントを表します。
 *
 */
public class Document implements Serializable {
	/** デザインデータ(印刷用)のファイル名 */
	private static final String DESIGN_PRINT_FILENAME = "print.image";
	/** デザインデータ(サムネイル用)のファイル名 */
	private static final String DESIGN_THUMBNAIL_FILENAME = "thumbnail.image";

	private static final long serialVersionUID = 1L;

	/** ドキュメント用ディレクトリ */
	private File mDocumentDir;

	/** データベースID */
	private long mId;
	/** 最終更新日時 */
	private long mLastModified;
	/** テンプレート */
	private Template mTemplate;
	/** 用紙タイプ */
	private int mPaperType = -1;
	/** 画像の取得元 */
	private String mPhotoProvider;
	/** 配置された画像 */
	private Map<Long, EmbedImage> mEmbedImages;
	/** 差し込み要素 */
	private List<DesignElement> mDesignElements;
	/** デザインID */
	private long mDesignId;

	/** 価格 */
	private int mPrice = 0;

	/** 追加待ちの画像 */
	private EmbedImage mPendingEmbedImage = null;

	/** コンストラクタ */
	@SuppressLint("UseSparseArrays")
	protected Document(long id, File documentDir) {
		// The template is not set here, so getTemplate returns null until setTemplate is called,
		// and create*, getBitmap and isFillAllImagePlaceHolders would then throw
		// NullPointerException.
		mId = id;
		mDocumentDir = documentDir;
		mEmbedImages = new HashMap<Long, EmbedImage>();
		mDesignElements = new ArrayList<DesignElement>();
		// -1 means no design id; hasDesignId compares against this value.
		mDesignId = -1;
	}

	/**
	 * 追加待ちの画像を設定する。
	 * この際、既にPendingEmbedImageに値が格納されている場合は
	 * リソースの開放を行ってから上書きをする。
	 *
	 * @param embedImage 追加待ちの画像
	 */
	private void setPendingEmbedImage(EmbedImage embedImage) {
		// The staged image is released before the reference is replaced, so passing null (as
		// clearPendingEmbedImage does) both releases and clears it.
		if (mPendingEmbedImage != null) {
			mPendingEmbedImage.delete();
		}

		mPendingEmbedImage = embedImage;
	}

	public void addDesignElement(DesignElement element) {
		// Elements are appended without any id check, and list order is the drawing order in
		// getBitmap, so later elements are painted over earlier ones.
		mDesignElements.add(element);
	}

	/**
	 * 画像をEmbedImage.createFromExternalFile()で追加する。
	 *
	 * @param imageId 画像ID
	 * @param srcFile 外部ファイルからのImageInputStreamデータ
	 * @return EmbedImage
	 * @see #setEmbedImage(long, EmbedImage)
	 * @throws IOException
	 */
	public EmbedImage addEmbedImageFromExternalFile(long imageId, File srcFile) throws IOException {
		// imageId is used as the placeholder key, so an image already under that key is released
		// by setEmbedImage.
		EmbedImage embedImage = EmbedImage.createFromExternalFile(this, srcFile);
		setEmbedImage(imageId, embedImage);
		return embedImage;
	}

	/**
	 * 画像をEmbedImage.createFromInputStream()で追加する。
	 *
	 * @param imageId 画像ID
	 * @param srcStream 外部ファイルからのImageInputStreamデータ
	 * @return EmbedImage
	 * @see #setEmbedImage(long, EmbedImage)
	 * @throws IOException
	 */
	public EmbedImage addEmbedImageFromInputStream(long imageId, InputStream srcStream) throws IOException {
		EmbedImage embedImage = EmbedImage.createFromInputStream(this, srcStream);
		setEmbedImage(imageId, embedImage);
		return embedImage;
	}

	/**
	 * 追加待の画像データをクリアする。
	 * @see #setPendingEmbedImageFromExternalFile(File)
	 * @see #setPendingEmbedImageFromInputStream(InputStream)
	 * @see #promotePendingEmbedImage(long)
	 */
	public void clearPendingEmbedImage() {
		setPendingEmbedImage(null);
	}

	/**
	 * EmbedHandPrintのインスタンスを生成する。
	 *基本的にはEmbedHandPrint.setの後に
	 *{@link #addDesignElement(DesignElement)}で追加する必要がある。
	 *
	 * @param handPrint 押す判子
	 *
	 */
	public EmbedHandPrint createEmbedHandPrint(HandPrint handPrint) {
		EmbedHandPrint embedHandPrint = new EmbedHandPrint();
		// The id starts at the current time in milliseconds and is bumped until no listed element
		// uses it; for example, at time 1000 with elements 1000 and 1001 already present, the id
		// becomes 1002. Only elements already added are checked.
		long stampId = System.currentTimeMillis();
		while (getDesignElementById(stampId) != null) {
			stampId++;
		}

		/*
		 * 大体のデフォルト値の設定
		 */
		embedHandPrint.setId(stampId);
		embedHandPrint.setHandPrint(handPrint);
		// The element starts at the template centre using integer division, so a width of 1181
		// gives an X of 590.
		embedHandPrint.setCenterX(getTemplate().getWidth() / 2);
		embedHandPrint.setCenterY(getTemplate().getHeight() / 2);
		embedHandPrint.setScale(1.0f);

		return embedHandPrint;
	}

	/**
	 * EmbedStampのインスタンスを生成する。
	 * 基本的にはSetStam.setの後に{@link #addDesignElement(DesignElement)} で追加する必要がある。
	 *
	 * @param stamp スタンプ
	 *
	 */
	public EmbedStamp createEmbedStamp(Stamp stamp) {
		EmbedStamp embedStamp = new EmbedStamp();
		long stampId = System.currentTimeMillis();
		while (getDesignElementById(stampId) != null) {
			stampId++;
		}

		/*
		 * 大体のデフォルト値の設定
		 */
		embedStamp.setId(stampId);
		embedStamp.setStamp(stamp);
		embedStamp.setCenterX(getTemplate().getWidth() / 2);
		embedStamp.setCenterY(getTemplate().getHeight() / 2);
		embedStamp.setScale(1.0f);

		return embedStamp;
	}

	/**
	 * TextAreaのインスタンスを生成する。
	 * 基本的にはTextAreaのsetterを使用後に {@link #addDesignElement(DesignElement)} で追加
	 * する必要がある。
	 */
	public TextArea createTextArea() {
		TextArea textArea = new TextArea();
		// Same id scheme as createEmbedHandPrint: the current time, incremented past any id
		// already in the element list.
		long textAreaId = System.currentTimeMillis();
		while (getDesignElementById(textAreaId) != null) {
			textAreaId++;
		}
		textArea.setId(textAreaId);
		textArea.setDocumentDir(getDocumentDir());

		textArea.setCenterX(getTemplate().getWidth() / 2);
		textArea.setCenterY(getTemplate().getHeight() / 2);
		Template template = getTemplate();
		textArea.setTextSize(template.getDefaultTextSize());
		textArea.setDirection(1);
		textArea.setFontFace(template.getDefaultFontFace());
		textArea.setTextColorId(template.getDefaultTextColorId());
		textArea.setTextAlignment(template.getDefaultTextAlignment());
		return textArea;
	}

	/**
	 * ドキュメントをBitmapに変換する。
	 * 主に、プレビューやサムネイルの生成に使用される。
	 *
	 * @param context コンテキスト
	 * @return ドキュメントのビットマップ
	 *
	 */
	public Bitmap getBitmap(Context context) {
		// The canvas is exactly template size, so every coordinate below is in template pixels.
		Bitmap bitmap = Bitmap.createBitmap(
			mTemplate.getWidth(), mTemplate.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		/*
		 * 余白なしの場合と安全領域の場合では、差し込み要素(スタンプ、手形)を(キャンバスに)
		 * 描画する際にクリップ領域を変動させる必要があることから、ここで取得しておく。
		 * ちなみにdrawTextする場合とは違い(drawTextはフチなし全面なので)
		 * スタンプはスケールしたりする可能性があるので、フチなしの場合も安全領域でクリップする
		 */
		Rect clipRect;
		// Paper type 1 clips stamps and hand prints only to the full bitmap; any other value,
		// including the default -1, clips them to the template's printable rect. Text areas are
		// never clipped.
		if (getPaperType() == 1) {
			clipRect = new Rect(0, 0, mTemplate.getWidth(), mTemplate.getHeight());
		} else {
			clipRect = mTemplate.getPrintableRect();
		}

		/*
		 * 1. 白で全面塗りつぶし
		 */
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, mTemplate.getWidth(), mTemplate.getHeight(), paint);

		/*
		 * 2. 画像の描画
		 */
		for (ImagePlaceholder placeholder : mTemplate.getImagePlaceholders()) {
			// Placeholders with no image are skipped, so a partly filled document still renders.
			EmbedImage embedImage = getEmbedImage(placeholder.getId());
			if (embedImage == null) {
				continue;
			}

			// A null bitmap aborts the whole render here, unlike stamps and hand prints, which are
			// skipped when their bitmap is null.
			Bitmap embedImageBitmap = embedImage.getAdjustedImageBitmap();
			if (embedImageBitmap == null) {
				throw new NullPointerException("EmbedImage.getAdjustedImageBitmap() returns null");
			}

			/*
			 * プレースホルダの左上を基準にクリップせずに描画する
			 */
			canvas.drawBitmap(embedImageBitmap, placeholder.getLeft(), placeholder.getTop(), null);
			// Recycled right after drawing to free pixel memory during a render that may load many
			// bitmaps; it must not be used after this line.
			embedImageBitmap.recycle();
		}

		/*
		 * 3.の前のテンプレートデータをとってきて
		 */
		Bitmap templateImage = mTemplate.getTemplateImage(context.getResources());
		if (templateImage == null) {
			throw new NullPointerException("Template.getTemplateImage() returns null");
		}

		/*
		 * 3. テンプレート(背景画像とテキストエリア)の描画
		 */
		canvas.drawBitmap(templateImage, 0, 0, null);
		templateImage.recycle();

		/*
		 * スムージング等の設定
		 */
		Paint stampPaint = new Paint();
		// Bitmap filtering smooths the scaled and rotated stamp and hand print bitmaps and the
		// rotated text bitmaps.
		stampPaint.setFilterBitmap(true);

		/*
		 * 4. 差し込み要素（テキストエリア、スタンプ、手形)の描画
		 */
		for (DesignElement element : mDesignElements) {
			if (element instanceof TextArea) {
				TextArea textArea = (TextArea) element;
				Bitmap textBitmap = textArea.createBitmap(context);

				/*
				 * ビットマップ中心からの左上のオフセットを回転させ、
				 * 中心座標に合わせて回転したキャンバスに描画する
				 */

				Matrix matrix = new Matrix();
				// The vector from the bitmap centre to its top-left corner is rotated so that,
				// after the canvas is translated and rotated, the centre lands on (centerX,
				// centerY). Example: a 200x100 bitmap at 90 degrees maps (-100, -50) to (50,
				// -100); translating to (cx+50, cy-100) and rotating 90 puts the bitmap centre
				// (100, 50) at (cx, cy).
				matrix.postRotate(textArea.getRotation());
				float[] points = new float[2];
				points[0] = textBitmap.getWidth() / -2.0f;
				points[1] = textBitmap.getHeight() / -2.0f;
				matrix.mapPoints(points);

				// save/restore keeps each element's translation and rotation from leaking into the
				// next element.
				canvas.save();
				canvas.translate(textArea.getCenterX() + points[0], textArea.getCenterY() + points[1]);
				canvas.rotate(textArea.getRotation());
				canvas.drawBitmap(textBitmap, 0, 0, stampPaint);
				textBitmap.recycle();
				canvas.restore();
			}
			else if (element instanceof EmbedStamp) {
				EmbedStamp embedStamp = (EmbedStamp) element;
				Bitmap stampBitmap = embedStamp.getStamp().getStampBitmap(context.getResources());
				if (stampBitmap == null) {
					continue;
				}

				/*
				 * スタンプ画像全体を転送元とする
				 */
				Rect stampRect = new Rect(0, 0, stampBitmap.getWidth(), stampBitmap.getHeight());
				RectF stampPosition = new RectF(stampRect);

				/*
				 * 描画座標の算出
				 */
				Matrix stampMatrix = new Matrix();
				// The destination rect is mapped with scale only, so a 100x80 stamp at scale 1.5
				// becomes (0, 0, 150, 120). Rotation is appended after mapRect, because mapRect on
				// a rotated matrix would return the rotated bounding box instead.
				stampMatrix.setScale(embedStamp.getScale(), embedStamp.getScale());
				stampMatrix.mapRect(stampPosition);
				stampMatrix.postRotate(embedStamp.getRotation());

				/*
				 * スタンプの中心座標(左上から)がcanvasにあってほしいポイントになるようにする。
				 * クリップ領域は、スタンプがテンプレートをはみ出して書いた場合でも、はみ出し部分が
				 * 表示されないようにする(スタンプの座標を求めるこのロジックでは、スケールするので
				 * 対象を、canvasだけではなく、安全領域でクリップしないとおかしなことになる)
				 */
				float[] points = new float[2];
				// The half-size offset goes through scale then rotation, so with the scale of 1.5
				// above (-50, -40) becomes (-75, -60) before rotating, matching the centre of the
				// scaled destination rect.
				points[0] = stampBitmap.getWidth() / -2.0f;
				points[1] = stampBitmap.getHeight() / -2.0f;
				stampMatrix.mapPoints(points);

				canvas.save();
				// The clip is applied before translate and rotate, so clipRect stays in template
				// coordinates.
				canvas.clipRect(clipRect);
				canvas.translate(embedStamp.getCenterX() + points[0], embedStamp.getCenterY() + points[1]);
				canvas.rotate(embedStamp.getRotation());
				canvas.drawBitmap(stampBitmap, stampRect, stampPosition, stampPaint);
				stampBitmap.recycle();
				canvas.restore();
			}
			else if (element instanceof EmbedHandPrint) {
				EmbedHandPrint embedHandPrint = (EmbedHandPrint) element;
				Bitmap handPrintBitmap =
					embedHandPrint.getHandPrint().getHandPrintBitmap(context.getResources());
				if (handPrintBitmap == null) {
					continue;
				}

				Rect handPrintSrcRect =
					new Rect(0, 0, handPrintBitmap.getWidth(), handPrintBitmap.getHeight());
				RectF handPrintRect = new RectF(handPrintSrcRect);

				Matrix handPrintMatrix = new Matrix();
				// Same scale-then-rotate placement as for stamps; see the stamp branch.
				handPrintMatrix.setScale(embedHandPrint.getScale(), embedHandPrint.getScale());
				handPrintMatrix.mapRect(handPrintRect);
				handPrintMatrix.postRotate(embedHandPrint.getRotation());

				float[] points = new float[2];
				points[0] = handPrintBitmap.getWidth() / -2.0f;
				points[1] = handPrintBitmap.getHeight() / -2.0f;
				handPrintMatrix.mapPoints(points);

				canvas.save();
				/*
				 * はみ出て描画した分が無視されるように安全領域でクリップ
				 */
				canvas.clipRect(clipRect);

				canvas.translate(
					embedHandPrint.getCenterX() + points[0], embedHandPrint.getCenterY() + points[1]);
				canvas.rotate(embedHandPrint.getRotation());
				canvas.drawBitmap(handPrintBitmap, handPrintSrcRect, handPrintRect, stampPaint);
				handPrintBitmap.recycle();
				canvas.restore();
			}
		}

		return bitmap;
	}

	/**
	 * デザイン要素を返す。
	 *
	 * @param id デザイン要素ID
	 * @return デザイン要素
	 *
	 */
	public DesignElement getDesignElementById(long id) {
		// Linear search that returns the first element with the id, or null when none matches.
		for (DesignElement element : mDesignElements) {
			if (element.getId() == id) {
				return element;
			}
		}

		return null;
	}

	/**
	 * 配置されたデザイン要素をすべて返す。
	 *
	 * @return 配置されたすべてのデザイン要素
	 *
	 */
	public List<DesignElement> getDesignElements() {
		// The live list is returned, so changes made by callers change the document and its
		// drawing order.
		return mDesignElements;
	}

	/**
	 * デザインIDを返す。
	 * @return デザインID または設定されていない場合は-1
	 */
	public long getDesignId() {
		return mDesignId;
	}

	/**
	 * ドキュメント用ディレクトリを取得する。
	 *
	 * @return ドキュメントディレクトリ
	 *
	 */
	public File getDocumentDir() {
		return mDocumentDir;
	}

	/**
	 * 複数の判子を押した場合に対応する。
	 * @return 押されている判子の数
	 */
	public int getEmbedHandPrintCount() {
		// Counts by type over the whole list; zero when no hand print has been added.
		int count = 0;
		for (DesignElement element : mDesignElements) {
			if (element instanceof EmbedHandPrint) {
				++count;
			}
		}

		return count;
	}

	/**
	 * 押されている判子を取得する
	 * @return 押されている判子
	 */
	public List<EmbedHandPrint> getEmbedHandPrints() {
		// A new list is built on each call, so editing it does not change the document.
		List<EmbedHandPrint> embedHandPrints = new ArrayList<EmbedHandPrint>();
		for (DesignElement element : mDesignElements) {
			if (element instanceof EmbedHandPrint) {
				embedHandPrints.add((EmbedHandPrint) element);
			}
		}

		return embedHandPrints;
	}

	/**
	 * プレースホルダIDに関連付けられた画像を返す。
	 *
	 * @param placeholderId プレースホルダID
	 * @return プレースホルダに配置されている画像
	 *
	 */
	public EmbedImage getEmbedImage(long placeholderId) {
		// Returns null when the placeholder has no image; getBitmap and isFillAllImagePlaceHolders
		// depend on that.
		return mEmbedImages.get(placeholderId);
	}

	/**
	 * 押されているスタンプの数を取得する。複数に対応する
	 * @return スタンプの数
	 */
	public int getEmbedStampCount() {
		int count = 0;
		for (DesignElement element : mDesignElements) {
			if (element instanceof EmbedStamp) {
				++count;
			}
		}

		return count;
	}

	/**
	 * データベースのレコードIDを取得する。
	 *
	 * @return データベースのレコードID
	 *
	 */
	public long getId() {
		return mId;
	}

	/**
	 * デザインの最終更新日時を取得する。
	 *
	 * @return 最終更新日時
	 *
	 */
	public long getLastModified() {
		return mLastModified;
	}

	/**
	 * 用紙タイプを返す。
	 * @return 用紙タイプ
	 */
	public int getPaperType() {
		return mPaperType;
	}

	/**
	 * 追加待ちの画像を返す。
	 * @see #setPendingEmbedImageFromExternalFile(File)
	 * @see #setPendingEmbedImageFromInputStream(InputStream)
	 * @see #promotePendingEmbedImage(long)
	 */
	public EmbedImage getPendingEmbedImage() {
		return mPendingEmbedImage;
	}

	/**
	 * 画像サービスプロバイダを返す。
	 * @return 画像サービスプロバイダ名
	 */
	public String getPhotoProvider() {
		return mPhotoProvider;
	}

	/**
	 * 価格を取得する。
	 * @return 価格
	 */
	public int getPrice() {
		return mPrice;
	}

	/**
	 * 印刷ファイルのPathを返す。
	 *
	 * @return 印刷データファイルのPath
	 *
	 */
	public File getPrintDataPath() {
		// Only builds the path inside the document directory; the file may not exist yet.
		return new File(mDocumentDir, DESIGN_PRINT_FILENAME);
	}

	/**
	 * テンプレートを取得する。
	 *
	 * @return テンプレート
	 * @see #setTemplate(Template)
	 *
	 */
	public Template getTemplate() {
		return mTemplate;
	}

	/**
	 * 指定したテキストプレースホルダIDに対応したテキストエリアを取得する。
	 * @param textPlaceholderId テキストプレースホルダID
	 * @return テキストエリア
	 */
	public TextArea getTextAreaByTextPlaceholderId(long textPlaceholderId) {
		// Returns the first text area bound to the placeholder, or null.
		for (DesignElement element : mDesignElements) {
			if (element instanceof TextArea) {
				TextArea textArea = (TextArea) element;
				if (textArea.getTextPlaceholderId() == textPlaceholderId) {
					return textArea;
				}
			}
		}

		return null;
	}

	/**
	 * テキストエリアの数を返す。
	 * @return テキストエリアの数
	 */
	public int getTextAreaCount() {
		int count = 0;
		for (DesignElement element : mDesignElements) {
			if (element instanceof TextArea) {
				++count;
			}
		}

		return count;
	}

	/**
	 * テキストエリアをすべて返す。
	 * @return すべてのテキストエリア
	 */
	public List<TextArea> getTextAreas() {
		// A new list on each call, holding text areas in drawing order.
		List<TextArea> textAreas = new ArrayList<TextArea>();
		for (DesignElement element : mDesignElements) {
			if (element instanceof TextArea) {
				textAreas.add((TextArea)element);
			}
		}

		return textAreas;
	}

	/**
	 * デザインIDが設定されているかどうかを取得する。
	 *
	 * @return デザインIDがある場合はtrue、そうでない場合はfalse
	 *
	 */
	public boolean hasDesignId() {
		return mDesignId != -1;
	}

	/**
	 * すべての画像プレースホルダに画像が配置されたかどうかを取得する。
	 *
	 * @return すべてのプレースホルダに対する配置が完了している場合はtrue、
	 *         一つでも空きがある場合はfalse
	 *
	 */
	public boolean isFillAllImagePlaceHolders() {
		// Returns true for a template with no image placeholders.
		List<ImagePlaceholder> imagePlaceholders = getTemplate().getImagePlaceholders();
		for (ImagePlaceholder placeholder : imagePlaceholders) {
			EmbedImage embedImage = getEmbedImage(placeholder.getId());
			if (embedImage == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * ドキュメントディレクトリを移動する。
	 *
	 * @param documentDir ドキュメントのディレクトリ
	 *
	 */
	protected void moveDocumentDir(File documentDir) {
		// Only the stored directory changes; no files are moved here.
		mDocumentDir = documentDir;
	}

	/**
	 * 追加待ちの画像を画像IDを指定して、画像としてドキュメントに追加する。
	 * ドキュメントに既に指定の画像IDで画像が追加されている場合は上書きされる。
	 *
	 * @param imageId 画像ID
	 * @see #setPendingEmbedImageFromExternalFile(File)
	 * @see #setPendingEmbedImageFromInputStream(InputStream)
	 * @see #setEmbedImage(long, EmbedImage)
	 */
	public void promotePendingEmbedImage(long imageId) {
		// Moves the staged image into the placeholder map and clears the slot without calling
		// delete(), because the map now owns the image.
		if (mPendingEmbedImage == null) {
			throw new IllegalStateException("Pending embed image is null");
		}

		mEmbedImages.put(imageId, mPendingEmbedImage);
		mPendingEmbedImage = null;
	}

	public void removeEmbedHandPrint(EmbedHandPrint embedHandPrint) {
		// List.remove uses equals; removing an element that is not present does nothing.
		mDesignElements.remove(embedHandPrint);
	}

	public void removeEmbedImage(long placeholderId) {
		// The removed image is released; a placeholder with no image is ignored.
		EmbedImage embedImage = mEmbedImages.remove(placeholderId);
		if (embedImage != null) {
			embedImage.delete();
		}
	}

	public void removeEmbedStamp(EmbedStamp embedStamp) {
		mDesignElements.remove(embedStamp);
	}

	public void removeTextArea(TextArea textArea) {
		mDesignElements.remove(textArea);
	}

	/**
	 * ドキュメントをテンプレートの透明領域に画像を埋め込んだ形で、
	 * 指定パスにファイル保存をする。
	 * この機能は主に出力用
	 *
	 * @param context コンテキスト
	 * @param file 画像ファイル
	 * @param format 出力フォーマット(現在は使用されず、常にJPEGで保存する)
	 * @param quality クオリティ(現在は使用されず、常に100で保存する)
	 * @param trim トリミングするか否か
	 *
	 * @throws IOException ファイル保存時にI/Oエラーが発生した場合
	 *
	 * @see #getBitmap(Context)
	 */
	public void saveAsImageFile(Context context, File file, Bitmap.CompressFormat format, int quality,
	                            boolean trim)
		throws IOException {
		Bitmap bitmap = getBitmap(context);

		if (trim) {
			/*
			 * 四辺から60ピクセルずつ切り落とす
			 */
			int offset = 60;
			// Cuts 60 pixels from each edge: a 1200x1800 bitmap gives 1080x1680 starting at (60,
			// 60). A bitmap 120 pixels or less in either dimension gives a non-positive size,
			// which createBitmap rejects with an exception.
			Bitmap trimmedBitmap = Bitmap.createBitmap(bitmap,
			    offset, offset, bitmap.getWidth() - (offset * 2), bitmap.getHeight() - (offset * 2));
			bitmap.recycle();
			bitmap = trimmedBitmap;
		}

		FileOutputStream out = new FileOutputStream(file);
		/*
		 * ドキュメントは常にJPEGで保存する
		 */
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}

	/**
	 * ビットマップを印刷ファイルとして保存する。
	 *
	 * @param bitmap 保存する内容のビットマップ
	 * @return 保存してできたファイル
	 * @throws IOException
	 */
	public File saveBitmapAsPrintData(Bitmap bitmap) throws IOException {
		File file = getPrintDataPath();
		FileOutputStream fos = new FileOutputStream(file);
		// Written at JPEG quality 98, replacing any print file already at this path.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fos);
		fos.close();
		return file;
	}

	/**
	 * ビットマップをサムネイル画像として保存する。
	 *
	 * @param bitmap 保存する内容のビットマップ
	 * @return 保存してできたファイル
	 * @throws IOException
	 */
	public File saveBitmapAsThumbnail(Bitmap bitmap) throws IOException {
		// Thumbnails are a fixed 590x874, scaled without keeping the source aspect ratio.
		int width = 590;
		int height = 874;

		int orientation = getTemplate().getOrientation();
		// 横向きの場合は幅と高さを入れ替える
		if (orientation == 2) {
			width = 874;
			height = 590;
		}

		Bitmap trimmedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

		File file = new File(mDocumentDir, DESIGN_THUMBNAIL_FILENAME);
		FileOutputStream out = new FileOutputStream(file);
		// Saved at JPEG quality 70 to the fixed thumbnail name, replacing any earlier thumbnail.
		trimmedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		out.close();
		return file;
	}

	/**
	 * デザインIDを指定する。
	 * @param designId デザインID
	 */
	public void setDesignId(long designId) {
		mDesignId = designId;
	}

	/**
	 * 指定したプレースホルダ画像を配置する。
	 * ドキュメントには、既に指定のプレースホルダIDで画像が追加されている場合は、
	 * その画像は {@link EmbedImage#delete()}でリソースが開放されたうえで上書きされる。
	 *
	 * @param placeholderId プレースホルダID
	 * @param embedImage    プレースホルダに配置する画像
	 * @see EmbedImage
	 *
	 */
	public void setEmbedImage(long placeholderId, EmbedImage embedImage) {
		// Map.put returns the image it replaces, which is released; the first image for a
		// placeholder gives null and nothing is released.
		EmbedImage current = mEmbedImages.put(placeholderId, embedImage);
		if (current != null) {
			current.delete();
		}
	}

	/**
	 * デザインの最終更新日時を指定する。
	 *
	 * @param timestamp 最終更新日時
	 *
	 */
	public void setLastModified(long timestamp) {
		mLastModified = timestamp;
	}

	/**
	 * 用紙タイプを指定する。
	 * @param paperType PAPER_TYPE_MAKEINSERT_NORMAL, PAPER_TYPE_MAKEINSERT_FULL
	 *        またはデフォルトを選ばない場合は-1
	 */
	public void setPaperType(int paperType) {
		// getBitmap tests only for the value 1; any other value uses the printable-rect clip.
		mPaperType = paperType;
	}

	/**
	 * 追加待ちの画像を設定する。
	 * EmbedImage.createFromExternalFile()で生成した画像をメンバにセットする。
	 *
	 * @param srcFile 画像データの元ファイル
	 * @see #promotePendingEmbedImage(long)
	 * @see #setPendingEmbedImageFromInputStream(InputStream)
	 * @throws IOException
	 */
	public EmbedImage setPendingEmbedImageFromExternalFile(File srcFile) throws IOException {
		// The new image replaces and releases any image already staged; it reaches a placeholder
		// only through promotePendingEmbedImage.
		EmbedImage embedImage = EmbedImage.createFromExternalFile(this, srcFile);
		setPendingEmbedImage(embedImage);
		return embedImage;
	}

	/**
	 * 追加待ちの画像を設定する。
	 * EmbedImage.createFromInputStream()で生成した画像をメンバにセットする。
	 *
	 * @param srcStream 画像データの元ストリーム
	 * @see #promotePendingEmbedImage(long)
	 * @see #setPendingEmbedImageFromExternalFile(File)
	 * @throws IOException
	 */
	public EmbedImage setPendingEmbedImageFromInputStream(InputStream srcStream) throws IOException {
	    EmbedImage embedImage = EmbedImage.createFromInputStream(this, srcStream);
	    setPendingEmbedImage(embedImage);
	    return embedImage;
	}

	/**
	 * 画像取得サービス名をセットする
	 *
	 * @param photoProvider 画像取得サービス名
	 */
	public void setPhotoProvider(String photoProvider) {
		mPhotoProvider = photoProvider;
	}

	/**
	 * 価格を設定する。
	 * @param price 価格
	 */
	public void setPrice(int price) {
		mPrice = price;
	}

	/**
	 * テンプレートを指定する。
	 *
	 * @param template ドキュメントのテンプレート
	 * @see #getTemplate()
	 */
	public void setTemplate(Template template) {
		mTemplate = template;
	}
}
