/*
 * Backs a RecyclerView of shops with an in-memory list that it keeps in step with ShopListDBHelper
 * as shops are added, removed and renamed, and it moves or deletes each shop's items in
 * ItemsDBHelper to match. Each row shows the shop title and a comma-joined list of that shop's
 * item titles, which is queried from the item database every time the row is bound. Taps on the
 * title, the item summary, the whole row, the edit and delete icons, and touches on the rearrange
 * handle are all forwarded to one OnItemClickListener with the row's current position. Nothing
 * reaches the caller until setOnItemClickListener has been called. Each bind also shrinks the
 * title's text size until it fits in 60% of the screen width.
 */
package co.kr.ralretra.shoppinglist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> {

    private static final String TAG = ShopListAdapter.class.getSimpleName();

    /**
     * This is the adapter's own list. The constructor and updateList copy the caller's entries
     * into it, so later changes to the caller's list are not seen here. getShopList returns this
     * same list object.
     */
    private List<Shop> shopList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * This may be null. Every forwarding callback checks it first and does nothing while it is
     * unset.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Kept for the database helper lookups and for reading display metrics in setDinamicTextSize.
     */
    private Context context;

    /**
     * Holds the row found by the most recent removeShop call. It is reset to null before each
     * search, so a stale match is never removed.
     */
    private Shop removeShop = null;

    // data is passed into the constructor
    public ShopListAdapter(Context context, List<Shop> shopList) {
        Log.i(TAG, "ShopListAdapter: +");
        try {
            this.mInflater = LayoutInflater.from(context);

            this.context = context;

            this.shopList.clear();
            this.shopList.addAll(shopList);

            notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions come from getBindingAdapterPosition or getAdapterPosition at event time. They can
     * be RecyclerView.NO_POSITION (-1) while a row is being removed.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemEdit(View view, int position);
        void onItemDelete(View view, int position);
        /**
         * Down and up/cancel on the rearrange handle pass the holder itself, so the caller can
         * start and end a drag on that exact row.
         */
        void onTouchDownRearrangeHandle(ViewHolder holder, int position);
        void onTouchUpRearrangeHandle(ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * This does not notify the RecyclerView. Callers must call notifyDataSetChanged afterwards, as
     * updateShop does.
     */
    public void updateList(List<Shop> shopList) {
        this.shopList.clear();
        this.shopList.addAll(shopList);
    }

    /**
     * Returns the live list, so a caller that reorders or edits it changes what the rows show on
     * the next bind.
     */
    public List<Shop> getShopList() {
        return shopList;
    }

    /**
     * Does nothing when the database already has a shop with this title, so duplicate names are
     * ignored. A new shop gets index one past the last stored index (last 4 gives 5). It is
     * written to the database first and then appended to the end of the list.
     */
    public void addShop(String shopName) {
        Log.i(TAG, "addShop: title: " + shopName);
        try {
            Shop newShop = ShopListDBHelper.getInstance(context).getShop(shopName);
            if(newShop == null) {
                newShop = new Shop();
                newShop.setIndex(ShopListDBHelper.getInstance(context).getLastIndex() + 1);
                newShop.setTitle(shopName);
                newShop.setChecked(0);
                newShop.setFavorite(0);

                ShopListDBHelper.getInstance(context).addShop(newShop);

                shopList.add(newShop);

                notifyDataSetChanged();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The first block removes the shop from memory and the database only when both the database
     * and the in-memory list contain that title. The second block deletes the shop's items
     * independently, in its own try, so it still runs if the first block throws.
     */
    public void removeShop(String shopName) {
        Log.i(TAG, "removeShop: shopName: " + shopName);
        try {
            Shop existingShop = ShopListDBHelper.getInstance(context).getShop(shopName);
            if(existingShop != null) {
                removeShop = null;
                // Matching is an exact, case-sensitive equals on the title, and only the first
                // match is taken. Removal happens after the loop, so the list is not modified
                // while it is being iterated.
                for (Shop shop : shopList) {
                    if (shop.getTitle().equals(shopName)) {
                        removeShop = shop;
                        break;
                    }
                }

                if(removeShop != null) {
                    shopList.remove(removeShop);
                    ShopListDBHelper.getInstance(context).deleteShop(shopName);
                }

                notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Item titles are collected first and then deleted one by one by title plus shop name.
        // Each delete has its own try, so one failure does not stop the rest.
        try {
            List<Item> itemList = ItemsDBHelper.getInstance(context).getAllItems(shopName);
            if(itemList != null && itemList.size() > 0) {
                ArrayList<String> itemArrayList = new ArrayList<>();
                for(Item item : itemList) {
                    itemArrayList.add(item.getTitle());
                }

                if(itemArrayList.size() > 0) {
                    for (String strDeleteItemTitle : itemArrayList) {
                        try {
                            ItemsDBHelper.getInstance(context).deleteItem(strDeleteItemTitle, shopName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void updateShop(String oldShopName, String newShopName) {
        Log.i(TAG, "updateShop: shopName: " + oldShopName);
        try {
            // Looks up the shop by its old name and stores it under the new one. Its items are
            // moved to the new name as well.
            Shop shop = ShopListDBHelper.getInstance(context).getShop(oldShopName);
            if(shop != null) {
                Log.i(TAG, "updateShop: shop: " + shop.toString());

                shop.setTitle(newShopName);
                ShopListDBHelper.getInstance(context).updateShopName(shop);
            }

            // Items are re-pointed to the new shop name even when no shop row was found under the
            // old name.
            List<Item> itemList = ItemsDBHelper.getInstance(context).getAllItems(oldShopName);
            if(itemList != null && itemList.size() > 0) {
                for(Item item : itemList) {
                    item.setShopName(newShopName);
                    ItemsDBHelper.getInstance(context).updateItemShopName(item);
                }
            }

            // The list is reloaded from the database because the in-memory Shop objects were not
            // renamed. updateList does not notify, hence the notifyDataSetChanged that follows.
            updateList(ShopListDBHelper.getInstance(context).getAllShopList());

            notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_shop_list, parent, false);

        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Log.i(TAG, "onBindViewHolder: holder.getBindingAdapterPosition(): " + holder.getBindingAdapterPosition());

            // Listeners are set again on every bind because holders are recycled. Each one reads
            // the position at click time rather than bind time, so a row that has moved reports
            // where it is now.
            holder.tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mItemClickListener != null) {
                            Log.i(TAG, "onBindViewHolder: onClick: tvItem");
                            mItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.tvChildItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mItemClickListener != null) {
                            Log.i(TAG, "onBindViewHolder: onClick: tvChildItems");
                            mItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Uses the holder's binding position rather than the position parameter. While the
                // holder is bound, the two are equal.
                holder.tvItem.setText(shopList.get(holder.getBindingAdapterPosition()).getTitle());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // One item query runs per bind, for the shop whose title is on this row.
                List<Item> itemList = ItemsDBHelper.getInstance(holder.tvItem.getContext()).getAllItems(shopList.get(holder.getBindingAdapterPosition()).getTitle());
                if(itemList != null && itemList.size() > 0) {
                    // The titles are joined with ", ", so items Milk and Eggs give "Milk, Eggs".
                    // Because the emptiness test trims, a blank first title is overwritten by the
                    // next one.
                    String strChildItems = "";
                    for(Item item : itemList) {
                        if(strChildItems.trim().equals("")) {
                            strChildItems = item.getTitle();
                        } else {
                            strChildItems += ", " + item.getTitle();
                        }
                    }

                    Log.i(TAG, "onBindViewHolder: strChildItems: " + strChildItems);
                    if (strChildItems != null) {
                        holder.tvChildItems.setText(strChildItems);
                    } else {
                        holder.tvChildItems.setText(holder.tvItem.getContext().getResources().getString(R.string.txt_no_items));
                    }
                } else {
                    // A shop with no items, or a null result, shows the txt_no_items string.
                    holder.tvChildItems.setText(holder.tvItem.getContext().getResources().getString(R.string.txt_no_items));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                holder.ivEditShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(mItemClickListener != null) {
                                mItemClickListener.onItemEdit(v, holder.getBindingAdapterPosition());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.ivDeleteShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(mItemClickListener != null) {
                                mItemClickListener.onItemDelete(v, holder.getBindingAdapterPosition());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // ACTION_DOWN returns true only when a listener is set, which consumes the gesture
                // so that the later events also arrive here. UP and CANCEL both report the end of
                // the drag, so a gesture that is taken away still ends it, and they fall through
                // to return false.
                holder.ivRearrange.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onTouchDownRearrangeHandle(holder, holder.getBindingAdapterPosition());

                                    return true;
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onTouchUpRearrangeHandle(holder, holder.getBindingAdapterPosition());
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // This runs after the title text is set and on every bind, because a recycled view
                // keeps whatever size the previous row gave it.
                setDinamicTextSize(context, holder.tvItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        try {
            Log.i(TAG, "getItemCount: shopList.size(): " + shopList.size());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return shopList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvItem;
        ImageView ivEditShop;
        ImageView ivDeleteShop;
        ImageView ivRearrange;
        TextView tvChildItems;

        ViewHolder(final View itemView) {
            super(itemView);

            try {
                tvItem = itemView.findViewById(R.id.tvItem);
                ivEditShop = itemView.findViewById(R.id.ivEditShop);
                ivDeleteShop = itemView.findViewById(R.id.ivDeleteShop);
                ivRearrange = itemView.findViewById(R.id.ivRearrange);
                tvChildItems = itemView.findViewById(R.id.tvChildItems);

                itemView.setOnClickListener(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            try {
                if (mItemClickListener != null) {
                    Log.i(TAG, "onBindViewHolder: onClick: ViewHolder");
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the title at size 22 and lowers it by 1 until the measured text width fits
     * availableWidth, or until the size reaches 12. The value passed to setTextSize(float) is in
     * sp units, while the bounds and the available width are in pixels. The method returns
     * nothing; the size is applied directly to the view.
     */
    private void setDinamicTextSize(Context context, TextView targetTextView) {
        Log.i(TAG, "setDinamicTextSize: ++");
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            // On a screen 1080 px wide this gives (int)(648.0), so 648 px.
            int availableWidth = (int) (screenWidth * 0.6); // Target 60% of the screen width
            float textSizePx = 22; // A default starting point

            // Set an initial text size for calculation
            targetTextView.setTextSize(textSizePx);
            Rect bounds = new Rect();
            Paint textPaint = targetTextView.getPaint();
            // getTextBounds measures the whole text as a single line, using the paint that
            // setTextSize just updated.
            textPaint.getTextBounds(targetTextView.getText().toString(), 0, targetTextView.getText().length(), bounds);

            Log.i(TAG, "setDinamicTextSize: availableWidth: " + availableWidth + ", bounds.width(): " + bounds.width());
            // Start with the default font size and reduce it if the text exceeds the width
            while (bounds.width() > availableWidth) {
                textSizePx -= 1; // Decrease font size by 1
                targetTextView.setTextSize(textSizePx);
                textPaint.getTextBounds(targetTextView.getText().toString(), 0, targetTextView.getText().length(), bounds);
                Log.i(TAG, "setDinamicTextSize: resultTextSize: " + textSizePx + ", availableWidth: " + availableWidth + ", bounds.width(): " + bounds.width());

                // The check comes after the smaller size has been applied, so 12 is the smallest
                // size used, even if the text is still wider than availableWidth.
                if (textSizePx <= 12) {
                    break; // Minimum font size threshold
                }
            }

            Log.i(TAG, "setDinamicTextSize: return resultTextSize: " + textSizePx);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
