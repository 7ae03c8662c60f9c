/*
 * Shows every active document record from the local database as a swipeable pager of postcard
 * thumbnails, with buttons that act on whichever page is currently shown. The inner adapter loads
 * the record list when it is built, and each action reads its target from that list through
 * pager.getCurrentItem(). Child dialogs for printing, deleting and notices report the user's
 * choice back through the default EventBus. This fragment receives those events only between
 * onResume and onPause, while it is registered. On dismissal it posts a data-changed event and, if
 * the user swiped away from the starting document, the newly shown list position.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

import app.content.DocumentRecord;
import app.content.DocumentDao;
import app.image.target.PostcardImageTarget;
import app.task.ProgressDialogTask;
import app.ui.dialog.BaseDialogFragment;
import app.database.MainDatabaseHelper;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.AboutPrintActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.NetPrintActivity;
import jp.co.sellalix.sevennenga_app.app.activity.design.SevenNengaActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.NetPrintServiceClosedDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PrintDialog;
import jp.co.sellalix.sevennenga_app.app.fragment.MyDesignFragment;
import jp.co.sellalix.sevennenga_app.service.DocumentSyncService;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DocumentDataSynchronizer;
import jp.veltevo.nengacore.widget.PostcardImageView;

import event.ListSelectionChangedEvent;

public class DocumentPagerDialog extends BaseDialogFragment implements View.OnClickListener {

	private ViewPager pager;
	/**
	 * Created in onCreateView; every method that reads it or the pager assumes the view has
	 * already been built.
	 */
	private DocumentPagerAdapter adapter;

	/**
	 * Bound in onCreateView; their visibility is switched per page by the page-change listener.
	 */
	private View printButton;
	private View netPrintButton;
	private View editButton;
	private View discontinuedButton;

	/**
	 * Reached through the ABOUT_PRINT choice of the print dialog; does nothing once the fragment
	 * is detached from its activity.
	 */
	private void startAboutPrint() {
		Activity activity = getActivity();
		if(activity == null) return ;
		startActivity(new Intent(activity, AboutPrintActivity.class));
		activity.overridePendingTransition(2130772028, 2130772029);
	}

	/**
	 * The editor gets the id of the freshly fetched Document and the design id of the local
	 * record. This dialog closes two seconds after launch, using dismissAllowingStateLoss because
	 * by then the editor may cover the host activity and its state may already be saved.
	 */
	private void startEditDesign(Document doc, DocumentRecord document2) {
		FragmentActivity activity = getActivity();
		if(activity == null) {
			return;
		}
		Intent intent = new Intent(activity, EditDesignActivity.class);
		intent.putExtra("documentId", doc.getId());
		intent.putExtra("designId", document2.getApiDesignId());
		startActivity(intent);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissAllowingStateLoss();
			}
		}, 2000);
	}

	/**
	 * Takes the design id from the page shown at the moment the NETPRINT choice arrives from the
	 * print dialog.
	 */
	private void startNetPrint() {
		Activity activity = getActivity();
		if(activity == null) return ;
		DocumentRecord document = adapter.getDocument(pager.getCurrentItem());
		Intent intent = new Intent(activity, NetPrintActivity.class);
		intent.putExtra("designId", document.getApiDesignId());
		startActivity(intent);
		activity.overridePendingTransition(2130772028, 2130772029);
	}

	/**
	 * Same flow as startNetPrint, but opens the SevenNenga print screen for the current page's
	 * design id.
	 */
	private void startSevenNengaPrint() {
		Activity activity = getActivity();
		if(activity == null) return ;
		DocumentRecord document = adapter.getDocument(pager.getCurrentItem());
		Intent intent = new Intent(activity, SevenNengaActivity.class);
		intent.putExtra("designId", document.getApiDesignId());
		startActivity(intent);
		activity.overridePendingTransition(2130772028, 2130772029);
	}

	/**
	 * Captures the current record before the task starts, so swiping during loading does not
	 * change which record is edited. The full design is fetched in the background behind a
	 * progress dialog showing R.string.loading, and the editor opens only from onSuccess.
	 */
	private void editSelectedDocument() {
		final DocumentRecord document = adapter.getDocument(pager.getCurrentItem());
		new ProgressDialogTask<DocumentRecord, Document>(getActivity(), getChildFragmentManager()){
			@Override
			protected Document runInBackground(DocumentRecord ...request) throws IOException {
				// A new synchronizer and API client are built on each call, both from the host
				// activity.
				DocumentDataSynchronizer synchronizer = new DocumentDataSynchronizer(DocumentPagerDialog.this.getActivity(), new ApiClient(DocumentPagerDialog.this.getActivity()));
				return synchronizer.fetchDocument(request[0].getApiDesignId());
			}

			@Override
			protected void onSuccess(Document result) {
				startEditDesign(result, document);
			}
		}.setMessageId(R.string.loading).execute(document);
	}

	private void setupToolbar(View view){
		View toolbar = view.findViewById(R.id.toolbar);
		WindowUtils.setupToolbar(requireActivity(), toolbar);
	}

	private void showPrintDialog() {
		// Replace a print dialog that is still showing
		DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(PrintDialog.class.getSimpleName());
		if(dialog != null) dialog.dismiss();

		// The tag is the class's simple name, which is what the lookup above searches for.
		new PrintDialog().showSafely(getChildFragmentManager(), PrintDialog.class.getSimpleName());
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getChildFragmentManager();
		// The net_print button only shows a service-closed notice; net printing itself starts from
		// the print dialog's NETPRINT event. Delete asks for confirmation first, and its OK
		// arrives in onEnterConfirmDeleteDialog.
		switch(v.getId()) {
			case R.id.close_button:
				dismiss();
				break;
			case R.id.openPrint:
				showPrintDialog();
				break;
			case R.id.net_print:
				new NetPrintServiceClosedDialog().show(fragmentManager, NetPrintServiceClosedDialog.class.getSimpleName());
				break;
			case R.id.edit:
				editSelectedDocument();
				break;
			case R.id.delete:
				new ConfirmDeleteDocumentDialog().show(fragmentManager, ConfirmDeleteDocumentDialog.class.getSimpleName());
				break;
			case R.id.discontinueNotify:
				new TemplateDiscontinuedDialog().show(fragmentManager, TemplateDiscontinuedDialog.class.getSimpleName());
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_document_pager, container, false);

		printButton = view.findViewById(R.id.openPrint);
		netPrintButton = view.findViewById(R.id.net_print);
		editButton = view.findViewById(R.id.edit);
		discontinuedButton = view.findViewById(R.id.discontinueNotify);

		pager = view.findViewById(R.id.pager);
		pager.setPageMargin((int)getResources().getDimension(R.dimen.pager_page_margin));
		// Keeps two pages on each side of the current one alive, so neighbouring thumbnails are
		// already loaded when the user swipes.
		pager.setOffscreenPageLimit(2);

		adapter = new DocumentPagerAdapter(getActivity());

		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			// Maps the two flags to buttons. When display is false, net print and the discontinued
			// notice are shown. When display is true and order is false, net print and edit are
			// shown. When both are true, print and edit are shown.
			@Override
			public void onPageSelected(int position) {
				if(printButton == null || netPrintButton == null) {
					return;
				}
				// Button visibility follows the display and order flags of the shown document
				DocumentRecord document = adapter.getDocument(position);
				if (!document.isDisplayFlag()) {
					printButton.setVisibility(View.GONE);
					netPrintButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.GONE);
					discontinuedButton.setVisibility(View.VISIBLE);
				} else if (!document.isOrderFlag()) {
					printButton.setVisibility(View.GONE);
					netPrintButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
					discontinuedButton.setVisibility(View.GONE);
				} else {
					printButton.setVisibility(View.VISIBLE);
					netPrintButton.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					discontinuedButton.setVisibility(View.GONE);
				}

			}
		};

		pager.addOnPageChangeListener(pageChangeListener);
		// The listener is added before the adapter, so it is in place for any selection made from
		// here on.
		pager.setAdapter(adapter);

		// The "documentId" argument chooses the starting page; when it is absent, -1 leaves the
		// pager on the first page. requireArguments throws if the fragment has no arguments
		// bundle.
		long documentId = requireArguments().getLong("documentId", -1);
		if(documentId != -1) {
			int documentIndex = adapter.indexOfDocument(documentId);
			if(documentIndex != -1) {
				pager.setCurrentItem(documentIndex);
				// ViewPager reports no selection when the target is already the current index, for
				// example 0, so the listener is called directly to match the buttons to the
				// starting record. If the id is -1 or not found, the buttons keep their layout
				// defaults.
				pageChangeListener.onPageSelected(documentIndex);
			}
		}

		printButton.setOnClickListener(this);
		netPrintButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		discontinuedButton.setOnClickListener(this);

		view.findViewById(R.id.close_button).setOnClickListener(this);
		view.findViewById(R.id.delete).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EventBus.getDefault().post(MyDesignFragment.DocumentDataSetChangedAction.CHANGED);
		long documentId = requireArguments().getLong("documentId", -1);
		DocumentRecord document = adapter.getDocument(pager.getCurrentItem());
		if(document != null && document.getId() != documentId) {
			EventBus.getDefault().post(new ListSelectionChangedEvent(pager.getCurrentItem()));
		}
	}

	@Subscribe
	public void onEnterConfirmDeleteDialog(ConfirmDeleteDocumentDialog.ConfirmDeleteDocumentSelection selection) {
		Context context = getActivity();
		if(context == null) return ;
		if(selection != ConfirmDeleteDocumentDialog.ConfirmDeleteDocumentSelection.OK) {
			return;
		}
		DocumentRecord document = adapter.getDocument(pager.getCurrentItem());
		SQLiteDatabase db = MainDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
		DocumentRecord documentRecord = new DocumentDao().findById(db, document.getId());
		documentRecord.setDeleted(true);
		documentRecord.save(db);
		context.startService(new Intent(context, DocumentSyncService.class));
		EventBus.getDefault().post(MyDesignFragment.DocumentDataSetChangedAction.CHANGED);
		dismiss();
	}

	@Subscribe
	public void onEnterPrintDialog(PrintDialog.PrintSelection selection) {
		switch(selection) {
			case NETPRINT:
				startNetPrint();
				break;
			case SEVENNENGA:
				startSevenNengaPrint();
				break;
			case ABOUT_PRINT:
				startAboutPrint();
				break;
			default:
				break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so events posted while another activity such as
		// the editor is in front are not delivered here.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupToolbar(view);
	}

	/**
	 * One page per active document record. The raw list is filled by notifyDataSetChanged, and
	 * entries are cast to DocumentRecord on read.
	 */
	private static class DocumentPagerAdapter extends PagerAdapter {
		protected Context context;
		protected List documents = null;
		private final LayoutInflater inflater;

		public DocumentPagerAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Loads the list in the constructor, so getCount has data before the adapter is
			// attached to the pager.
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View layout = (View)object;
			PostcardImageView imageView = layout.findViewById(R.id.image_view);
			imageView.setImageBitmap(null);
			container.removeView(layout);
		}

		@Override
		public int getCount() {
			return documents.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = inflater.inflate(R.layout.item_document_page, container, false);

			DocumentRecord document = getDocument(position);

			if(document == null) {
				return layout;
			}

			PostcardImageView imageView = layout.findViewById(R.id.image_view);
			imageView.setOrientation(document.getOrientation());
			imageView.setBackgroundColor(0xffffffff);
			Glide.with(context)
				.load(document.getThumbnailUrl())
				.into(new PostcardImageTarget(imageView));
			container.addView(layout);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void notifyDataSetChanged() {
			SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getReadableDatabase();
			this.documents = new DocumentDao().findAllActive(db);
			super.notifyDataSetChanged();
		}

		/**
		 * Returns null for any position outside the list, for example position 5 when there are 5
		 * records or position -1.
		 */
		public DocumentRecord getDocument(int position) {
			if(position < 0 || position >= documents.size()) {
				return null;
			}
			return (DocumentRecord) documents.get(position);
		}

		/**
		 * Linear scan that returns the first index whose record id matches, or -1 when none does.
		 */
		public int indexOfDocument(long documentId) {
			for(int i = 0; i < documents.size(); i++) {
				if( ((DocumentRecord)documents.get(i)).getId() == documentId) {
					return i;
				}
			}
			return -1;
		}
	}

}
