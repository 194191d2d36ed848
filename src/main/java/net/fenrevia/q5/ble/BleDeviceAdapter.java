/*
 * Lists BluetoothDevice objects in a RecyclerView, one row per device showing its name and
 * address. The adapter itself is the click and long-click listener of every row view.
 * onBindViewHolder stores the row's position in the view tag, and the handlers read it back and
 * pass it to whichever optional item listener has been set. setDevices swaps the backing list and
 * redraws every row.
 */
package net.fenrevia.q5.ble;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fenrevia.q5.R;

public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceAdapter.BleDeviceViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private BleDeviceClickListener itemClickListener;

    private BleDeviceLongClickListener longClickListener;

    /**
     * Held by reference and read by getItemCount, so it must be non-null.
     */
    List<BluetoothDevice> devices;

    public BleDeviceAdapter(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    @NonNull
    @Override
    public BleDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ble_device_list_item, viewGroup, false);
        BleDeviceViewHolder deviceViewHolder = new BleDeviceViewHolder(v);
        // A single shared listener serves all rows; the row is told apart by the tag set in
        // onBindViewHolder.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return deviceViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BleDeviceViewHolder bleDeviceViewHolder, int i) {
        bleDeviceViewHolder.nameView.setText(devices.get(i).getName());
        bleDeviceViewHolder.addressView.setText(devices.get(i).getAddress());
        // The tag is the bound position boxed as Integer, which the click handlers unbox. It is
        // rewritten on every rebind, so it stays current.
        bleDeviceViewHolder.itemView.setTag(i);
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
        // A full refresh with no diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            int pos = (Integer)v.getTag();
            itemClickListener.onItemClick(pos);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            int pos = (Integer)v.getTag();
            longClickListener.onItemLongClick(pos);
        }
        // The long press is always consumed, even with no listener set, so no ordinary click
        // follows it.
        return true;
    }

    public void setOnItemLongClickListener(BleDeviceLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnItemClickListener(BleDeviceClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class BleDeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView addressView;

        public BleDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.list_item_name);
            addressView = itemView.findViewById(R.id.list_item_mac);
        }
    }

    public interface BleDeviceClickListener {
        void onItemClick(int pos);
    }

    public interface BleDeviceLongClickListener {
        void onItemLongClick(int pos);
    }

}
