/*
 * Shows an editable list of credit or cash extra charges, each row with a checkbox and a price
 * field, and writes what the user does straight back into the list's own objects. A checkbox click
 * stores 2 for checked and 1 for unchecked. A TextWatcher is attached to the price field only
 * while it has focus, so the setText calls made while binding do not change any price. getDatas
 * hands back the same list so the caller can read the edited prices and checks.
 */
package com.midedex.yuantong.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.midedex.yuantong.R;
import com.midedex.yuantong.utils.StringUtils;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;

import java.util.List;

public class ExtraChargeUnfixedAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter writes into these objects in place; getDatas returns this same reference.
     */
    private List<Object> datas;

    public ExtraChargeUnfixedAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.extra_charge_unfixed_adapter, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Detaches the watcher left over from this row's last focus before setText runs below.
        // That watcher holds the row's old position, so without this step the bind would overwrite
        // the price of whatever item the recycled row showed before.
        holder.money.removeTextChangedListener(holder.watcher);
        if (datas.get(position) instanceof CaseCreditPriceMode) {
            final CaseCreditPriceMode caseCreditPriceMode = (CaseCreditPriceMode) datas.get(position);
            holder.money.setText("" + caseCreditPriceMode.getCreditPrice());
            holder.checkBox.setText("\t" + caseCreditPriceMode.getCreditName());
            // A flag of 1 shows as unchecked and any other value as checked; for example,
            // getCreditChecked() returning 2 shows a tick.
            holder.checkBox.setChecked(caseCreditPriceMode.getCreditChecked() == 1 ? false : true);
            // A CheckBox toggles itself before onClick runs, so isChecked already gives the new
            // state, which is stored as 2 (checked) or 1 (unchecked).
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CaseCreditPriceMode) datas.get(position)).setCreditChecked(holder.checkBox.isChecked() ? 2 : 1);
                }
            });

            holder.money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // A new watcher bound to this position is kept in the holder so that
                        // losing focus, or the next bind, can remove exactly this one.
                        holder.watcher = new OnTextChangedCreditPriceMode(position);
                        holder.money.addTextChangedListener(holder.watcher);
                        // The watcher is already attached, so clearing "0.0" fires onTextChanged
                        // with empty text and the model price becomes 0.0, the same value it had.
                        if (holder.money.getText().toString().equals("0.0"))
                            holder.money.setText("");
                    } else {
                        // The watcher is removed first, so putting "0.0" back into an empty field
                        // only changes the display. The model already holds 0.0 from the empty
                        // text.
                        holder.money.removeTextChangedListener(holder.watcher);
                        if (holder.money.getText().toString().equals(""))
                            holder.money.setText("0.0");
                    }
                }
            });
        } else {
            // Cash rows follow the same flow as credit rows, but their name is shown without the
            // tab prefix.
            CaseCashPriceMode caseCashPriceMode = (CaseCashPriceMode) datas.get(position);
            holder.money.setText("" + caseCashPriceMode.getCashPrice());
            holder.checkBox.setText("" + caseCashPriceMode.getCashName());
            holder.checkBox.setChecked(caseCashPriceMode.getCashChecked() == 1 ? false : true);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CaseCashPriceMode) datas.get(position)).setCashChecked(holder.checkBox.isChecked() ? 2 : 1);
                }
            });

            holder.money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.watcher = new OnTextChangedCashPriceMode(position);
                        holder.money.addTextChangedListener(holder.watcher);
                        if (holder.money.getText().toString().equals("0.0"))
                            holder.money.setText("");
                    } else {
                        holder.money.removeTextChangedListener(holder.watcher);
                        if (holder.money.getText().toString().equals(""))
                            holder.money.setText("0.0");

                    }
                }
            });
        }
        return view;
    }

    /**
     * Returns the live list holding the prices and check flags the user edited, not a copy.
     */
    public List<Object> getDatas() {
        return datas;
    }

    static class ViewHolder {
        EditText money;
        CheckBox checkBox;
        /**
         * The watcher attached during the current focus. It stays null until the field first gains
         * focus.
         */
        TextWatcher watcher;

        public ViewHolder(View view) {
            money = (EditText) view.findViewById(R.id.extra_charge_cash_money);
            checkBox = (CheckBox) view.findViewById(R.id.extra_charge_unfixed_checkbox);
        }
    }

    private class OnTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Updates the cash price of one fixed position on every keystroke while its field has focus.
     */
    private class OnTextChangedCashPriceMode implements TextWatcher {

        private int position;

        public OnTextChangedCashPriceMode(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text, text that StringUtils.removeAllSpace reduces to "", or text
            // Double.parseDouble rejects all store 0.0. For example, "12.5" stores 12.5, while "."
            // or "abc" throws NumberFormatException and stores 0.0.
            if (s != null && s.length() > 0) {
                if (!StringUtils.removeAllSpace(s.toString()).equals("")) {
                    try {
                        ((CaseCashPriceMode) datas.get(position)).setCashPrice(Double.parseDouble(s.toString()));
                    } catch (NumberFormatException e) {
                        ((CaseCashPriceMode) datas.get(position)).setCashPrice(0.0);
                    }
                } else {
                    ((CaseCashPriceMode) datas.get(position)).setCashPrice(0.0);
                }
            } else {
                ((CaseCashPriceMode) datas.get(position)).setCashPrice(0.0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The credit counterpart of the cash watcher, writing the credit price of one fixed position.
     */
    private class OnTextChangedCreditPriceMode implements TextWatcher {

        private int position;

        public OnTextChangedCreditPriceMode(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unlike the cash watcher there is no space-stripping check, but blank text still ends
            // at 0.0, because Double.parseDouble throws NumberFormatException for it.
            if (s != null && s.length() > 0) {
                try {
                    ((CaseCreditPriceMode) datas.get(position)).setCreditPrice(Double.parseDouble(s.toString()));
                } catch (NumberFormatException e) {
                    ((CaseCreditPriceMode) datas.get(position)).setCreditPrice(0.0);
                }
            } else {
                ((CaseCreditPriceMode) datas.get(position)).setCreditPrice(0.0);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
