/*
 * Builds the text for a liked post and puts it in a LikeListView: a like icon, up to sixteen
 * clickable nicknames, and a count suffix when there are more. Callers set the list, the view, the
 * type and the click listener before calling displayLikes. The view is dereferenced there, and the
 * spans take the listener and type when they are created.
 */
package com.dralevo.squaredance.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.clickspan.ClickableLinkMovement;
import com.dralevo.squaredance.clickspan.IndexClickSpan;
import com.dralevo.squaredance.clickspan.PairCallback;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.view.LikeListView;

import java.util.List;

public class LikeTextFormatter {

    private LikeListView likeListView;
    private List<LikeItem> likes;
    private PairCallback clickListener;

    /**
     * Names beyond this many are replaced by the total-count suffix.
     */
    final int maxShown = 16;

    private int type;

    public LikeTextFormatter() {

    }

    /**
     * 设置数据源
     *
     * @param likes
     */
    public void setLikes(List<LikeItem> likes) {
        this.likes = likes;
    }

    /**
     * 设置显示内容的view
     *
     * @param likeListView
     */
    public void setLikeListView(LikeListView likeListView) {

        this.likeListView = likeListView;
    }

    /**
     * 获取点赞总数
     *
     * @return
     */
    public int getLikeCount() {
        return likes != null && likes.size() > 0 ? likes.size() : 0;
    }

    public void displayLikes() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int likeCount = 0;
        if (likes != null && likes.size() > 0) {
            stringBuilder.append(createIconSpan());
            likeCount = getLikeCount();
            // Example: 20 likes gives count 16. Names 0 to 15 are joined by ", ", and after the
            // sixteenth name " 等20人觉得很赞" is appended as a span with index -2. With 3 likes no
            // suffix is added.
            int count = Math.min(maxShown, likeCount);
            for (int i = 0; i < count; i++) {
                LikeItem likeItem = likes.get(i);
                // A null entry is skipped along with its separator. If the last shown entry is
                // null, the suffix is skipped too.
                if (likeItem != null) {
                    stringBuilder.append(createNameSpan(likeItem.nickname, i));
                    if (i != count - 1) {
                        stringBuilder.append(", ");
                    } else {
                        if (likeCount > maxShown) {
                            stringBuilder.append(createNameSpan(" 等" + likeCount + "人觉得很赞", -2));
                        }
                    }
                }
            }
        }

        // With no likes the builder is empty, so the view is cleared rather than left with its old
        // text.
        this.likeListView.setText(stringBuilder);

        // The movement method is what lets the IndexClickSpans receive touches;
        // R.color.color_comment_press is passed to it.
        ClickableLinkMovement movement = new ClickableLinkMovement(R.color.color_comment_press);
        movement.setContext(likeListView.getContext());
        this.likeListView.setMovementMethod(movement);
    }

    private SpannableString createNameSpan(String nickname, int index) {
        SpannableString spannableString = new SpannableString(nickname);
        // Each span is built with the listener and type held at that moment, plus the item index,
        // or -2 for the suffix.
        spannableString.setSpan(new IndexClickSpan(clickListener, type, index), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private SpannableString createIconSpan() {
        // Two spaces: the ImageSpan covers only the first one, and the second stays as a gap
        // before the first name.
        SpannableString spanText = new SpannableString("  ");

        spanText.setSpan(new ImageSpan(likeListView.getContext(), R.mipmap.icon_like,
                        ImageSpan.ALIGN_BASELINE), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setClickListener(PairCallback clickListener) {
        this.clickListener = clickListener;
    }
}
