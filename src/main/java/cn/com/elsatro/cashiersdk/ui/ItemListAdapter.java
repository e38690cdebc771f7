/*
 * Base RecyclerView adapter holding a typed item list and an optional click listener, which
 * subclasses use to bind rows and report taps by position.
 */
package cn.com.elsatro.cashiersdk.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter{
    protected List<T> items = new ArrayList<>();
    protected OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position){
        return items == null ? null : items.get(position);
    }

    /**
     * Copies the given list, so later changes to the caller's list reach the adapter only on the
     * next setItems, then redraws every row.
     */
    public void setItems(List<T> itemList) {
        List<T> tempList = new ArrayList<>();
        tempList.addAll(itemList);
        this.items = tempList;
        notifyDataSetChanged();
    }
}
