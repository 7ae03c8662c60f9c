/*
 * Base for screens that work on one stored document, whose id comes from the launching intent or
 * from saved state. Subclasses call loadDocument, updateDocument, saveDocument and deleteDocument.
 * Each of these builds a fresh DocumentManager and acts on the current documentId. IO failures are
 * rethrown as unchecked RuntimeException.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.IOException;

import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;

abstract public class DocumentActivity extends BaseActivity {
    /**
     * Id of the document in use; -1 means no id was given.
     */
    private long documentId = -1;

    protected void deleteDocument(Document doc) {
        // Deletes the document whose id is held in documentId.
        new DocumentManager(this).deleteDocument(documentId);
    }

    protected void saveDocument(Document doc) {
        DocumentManager docManager = new DocumentManager(this);
        try {
            // From here on documentId points at the document returned by duplicateDocument, so
            // later loads and updates act on that copy.
            Document oldDoc = docManager.duplicateDocument(doc);
            documentId = oldDoc.getId();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected long getDocumentId() {
        return documentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A real id in saved state overrides the intent extra. For example, intent 5 and saved 9
        // give 9, while a saved -1 keeps 5.
        documentId = intent.getLongExtra("documentId", -1);
        if (savedInstanceState != null) {
            long savedDocumentId = savedInstanceState.getLong("documentId", -1);
            if (savedDocumentId != -1) {
                documentId = savedDocumentId;
            }
        }
        if (documentId == -1) {
            // finish only schedules closing. Code after super.onCreate in a subclass still runs,
            // with documentId at -1.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that a recreated activity picks the id up in onCreate, even if it was changed
        // by saveDocument.
        outState.putLong("documentId", documentId);
    }

    protected Document loadDocument() {
        DocumentManager docManager = new DocumentManager(this);
        Document doc = null;
        try {
            // Reads the document stored under documentId; an IOException becomes a
            // RuntimeException.
            doc = docManager.loadDocument(documentId);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return doc;
    }

    protected void updateDocument(Document doc) {
        DocumentManager docManager = new DocumentManager(this);
        try {
            // Writes doc back through DocumentManager without changing documentId.
            docManager.saveDocument(doc);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
