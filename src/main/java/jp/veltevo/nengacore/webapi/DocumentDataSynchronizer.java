/*
 * Moves New Year card designs between the local document model, the local database and the remote
 * API. On upload, buildDesignJson streams a Document into a temporary JSON file, with the write
 * helpers emitting one object per photo, text area, stamp or handprint, and uploadDesign sends
 * that file and then deletes it. On download, fetchUserDesign parses the API response with Gson
 * and buildDocument turns it into a saved Document, fetching photos, stamp and handprint files and
 * text images over HTTP. syncUserDesigns reconciles local DocumentRecord rows with the server's
 * design list inside one transaction, while deleteRemovedDesigns pushes locally flagged deletions
 * to the server. All methods share only the context and API client given to the constructor.
 */
package jp.veltevo.nengacore.webapi;

import app.content.DocumentRecord;
import app.content.DocumentDao;
import app.content.HandPrintDao;
import app.content.HandPrintRecord;
import app.content.StampDao;
import app.content.StampRow;
import app.content.TemplateDetail;
import app.database.MainDatabaseHelper;
import app.storage.QueryBuilder;
import app.util.BitmapDecoder;
import app.util.Logger;
import http.HttpExecutor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.veltevo.nengacore.json.JsonStreamWriter;
import jp.veltevo.nengacore.model.DesignElement;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.model.EmbedHandPrint;
import jp.veltevo.nengacore.model.EmbedImage;
import jp.veltevo.nengacore.model.EmbedStamp;
import jp.veltevo.nengacore.model.HandPrint;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Stamp;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.model.TextPlaceholder;
import jp.veltevo.nengacore.model.gson.UserDesign;
import jp.veltevo.nengacore.retrofit.response.UserDesignObject;
import jp.veltevo.nengacore.retrofit.response.UserDesignPaper;
import jp.veltevo.nengacore.retrofit.response.UserDesignPhoto;

import files.FileUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年賀状デザインデータ同期クラス。
 *
 */
public class DocumentDataSynchronizer {
	/**
	 * Used for the private upload directory, the database helper, the loaders and asset manager
	 * built per call, and text image generation.
	 */
	private Context context;

	/**
	 * Supplies the default request parameters and performs every request, upload and delete made
	 * by this class.
	 */
	private ApiClient apiClient;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 */
	public DocumentDataSynchronizer(Context context, ApiClient api) {
		this.context = context;
		this.apiClient = api;
	}

	/**
	 * デザインデータからユーザテンプレートの登録に必要なJSONオブジェクトを組み立てる。
	 * 
	 * @param designId 上書き保存するデザインID
	 * @param extraParam 追加のパラメータ
	 * @param printImage printImage イメージファイル
	 * @param thumbnail thumbnail イメージファイル
	 * @return JSONファイル
	 */
	private File buildDesignJson(Document document, long designId, Map extraParam, File printImage, File thumbnail)
			throws IOException {
		// The JSON goes into an app-private directory under a file name taken from the current
		// time in milliseconds; the caller must delete it after use.
		File tempDir = context.getDir("upload-temp", Context.MODE_PRIVATE);
		File outFile = new File(tempDir, Long.toString(System.currentTimeMillis()) + ".json");

		FileOutputStream out = new FileOutputStream(outFile);
		// The JSON is encoded as UTF-8; closing this writer in the finally block also closes the
		// underlying file stream, even when writing fails partway.
		OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		JsonStreamWriter jsonWriter = new JsonStreamWriter(writer);

		try {
		// Keys are written in a fixed order: default params, extra params, design_id, template_id,
		// photos, user_design_objects, print_image, thumbnail, paper and photo_provider.
		jsonWriter.beginObject();

		// default parameters
		for (NameValuePair nvp : apiClient.getDefaultParams()) {
			jsonWriter.name(nvp.getName()).value(nvp.getValue());
		}

		// extra parameters
		if (extraParam != null) {
			// The map is raw, so each key and value is cast to String; a non-String value fails
			// with a ClassCastException before the file is complete.
			for (String key : (Set<String>) extraParam.keySet()) {
				jsonWriter.name(key).value((String) extraParam.get(key));
			}
		}

		Template template = document.getTemplate();

		// A design ID of -1 means there is no existing design to overwrite, so the design_id key
		// is left out entirely.
		if (designId != -1) {
			jsonWriter.name("design_id").value(designId);
		}

		jsonWriter.name("template_id").value(template.getId());

		jsonWriter.name("photos").beginArray();

		List<ImagePlaceholder> placeholders = template.getImagePlaceholders();
		// Starts from the document's provider; any embedded image with a non-empty provider
		// replaces it, so the last such image wins. For example, document "A" with images "" and
		// "B" writes "B".
		String photoProvider = document.getPhotoProvider();

		for (ImagePlaceholder ph : placeholders) {
			EmbedImage embedImage = document.getEmbedImage(ph.getId());
			// Placeholders the user has not filled are skipped, so the photos array can be empty.
			if (embedImage == null) {
				continue;
			}

			writeImagePlaceholder(writer, jsonWriter, ph, embedImage);

			// 更新年賀フォト連携ID
			if (!TextUtils.isEmpty(embedImage.getPhotoProvider())) {
				photoProvider = embedImage.getPhotoProvider();
			}
		}

		jsonWriter.endArray();

		jsonWriter.name("user_design_objects").beginArray();

		// Only text areas, stamps and handprints are written; any other element type is silently
		// skipped.
		for (DesignElement de : document.getDesignElements()) {
			if (de instanceof TextArea) {
				TextArea textArea = (TextArea) de;
				// The placeholder can be null when the template has no placeholder with that ID;
				// writeTextArea then leaves out all message_* keys.
				TextPlaceholder tp = template.getTextPlaceholder(textArea.getTextPlaceholderId());
				writeTextArea(writer, jsonWriter, textArea, tp);

			} else if (de instanceof EmbedStamp) {
				EmbedStamp embedStamp = (EmbedStamp) de;
				writeStamp(writer, jsonWriter, embedStamp);

			} else if (de instanceof EmbedHandPrint) {
				EmbedHandPrint embedHandPrint = (EmbedHandPrint) de;
				writeHandPrint(writer, jsonWriter, embedHandPrint);
			}
		}

		jsonWriter.endArray();

		// Both images are handed to the stream writer as File objects, the same way photo and text
		// images are written.
		jsonWriter.name("print_image").value(printImage);
		jsonWriter.name("thumbnail").value(thumbnail);

		// Paper is sent as an array holding a single object with type and price.
		jsonWriter.name("paper").beginArray();
		jsonWriter.beginObject();
		jsonWriter.name("type").value(document.getPaperType());
		jsonWriter.name("price").value(document.getPrice());
		jsonWriter.endObject();
		jsonWriter.endArray();

		// An empty provider is sent as JSON null rather than an empty string.
		jsonWriter.name("photo_provider").value(TextUtils.isEmpty(photoProvider) ? null : photoProvider);

		jsonWriter.endObject();

		jsonWriter.close();
		} finally {
			writer.close();
		}

		return outFile;
	}

	/**
	 * ドキュメントを構築する。
	 * 
	 * @param design ユーザーデザインデータ
	 * @param checkOriginal 元写真がある場合、元写真情報を取得する場合はtrue、取得しない場合はfalse
	 * @return ドキュメントデータ
	 */
	@SneakyThrows(WebAPIException.class)
	private Document buildDocument(UserDesign design, boolean checkOriginal) throws IOException {
		// Each call builds its own loader and asset manager; nothing from them is kept between
		// calls.
		DesignDataLoader loader = new DesignDataLoader(context, apiClient);
		DesignAssetsManager assetsManager = new DesignAssetsManager(context);

		UserDesignPaper userDesignPaper = design.getUserDesignPaper();
		// @SneakyThrows lets this checked WebAPIException escape without being declared, so
		// fetchDocument can throw it although it declares only IOException.
		if (userDesignPaper == null) {
			throw new WebAPIException("paper type not specified.");
		}
		final int designPaperType = userDesignPaper.getType();
		final int price = userDesignPaper.getPrice();

		TemplateDetail templateDetail;
		try {
			// The template is looked up by template ID and paper type together; its JSON parse
			// errors are rethrown as IOException.
			templateDetail = loader.getTemplate(design.getTemplateId(), designPaperType);
		} catch (JSONException e) {
			throw new IOException(e);
		}

		// One writable database handle serves template building and the stamp and handprint
		// lookups below.
		final SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		DocumentManager docManager = new DocumentManager(context);

		// ドキュメントを作成する
		Document document = docManager.createDocument();
		// The document gets its template before any photo is added, because the placeholder
		// lookups below go through this template.
		Template template = templateDetail.buildTemplate(db, assetsManager);
		document.setTemplate(template);
		document.setPaperType(designPaperType);
		document.setPrice(price);
		document.setDesignId(design.getDesignId());
		document.setPhotoProvider(design.getPhotoProvider());

		List<UserDesignPhoto> userPhotos = design.getUserDesignPhotos();
		if (userPhotos != null) {
			for (UserDesignPhoto userPhoto : userPhotos) {
				// Photos whose ID matches no placeholder in the template are skipped without
				// downloading anything.
				ImagePlaceholder placeholder = template.getImagePlaceholder(userPhoto.getPhotoId());
				if (placeholder == null) {
					continue;
				}

				HttpExecutor executor = new HttpExecutor();

				// Without an original URL, or when originals are not requested, only the edited
				// image is downloaded. Otherwise the original and the edited image are fetched
				// separately and the saved edit transform is restored.
				if (!checkOriginal
						|| TextUtils.isEmpty(userPhoto.getUserImgOriginalUrl())) {
					Logger.debug("DocumentDataSynchronizer", "GET USER_PHOTO:" + userPhoto.getUserImgUrl());
					HttpGet get = new HttpGet(userPhoto.getUserImgUrl());
					HttpResponse response = executor.execute(get);
					StatusLine statusLine = response.getStatusLine();
					// Any status other than 200 aborts the whole build with an IOException, and
					// the document is not saved.
					if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(statusLine.getReasonPhrase());
					}

					InputStream in = response.getEntity().getContent();
					EmbedImage embedImage;
					try {
						embedImage = document.addEmbedImageFromInputStream(userPhoto.getPhotoId(), in);
					} finally {
						in.close();
					}
					// The downloaded edited image is used as-is, so no filter is applied on top of
					// it.
					embedImage.setApplyFilter(false);

					// The adjusted file gets the same content as the original, because the upload
					// side reads user_img from the adjusted file.
					FileUtils.copyFile(embedImage.getOriginalImageFile(), embedImage.getAdjustedImageFile());

				} else {
					EmbedImage embedImage;

					Logger.debug("DocumentDataSynchronizer", "GET USER_PHOTO_ORIGINAL:" + userPhoto.getUserImgOriginalUrl());
					HttpGet get = new HttpGet(userPhoto.getUserImgOriginalUrl());
					HttpResponse response = executor.execute(get);
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(statusLine.getReasonPhrase());
					}

					InputStream in = response.getEntity().getContent();
					embedImage = document.addEmbedImageFromInputStream(userPhoto.getPhotoId(), in);
					in.close();

					Logger.debug("DocumentDataSynchronizer", "GET USER_PHOTO:" + userPhoto.getUserImgOriginalUrl());
					get = new HttpGet(userPhoto.getUserImgUrl());
					response = executor.execute(get);
					statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(statusLine.getReasonPhrase());
					}

					in = response.getEntity().getContent();
					// The edited image from the server becomes the adjusted file, while the
					// original stays in the original slot for later re-editing.
					FileUtils.copyToFile(in, embedImage.getAdjustedImageFile());
					in.close();

					embedImage.setApplyFilter(userPhoto.isFilterEnable());

					// 編集情報を設定する
					Integer original_x = userPhoto.getUserImgOriginalX();
					Integer original_y = userPhoto.getUserImgOriginalY();
					Float original_angle = userPhoto.getUserImgOriginalAngle();
					Float original_original_size = userPhoto.getUserImgOriginalOriginalSize();

					// The transform is restored only if all four values are present; if any is
					// missing, the image keeps the placement given by
					// addEmbedImageFromInputStream.
					if ((original_x != null) && (original_y != null) && (original_angle != null)
							&& (original_original_size != null)) {
						embedImage.setTransform(placeholder, original_x, original_y, original_angle, original_original_size);
					}
				}
			}
		}

		StampDao stampDao = new StampDao();
		HandPrintDao handPrintDao = new HandPrintDao();

		List<UserDesignObject> objects = design.getUserDesignObjects();
		if (objects != null) {
			for (UserDesignObject obj : objects) {
				if (obj.isEmbedStamp()) {
					// Stamps that are not in the local stamp table are dropped from the rebuilt
					// design.
					StampRow row = stampDao.findById(db, obj.getStampId());
					if (row == null) {
						continue;
					}

					// The stamp file is downloaded only when the asset manager says it is needed;
					// otherwise the locally stored file is used.
					EmbedStamp embedStamp = document.createEmbedStamp(assetsManager.needsStampDownload(row) ? row
							.toStamp(assetsManager.downloadStamp(row)) : row.toStamp(assetsManager
							.getStampFile(row)));
					// Coordinates are cast to int for the stamp's center; rotation and scale are
					// copied unchanged.
					embedStamp.setCenterX((int) obj.getStampX());
					embedStamp.setCenterY((int) obj.getStampY());
					embedStamp.setRotation(obj.getStampAngle());
					embedStamp.setScale(obj.getStampSize());

					document.addDesignElement(embedStamp);

				} else if (obj.isEmbedHandPrint()) {
					HandPrint handPrint;
					// A handprint known locally is built from its record. Otherwise it is rebuilt
					// from the server fields, and it is skipped when no image URL is given.
					HandPrintRecord handprintRecord = handPrintDao.findById(db, obj.getUserHandprintId());
					if (handprintRecord != null) {
						handPrint = (assetsManager.needsHandprintDownload(handprintRecord) ? handprintRecord
								.toHandPrint(assetsManager.downloadHandprint(handprintRecord)) : handprintRecord
								.toHandPrint(assetsManager.getHandprintFile(handprintRecord)));

					} else {
						if (TextUtils.isEmpty(obj.getUserHandprintUrl())) {
							continue;
						}

						handPrint = new HandPrint(obj.getUserHandprintId());

						Integer width = obj.getUserHandprintWidth();
						if (width != null) {
							handPrint.setWidth(width);
						}
						Integer height = obj.getUserHandprintHeight();
						if (height != null) {
							handPrint.setHeight(height);
						}
						handPrint.setHandPrintUrl(obj.getUserHandprintUrl());
						handPrint.setHandPrintThumbnailUrl(obj.getUserHandprintThumbUrl());

						// ファイル
						String fileName = "handprint" + obj.getUserHandprintId() + ".png";
						// The image is cached as handprint<id>.png in the document directory, so
						// it is downloaded only if that file does not exist yet.
						File backFile = new File(document.getDocumentDir(), fileName);
						if (!backFile.exists()) {
							HttpExecutor executor = new HttpExecutor();
							Logger.debug("DocumentDataSynchronizer", "GET HANDPRINT_IMAGE:" + obj.getUserHandprintUrl());
							HttpGet get = new HttpGet(obj.getUserHandprintUrl());

							HttpResponse response = executor.execute(get);
							StatusLine statusLine = response.getStatusLine();
							if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
								throw new IOException(statusLine.getReasonPhrase());
							}
							InputStream in = response.getEntity().getContent();
							FileUtils.copyToFile(in, backFile);
							in.close();
						}

						handPrint.setHandPrintFile(backFile);
					}

					// ハンドプリントを追加する
					EmbedHandPrint embedHandPrint = document.createEmbedHandPrint(handPrint);
					embedHandPrint.setCenterX((int) obj.getUserHandprintX());
					embedHandPrint.setCenterY((int) obj.getUserHandprintY());
					embedHandPrint.setRotation(obj.getUserHandprintAngle());
					embedHandPrint.setScale(obj.getUserHandprintSize());

					document.addDesignElement(embedHandPrint);

				} else if (obj.isTextArea()) {
					TextArea textArea;

					// A message ID of 0 means a free text area with no placeholder. A known ID
					// builds the area from its placeholder, and an unknown ID keeps the ID
					// together with the server's width and height.
					if (obj.getMessageId() == 0) {
						textArea = document.createTextArea();

					} else {
						TextPlaceholder tp = template.getTextPlaceholder(obj.getMessageId());
						if (tp != null) {
							textArea = tp.createTextArea(context, document);
						} else {
							textArea = document.createTextArea();
							textArea.setTextPlaceholderId(obj.getMessageId());
							textArea.setBaseWidth(obj.getMessageWidth());
							textArea.setBaseHeight(obj.getMessageHeight());
						}
					}

					textArea.setTextValue(obj.getUserTextWord());
					textArea.setFontFace(obj.getUserFont());
					textArea.setTextColorId(obj.getUserTextColor());
					textArea.setTextAlignment(obj.getUserTextPosition());
					textArea.setDirection(obj.getUserTextDirection());

					// Size, center and rotation are applied after the placeholder setup, so the
					// server values override the placeholder defaults.
					textArea.setTextSize(obj.getUserTextSize());
					textArea.setCenterX(obj.getUserTextImageX());
					textArea.setCenterY(obj.getUserTextImageY());
					textArea.setRotation(obj.getUserTextAngle());

					// テキストの画像データをダウンロードする
					HttpExecutor executor = new HttpExecutor();
					Logger.debug("DocumentDataSynchronizer", "GET USER_TEXT_IMAGE:" + obj.getUserTextImageUrl());
					HttpGet get = new HttpGet(obj.getUserTextImageUrl());

					HttpResponse response = executor.execute(get);
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(statusLine.getReasonPhrase());
					}

					InputStream in = response.getEntity().getContent();
					FileUtils.copyToFile(in, textArea.getTextImageFile());
					in.close();

					document.addDesignElement(textArea);
				}
			}
		}

		// The document is saved only after every element has been added; any download failure
		// above leaves it unsaved.
		docManager.saveDocument(document);

		return document;
	}

	/**
	 * 指定固定小数点番号のフォーマット済み文字列を取得する。
	 * 
	 * @param value 浮動小数点値
	 * @return 浮動小数点データを出力したフォーマット済み文字列
	 */
	private static String formatFloat(float value) {
		// Rounds to four decimals, then prints exactly four digits with a period as separator. For
		// example, 1.23456 times 10000 is 12345.6, which rounds to 12346, giving "1.2346".
		// Math.round(float) returns an int, so the absolute value must stay below about 214748 to
		// round correctly.
		final float pow = 10000f;
		value = Math.round(value * pow) / pow;
		return String.format(Locale.JAPAN, "%1$.4f", value);
	}

	/**
	 * デザイン設定ファイルの作成に必要なもののうち、ハンドプリント情報を出力します。
	 * 
	 * @param writer JSONファイル出力先
	 * @param handPrintObject 出力元データ
	 * @throws IOException ファイル出力に失敗した場合
	 */
	private void writeHandPrint(Writer writer, JsonStreamWriter jsonWriter, EmbedHandPrint handPrintObject) throws IOException {
		// Position is written as integers, while rotation and scale are written as four-decimal
		// strings from formatFloat; width and height come from the handprint itself.
		jsonWriter.beginObject();

		HandPrint handPrint = handPrintObject.getHandPrint();

		jsonWriter.name("user_handprint_id").value(handPrint.getId());
		jsonWriter.name("user_handprint_x").value(handPrintObject.getCenterX());
		jsonWriter.name("user_handprint_y").value(handPrintObject.getCenterY());
		jsonWriter.name("user_handprint_angle").value(formatFloat(handPrintObject.getRotation()));
		jsonWriter.name("user_handprint_size").value(formatFloat(handPrintObject.getScale()));
		jsonWriter.name("width").value(handPrint.getWidth());
		jsonWriter.name("height").value(handPrint.getHeight());

		jsonWriter.endObject();
	}

	/**
	 * ユーザ画像情報を出力する。
	 * 
	 * @param writer JSONファイル出力先
	 * @param placeholder 画像プレースホルダ
	 * @param image ユーザ写真
	 * @throws IOException ファイル出力に失敗した場合
	 */
	private void writeImagePlaceholder(Writer writer, JsonStreamWriter jsonWriter, ImagePlaceholder placeholder, EmbedImage image)
			throws IOException {
		// Each placeholder becomes one object in the photos array, written by buildDesignJson.
		jsonWriter.beginObject();

		jsonWriter.name("photo_id").value(placeholder.getId());

		File adjustedImageFile = image.getAdjustedImageFile();
		// user_img is written only when the adjusted file exists on disk.
		if (adjustedImageFile.exists()) {
			jsonWriter.name("user_img").value(adjustedImageFile);
		}

		PointF translate = image.getTranslate(placeholder);
		File originalImageFile = image.getResizedOriginalImageFile();
		// The original-image block is written only when a resized original file exists; without
		// it, the server gets no transform data.
		if ((originalImageFile != null) && originalImageFile.exists()) {
			jsonWriter.name("user_img_original").value(originalImageFile);

			// 編集情報を保存する
			Point inSize = BitmapDecoder.getImageSize(originalImageFile.getPath());
			// The placeholder-relative translation is rounded to the nearest integer, for example
			// 12.5 becomes 13 and -12.5 becomes -12.
			jsonWriter.name("user_img_original_x").value(Math.round(translate.x));
			jsonWriter.name("user_img_original_y").value(Math.round(translate.y));
			jsonWriter.name("user_img_original_angle").value(formatFloat(image.getRotate()));
			jsonWriter.name("user_img_original_size").value(formatFloat(image.getScale()));
			jsonWriter.name("user_img_original_width").value(inSize.x);
			jsonWriter.name("user_img_original_height").value(inSize.y);
		}

		// The filter flag is sent as the number 1 or 0, not as a boolean.
		jsonWriter.name("is_filter_enable").value(image.isApplyFilter() ? 1L : 0L);

		jsonWriter.endObject();
	}

	/**
	 * デザイン設定ファイルの作成に必要なもののうち、スタンプ情報を出力します。
	 * 
	 * @param writer JSONファイル出力先
	 * @param stampObject 出力元データ
	 * @throws IOException ファイル出力に失敗した場合
	 */
	private void writeStamp(Writer writer, JsonStreamWriter jsonWriter, EmbedStamp stampObject) throws IOException {
		// Besides position, angle and scale, the stamp's thumbnail URL and image URL are echoed
		// back to the server.
		jsonWriter.beginObject();

		Stamp stamp = stampObject.getStamp();
		jsonWriter.name("stamp_id").value(stamp.getId());
		jsonWriter.name("stamp_x").value(stampObject.getCenterX());
		jsonWriter.name("stamp_y").value(stampObject.getCenterY());
		jsonWriter.name("stamp_angle").value(formatFloat(stampObject.getRotation()));
		jsonWriter.name("stamp_size").value(formatFloat(stampObject.getScale()));
		jsonWriter.name("stamp_thumb_url").value(stamp.getStampThumbnailUrl());
		jsonWriter.name("stamp_url").value(stamp.getStampUrl());

		jsonWriter.endObject();
	}

	/**
	 * デザイン設定ファイルの作成に必要なもののうち、テキスト情報を出力します。
	 * 
	 * @param writer JSONファイル出力先
	 * @param textAreaObject 出力元データ
	 * @throws IOException ファイル出力に失敗した場合
	 */
	private void writeTextArea(Writer writer, JsonStreamWriter jsonWriter, TextArea textAreaObject, TextPlaceholder tp)
			throws IOException {
		jsonWriter.beginObject();

		// Geometry under message_* comes from the template placeholder, not from the text area,
		// and the whole group is left out when there is no placeholder.
		if (tp != null) {
			jsonWriter.name("message_id").value(tp.getId());
			jsonWriter.name("message_x").value(tp.getCenterX());
			jsonWriter.name("message_y").value(tp.getCenterY());
			jsonWriter.name("message_width").value(tp.getWidth());
			jsonWriter.name("message_height").value(tp.getHeight());
		}

		jsonWriter.name("user_text_angle").value(formatFloat(textAreaObject.getRotation()));
		jsonWriter.name("user_font").value(textAreaObject.getFontFace());
		jsonWriter.name("user_text_color").value(textAreaObject.getTextColorId());
		// The scaled text size is sent, not the base size set during download.
		jsonWriter.name("user_text_size").value(formatFloat(textAreaObject.getScaledTextSize()));
		jsonWriter.name("user_text_position").value(textAreaObject.getTextAlignment());
		jsonWriter.name("user_text_word").value(textAreaObject.getTextValue());
		jsonWriter.name("user_text_direction").value(textAreaObject.getDirection());

		File textImageFile = textAreaObject.getTextImageFile();
		// If the rendered text image is missing, it is generated before its path is written, so
		// user_text_image always refers to a file created at this point.
		if (!textImageFile.exists()) {
			textAreaObject.createTextImageFile(context);
		}
		jsonWriter.name("user_text_image").value(textImageFile);

		jsonWriter.name("user_text_image_x").value(textAreaObject.getCenterX());
		jsonWriter.name("user_text_image_y").value(textAreaObject.getCenterY());
		// The same rotation is written under both user_text_angle and user_text_image_angle.
		jsonWriter.name("user_text_image_angle").value(formatFloat(textAreaObject.getRotation()));
		jsonWriter.name("user_text_image_size").value(formatFloat(textAreaObject.getScale()));

		Point textImageSize = textAreaObject.getTextImageSize();
		// Width and height are written only when the text image size is known.
		if (textImageSize != null) {
			jsonWriter.name("user_text_image_width").value(textImageSize.x);
			jsonWriter.name("user_text_image_height").value(textImageSize.y);
		}

		jsonWriter.endObject();
	}

	/**
	 * API経由で指定したユーザテンプレートのデザイン情報を取得してドキュメントを構築する。
	 * 
	 * @param designId デザインID
	 * @return ドキュメント
	 */
	public Document fetchDocument(long designId) throws IOException {
		UserDesign design = fetchUserDesign(designId);
		// Original photos are requested, so images that have an original URL come back with their
		// edit transform restored.
		return buildDocument(design, true);
	}

	/**
	 * API経由で指定したユーザテンプレートのデザイン情報を取得する。
	 * 
	 * @param designId デザインID
	 * @return デザイン情報
	 */
	public UserDesign fetchUserDesign(long designId) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("design_id", Long.toString(designId)));

		// The design is requested by its ID through the user template endpoint, and the raw
		// response string is returned for Gson to parse.
		String responseStr = apiClient.requestString(APIConstants.APIPath.USER_TEMPLATE, params);
		// The element classes are the Retrofit client's, named in camelCase for snake_case keys.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		UserDesign design;
		try {
			// The Gson instance maps snake_case keys to camelCase fields; malformed JSON is
			// rethrown as IOException.
			design = gson.fromJson(responseStr, UserDesign.class);

		} catch (JsonSyntaxException e) {
			throw new IOException(e);
		}

		// The requested ID replaces whatever design ID the response contained.
		design.setDesignId(designId);

		return design;
	}

	/**
	 * デザイン削除フラグの立っている情報をすべて削除する
	 */
	public void deleteRemovedDesigns() throws IOException, WebAPIException {
		final SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
		DocumentDao dao = new DocumentDao();

		QueryBuilder query = new QueryBuilder();
		// Selects local rows flagged as deleted, matching deleted=1.
		query.andWhere("deleted=?");
		query.addArg(1);

		List<DocumentRecord> deleteDocuments = dao.findAll(db, query.getWhere(), query.getArgs());
		if (deleteDocuments.size() == 0) {
			return;
		}

		for (DocumentRecord doc : deleteDocuments) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("design_id", Long.toString(doc.getApiDesignId())));

			// Each local row is removed only after its server delete returns. If a call throws,
			// that row and the rows after it stay flagged for a later run; no transaction is used.
			apiClient.delete(APIConstants.APIPath.DELETE_USER_TEMPLATE, params);

			doc.delete(db);
		}
	}

	/**
	 * API経由でユーザテンプレート一覧情報を同期する。
	 */
	public void syncUserDesigns() throws IOException {
		final SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getWritableDatabase();

		DocumentDao dao = new DocumentDao();

		JSONObject responseJson = apiClient.requestJson(APIConstants.APIPath.USER_TEMPLATE_LIST);
		// A response without a designs key leaves the local rows untouched.
		if (!responseJson.has("designs")) {
			return;
		}

		try {
			// All inserts, updates and deletes below commit together, and only if the loop
			// finishes; a JSON error rolls them all back.
			db.beginTransaction();

			QueryBuilder query = new QueryBuilder();
			query.andWhere("deleted=?");
			query.addArg(0);

			List<DocumentRecord> currentDocuments = dao.findAll(db, query.getWhere(), query.getArgs());
			// Only rows not flagged as deleted are indexed, keyed by their server design ID.
			Map<Long, DocumentRecord> documentMap = new HashMap<Long, DocumentRecord>();
			for (DocumentRecord doc : currentDocuments) {
				documentMap.put(doc.getApiDesignId(), doc);
			}

			JSONArray designs = responseJson.getJSONArray("designs");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

			for (int i = 0; i < designs.length(); i++) {
				JSONObject design = designs.getJSONObject(i);

				// Entries without a design_id are ignored.
				if (!design.has("design_id")) {
					continue;
				}

				long designId = design.getInt("design_id");

				DocumentRecord doc = documentMap.get(designId);
				if (doc == null) {
					doc = new DocumentRecord();
					doc.setApiDesignId(designId);
					doc.setDeleted(false);

				} else {
					// Matched rows are removed from the map, so after the loop the map holds only
					// local rows the server no longer lists.
					documentMap.remove(designId);
				}

				// Direction, thumb and the date string are required; if one is missing, a
				// JSONException aborts the whole sync.
				doc.setOrientation(DesignDataLoader.parseDirection(design.getString("direction")));
				// Missing values fall back to a paper type of -1 and true for the order and
				// display flags.
				doc.setPaperType(design.optInt("paper_type", -1));
				doc.setThumbnailUrl(design.getString("thumb"));
				doc.setOrderFlag(design.optInt("order_flg", 1) != 0);
				doc.setDisplayFlag(design.optInt("display_flg", 1) != 0);
				Calendar cal = null;
				// A missing registration date stores null. A date that fails the yyyy-MM-dd
				// HH:mm:ss pattern, read in Asia/Tokyo time, is logged and replaced by the current
				// time.
				if (!design.has("regist_date")) {
					cal = null;
				} else {
					String registDateString = design.getString("regist_date");
					if (registDateString != null) {
						try {
							Date registDate = formatter.parse(registDateString);
							cal = Calendar.getInstance();
							cal.setTime(registDate);
						} catch (ParseException ex) {
							Logger.warn("DocumentDataSynchronizer", ex.getMessage(), ex);
						}
					}
					if (cal == null) {
						cal = Calendar.getInstance();
					}
				}

				// The same calendar is used for both the creation and update dates.
				doc.setCreateDate(cal);
				doc.setUpdateDate(cal);
				doc.save(db);
			}

			// Local rows the server no longer lists are deleted within the same transaction.
			for (DocumentRecord d : documentMap.values()) {
				d.delete(db);
			}

			db.setTransactionSuccessful();

		} catch (JSONException e) {
			throw new IOException(e);

		} finally {
			// Ending the transaction without the success mark rolls back every change made above.
			db.endTransaction();
		}
	}

	/**
	 * デザインデータをドキュメントデータから生成し、アップロードする。
	 * 
	 * @param document 年賀状データ
	 * @param designId 上書き更新するデザインID
	 * @param printImage 印刷用画像
	 * @param thumbnail サムネイル画像
	 * @return アップロード後のデザインID
	 */
	public IdFlagPair uploadDesign(Document document, long designId, File printImage, File thumbnail)
			throws IOException {
		// Stays null when the response carries no design_id, and that null is what the caller
		// receives.
		IdFlagPair returnDesign = null;

		File designFile = null;
		try {
			designFile = buildDesignJson(document, designId, null, printImage, thumbnail);

			JSONObject responseJson = apiClient.upload(APIConstants.APIPath.USER_DESIGN, designFile, "application/json");
			Logger.debug("DocumentDataSynchronizer", "RESPONSE:" + responseJson.toString());

			if (responseJson.has("design_id")) {
				long savedDesignId = responseJson.optLong("design_id", -1);
				// The order flag defaults to true when order_flg is missing; any nonzero value
				// also counts as true.
				boolean orderFlag = responseJson.optInt("order_flg", 1) != 0;

				returnDesign = new IdFlagPair(savedDesignId, orderFlag);
			}

		} finally {
			// The temporary JSON is deleted whether the upload succeeds or throws.
			if (designFile != null && designFile.exists()) {
				designFile.delete();
			}
		}

		return returnDesign;
	}
}
