/*
 * Shows items.size() + 2 rows. Position 0 shows startView, the last position shows endView, and
 * every position in between binds items[position - 1]. startView and endView must be set before
 * the list asks for holders, because the same instances are returned for their view types.
 */
package sunit.at.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sunit.assistanttouch.R;

import java.util.List;

import sunit.at.appinfo.AssistiveItem;

/**
 * The menu's items between a start and an end spacer: icon, title and badge; a tap runs the
 * item's click and redraws its badge.
 */
public class BallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int START = 0;
    private static final int ITEM = 1;
    private static final int END = 2;

    public final Context context;
    /**
     * Public, and read directly by the counts, so replacing or changing it needs a
     * notifyDataSetChanged for the list to follow.
     */
    public List<AssistiveItem> items;
    public View startView;
    public View endView;
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
    }

    public BallAdapter(Context context, List<AssistiveItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 0 is START, position 4 is END and positions 1 to 3 are ITEM.
        return position == 0 ? START : position == items.size() + 1 ? END : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spacers are not inflated; the fields are used exactly as given.
        View view = viewType == START ? startView : viewType == END ? endView
                : LayoutInflater.from(context).inflate(R.layout.at_ball_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Spacer rows need no binding.
        if (getItemViewType(position) != ITEM) {
            return;
        }
        final AssistiveItem item = items.get(position - 1);
        View view = holder.itemView;
        item.showIcon(context, view.findViewById(R.id.at_item_icon));
        ((TextView) view.findViewById(R.id.at_item_title)).setText(item.getTitle(context));
        // The badge state is recomputed on every bind and stored in the item through setShowing,
        // so it follows the item's current answer.
        boolean badge = item.needShowBadgeView(context);
        item.setShowing(badge);
        view.findViewById(R.id.at_item_badge).setVisibility(badge ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick(context);
                // The position is read at click time, because the bound position can shift.
                // notifyItemChanged then rebinds the row, which redraws the badge.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }
}
