/*
 * Stores each document as one serialized document.dat inside its own subdirectory of a private app
 * directory, named after the document id. saveDocument and loadDocument write and read the object
 * with Java serialization and record the file's modification time, which isChangedOnDisk compares
 * against. duplicateDocument builds a copy through each element's duplicate method and saves it.
 */
package jp.veltevo.nengacore.model;

import app.util.Logger;
import files.FileUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DocumentManager
{
	private File					documentsDir;
	/**
	 * This is static and updated under the class lock, so ids keep increasing across every
	 * DocumentManager instance.
	 */
	private static long				lastDocumentId;
	
	public DocumentManager(Context context)
	{
		documentsDir = context.getDir("pcdocuments", Context.MODE_PRIVATE);
	}
	
	private File getDocumentDir(long documentId)
	{
		return new File(documentsDir, Long.toString(documentId));
	}
	
	public Document createDocument()
	{
		// The id is the creation time in milliseconds, kept above the last id handed out, and also names the directory.
		long documentId;
		synchronized(DocumentManager.class) {
			// Example: two calls in the same millisecond 1000 get ids 1000 and 1001.
			documentId = Math.max(System.currentTimeMillis(), lastDocumentId + 1);
			lastDocumentId = documentId;
		}
		return new Document(documentId, getDocumentDir(documentId));
	}
	
	public void deleteAllTemporaryDocuments(SQLiteDatabase db)
	{
		// Deletes every subdirectory, whatever document it holds. A failed delete is logged and
		// the loop goes on.
		for(File docDir: documentsDir.listFiles()) {
			if(docDir.isDirectory()) {
				try {
					Logger.debug("DocumentManager", "deleteAllTemporaryDocuments: DELETE:" + docDir.getPath());
					FileUtils.deleteRecursively(docDir);
				} catch (IOException e)
				{
					Logger.error("DocumentManager", e.getMessage(), e);
				}
			}
		}
	}

	public void deleteDocument(long documentId)
	{
		File docDir = getDocumentDir(documentId);
		if(docDir.exists()) {
			try {
				FileUtils.deleteRecursively(docDir);
			} catch (IOException e)
			{
				Logger.error("DocumentManager", e.getMessage(), e);
			}
		}
	}
	
	public Document duplicateDocument(Document src) throws IOException
	{
		// The copy gets a fresh id and directory from createDocument.
		Document dst = createDocument();
		final Template srcTemplate = src.getTemplate();
		dst.setTemplate(srcTemplate);
		dst.setPaperType(src.getPaperType());
		dst.setPrice(src.getPrice());
		
		// Images are copied only for the source template's placeholders that have an image set.
		for(ImagePlaceholder holder : srcTemplate.getImagePlaceholders())
		{
			EmbedImage src_img = src.getEmbedImage(holder.getId());
			if(src_img != null) {
				dst.setEmbedImage(holder.getId(), src_img.duplicate(dst));
			}
		}
		
		for(DesignElement srcDe : src.getDesignElements())
		{
			dst.addDesignElement(srcDe.duplicate(dst));
		}
		
		saveDocument(dst);
		
		return dst;
	}
	
	public boolean isChangedOnDisk(Document doc) {
		File docFile = new File(doc.getDocumentDir(), "document.dat");
		// A missing file is reported as changed.
		if(docFile.exists() == false)
			return true;
		
		// Otherwise compares against the time recorded by the last load or save of this object.
		return docFile.lastModified() != doc.getLastModified();
	}
	
	public Document loadDocument(long documentId) throws IOException
	{
		File docDir = getDocumentDir(documentId);
		File docFile = new File(docDir, "document.dat");
		// Returns null, not an exception, when the document has no saved file.
		if(!docFile.exists())
			return null;
		
		FileInputStream stream = new FileInputStream(docFile);
		
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(stream);
			
			Document doc = (Document) ois.readObject();
			// Remembers the file time so that isChangedOnDisk can detect later writes.
			doc.setLastModified(docFile.lastModified());
			return doc;
		} catch(ClassNotFoundException e)
		{
			throw new IOException(e);
		} finally
		{
			// Closing the object stream also closes the file stream. If the object stream's
			// constructor threw, the file stream is closed directly.
			if(ois != null)
				ois.close();
			else
				stream.close();
		}
	}
	
	public void saveDocument(Document doc) throws IOException
	{
		File docDir = doc.getDocumentDir();
		if(!docDir.exists())
			docDir.mkdirs();
		
		File docFile = new File(docDir, "document.dat");
		
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		
		try
		{
			fos = new FileOutputStream(docFile);
			oos = new ObjectOutputStream(fos);
			
			oos.writeObject(doc);
		} finally
		{
			if(oos != null)
				oos.close();
			else if(fos != null)
				fos.close();
			// This runs even when writing throws, so the recorded time follows whatever is on
			// disk.
			doc.setLastModified(docFile.lastModified());
		}
	}
}
