/*
 * Binds Paging items to a sticky-header list: each row shows a numbered question whose HTML answer
 * panel opens and closes on tap, and headers are built from the same items. Rows and headers are
 * recycled through holders kept in each view's tag, so binding has to set everything a previous
 * item left behind. Binding ends with the answer panel collapsed, so an open answer never carries
 * over into another item's row.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.R;
import com.weldavel.model.Paging;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * FAQ list with sticky headers; a Paging's title and type are its header's text and id.
 */
public class FaqListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * Positions index straight into this list for rows, headers and header ids alike.
     */
    private ArrayList<Paging> faqs;

    public FaqListAdapter(Context context, ArrayList<Paging> faq) {
        faqs = faq;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return faqs.size();
    }

    @Override
    public Object getItem(int position) {
        return faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FaqRowViewHolder viewHolder;

        // A new row inflates the layout once and caches its child views in a holder; a recycled
        // row takes the holder back from its tag.
        if (convertView == null) {
            viewHolder = new FaqRowViewHolder(FaqListAdapter.this);
            convertView = inflater.inflate(R.layout.row_faqs, parent, false);

            viewHolder.countText = (TextView) convertView.findViewById(R.id.row_Count);
            viewHolder.questionText = (TextView) convertView.findViewById(R.id.row_Question);
            viewHolder.answerText = (TextView) convertView.findViewById(R.id.row_AnswerText);
            viewHolder.answerLayout = (RelativeLayout)convertView.findViewById(R.id.row_Answer);
            viewHolder.headerLayout = (LinearLayout)convertView.findViewById(R.id.faqTitle_layout);
            viewHolder.downIcon = (ImageButton)convertView.findViewById(R.id.down_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FaqRowViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so all shown state must come from the item at this
        // position.
        bindRow(position, viewHolder);

        return convertView;
    }

    /**
     * Fills number, question and answer, and rewires both tap targets to a listener that closes
     * over this holder.
     */
    private void bindRow(int rowId, final FaqRowViewHolder viewHolder) {

        viewHolder.questionText.setText(faqs.get(rowId).getQuestion());
        // Number followed by a parenthesis and space, e.g. 3 gives "3) ".
        viewHolder.countText.setText(faqs.get(rowId).getNumber() + ") ");

        // Toggles the answer panel and the arrow icon
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.answerLayout.getVisibility() == View.VISIBLE){
                    viewHolder.answerLayout.setVisibility(View.GONE);
                    viewHolder.downIcon.setImageResource(R.drawable.arrow_down_dark);
                }else{
                    viewHolder.answerLayout.setVisibility(View.VISIBLE);
                    viewHolder.downIcon.setImageResource(R.drawable.arrow_up_dark);
                }
            }
        };

        // Header and arrow share one listener, so either one toggles the same panel; setting it on
        // each bind replaces the listener of the row's previous item.
        viewHolder.headerLayout.setOnClickListener(listener);
        viewHolder.downIcon.setOnClickListener(listener);

        if (viewHolder.answerLayout.getVisibility() == View.VISIBLE){
            viewHolder.downIcon.setImageResource(R.drawable.arrow_down_dark);
        }

        // The answer is parsed as HTML, and the link movement method makes its links respond to
        // taps.
        viewHolder.answerText.setText(Html.fromHtml(faqs.get(rowId).getAnswer()));
        viewHolder.answerText.setFocusable(true);
        viewHolder.answerText.setMovementMethod(LinkMovementMethod.getInstance());

        // Whatever state the recycled row was in, each bind leaves the answer hidden.
        viewHolder.answerLayout.setVisibility(View.GONE);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        FaqHeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new FaqHeaderViewHolder(FaqListAdapter.this);
            convertView = inflater.inflate(R.layout.header_faqs, parent, false);
            headerViewHolder.headerText = (TextView) convertView.findViewById(R.id.faqs_headerText);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (FaqHeaderViewHolder) convertView.getTag();
        }
        headerViewHolder.headerText.setText(faqs.get(position).getTitle());
        return convertView;
    }

    /**
     * Rows with equal type share one header, so items of a section must be adjacent.
     */
    @Override
    public long getHeaderId(int i) {
        return faqs.get(i).getType();
    }

}
