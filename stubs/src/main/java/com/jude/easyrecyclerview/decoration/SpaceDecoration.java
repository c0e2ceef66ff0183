// Stands in for EasyRecyclerView's SpaceDecoration (com.jude.easyrecyclerview, not served by any registry):
// equal gaps between the cells of a list or grid.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean edgeSide = true;
    private boolean start = true;
    private boolean headerFooter = true;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    public void setPaddingEdgeSide(boolean edgeSide) {
        this.edgeSide = edgeSide;
    }

    public void setPaddingStart(boolean start) {
        this.start = start;
    }

    public void setPaddingHeaderFooter(boolean headerFooter) {
        this.headerFooter = headerFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int column = position % spans;
        if (edgeSide) {
            outRect.left = space - column * space / spans;
            outRect.right = (column + 1) * space / spans;
        } else {
            outRect.left = column * space / spans;
            outRect.right = space - (column + 1) * space / spans;
        }
        outRect.top = position < spans && (start || headerFooter) ? space : 0;
        outRect.bottom = space;
    }
}
