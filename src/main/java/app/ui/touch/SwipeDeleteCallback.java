package app.ui.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.teldarix.calroadreport.R;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * A callback class that handles swipe-to-delete and drag-to-reorder functionality for RecyclerView items.
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    // Icon used for the delete action.
    public final Drawable deleteIcon;

    // Width and height of the delete icon.
    public final int iconWidth;
    public final int iconHeight;

    // Drawable used as the background for swipe actions.
    public final ColorDrawable background = new ColorDrawable();

    // Color used for the background during swipe actions.
    public final int backgroundColor = Color.parseColor("#ec2526");

    // Variables to keep track of drag positions.
    public int fromPosition = -1;
    public int toPosition = -1;
    public boolean isDragging;

    /**
     * @param context The context used to load resources.
     */
    public SwipeDeleteCallback(Context context) {
        // Drag along UP | DOWN, swipe along START | END
        super(3, 48);
        // Sizes are read once here, so the icon must have an intrinsic size; a drawable without
        // one reports -1 for both.
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
    }

    /**
     * Callback method for when the item is being dragged and dropped to a new position.
     *
     * @param recyclerView The RecyclerView instance.
     * @param viewHolder The ViewHolder being dragged.
     * @param target The ViewHolder to which the item is being dragged.
     * @return True if the item is moved.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first move of a gesture records the start, so a chain of moves keeps the
        // original position and the latest target.
        if (fromPosition == -1) {
            fromPosition = from;
        }
        toPosition = to;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    /**
     * Callback method for when the drag and drop or swipe action is finished.
     *
     * @param recyclerView The RecyclerView instance.
     * @param viewHolder The ViewHolder being dragged or swiped.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The flag is true after a drag-state draw (2) and false after a swipe-state draw (1), so
        // onItemDropped runs after drags. It can receive -1, -1 when a drag ended without any
        // move.
        if (isDragging) {
            onItemDropped(fromPosition, toPosition);
        }
        // Cleared after every release so a gesture without moves cannot reuse old positions.
        fromPosition = -1;
        toPosition = -1;
    }

    /**
     * Called when an item is dropped in a new position after dragging.
     *
     * @param fromPosition The original position of the item.
     * @param toPosition The new position of the item.
     */
    public abstract void onItemDropped(int fromPosition, int toPosition);

    /**
     * Callback method for when the drag and drop or swipe action is performed on an item.
     *
     * @param c The canvas on which to draw the drag image.
     * @param recyclerView The RecyclerView instance.
     * @param viewHolder The ViewHolder being dragged or swiped.
     * @param dX The horizontal displacement of the item.
     * @param dY The vertical displacement of the item.
     * @param actionState The type of action being performed (drag and drop, swipe, etc.).
     * @param isCurrentlyActive True if the drag action is still in progress and is being controlled by the user.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // The item height sets the icon margin below.
        int itemHeight = itemView.getBottom() - itemView.getTop();
        // 2: drag, 1: swipe
        if (actionState == 2) {
            // Whichever of drag or swipe was drawn last decides whether clearView() reports a drop.
            isDragging = true;
        } else if (actionState == 1) {
            isDragging = false;
        }
        // A swipe with dX 0 means the item is at rest, so no background or icon is drawn.
        boolean isCanceled = dX == 0f;
        if (actionState == 1 && !isCanceled) {
            background.setColor(backgroundColor);
            // One margin centres the icon vertically and also sets its distance from the side
            // edge. With a height of 120 and an icon height of 48, the margin is 36, so the icon
            // spans top+36 to top+84.
            int iconBMargin = (itemHeight - iconHeight) / 2;
            int iconTMargin = itemView.getTop() + iconBMargin;
            int iconBottom = iconTMargin + iconHeight;
            int iconLeft;
            int iconRight;
            if (dX > 0) {
                // A swipe to the right grows the red area from the left edge: with dX 200 it
                // covers left to left+200.
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX,
                        itemView.getBottom());
                iconLeft = itemView.getLeft() + iconBMargin;
                iconRight = itemView.getLeft() + iconBMargin + iconWidth;
            } else {
                // Here dX is negative, so right + dX lies left of the right edge; with dX -200 the
                // area covers right-200 to right.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(),
                        itemView.getBottom());
                iconLeft = itemView.getRight() - iconBMargin - iconWidth;
                iconRight = itemView.getRight() - iconBMargin;
            }
            deleteIcon.setBounds(iconLeft, iconTMargin, iconRight, iconBottom);
            // The background is drawn before the icon so the icon stays visible on top of it.
            background.draw(c);
            deleteIcon.draw(c);
        }
        // The superclass call always runs, for every state, after any swipe decoration.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
