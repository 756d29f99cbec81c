/*
 * Shows restorable data entries, each a Bundle titled by its "restore_name" string, as
 * single-choice rows with a check box, plus cancel and confirm buttons that report to an
 * ActionCallback. The chosen index lives in the outer view's selectPostion field. The inner
 * adapter reads that index to tick the matching row, and writes it when a row is tapped before
 * redrawing the list. Confirm passes the Bundle at that index to the callback. The callback must
 * be set, through setActionCallback or the public field, before a tap, or the buttons do nothing.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.minecraft.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncDataView extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * Index into the list of the chosen entry. It starts at 0, so the first row is ticked before
     * any tap, and confirm expects the list to hold at least one entry.
     */
    private int selectPostion;

    public ActionCallback actionCallback;


    public SyncDataView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, List<Bundle> list) {
        super(context, attrs, defStyleAttr);
        init(list);
    }

    public SyncDataView(@NonNull Context context, @Nullable AttributeSet attrs, List<Bundle> list) {
        super(context, attrs);
        init(list);
    }

    public SyncDataView(@NonNull Context context, List<Bundle> list) {
        super(context);
        init(list);
    }

    private void init(List<Bundle> list) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout directly to the FrameLayout, so the
        // returned view is this view itself.
        View view = inflater.inflate(R.layout.cp, this);
        ListView listView = (ListView) view.findViewById(R.id.kz);

        view.findViewById(R.id.l0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    actionCallback.onCancel();
                }
            }
        });

        view.findViewById(R.id.l1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionCallback != null) {
                    // Reads selectPostion at tap time, so the latest row choice is the one sent.
                    actionCallback.onConfirm(list.get(selectPostion));
                }
            }
        });


        listView.setAdapter(new BundleListAdapter(list));
        listView.setOnItemClickListener(this);
    }

    /**
     * Selection is handled by each row's own click listener set in getView, not here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Cached child views of one row, kept in the row's tag so a recycled row skips findViewById.
     */
    public  final class ItemViewHolder {
        TextView titleView;
        CheckBox checkBox;
    }

    final class BundleListAdapter extends BaseAdapter {

        private List<Bundle> bundles;

        public BundleListAdapter(List<Bundle> bundles) {
            this.bundles = bundles;
        }

        private Bundle getBundle(int i) {
            return bundles.get(i);
        }

        @Override
        public final int getCount() {
            // A null list shows as empty instead of failing.
            return bundles == null ? 0 : bundles.size();
        }

        @Override
        public final Object getItem(int i) {
            return getBundle(i);
        }

        @Override
        public final long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            final ItemViewHolder itemHolder;
            // Recycled rows arrive with a holder already in their tag, while new rows are inflated
            // without a parent and get a fresh holder.
            if (view == null) {
                itemHolder = new ItemViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.cq, null);
                itemHolder.titleView = (TextView) view.findViewById(R.id.l2);
                itemHolder.checkBox = (CheckBox) view.findViewById(R.id.l3);
                // The box is display-only, and toggling happens through the row click below, so
                // the tick always mirrors selectPostion.
                itemHolder.checkBox.setClickable(false);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) view.getTag();
            }
            final Bundle bundle = getBundle(position);
            itemHolder.titleView.setText(bundle.getString("restore_name"));
            // For example, with selectPostion 2 only row 2 is ticked, whichever recycled view
            // happens to draw it.
            itemHolder.checkBox.setChecked(selectPostion == position);
            // The listener is replaced on every bind so it captures this row's position and
            // Bundle, not those of the row the view was recycled from.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already ticked does nothing and logs nothing.
                    // Otherwise the choice moves and notifyDataSetChanged redraws every visible
                    // row, which clears the old tick.
                    if (!itemHolder.checkBox.isChecked()) {
                        selectPostion = position;
                        notifyDataSetChanged();
                        // Logs the tapped entry's title under the RESTORE_NAME key.
                        Map<String, String> map =new HashMap<>();
                        map.put("RESTORE_NAME", bundle.getString("restore_name"));
                        Analytics.logEvent("action_syncsameappdata_show_dialog_click_item", map);
                    }
                }
            });
            return view;
        }
    }

    public interface ActionCallback {
        void onCancel();

        void onConfirm(Bundle bundle);
    }

    /**
     * Replaces any earlier callback; passing null silences both buttons.
     */
    public void setActionCallback(ActionCallback callback) {
        actionCallback = callback;
    }

}
