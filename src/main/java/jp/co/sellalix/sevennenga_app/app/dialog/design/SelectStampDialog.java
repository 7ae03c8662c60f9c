/*
 * Shows a bottom-sheet grid of stamps and reports the one picked. onCreateView builds a single
 * list from the database: first the history, then each category's stamps with display flag 1. It
 * hands that same list to the grid's adapter, so a grid position is also an index into stamps.
 * Tapping a cell posts an AddStampEvent for that stamp on the default EventBus and closes the
 * dialog.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.content.StampCategory;
import app.content.StampCategoryDao;
import app.content.StampDao;
import app.content.StampRow;
import app.database.MainDatabaseHelper;
import app.event.AddStampEvent;
import app.storage.QueryBuilder;
import app.ui.dialog.BottomDialogFragment;
import jp.co.sellalix.sevennenga_app.R;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;

/**
 * 同期済みのスタンプを選択するためのダイアログ。最近使ったスタンプが先頭に並ぶ。
 */
public class SelectStampDialog extends BottomDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The stamp history, most recent first, then each category's displayed stamps in order. */
    private List<StampRow> stamps;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_stamp, container, false);

        SQLiteDatabase db = MainDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        // The history list is kept as the base and each category's stamps are appended to it, so
        // listInHistory must return a list that accepts addAll.
        stamps = new StampDao().listInHistory(db);
        QueryBuilder q = new QueryBuilder();
        // One query, filtering on display flag 1, is reused for every category.
        q.andWhere(StampRow.COLUMN_DISPLAY_FLAG + "=?");
        q.addArg(1);
        for (StampCategory category : new StampCategoryDao().listAll(db)) {
            stamps.addAll(category.listStamps(db, q));
        }

        final DesignAssetsManager designAssetsManager = new DesignAssetsManager(getActivity());
        GridView grid = view.findViewById(R.id.stamp_grid);
        grid.setAdapter(new ArrayAdapter<StampRow>(getActivity(), R.layout.item_select_stamp, stamps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is; the root of the item layout is cast to
                // ImageView.
                ImageView image = (ImageView) (convertView != null ? convertView : inflater.inflate(R.layout.item_select_stamp, parent, false));
                StampRow stamp = getItem(position);
                // A downloaded stamp shows its file, any other its thumbnail from the server.
                Object source = designAssetsManager.needsStampDownload(stamp) ? stamp.getThumbnailUrl() : designAssetsManager.getStampFile(stamp);
                // Glide takes either the URL string or the File as its model.
                Glide.with(image).load(source).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into stamps because the adapter wraps this same list.
        EventBus.getDefault().post(new AddStampEvent(stamps.get(position)));
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Cancel posts nothing.
        dismiss();
    }
}
