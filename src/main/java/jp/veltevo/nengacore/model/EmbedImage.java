/*
 * Keeps a photo placed into an image frame as files in its own directory under the document
 * directory: the copied original, an optional downscaled JPEG, and an adjusted PNG rendered at the
 * frame's size. Callers set the placement with setImageMatrix or setTransform, can test it with
 * validateImageMatrix, then call createAdjustedImageBitmap to render. setImageMatrix deletes any
 * adjusted file, so it must be rendered again. Rendering chains Exif rotation, a fit of the
 * rotated image into the frame and the user matrix. It decodes only the visible region at a
 * power-of-two sample size and may apply a tone-curve filter.
 */
package jp.veltevo.nengacore.model;

import app.util.BitmapDecoder;
import app.util.Logger;
import app.util.MatrixUtils;

import files.FileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;


import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class EmbedImage implements Serializable {
	private static final String TAG = "EmbedImage";
	private static final String FILE_NAME_ORIGINAL = "original.image";
	private static final String FILE_NAME_RESIZED_ORIGINAL = "resized_original.image";
	private static final String FILE_NAME_ADJUSTED = "adjusted.image";
	/**
	 * Pixel cap for the decoded region in createAdjustedImageBitmap; the sample ratio doubles
	 * until the sampled source fits under it.
	 */
	private static final int ADJUST_MAX_PIXELS = 4000000; // 2000 * 2000

	public static final long PENDING_PLACE_HOLDER_ID = -1;

	private static final long serialVersionUID = 1L;
	/**
	 * Directory that holds every file of this image; the file getters resolve against it and
	 * delete removes it recursively.
	 */
	private File mImageDir;
	/**
	 * Placement applied in frame coordinates after the image has been rotated and fitted into the
	 * placeholder; identity means the plain fit.
	 */
	private Matrix mImageMatrix = new Matrix();
	private boolean mApplyFilter;
	private String mPhotoProvider;

	/**
	 * Copies the file into a fresh directory under the document as the original, with the
	 * tone-curve filter on; nothing is rendered until createAdjustedImageBitmap is called.
	 */
	public static EmbedImage createFromExternalFile(Document document, File file) throws IOException {
		File embedImageDir = new File(document.getDocumentDir(), generateEmbedImageDirName());
		File dest = new File(embedImageDir, FILE_NAME_ORIGINAL);
		FileUtils.copyFile(file, dest);

		EmbedImage embedImage = new EmbedImage();
		embedImage.setImageDir(embedImageDir);
		embedImage.setApplyFilter(true);
		return embedImage;
	}

	public static EmbedImage createFromInputStream(Document document, InputStream in) throws IOException {
		File embedImageDir = new File(document.getDocumentDir(), generateEmbedImageDirName());
		File dest = new File(embedImageDir, FILE_NAME_ORIGINAL);
		FileUtils.copyToFile(in, dest);

		EmbedImage embedImage = new EmbedImage();
		embedImage.setImageDir(embedImageDir);
		embedImage.setApplyFilter(true);
		return embedImage;
	}

	private static final AtomicInteger sDirNameCounter = new AtomicInteger();

	/**
	 * Millisecond time plus a process-wide counter, so two images created in the same millisecond
	 * still get distinct directories.
	 */
	private static String generateEmbedImageDirName() {
		return "embedimage" + System.currentTimeMillis() + "_" + sDirNameCounter.getAndIncrement();
	}

	/**
	 * Reads fields in exactly the order writeObject writes them, since Matrix itself is not
	 * serializable; the provider is read only when its presence flag is true and otherwise stays
	 * null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		mImageDir = (File) in.readObject();
        mImageMatrix = new Matrix();
		float[] matrixValues = new float[9];
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = in.readFloat();
        }
        mImageMatrix.setValues(matrixValues);
        mApplyFilter = in.readBoolean();
		boolean hasPhotoProvider = in.readBoolean();
		if (hasPhotoProvider) {
			mPhotoProvider = in.readUTF();
		}
	}

	private void setImageDir(File imageDir) {
		mImageDir = imageDir;
	}

	/**
	 * The presence flag comes before the provider because writeUTF cannot take null; any change
	 * here must be mirrored in readObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(mImageDir);
		float[] matrixValues = new float[9];
		mImageMatrix.getValues(matrixValues);
        for (int i = 0; i < 9; i++) {
        	out.writeFloat(matrixValues[i]);
        }
		out.writeBoolean(mApplyFilter);
		if (mPhotoProvider != null) {
			out.writeBoolean(true);
			out.writeUTF(mPhotoProvider);
		} else {
			out.writeBoolean(false);
		}
	}

	/**
	 * Renders the part of the original visible in the placeholder into a PNG of exactly the
	 * placeholder's size. Throws IllegalArgumentException when the frame shows none of the image
	 * and IOException when decoding fails.
	 */
	public void createAdjustedImageBitmap(Context context, ImagePlaceholder placeholder) throws IOException {
		File adjustedFile = getAdjustedImageFile();
		File originalFile = getOriginalImageFile();
		BitmapRegionDecoder rd = null;

		// 画像の元サイズを取得する
		int imageWidth, imageHeight;
		// The region decoder gives the size and is reused for the cropped decode; if it cannot
		// open the file only the bounds are read and rd stays null, which later selects the
		// whole-file decode.
		try {
			rd = BitmapRegionDecoder.newInstance(originalFile.getPath(), false);
			imageWidth = rd.getWidth();
			imageHeight = rd.getHeight();
		} catch (IOException e) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(originalFile.getPath(), options);
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		}

		// 元画像をExifに従って回転
		Matrix rotationMatrix = BitmapDecoder.getExifRotationMatrix(originalFile.getPath());
		RectF rotatedOriginalRect = new RectF(0, 0, imageWidth, imageHeight);
		rotationMatrix.mapRect(rotatedOriginalRect);
		// The translate moves the rotated rectangle's top-left back to the origin, so the rotated
		// image spans 0 to its width and 0 to its height.
		rotationMatrix.postTranslate(-rotatedOriginalRect.left, -rotatedOriginalRect.top);

		// 余白部分を含むフレーム内での配置行列を生成する
		Matrix imageFitMatrix = MatrixUtils.createFitMatrix(placeholder.getWidth(), placeholder.getHeight(),
				(int) rotatedOriginalRect.width(), (int) rotatedOriginalRect.height());
		// preConcat runs the rotation first, so this maps original pixel coordinates straight to
		// frame coordinates.
		imageFitMatrix.preConcat(rotationMatrix);

		// フレーム内での配置行列にユーザが指定する配置行列を合成し、そこからフレーム内に入る元画像上の矩形を算出する
		Matrix imageTransformMatrix = new Matrix(imageFitMatrix);
		imageTransformMatrix.postConcat(getImageMatrix());
		Matrix inverseTransformMatrix = new Matrix();
		imageTransformMatrix.invert(inverseTransformMatrix);
		RectF frameRect = new RectF(0, 0, placeholder.getWidth(), placeholder.getHeight());
		// Mapping the frame through the inverse gives its bounding box in original pixels; with a
		// rotated user matrix this box is larger than the visible area.
		inverseTransformMatrix.mapRect(frameRect);

		// 元画像の取得範囲を取得する
		RectF sourceRect = new RectF(frameRect);
		// Clamping keeps the decode rectangle inside the image; a box wholly outside collapses to
		// zero width or height.
		sourceRect.left = Math.min(Math.max(sourceRect.left, 0), imageWidth);
		sourceRect.top = Math.min(Math.max(sourceRect.top, 0), imageHeight);
		sourceRect.right = Math.min(Math.max(sourceRect.right, 0), imageWidth);
		sourceRect.bottom = Math.min(Math.max(sourceRect.bottom, 0), imageHeight);
		if (sourceRect.width() <= 0 || sourceRect.height() <= 0) {
			if (rd != null) {
				rd.recycle();
			}
			throw new IllegalArgumentException("rectangle is not inside the image.");
		}

		// 必要なサンプルサイズを計算する
		float scaleFactor = 1 / MatrixUtils.getScaleFactor(imageTransformMatrix);
		int maxSampleRatio = (int) Math.floor(scaleFactor);
		maxSampleRatio = Math.max(maxSampleRatio, 1);
		int sampleRatioCandidate = 1;
		int candidateTimesPow = 1;
		// Finds the largest power of two not above maxSampleRatio: for 5, 2^2 = 4 passes and 2^3 =
		// 8 fails, so the exponent drops back to 2 and the candidate is 4; for 1 it stays 1.
		if (maxSampleRatio > 1) {
			candidateTimesPow = 2;
			while (Math.pow(2, candidateTimesPow) <= maxSampleRatio) {
				candidateTimesPow++;
			}
			candidateTimesPow--;
			sampleRatioCandidate = (int) Math.pow(2, candidateTimesPow);
		}
		int sampleRatio = sampleRatioCandidate;
		// Grows the ratio by powers of two until the sampled area is at most ADJUST_MAX_PIXELS: a
		// 6000 x 6000 source at ratio 1 holds 36M pixels, so the ratio becomes 2 (9M) and then 4
		// (2.25M), where the loop stops.
		while (sourceRect.width() / sampleRatio * (sourceRect.height() / sampleRatio) > ADJUST_MAX_PIXELS) {
			sampleRatioCandidate = (int) Math.pow(2, candidateTimesPow);
			candidateTimesPow++;
			sampleRatio = sampleRatioCandidate;
		}
		// Rebuilds imageTransformMatrix to map decoded-bitmap pixels to frame pixels: scale by the
		// sample ratio back to source size, shift to the region's origin, then fit and user
		// placement.
		Matrix matrix = imageTransformMatrix;
		matrix.reset();
		matrix.setScale(sampleRatio, sampleRatio);
		matrix.postTranslate(sourceRect.left, sourceRect.top);
		matrix.postConcat(imageFitMatrix);
		matrix.postConcat(getImageMatrix());

		// 取得範囲を元画像からデコードする
		Bitmap image;
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleRatio;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        image = null;

        System.gc();
        if (rd != null) {
            // Rounds the region outward to whole pixels; the decoder is recycled right after, as
            // it is not needed again.
            image = rd.decodeRegion(new Rect((int) Math.floor(sourceRect.left),
                    (int) Math.floor(sourceRect.top), (int) Math.ceil(sourceRect.right),
                    (int) Math.ceil(sourceRect.bottom)), opts);
            rd.recycle();
        }
        if (image == null) {
            // Fall back to decoding the whole image and cropping it
            Bitmap bm = BitmapFactory.decodeFile(originalFile.getPath(), opts);
            if (bm == null) {
                throw new IOException("bitmap decode failed.");
            }
            // Coordinates are divided by sampleRatio because bm was decoded downsampled;
            // createBitmap may hand back bm itself, so bm is recycled only when a new bitmap was
            // made.
            image = Bitmap.createBitmap(bm, Math.round(sourceRect.left / sampleRatio),
                    Math.round(sourceRect.top / sampleRatio), Math.round(sourceRect.width() / sampleRatio),
                    Math.round(sourceRect.height() / sampleRatio));
            if (bm != image) {
                bm.recycle();
            }
        }
        if (image == null) {
        	throw new IOException("bitmap decode failed.");
        }

        // エンコード前に一時的なサイズで一旦描画
        int width = placeholder.getWidth();
        int height = placeholder.getHeight();
        // force an even size
        if (width % 2 == 1) {
            width++;
        }
        if (height % 2 == 1) {
            height++;
        }
		Bitmap.Config config = opts.inPreferredConfig;
		// Drawing keeps the placeholder's coordinates, so any padding column or row is cut off
		// before saving.
		Bitmap filteredImage = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(filteredImage);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(image, matrix, paint);
		image.recycle();

		// フィルタを適用する
		if (mApplyFilter) {
			// Loads a tone curve from the app assets and runs it through GPUImage; the unfiltered
			// bitmap is recycled and replaced by the result.
			GPUImageToneCurveFilter tc = new GPUImageToneCurveFilter();
	        InputStream istr = context.getAssets().open("filter/filter.acv");
	        tc.setFromCurveFileInputStream(istr);
	        istr.close();
	        GPUImage gpuImage = new GPUImage(context);
	        gpuImage.setFilter(tc);
			Bitmap filtered = gpuImage.getBitmapWithFilterApplied(filteredImage);
			filteredImage.recycle();
	        gpuImage.deleteImage();
			filteredImage = filtered;
		}

		// 必要に応じてクロップする
		if (width != placeholder.getWidth() || height != placeholder.getHeight()) {
			filteredImage = Bitmap.createBitmap(filteredImage, 0, 0, placeholder.getWidth(), placeholder.getHeight());
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(adjustedFile);
			filteredImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			filteredImage.recycle();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * An IOException is only logged, so callers get no failure signal.
	 */
	protected void delete() {
		try {
			FileUtils.deleteRecursively(mImageDir);
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Both objects end up holding the same Matrix instance, since setImageMatrix stores the
	 * reference. Files are copied after setImageMatrix, which deletes any adjusted file in the
	 * target, so the copied one survives; missing files are skipped and the photo provider is not
	 * carried over.
	 */
	public EmbedImage duplicate(Document document) throws IOException {
		EmbedImage ret = new EmbedImage();
		ret.setImageDir(new File(document.getDocumentDir(), generateEmbedImageDirName()));
		ret.setImageMatrix(getImageMatrix());
		ret.setApplyFilter(isApplyFilter());
		File originalFile = getOriginalImageFile();
		File resizedOriginalFile = getAdjustedImageFile();
		if (originalFile.exists()) {
			FileUtils.copyFile(originalFile, ret.getOriginalImageFile());
		}
		if (resizedOriginalFile.exists()) {
			FileUtils.copyFile(resizedOriginalFile, ret.getAdjustedImageFile());
		}
		return ret;
	}

	/**
	 * Returns null when nothing has been rendered yet, or when all three decode attempts fail.
	 */
	public Bitmap getAdjustedImageBitmap() {
		File adjustedImageFile = getAdjustedImageFile();
		if (!adjustedImageFile.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		for (int i = 0; i < 3; i ++) {
			bitmap = BitmapFactory.decodeFile(adjustedImageFile.getPath());
			if (bitmap != null) {
				break;
			}
		}
		return bitmap;
	}

	public File getAdjustedImageFile() {
		return new File(mImageDir, FILE_NAME_ADJUSTED);
	}

	public File getImageDir() {
		return mImageDir;
	}

	public Matrix getImageMatrix() {
		return mImageMatrix;
	}

	public File getOriginalImageFile() {
		return new File(mImageDir, FILE_NAME_ORIGINAL);
	}

	public String getPhotoProvider() {
		return mPhotoProvider;
	}

	/**
	 * Returns a cached JPEG if present, null if the original is missing, the original if neither
	 * side exceeds 2000, otherwise writes a quality-70 JPEG whose longer side is 2000: 4000 x 3000
	 * becomes 2000 x 1500.
	 */
	public File getResizedOriginalImageFile() throws IOException {
		File resized = new File(mImageDir, FILE_NAME_RESIZED_ORIGINAL);
		if (resized.exists()) {
			return resized;
		}
		File originalFile = getOriginalImageFile();
		if (!originalFile.exists()) {
			return null;
		}
		Point imageSize = BitmapDecoder.getImageSize(originalFile.getPath());
		final int LIMIT = 2000;
		if (imageSize.x <= LIMIT && imageSize.y <= LIMIT) {
			return originalFile;
		}
		int nw, nh;
		if (imageSize.x > imageSize.y) {
			nw = LIMIT;
			nh = Math.round((float) imageSize.y * LIMIT / imageSize.x);
		} else {
			nh = LIMIT;
			nw = Math.round((float) imageSize.x * LIMIT / imageSize.y);
		}
		Bitmap bitmap = BitmapDecoder.decodeScaledBitmap(originalFile.getPath(), nw, nh, LIMIT, null);
		if (bitmap == null) {
			throw new IOException("bitmap decode failed.");
		}
		OutputStream os = new FileOutputStream(resized);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
		os.close();
		return resized;
	}

	public float getRotate() {
		return MatrixUtils.getRotationAngle(mImageMatrix);
	}

	public float getScale() {
		return MatrixUtils.getScaleFactor(mImageMatrix);
	}

	/**
	 * Reverses setTransform: rotating and scaling about the centre p adds p − S·R·p to the
	 * translation, and this adds −p + S·R·p back, so the x, y given to setTransform come out when
	 * angle and scale read back unchanged.
	 */
	public PointF getTranslate(ImagePlaceholder placeholder) {
		float cx = placeholder.getWidth() / -2.0f;
		float cy = placeholder.getHeight() / -2.0f;
		float[] cxy = new float[]{cx, cy};
		float[] xy = new float[2];
		Matrix rotate = new Matrix();
		rotate.postRotate(MatrixUtils.getRotationAngle(mImageMatrix));
		float scaleFactor = MatrixUtils.getScaleFactor(mImageMatrix);
		rotate.postScale(scaleFactor, scaleFactor);
		rotate.mapPoints(xy, cxy);
		cx -= xy[0];
		cy -= xy[1];
		return new PointF(MatrixUtils.getTranslateX(mImageMatrix) + cx,
				MatrixUtils.getTranslateY(mImageMatrix) + cy);
	}

	public boolean isApplyFilter() {
		return mApplyFilter;
	}

	public void setApplyFilter(boolean applyFilter) {
		mApplyFilter = applyFilter;
	}

	/**
	 * Stores the given instance as is and deletes the adjusted file, which no longer matches the
	 * placement.
	 */
	public void setImageMatrix(Matrix imageMatrix) {
		mImageMatrix = imageMatrix;
		File adjustedImageFile = getAdjustedImageFile();
		if (adjustedImageFile.exists()) {
			adjustedImageFile.delete();
		}
	}

	public void setPhotoProvider(String photoProvider) {
		mPhotoProvider = photoProvider;
	}

	/**
	 * Rotation, then scale, both about the placeholder centre, then translation; unlike
	 * setImageMatrix it leaves any adjusted file on disk.
	 */
	public void setTransform(ImagePlaceholder placeholder, float x, float y, float rotate, float scale) {
		float px = ((float) placeholder.getWidth()) / 2;
		float py = ((float) placeholder.getHeight()) / 2;
		Matrix newMatrix = new Matrix();
		newMatrix.postRotate(rotate, px, py);
		newMatrix.postScale(scale, scale, px, py);
		newMatrix.postTranslate(x, y);
		mImageMatrix = newMatrix;
	}

	/**
	 * Same geometry as createAdjustedImageBitmap without decoding pixels; true only when the frame
	 * shows part of the image. The box is truncated to int first, so a sliver under a pixel wide
	 * counts as empty.
	 */
	public boolean validateImageMatrix(ImagePlaceholder placeholder, Matrix imageMatrix) {
		File originalFile = getOriginalImageFile();
		Point imageSize = BitmapDecoder.getImageSize(originalFile.getPath());
		int imageWidth = imageSize.x;
		int imageHeight = imageSize.y;

		// 元画像をExifに従って回転
		Matrix rotationMatrix = BitmapDecoder.getExifRotationMatrix(originalFile.getPath());
		RectF rotatedOriginalRect = new RectF(0, 0, imageWidth, imageHeight);
		rotationMatrix.mapRect(rotatedOriginalRect);
		rotationMatrix.postTranslate(-rotatedOriginalRect.left, -rotatedOriginalRect.top);

		// 余白部分を含むフレーム内での配置行列を生成する
		Matrix imageFitMatrix = MatrixUtils.createFitMatrix(placeholder.getWidth(), placeholder.getHeight(),
				(int) rotatedOriginalRect.width(), (int) rotatedOriginalRect.height());
		imageFitMatrix.preConcat(rotationMatrix);

		// フレーム内での配置行列にユーザが指定する配置行列を合成し、そこからフレーム内に入る元画像上の矩形を算出する
		Matrix imageTransformMatrix = new Matrix(imageFitMatrix);
		imageTransformMatrix.postConcat(imageMatrix);
		Matrix inverseTransformMatrix = new Matrix();
		imageTransformMatrix.invert(inverseTransformMatrix);
		RectF frameRect = new RectF(0, 0, placeholder.getWidth(), placeholder.getHeight());
		inverseTransformMatrix.mapRect(frameRect);

		// 元画像の取得範囲を取得する
		Rect sourceRect = new Rect((int) frameRect.left, (int) frameRect.top, (int) frameRect.right, (int) frameRect.bottom);
		sourceRect.left = Math.min(Math.max(sourceRect.left, 0), imageWidth);
		sourceRect.top = Math.min(Math.max(sourceRect.top, 0), imageHeight);
		sourceRect.right = Math.min(Math.max(sourceRect.right, 0), imageWidth);
		sourceRect.bottom = Math.min(Math.max(sourceRect.bottom, 0), imageHeight);

		return (sourceRect.width() > 0 && sourceRect.height() > 0);
	}
}
