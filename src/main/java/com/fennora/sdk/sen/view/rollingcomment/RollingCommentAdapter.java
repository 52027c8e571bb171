/*
 * Builds a white, single-line TextView for each row and binds it from a comment list that repeats
 * without end. The item count is huge whenever there is at least one comment, and each adapter
 * position maps back to a comment by remainder. The layout orientation only chooses the text
 * gravity.
 */
package com.fennora.sdk.sen.view.rollingcomment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennora.sdk.model.Comment;

import java.util.ArrayList;

/**
 * The user comments of an offer, one line each ("name: comment"), repeating endlessly so the
 * rolling view can keep scrolling.
 */
public class RollingCommentAdapter extends RecyclerView.Adapter<RollingCommentAdapter.CommentHolder> {
    private final Context context;
    private final ArrayList<Comment> comments;
    private final int orientation;

    public RollingCommentAdapter(Context context, ArrayList<Comment> comments, int orientation) {
        this.context = context;
        // A null list becomes empty, so the count is 0 and binding never divides by a zero size.
        this.comments = comments == null ? new ArrayList<Comment>() : comments;
        this.orientation = orientation;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // Horizontal lists center the text vertically only, keeping it at the start; otherwise it
        // is centered both ways.
        text.setGravity(orientation == LinearLayoutManager.HORIZONTAL ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CommentHolder(text);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // Wraps by remainder: with 3 comments, position 7 shows comments.get(1), the second
        // comment.
        Comment comment = comments.get(position % comments.size());
        holder.text.setText(comment.getCom_name() + ": " + comment.getCom_talk());
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE positions let the rolling view keep scrolling forward; an empty list
        // gives 0, so nothing is bound.
        return comments.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so that binding can set the text without looking up or casting the row view.
         */
        final TextView text;

        CommentHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
