/*
 * Lists account names in a centered window and reports either the tapped name or a tap on the
 * footer row through an AccountPickerListener. The constructor copies the names into its own list,
 * which the inner adapter reads by position, and wires both click handlers. The handlers read the
 * listener field at click time, so setListener may be called after construction, as long as it
 * runs before a tap.
 */
package com.ixtatec.assistant;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.minecraft.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the accounts in a list with an "add account" footer. The dialog is 83% of the screen width
 * and is centered.
 */
public final class AccountPickerDialog extends Dialog{
    /**
     * Private copy of the names. Null input leaves it empty, so only the footer row shows.
     */
    private List<String> accounts;
    private AccountPickerListener listener;

    public interface AccountPickerListener{
        void onAddAccount();

        void onAccountSelected(final String account);
    }

    public final void setListener(final AccountPickerListener listener){
        this.listener = listener;
    }

    public AccountPickerDialog(@NonNull Context context, final List<String> accounts){
        super(context, R.style.ju);
        this.accounts = new ArrayList<String>();

        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this.getContext(), R.layout.a2, null);
        this.setContentView(view);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.js);
        window.setGravity(Gravity.CENTER);
        int width = context.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080-pixel-wide screen gives (int)(1080 * 0.83) = 896 pixels.
        lp.width = (int)(width * 0.83D);
        window.setAttributes(lp);
        if (accounts != null){
            this.accounts.addAll(accounts);
        }

        ListView listView = (ListView)view.findViewById(R.id.d1);
        View footerView = LayoutInflater.from(this.getContext()).inflate(R.layout.a1, null);
        // The dialog closes before the listener runs, and it closes even when no listener is set.
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAddAccount();
                }

            }
        });
        listView.addFooterView(footerView);
        listView.setAdapter(new AccountPickerDialog.AccountAdapter());
        // The id is the position returned by getItemId, so it indexes the copied list. Without a
        // listener the tap is ignored and the dialog stays open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onAccountSelected(accounts.get((int)id));
                    dismiss();
                }

            }
        });
    }

    /**
     * Caches the label view on a row so findViewById runs once per inflated row.
     */
    public final class ViewHolder{
        public TextView label;
    }

    /**
     * Serves rows from the dialog's copied list, and each item's id equals its position.
     */
    final class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AccountAdapter(){
            super();
            inflater = LayoutInflater.from(AccountPickerDialog.this.getContext());
        }

        private String getAccount(int position){
            return AccountPickerDialog.this.accounts.get(position);
        }

        @Override
        public int getCount(){
            return AccountPickerDialog.this.accounts.size();
        }

        public Object getItem(int position) {
            return this.getAccount(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            AccountPickerDialog.ViewHolder holder;
            // Reuses a recycled row and its ViewHolder tag when one is given, and inflates a new
            // row only when convertView is null.
            if (convertView == null){
                convertView = this.inflater.inflate(R.layout.a0, null);
                holder = new AccountPickerDialog.ViewHolder();
                holder.label = (TextView)convertView.findViewById(R.id.d0);
                convertView.setTag(holder);
            }else{
                holder = (AccountPickerDialog.ViewHolder)convertView.getTag();
            }

            holder.label.setText(this.getAccount(position));
            return convertView;
        }
    }
}
