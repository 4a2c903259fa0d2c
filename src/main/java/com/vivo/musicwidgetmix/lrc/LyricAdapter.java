/*
 * Feeds lyric lines to a list as rows of R.layout.item_lyric, keeping its own list of the lines
 * that setItems refills and then reports with notifyDataSetChanged. getView tags each row with its
 * position, and LyricView reads that tag back to decide which visible row to highlight. The
 * compact flag picks the row spacing.
 */
package com.vivo.musicwidgetmix.lrc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricAdapter extends BaseAdapter {
    private List<LyricLine> items = new ArrayList();
    private int extraCount = 0;
    private boolean isCompact;
    private LayoutInflater inflater;

    /**
     * The lines are copied into the adapter's list, so later edits to the caller's list appear
     * only after setItems. A null or empty list leaves the adapter empty. isCompact selects the
     * tighter spacing.
     */
    public LyricAdapter(Context context, List<LyricLine> lines, boolean isCompact) {
        this.isCompact = isCompact;
        if (this.items == null) {
            this.items = new ArrayList();
        }

        this.items.clear();
        if (!CollectionUtils.isCollectionEmpty(lines)) {
            this.items.addAll(lines);
        }

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<LyricLine> items) {
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList();
        }

        if (!CollectionUtils.isCollectionEmpty(items)) {
            this.items.addAll(items);
        }

        this.notifyDataSetChanged();
    }

    /**
     * An empty list gives zero rows. Otherwise extraCount is added after the lines.
     */
    public int getCount() {
        return this.items != null ? (this.items.size() == 0 ? 0 : this.items.size() + this.extraCount) : 0;
    }

    public Object getItem(int position) {
        if (this.items != null && position >= 0) {
            return this.items.size() != 0 && position < this.items.size() ? this.items.get(position) : 0;
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_lyric, (ViewGroup)null);
        }

        // Rows are recycled, so text, margin and tag are written again on every call. Positions
        // outside the lines get empty text, and a line with empty text shows a dotted placeholder.
        LyricListTextView lyricTextView = (LyricListTextView) convertView.findViewById(R.id.lyric_text);
        if (this.items != null && position >= 0 && position < this.items.size()) {
            if (TextUtils.isEmpty(((LyricLine)this.items.get(position)).getText())) {
                lyricTextView.setText("··· ···");
            } else {
                lyricTextView.setText(((LyricLine)this.items.get(position)).getText());
            }
        } else {
            lyricTextView.setText("");
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lyricTextView.getLayoutParams();
        // The top margin is given in dp and passed through DisplayUtils.dp2px: -2 for the first
        // row, then 1 in compact mode or 6 otherwise.
        layoutParams.topMargin = DisplayUtils.dp2px((float)(position == 0 ? -2 : (this.isCompact ? 1 : 6)));
        lyricTextView.setLayoutParams(layoutParams);
        // LyricView.updateLineStyles compares this tag with the current line index.
        convertView.setTag(position);
        return convertView;
    }
}
